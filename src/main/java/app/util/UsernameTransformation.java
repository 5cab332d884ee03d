/*
 * Uses one empty array for both sides, so the two stay the same length. Setting it on a field
 * replaces any earlier transformation, such as password dots.
 */
package app.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 账号输入框的显示方式：按输入原样显示，不替换任何字符
 */
public class UsernameTransformation extends ReplacementTransformationMethod {

    private static final char[] NONE = new char[0];

    @Override
    protected char[] getOriginal() {
        return NONE;
    }

    @Override
    protected char[] getReplacement() {
        return NONE;
    }
}
