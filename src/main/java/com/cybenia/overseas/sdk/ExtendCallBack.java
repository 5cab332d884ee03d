/*
 * Result listener that Extend hands to the SDK's share and open-page calls; both outcomes carry
 * untyped varargs.
 */
package com.cybenia.overseas.sdk;

public interface ExtendCallBack {
    void onSuccess(Object... objects) ;

    void onFailed(Object... objects) ;
}
