/*
 * Forwards onResume and onDestroy to a OneStore payment singleton found by reflection, but only
 * when isOneStoreEnabled returns true, which it never does, so both methods return at once.
 */
package app.pay.billing;

import app.util.ClassLoaderUtils;

public class OneStoreHelper {
    public static String oneStoreClassName = "com.cybenia.overseas.sdk.module.pay.OneStore";
    public static boolean isOneStoreEnabled() {
        return false;
    }
    public static void onDestroy() {
        if(!isOneStoreEnabled()) return;
        Object oneStore = ClassLoaderUtils.invokeStatic(oneStoreClassName,"getInstance");
        ClassLoaderUtils.invoke(oneStore,"onDestroy");
    }
    public static void onResume() {
        if(!isOneStoreEnabled()) return;
        Object oneStore = ClassLoaderUtils.invokeStatic(oneStoreClassName,"getInstance");
        ClassLoaderUtils.invoke(oneStore,"onResume");
    }
}
