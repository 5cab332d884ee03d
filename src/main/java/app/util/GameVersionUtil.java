/*
 * Stateless helpers. Three regex checks return false for null. The default account and password
 * are drawn from one shared SecureRandom. The game version is the app's versionName from
 * PackageManager.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 输入校验、快速注册的默认账号密码、游戏版本号
 */
public class GameVersionUtil {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String LETTERS_DIGITS = LETTERS + "0123456789";

    // 密码：6-18位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,18}$");
    // 手机号：6-15位数字，可带 +
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
    // 身份证：15位数字，或17位数字加数字/X
    private static final Pattern ID_CARD = Pattern.compile("^([0-9]{15}|[0-9]{17}[0-9Xx])$");

    /**
     * Shared by both generators, so every generated character comes from one SecureRandom.
     */
    private static final Random random = new SecureRandom();

    public static boolean isValidPassword(String password) {
        // For example, "abc123" passes, while "abc12" (five characters) and "abc_123" fail.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidPhone(String phone) {
        // For example, "+12345678" and "123456" pass, while "12345" and "123-4567" fail.
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidIdCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    // 默认账号：字母开头，共10位小写字母或数字
    public static String getDefaultUsername() {
        // That gives 26 × 36^9 possible names.
        return randomText(LETTERS, 1) + randomText(LETTERS_DIGITS, 9);
    }

    // 默认密码：8位小写字母或数字，符合密码规则
    public static String getDefaultPassword() {
        return randomText(LETTERS_DIGITS, 8);
    }

    // 游戏版本号（versionName），取不到时为空串
    public static String getGameVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String randomText(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(n) returns 0 to n-1, so every index is in range and each character is
            // equally likely.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
