/*
 * Static settings shared across the app: start page, external-storage backup and preload folders,
 * CDN root, file-list name and an extra query string.
 */
package org.egret.android_template;

public class Constant {
    public static String INDEX_PAGE = "android_new.html";

    /**
     * Both folder paths, like CDN_URL, end in a slash so a file name can be appended directly.
     */
    public static String BackUpPath = "/sdcard/kpsg/backup/";
    public static String PreloadPath = "/sdcard/kpsg/upd/";
    public static final int FILELIST = 10;
    public static boolean needPrevLoad = true;
    public static String CDN_URL = "https://cdn.example/vietnam/1.0/";
    public static String NAME_FILELIST = "filelist.json";
    public static final int RES = 30;
    /**
     * Evaluated once at class load, giving androidCode=15; the leading & assumes it follows an
     * existing query parameter.
     */
    public static String PARAMETER = "&androidCode=" + BuildConfig.VERSION_CODE
            + "&noticeId=61e5332af21f3b07962ee186"
            + "&gameId=qxvn1128"
            + "&channel=1"
            + "&accURL=https://acct.example" // account server
            + "&loginURI=/vietnam/login" // login path
            + "&createOrderURI=/vietnam/createOrder" // order creation path
            + "&bgdt=yuenan_dt.jpg" // portrait background image
            + "&bgrw=yuenan_rw.png"; // landscape background image
}
