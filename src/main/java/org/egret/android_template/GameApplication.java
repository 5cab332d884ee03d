/*
 * Application subclass that adds nothing and inherits all behaviour from the SDK's base
 * application class.
 */
package org.egret.android_template;

import com.cybenia.overseas.sdk.AldApplication;

public class GameApplication extends AldApplication {
}
