/*
 * Integer codes compared by Extend.callFunctionWithParamsCallBack to choose a share or open-page
 * action; the values are not contiguous.
 */
package com.cybenia.overseas.sdk;

public class FuncType
{
    /** 分享URL */
    public static final int SHARE_URL = 101;

    /** 分享小图 */
    public static final int SHARE_IMG = 104;

    /** 粉丝主页 */
    public static final int FANSHOME = 103;

    /** AppStore评论按钮 */
    public static final int APPSTORE = 105;
}
