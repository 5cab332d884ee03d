/*
 * Shows a debug settings form that stores a debug flag and optional channel, app and game id
 * overrides through ActivationStore, then restarts the app so the new values take effect. onCreate
 * inflates the layout at a fixed width and calls initViews, which binds the fields and wires the
 * close and apply buttons. It then sets the checkbox from the stored flag and the edit hints from
 * AppMetaData. The apply button's handler is the only place that writes, and it ends by killing
 * the current process.
 */
package app.dialog;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.activation.ActivationStore;
import app.device.AppMetaData;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EnvironmentSettingDialog extends AlertDialog {
    public Activity activity;

    public EditText channelIdEdit, appIdEdit, gameIdEdit;
    public CheckBox environmentCheckBox;
    public Button applicationButton;

    /**
     * Takes type then name but passes them to ResourceUtils.getResourceId in name, type order, so
     * callers must keep this argument order.
     */
    public final int getResId(String type, String name) {
        return ResourceUtils.getResourceId(activity, name, type);
    }

    public final void initViews(View view) {
        channelIdEdit = view.findViewById(getResId("id", "edit_text_channel_Id"));
        appIdEdit = view.findViewById(getResId("id", "edit_text_app_id"));
        gameIdEdit = view.findViewById(getResId("id", "edit_text_game_id"));
        environmentCheckBox = view.findViewById(getResId("id", "checkBoxEnvironmentSetting"));
        applicationButton = view.findViewById(getResId("id", "ald_application"));
        View closeEnvironmentSetting = view.findViewById(getResId("id", "ald_debug_dialog_close"));

        closeEnvironmentSetting.setOnClickListener(dialog -> {
            dismiss();
        });

        applicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written on every apply, unlike the ids below.
                ActivationStore.putBoolean(environmentCheckBox.isChecked() ? activity : activity, "OPEN_DEBUG", environmentCheckBox.isChecked());

                // An empty field skips the write, so a blank box keeps whatever override was
                // stored before rather than clearing it.
                if (!TextUtils.isEmpty(channelIdEdit.getText().toString())) {
                    ActivationStore.putString(activity, "ALD_GAME_CHANNELID", channelIdEdit.getText().toString());
                }

                if (!TextUtils.isEmpty(appIdEdit.getText().toString())) {
                    ActivationStore.putString(activity, "ALD_GAME_APPID", appIdEdit.getText().toString());
                }

                if (!TextUtils.isEmpty(gameIdEdit.getText().toString())) {
                    ActivationStore.putString(activity, "ALD_GAME_GAMEID", gameIdEdit.getText().toString());
                }

                // restart the app shortly after killing this process
                Intent i = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0,
                        i, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // The alarm fires 100 ms after the current wall-clock time, by which point
                // killProcess has ended this process. FLAG_ONE_SHOT lets the pending intent launch
                // only once, and the relaunched app reads the values written above.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public EnvironmentSettingDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(activity).inflate(getResId("layout", "ald_environment_setting_dialog"), null, false);
        // The dp_280 dimension comes back as a float in pixels and is rounded to an int width; for
        // example, 280dp at density 2.0 gives 560 px.
        int width = Math.round(activity.getResources().getDimension(ResourceUtils.getResourceId(activity, "dp_280", "dimen")));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view, params);
        initViews(view);

        // The checkbox is restored before its change listener is attached, so this first
        // setChecked does not log.
        boolean openDebug = ActivationStore.getBoolean(activity, "OPEN_DEBUG");
        environmentCheckBox.setChecked(openDebug);

        // Only the hints come from AppMetaData; the text stays as the layout defines it, and on
        // apply an empty text means no write.
        channelIdEdit.setHint(AppMetaData.getChannelId(activity));
        appIdEdit.setHint(AppMetaData.getAppId(activity));
        gameIdEdit.setHint(AppMetaData.getGameId(activity));

        environmentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This only logs the new state; nothing is saved until the apply button is
                // pressed.
                LogUtils.logObject("checkBoxEnvironmentSetting  setOnCheckedChangeListener " + isChecked);
            }
        });
    }

    @Override
    public void setView(View view) {
        super.setView(view);

    }
}
