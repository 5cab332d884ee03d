/*
 * Shows and edits the signed-in user's name, gender, phone with region code, and birthday,
 * starting from the values in UserCenterActivity.user. The constructor copies those values into
 * fields, binds the views, starts a background fetch of region codes and then opens the page in
 * edit mode. applyEditMode switches between edit mode and display mode by hiding one set of
 * widgets and showing the other. The update button enters edit mode, and the confirm button
 * gathers the inputs and calls saveInfo. While editing, gender is held as a spinner label and is
 * turned back into "0", "1" or "2" before saving; the phone is kept as the region code, a space
 * and the number.
 */
package app.ui.account;

import app.util.ResourceUtils;
import app.model.UserInfo;
import app.sdk.api.UserApi;
import app.sdk.callback.JsonCallback;
import app.util.DialogUtils;
import app.util.LogUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybenia.overseas.sdk.view.activity.UserCenterActivity;
import com.cybenia.overseas.sdk.view.ui.picker.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoPage extends VerifyDialogBase implements View.OnClickListener {
    /**
     * Built by setupRegionSpinner over whichever label array it was last given.
     */
    public ArrayAdapter<String> regionAdapter;
    public Button updateButton = null;
    public Button confirmButton = null;
    public ImageButton backButton = null;
    public TextView nameText = null;
    public EditText nameEdit = null;
    public Spinner genderSpinner = null;
    public Spinner regionSpinner = null;
    public TextView phoneText = null;
    public TextView genderText = null;
    public TextView birthdayText = null;
    public RelativeLayout birthdayLayout = null;
    public LinearLayout phoneEditLayout = null;
    public EditText phoneEdit = null;
    public TimePickerView birthdayPicker = null;
    /**
     * Labels in spinner order; position 1 holds the stored gender when one is set, so the listener
     * can read the label by position.
     */
    public String[] genderItems = null;
    /**
     * regionNames and regionCodes are filled together by loadRegionCodes, and the region spinner's
     * listener reads both at the same position.
     */
    public String[] regionNames = null;
    public String[] regionCodes = null;
    /**
     * Set to false whenever the save request answers, whatever the outcome.
     */
    public boolean editing = false;
    public Activity activity = null;
    public String notFilledText = null;
    public String manText = null;
    public String womanText = null;
    public String name = null;
    /**
     * Holds "0", "1" or "2", or, after a pick in the spinner, the picked label until onClick or
     * applyEditMode(false) maps it back to a code.
     */
    public String genderCode = null;
    public String selectedRegion = null;
    /**
     * Prefix used when the phone is rebuilt as "<code> <number>"; it is null when the stored phone
     * has no space.
     */
    public String selectedRegionCode = null;
    /**
     * Kept as yyyy-MM-dd, the form sent to updateInfo and parsed by formatBirthday; "" when the
     * picker returns no date.
     */
    public String birthday = null;
    /**
     * Full stored form including the region code and space, or "" when confirm finds no number.
     */
    public String phone = null;

    static {
        new ArrayList<>();
        new ArrayList<>();
    }

    public PersonalInfoPage(Activity activity, View.OnClickListener clickListener) {
        super(activity, "ald_center_personal_page");
        this.activity = activity;
        // Read before bindViews, which writes these labels into the text views and the gender
        // spinner.
        this.notFilledText = activity.getResources().getString(ResourceUtils.getResourceId(this.activity, "ald_not_filled_in", "string"));
        this.manText = this.activity.getResources().getString(ResourceUtils.getResourceId(this.activity, "ald_man", "string"));
        this.womanText = this.activity.getResources().getString(ResourceUtils.getResourceId(this.activity, "ald_woman", "string"));
        bindViews(activity, clickListener);
        // Opens in edit mode, which copies the phone shown in phoneText into phoneEdit, so
        // fillFields must already have run.
        applyEditMode(true);
    }

    public final void bindViews(Context context, View.OnClickListener clickListener) {
        // Must come first: fillFields, setupGenderSpinner and the region lookup all read the
        // fields it sets.
        loadUserInfo();
        this.updateButton = (Button) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_update", "id"));
        ViewUtils.resetView(this.updateButton);
        this.confirmButton = (Button) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_confirm", "id"));
        // Confirm starts hidden and update visible; applyEditMode flips both.
        this.confirmButton.setVisibility(View.GONE);
        this.confirmButton.setOnClickListener(this);
        ViewUtils.resetView(this.confirmButton);
        this.nameText = (TextView) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_name_tv", "id"));
        this.nameEdit = (EditText) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_name_edt", "id"));
        this.nameEdit.setVisibility(View.GONE);
        this.genderSpinner = (Spinner) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_gender_gender", "id"));
        this.genderSpinner.setVisibility(View.GONE);
        this.regionSpinner = (Spinner) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_phone_gender", "id"));
        this.phoneText = (TextView) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_phone_tv", "id"));
        this.genderText = (TextView) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_sex_tv", "id"));
        this.birthdayText = (TextView) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_birthday_tv", "id"));
        this.birthdayLayout = (RelativeLayout) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_birthday_layout", "id"));
        // No listener while in display mode; applyEditMode(true) makes this page the listener, so
        // a tap then opens the date picker.
        this.birthdayLayout.setOnClickListener(null);
        this.phoneEditLayout = (LinearLayout) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_phone_edt_layout", "id"));
        this.phoneEditLayout.setVisibility(View.GONE);
        this.phoneEdit = (EditText) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_phone_edt", "id"));
        this.backButton = (ImageButton) this.rootView.findViewById(ResourceUtils.getResourceId(this.activity, "ald_center_personal_back", "id"));
        // Back goes to the caller's listener, with tag 2 attached for that listener to read.
        this.backButton.setTag(2);
        this.backButton.setOnClickListener(clickListener);
        this.updateButton.setOnClickListener(this);
        // Runs only when a region label is already held; it shows that single entry until
        // loadRegionCodes replaces the list.
        String region = this.selectedRegion;
        if (region != null) {
            setupRegionSpinner(this.regionNames = new String[]{region});
        }
        fillFields();
        setupGenderSpinner();
        // Asynchronous; the spinner receives the full list only when the reply arrives.
        loadRegionCodes();
        this.birthdayPicker = new TimePickerView(this.activity, TimePickerView.Type.YEAR_MONTH_DAY);
        this.birthdayPicker.setGravity(Gravity.LEFT);
        // The picker opens on the current date, and its days, months and years do not wrap around.
        this.birthdayPicker.setTime(new Date());
        this.birthdayPicker.setCyclic(false);
        this.birthdayPicker.setCancelable(true);
        this.birthdayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A null date clears the birthday and shows the not-filled label.
                if (date == null) {
                    PersonalInfoPage.this.birthday = "";
                    PersonalInfoPage.this.birthdayText.setText(PersonalInfoPage.this.notFilledText);
                } else if (PersonalInfoPage.this.isBeforeToday(date)) {
                    PersonalInfoPage.this.birthday = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    PersonalInfoPage.this.birthdayText.setText(PersonalInfoPage.this.formatDate(date));
                } else {
                    ToastUtils.show(PersonalInfoPage.this.activity, ResourceUtils.getResourceId(PersonalInfoPage.this.activity, "error_birth", "string"));
                }
            }
        });
    }

    /**
     * Fetches the region list and rebuilds the region spinner from it. The reply's "data" field is
     * parsed as a JSON array whose entries each carry "name" and "area_code". Each label is the
     * name followed directly by the code, so name "A" with code "12" gives "A12". A null reply
     * shows an error toast.
     */
    public void loadRegionCodes() {
        UserApi.getInstance(this.activity).getCountryCode(new JsonCallback() {
            @Override
            public void onFinish(String response) {
                LogUtils.logObject("获取地区码：" + response);
                if (response == null) {
                    ToastUtils.show(PersonalInfoPage.this.activity, ResourceUtils.getResourceId(PersonalInfoPage.this.activity, "ald_error_getting_job_phone_region_code", "string"));
                } else {
                    try {
                        JSONArray regions = new JSONArray(new JSONObject(response).optString("data"));
                        // With no region chosen yet, both arrays are created fresh. Otherwise only
                        // regionNames is recreated, and the codes are written into the regionCodes
                        // array already held.
                        if (TextUtils.isEmpty(PersonalInfoPage.this.selectedRegion)) {
                            PersonalInfoPage.this.regionCodes = new String[regions.length()];
                            PersonalInfoPage.this.regionNames = new String[regions.length()];
                            for (int i = 0; i < regions.length(); i++) {
                                PersonalInfoPage.this.regionNames[i] = new JSONObject(regions.getString(i)).getString("name") + new JSONObject(regions.getString(i)).getString("area_code");
                                PersonalInfoPage.this.regionCodes[i] = new JSONObject(regions.getString(i)).getString("area_code");
                            }
                        } else {
                            PersonalInfoPage.this.regionNames = new String[regions.length()];
                            for (int i = 0; i < regions.length(); i++) {
                                PersonalInfoPage.this.regionNames[i] = new JSONObject(regions.getString(i)).getString("name") + new JSONObject(regions.getString(i)).getString("area_code");
                                PersonalInfoPage.this.regionCodes[i] = new JSONObject(regions.getString(i)).getString("area_code");
                            }
                            // move the selected region to the top of the list
                            String firstName = null;
                            int matchIndex = 0;
                            // On a match at index k, the old first label is remembered and entries
                            // 0 and k swap after the loop, so [P, Q, R] with Q selected becomes
                            // [Q, P, R]; only regionNames is reordered.
                            for (int index = 0; index < PersonalInfoPage.this.regionNames.length; index++) {
                                if (PersonalInfoPage.this.regionNames[index].equals(PersonalInfoPage.this.selectedRegion)) {
                                    firstName = PersonalInfoPage.this.regionNames[0];
                                    matchIndex = index;
                                }
                            }
                            PersonalInfoPage.this.regionNames[0] = PersonalInfoPage.this.selectedRegion;
                            PersonalInfoPage.this.regionNames[matchIndex] = firstName;
                        }
                        if (PersonalInfoPage.this.regionNames != null && PersonalInfoPage.this.regionNames.length > 0) {
                            // Replaces the adapter; the selection set next lets the spinner's
                            // listener refresh selectedRegion and selectedRegionCode from that
                            // position when it fires.
                            PersonalInfoPage.this.setupRegionSpinner(PersonalInfoPage.this.regionNames);
                            // Opens on the stored phone's region, else on the first.
                            PersonalInfoPage.this.regionSpinner.setSelection(Math.max(0, Arrays.asList(PersonalInfoPage.this.regionCodes).indexOf(PersonalInfoPage.this.selectedRegionCode)));
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed; the spinner keeps what it showed
                        // before.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Binds the given labels to regionSpinner through an adapter that uses the page's item and
     * dropdown layouts. The listener reads the label from items and the code from regionCodes at
     * the same position, so the two arrays must line up and regionCodes must cover every position.
     */
    public final void setupRegionSpinner(final String[] items) {
        this.regionAdapter = new ArrayAdapter<>(this.activity, ResourceUtils.getResourceId(this.activity, "ald_center_personal_gender_item", "layout"), items);
        this.regionAdapter.setDropDownViewResource(ResourceUtils.getResourceId(this.activity, "ald_center_personal_spinner_dropdown_item", "layout"));
        this.regionSpinner.setAdapter(this.regionAdapter);
        this.regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PersonalInfoPage.this.selectedRegion = items[position];
                PersonalInfoPage.this.selectedRegionCode = PersonalInfoPage.this.regionCodes[position];
                // The selected row is cast to TextView, so the item layout's root must be a
                // TextView.
                TextView textView = (TextView) view;
                textView.setTextSize(18.0f);
                textView.setGravity(Gravity.LEFT);
                textView.setGravity(Gravity.CENTER_VERTICAL);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Compares against the current instant, time included, so any moment before now counts,
     * including earlier today; the log lines only record the outcome.
     */
    public final boolean isBeforeToday(Date date) {
        if (date.before(new Date())) {
            LogUtils.logObject("早于今天");
            return true;
        }
        LogUtils.logObject("晚于今天");
        return false;
    }

    /**
     * Display form; 7 March 1990 becomes "07/03/1990".
     */
    public final String formatDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    /**
     * Reports whether the edited values differ from UserCenterActivity.user. Gender counts as
     * changed only when it differs and the pair is not an empty stored sex with code "0", since
     * both mean not filled. Phone, birthday and name are compared exactly. Each stored field and
     * genderCode must be non-null here, because equals is called on them.
     */
    public final boolean isInfoChanged() {
        return (!(UserCenterActivity.user.sex.equals("") && this.genderCode.equals("0")) && !UserCenterActivity.user.sex.equals(this.genderCode)) || !UserCenterActivity.user.phone.equals(this.phone) || !UserCenterActivity.user.birthday.equals(this.birthday) || !UserCenterActivity.user.realName.equals(this.name);
    }

    /**
     * true enters edit mode and fills phoneEdit from phoneText; false copies the edits back into
     * the text views and fields, then restores display mode.
     */
    public final void applyEditMode(boolean editable) {
        if (editable) {
            this.phoneEditLayout.setVisibility(View.VISIBLE);
            this.nameEdit.setVisibility(View.VISIBLE);
            this.nameText.setVisibility(View.GONE);
            String phoneDisplay = this.phoneText.getText().toString();
            if (!phoneDisplay.equals(this.notFilledText)) {
                // Drops the region code before the first space, so "12 3456" puts "3456" in the
                // box; with no space, indexOf gives -1 and the whole text is kept.
                this.phoneEdit.setText(phoneDisplay.substring(phoneDisplay.indexOf(" ") + 1));
            } else {
                this.phoneEdit.setText("");
            }
            this.phoneText.setVisibility(View.GONE);
            this.genderText.setVisibility(View.GONE);
            this.genderSpinner.setVisibility(View.VISIBLE);
            this.updateButton.setVisibility(View.GONE);
            this.confirmButton.setVisibility(View.VISIBLE);
            this.birthdayLayout.setOnClickListener(this);
            return;
        }
        // An empty name box shows the not-filled label but leaves name as it was.
        if (!TextUtils.isEmpty(this.nameEdit.getText().toString())) {
            this.nameText.setText(this.nameEdit.getText().toString());
            this.name = this.nameEdit.getText().toString();
        } else {
            this.nameText.setText(this.notFilledText);
        }
        if (!TextUtils.isEmpty(this.phoneEdit.getText().toString())) {
            // The box may hold the not-filled label written there by fillFields, which counts as
            // no phone. Otherwise the region code goes back in front, so code "12" and "3456" give
            // "12 3456".
            if (this.phoneEdit.getText().toString().equals(this.notFilledText)) {
                this.phoneText.setText(this.notFilledText);
                this.phone = "";
            } else {
                this.phoneText.setText(this.selectedRegionCode + " " + this.phoneEdit.getText().toString());
                this.phone = this.phoneText.getText().toString();
            }
        } else {
            // An empty box only changes the text; phone keeps whatever value it already has.
            this.phoneText.setText(this.notFilledText);
        }
        // Accepts either a spinner label or a code and leaves genderCode as "0", "1" or "2"; any
        // other value keeps genderCode and the old text.
        if (this.genderCode.equals(this.notFilledText) || this.genderCode.equals("0")) {
            this.genderText.setText(this.notFilledText);
            this.genderCode = "0";
        } else if (this.genderCode.equals(this.manText) || this.genderCode.equals("1")) {
            this.genderText.setText(this.manText);
            this.genderCode = "1";
        } else if (this.genderCode.equals(this.womanText) || this.genderCode.equals("2")) {
            this.genderText.setText(this.womanText);
            this.genderCode = "2";
        }
        this.nameEdit.setVisibility(View.GONE);
        this.nameText.setVisibility(View.VISIBLE);
        this.phoneEditLayout.setVisibility(View.GONE);
        this.phoneText.setVisibility(View.VISIBLE);
        this.genderText.setVisibility(View.VISIBLE);
        this.genderSpinner.setVisibility(View.GONE);
        this.confirmButton.setVisibility(View.GONE);
        this.updateButton.setVisibility(View.VISIBLE);
        // Removing the listener stops the date picker from opening in display mode.
        this.birthdayLayout.setOnClickListener(null);
    }

    /**
     * Builds the gender labels so that position 1 is the stored gender. "2" gives [not filled,
     * woman, man], "1" gives [not filled, man, woman], and anything else gives [not filled, man,
     * woman] with no preselection. For "1" or "2" it also writes the matching label into
     * genderText.
     */
    public final void setupGenderSpinner() {
        if (!TextUtils.isEmpty(this.genderCode)) {
            this.genderItems = new String[2];
            if (this.genderCode.equals("2")) {
                this.genderText.setText(this.womanText);
                this.genderItems = new String[]{this.notFilledText, this.womanText, this.manText};
                // The selection is repeated after setAdapter below, once the spinner holds items.
                this.genderSpinner.setSelection(1, true);
            } else if (this.genderCode.equals("1")) {
                this.genderText.setText(this.manText);
                this.genderItems = new String[]{this.notFilledText, this.manText, this.womanText};
                this.genderSpinner.setSelection(1, true);
            } else {
                this.genderItems = new String[]{this.notFilledText, this.manText, this.womanText};
            }
        } else {
            this.genderItems = new String[]{this.notFilledText, this.manText, this.womanText};
        }
        ArrayAdapter adapter = new ArrayAdapter(this.activity, ResourceUtils.getResourceId(this.activity, "ald_center_personal_gender_item", "layout"), this.genderItems);
        adapter.setDropDownViewResource(ResourceUtils.getResourceId(this.activity, "ald_center_personal_spinner_dropdown_item", "layout"));
        this.genderSpinner.setAdapter(adapter);
        this.genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label, not a code; picking the woman label stores that label, which
                // later becomes "2".
                PersonalInfoPage.this.genderCode = PersonalInfoPage.this.genderItems[position];
                ((TextView) view).setTextSize(14.0f);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Re-selects the stored gender now that the adapter holds the labels.
        if ("2".equals(this.genderCode) || "1".equals(this.genderCode)) {
            this.genderSpinner.setSelection(1, true);
        }
    }

    /**
     * Writes the loaded values into the views. A name goes into both nameText and nameEdit.
     * Without a name, nameText shows the not-filled label and that label is also written into
     * phoneEdit, which onClick and applyEditMode treat as an empty phone. The birthday is shown
     * through formatBirthday, and the phone as stored.
     */
    public final void fillFields() {
        EditText target;
        String text;
        if (TextUtils.isEmpty(this.name)) {
            this.nameText.setText(this.notFilledText);
            target = this.phoneEdit;
            text = this.notFilledText;
        } else {
            this.nameText.setText(this.name);
            target = this.nameEdit;
            text = this.name;
        }
        target.setText(text);
        this.birthdayText.setText(TextUtils.isEmpty(this.birthday) ? this.notFilledText : formatBirthday(this.birthday));
        this.phoneText.setText(TextUtils.isEmpty(this.phone) ? this.notFilledText : this.phone);
    }

    /**
     * Converts stored "yyyy-MM-dd" to "dd/MM/yyyy", so "1990-03-07" becomes "07/03/1990". The
     * parser is lenient, so "1990-13-01" rolls over to "01/01/1991". Text that does not parse
     * gives "".
     */
    public final String formatBirthday(String date) {
        String result;
        try {
            result = formatDate(new Date(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Skips the request when nothing changed and just returns to display mode. Otherwise it shows
     * a loading dialog and sends the name, gender code, phone and birthday; the reply closes the
     * dialog and clears editing. A "code" of 0 shows the reply's message and returns to display
     * mode, and any other code shows the message and stays in edit mode. A null reply or bad JSON
     * stays in edit mode without a message.
     */
    public void saveInfo() {
        if (!isInfoChanged()) {
            applyEditMode(false);
            return;
        }
        // Kept in the field so the callback can dismiss it.
        this.dialog = DialogUtils.showLoadingDialog(this.activity, "", false);
        this.dialog.show();
        UserApi.getInstance(this.activity).updateInfo(this.name, this.genderCode, this.phone, this.birthday, new JsonCallback() {
            @Override
            public void onFinish(String response) {
                if (PersonalInfoPage.this.dialog != null) {
                    PersonalInfoPage.this.dialog.dismiss();
                }
                PersonalInfoPage.this.editing = false;
                if (response != null) {
                    try {
                        JSONObject result = new JSONObject(response);
                        if (result.getInt("code") != 0) {
                            ToastUtils.show(PersonalInfoPage.this.activity, result.getString("msg"));
                        } else {
                            ToastUtils.show(PersonalInfoPage.this.activity, result.getString("msg"));
                            PersonalInfoPage.this.applyEditMode(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies each non-null field of UserCenterActivity.user; null fields, or a null user, leave
     * the page fields at their earlier values, which start as null.
     */
    public final void loadUserInfo() {
        UserInfo userInfo = UserCenterActivity.user;
        if (userInfo != null) {
            String nameValue = userInfo.realName;
            if (nameValue != null) {
                this.name = nameValue;
            }
            String genderValue = UserCenterActivity.user.sex;
            if (genderValue != null) {
                this.genderCode = genderValue;
            }
            String phoneValue = UserCenterActivity.user.phone;
            if (phoneValue != null) {
                // The region code is the part before the first space, so "12 3456" gives "12".
                this.phone = phoneValue;
                // The stored "<region code> <number>" keeps its code until another region is picked.
                this.selectedRegionCode = phoneValue.contains(" ") ? phoneValue.substring(0, phoneValue.indexOf(" ")) : null;
            }
            String birthdayValue = UserCenterActivity.user.birthday;
            if (birthdayValue != null) {
                this.birthday = birthdayValue;
            }
        }
    }

    /**
     * The update button enters edit mode, and the birthday row opens the picker, which it can only
     * do while in edit mode. The confirm button collects the inputs and saves. Any other view is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == this.updateButton) {
            applyEditMode(true);
        } else if (view != this.confirmButton) {
            if (view == this.birthdayLayout) {
                this.birthdayPicker.show();
            }
        } else {
            this.name = this.nameEdit.getText().toString();
            String phoneInput = this.phoneEdit.getText().toString();
            // Rebuilt as region code, space and number unless the box is empty or holds the
            // not-filled label, in which case it becomes "".
            this.phone = !TextUtils.isEmpty(phoneInput) && !this.phoneEdit.getText().toString().equals(this.notFilledText) ? this.selectedRegionCode + " " + this.phoneEdit.getText().toString() : "";
            // map the selected label to its gender code
            if (this.genderCode.equals(this.manText) || this.genderCode.equals("1")) {
                this.genderCode = "1";
            } else if (this.genderCode.equals(this.womanText) || this.genderCode.equals("2")) {
                this.genderCode = "2";
            } else if (this.genderCode.equals(this.notFilledText) || this.genderCode.equals("0")) {
                this.genderCode = "0";
            }
            // saveInfo compares these freshly collected values with the stored user, so they must
            // be set first.
            saveInfo();
        }
    }
}
