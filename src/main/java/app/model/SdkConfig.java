/*
 * A plain holder with public fields and no logic. Every field keeps its Java default (null, 0 or
 * false) until the reply is parsed into it.
 */
package app.model;

import org.json.JSONObject;

/**
 * The config of the init reply, filled by SdkManager.getInitData. Each field carries the name its
 * readers use; the reply key it comes from is noted beside it.
 */
public class SdkConfig {
    // share
    public String shareUrl;            // share_url
    public String shareImageUrl;       // share_image
    public String invitation;          // invitation
    public String fansUrl;             // fans_url

    // cfg
    public int updateLevel;            // update_level
    public int updateWay;              // update_way: 0 store page, 1 updateUrl
    public String updateUrl;           // update_url
    public String updateMessage;       // update_msg
    public boolean showFloatView;      // show_float_view
    public boolean logDebug;           // log_debug
    public boolean sandBoxMode;        // sand_box_mode
    public boolean cutPay;             // cut_pay
    /**
     * Holds report_type as text, not as a boolean switch.
     */
    public String advertSwitch;        // report_type
    public JSONObject payTypes;        // pay_types
    /**
     * These four flags come from keys inside the pay_types object, which is also kept whole in
     * payTypes.
     */
    public boolean myCardPayEnabled;      // pay_types.my_card
    public boolean unionPayOnlineEnabled; // pay_types.chinag_on
    public boolean unionPayQrCodeEnabled; // pay_types.chinag_ewm
    public boolean webPayEnabled;         // pay_types.go_game

    public String username;            // switch_cipher

    public SdkConfig() {
    }
}
