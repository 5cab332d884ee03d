// Stand-in for AppsFlyer's AppsFlyerRequestListener: told how a request ended.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
