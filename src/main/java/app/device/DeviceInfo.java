/*
 * Collects device attributes (MAC address, Android ID, advertising ID, model, screen size and a
 * digest of build properties), builds identifier strings from them, and runs a combined root and
 * environment check. The MAC path depends on the SDK level. getMacAddressCompat sends API 23 to
 * getMarshmallowMacAddress, which tries the wlan0 interface and then the sysfs file, and sends API
 * 24 to getMacFromInterfaces. The static advertisingId and uniqueId fields cache results for the
 * process and are shared by getAdvertisingId, getUniqueId and generateId. The identifier builders
 * Base64-encode concatenations of these values.
 */
package app.device;

import app.util.LogUtils;
import app.util.PermissionUtils;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.crypto.Base64Util;
import app.device.net.RootChecks;
import app.identity.IdHolder;
import app.storage.UtmaFileStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class DeviceInfo {
    /**
     * Cache for getAdvertisingId. Once it is non-empty, later calls skip the lookup through
     * AdvertisingIdClient.
     */
    public static String advertisingId;
    /**
     * Cache for getUniqueId. It is kept for the life of the process once it is non-empty.
     */
    public static String uniqueId;

    /**
     * 从 wlan0 网络接口读取 mac
     */
    public static String getWlanMacFromInterface() {
        try {
            // Only wlan0 is read. This returns null when wlan0 is absent or enumeration throws,
            // but "" when wlan0 has no hardware address. getMarshmallowMacAddress moves on to the sysfs file
            // only on null.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.getName().equalsIgnoreCase("wlan0")) {

                    byte[] mac = intf.getHardwareAddress();
                    if (mac==null){
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte becomes two uppercase hex digits followed by a colon.
                        // Formatter adds 256 to negative bytes, so the bytes 0x0A and 0xFF give
                        // "0A:FF:".
                        buf.append(String.format("%02X:", aMac));
                    }
                    if (buf.length() > 0) {
                        // Drops the trailing colon left by the loop.
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        return null;
    }

    /**
     * 6.0获取mac
     *
     * @param context
     */
    public static String getMarshmallowMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        // The connection info reports the fixed placeholder address instead of the real one, so
        // the address is looked up through the interface list and then the sysfs file.
        if (wifiInf != null && MARSHMALLOW_MAC_ADDRESS.equals(wifiInf.getMacAddress())) {
            String result = null;
            try {
                result = getWlanMacFromInterface();
                if (result != null) {
                    return result;
                } else {
                    result = getMacFromSysFile(wifiMan);
                    return result;
                }
            } catch (IOException e) {
                Log.e("MobileAccess", "Erreur lecture propriete Adresse MAC");
            } catch (Exception e) {
                Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            }
            // Reached only when a lookup throws. The placeholder is then returned unchanged.
            return MARSHMALLOW_MAC_ADDRESS;
        }

        // Any address other than the placeholder is returned as reported. A null info or a null
        // address gives "".
        if (wifiInf != null && wifiInf.getMacAddress() !=null) {
            return wifiInf.getMacAddress();
        } else {
            return "";
        }
    }

    // 临时打开 wifi 读取系统文件中的 mac，之后按原状态恢复
    public static String getMacFromSysFile(WifiManager wifiMan) throws IOException {
        // The state is captured before Wi-Fi is enabled so that the finally block can restore it.
        // Any captured state other than WIFI_STATE_ENABLED, including enabling or unknown, ends
        // with Wi-Fi turned off.
        int wifiState = wifiMan.getWifiState();
        wifiMan.setWifiEnabled(true);
        try {
            File fl = new File("/sys/class/net/wlan0/address");
            FileInputStream fin = new FileInputStream(fl);
            // readStream closes fin itself, so the following close acts on a stream that is
            // already closed.
            String ret = readStream(fin);
            fin.close();
            return ret;
        } finally {
            boolean enabled = WifiManager.WIFI_STATE_ENABLED == wifiState;
            wifiMan.setWifiEnabled(enabled);
        }
    }

    /**
     * The placeholder MAC that WifiInfo reports in place of the real address. A match with it
     * selects the fallback path.
     */
    private static final String MARSHMALLOW_MAC_ADDRESS = "02:00:00:00:00:00";

    /**
     * Reads the whole stream as UTF-8 in chunks of 2048 chars and always closes the stream. A null
     * stream yields the literal "No Contents" instead of an exception.
     */
    public static String readStream(InputStream is) throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[2048];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                is.close();
            }

            return writer.toString();
        } else {
            return "No Contents";
        }
    }

    public static String getModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
    /**
     * 获取android ID
     *
     * @param context 上下文
     */
    public static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (android_id == null) {
                // A null setting becomes the text "null". "" is returned only when the lookup
                // throws.
                android_id = "null";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * 获取设备的mac地址
     */
    public static String getMacFromInterfaces()  {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                byte[] mac = nif.getHardwareAddress();
                // Interfaces with no hardware address, such as loopback, are skipped before
                // formatting.
                if(mac==null||mac.length==0)
                {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String macStr = buf.toString();
                String name = nif.getName();
                // Every interface that has an address is formatted, but only the address of wlan0
                // is returned. Without wlan0 the result is "".
                if (name.equalsIgnoreCase("wlan0")) {
                    return macStr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取固定 Fingerprint 信息
     */
    public static String getBuildFingerprint(Context context) {
        // Each property adds only its length modulo 10, one digit each, so the result is
        // "sampleapp" followed by 13 digits. For example, a BRAND of "google" (6 chars) adds "6".
        // The value is the same on every call on a given build, and devices with equal property
        // lengths share it.
        String fingerprint = "sampleapp";
        fingerprint += Build.BOARD.length() % 10;
        fingerprint += Build.BRAND.length() % 10;
        fingerprint += Build.CPU_ABI.length() % 10;
        fingerprint += Build.DEVICE.length() % 10;
        fingerprint += Build.DISPLAY.length() % 10;
        fingerprint += Build.HOST.length() % 10;
        fingerprint += Build.ID.length() % 10;
        fingerprint += Build.MANUFACTURER.length() % 10;
        fingerprint += Build.MODEL.length() % 10;
        fingerprint += Build.PRODUCT.length() % 10;
        fingerprint += Build.TAGS.length() % 10;
        fingerprint += Build.TYPE.length() % 10;
        fingerprint += Build.USER.length() % 10;

        return fingerprint;
    }

    public static String getUniqueId(Context context) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }
        // The format is appId + "." + Base64(packageName + androidId + advertisingId). Because the
        // result always contains ".", it is never empty, so it is cached after the first call even
        // if the advertising id was still empty then.
        uniqueId = AppMetaData.getAppId(context) + "." + Base64Util.encode(context.getPackageName() + getAndroidId(context) + getAdvertisingId(context));
        if (uniqueId == null) {
            uniqueId = "";
        }
        return uniqueId;
    }


    public static String getScreenResolution(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Gives the pixel size of the default display as width*height, for example "1080*2340".
        return width + "*" + height;
    }

    public static String getAdvertisingId(Context context) {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        }
        try {
            // 获取Google advertisingId
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A null id is stored as "", which leaves the cache empty so the next call retries. An
            // exception leaves the field unchanged, so it stays null before any success.
            advertisingId = adInfo.getId();
            if (advertisingId == null) {
                advertisingId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logObject("getGoogleAdvertisingId() " + advertisingId);
        return advertisingId;
    }

    /**
     * 设备级唯一标识
     */
    public static String getDeviceUniqueId(Context context) {
        // Whichever way the permission check goes, an empty id from IdHolder falls back to
        // getBuildFingerprint. Otherwise the held id is returned.
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            if (TextUtils.isEmpty(IdHolder.getInstance().getDeviceId())) {
                return getBuildFingerprint(context);
            }
        } else {
            if (TextUtils.isEmpty(IdHolder.getInstance().getDeviceId())) {
                return getBuildFingerprint(context);
            }
        }
        return IdHolder.getInstance().getDeviceId();
    }

    public static String getMacAddressCompat(Context context) {
        String macAdd = "";
        // Only API 23 and API 24 exactly take the special paths. Every other level reads WifiInfo
        // directly, and any exception there, such as from a null WifiManager, gives "".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            macAdd = DeviceInfo.getMarshmallowMacAddress(context);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            macAdd = DeviceInfo.getMacFromInterfaces();
        } else {
            // 其他版本直接从 WifiInfo 读取
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAdd = wifiInfo.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
                macAdd = "";
            }
        }
        return macAdd;
    }
    public static String getStoredId(Context context) {
        // Returns IdHolder's current id or "". Unlike getDeviceUniqueId, it has no fallback to the
        // fingerprint.
        if (!TextUtils.isEmpty(IdHolder.getInstance().getDeviceId())) {
            return IdHolder.getInstance().getDeviceId();
        }
        return "";
    }

    public static String generateId(Context context) {
        String newId = "";
        try{
            // Base64(androidId + advertisingId), without the app id and package name used by
            // getUniqueId, is saved through UtmaFileStore. If saving throws, the id already
            // computed is still returned.
            newId = Base64Util.encode(getAndroidId(context) + getAdvertisingId(context));
            UtmaFileStore.saveUtmaData(context, newId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return newId;
    }

    /**
     * 环境安全检测（含存储权限）
     *
     * @return true if 存在任何风险
     */
    public static boolean isEnvironmentUnsafe(Context context) {
        // Without storage permission the check is skipped and reports no risk.
        if (!PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }

        try {
            // The checks run in this order and stop at the first one that reports risk. An
            // exception from any check is swallowed and reported as no risk.
            if(RootChecks.isAppRisky(context.getApplicationContext())
                    ||RootChecks.isProcessRisky(context.getApplicationContext())
                    ||RootChecks.isPackageRisky(context.getApplicationContext())
                    ||RootChecks.isSettingRisky(context.getApplicationContext())
                    ||RootChecks.isFileRisky()
                    ||RootChecks.isBuildRisky()
                    ||RootChecks.isContextRisky(context)
                    ||RootChecks.isPropertyRisky()
                    ||RootChecks.isSystemRisky()
            ){
                return true;
            }
        }catch (Exception e){

        }
        return false;
    }
}
