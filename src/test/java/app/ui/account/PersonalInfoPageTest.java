/*
 * Tests the member centre's personal-info page against account data on the harness server. The
 * main test checks how stored fields are shown: the phone split from its region prefix and the
 * birthday in day/month/year order. It also checks that confirming with nothing changed sends no
 * request, that a future birthday is refused, and that edits to name, gender, region and birthday
 * are sent and stored in the server's formats. The two other tests edit only the name and check
 * that the stored phone keeps its region prefix, with and without the country_code list. Every
 * test turns on the real Spinner selection behaviour, and tearDown turns it off again.
 */
package app.ui.account;

import static com.cybenia.overseas.sdk.view.activity.UserCenterActivityTest.openCentre;
import static com.cybenia.overseas.sdk.view.activity.UserCenterActivityTest.press;
import static com.cybenia.overseas.sdk.view.activity.UserCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cybenia.overseas.sdk.view.activity.UserCenterActivity;

import org.egret.android_template.AppHarness;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoPageTest {
    private AppHarness app;

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so this one is cleared to keep it out of other
        // test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (app != null) app.stop();
    }

    /**
     * Opens the picker from the birthday row, sets the date and confirms; months count from zero
     * as in DatePicker, so 2 is March.
     */
    private static void pickDate(PersonalInfoPage page, int year, int month, int day) {
        page.birthdayLayout.performClick();
        assertTrue(page.birthdayPicker.isShowing());
        page.birthdayPicker.datePicker.updateDate(year, month, day);
        page.birthdayPicker.confirmButton.performClick();
    }

    @Test
    public void showsTheInfoAndSavesTheChangedFields() throws Exception {
        // Robolectric's legacy spinner shadow calls onItemSelected at once with no view; the real
        // Spinner calls it on its next layout, with the row's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        app = new AppHarness(false).serve();
        app.server.account("demo").put("real_name", "Tran Thi B").put("sex", "1").put("phone", "+84 912345678").put("birthday", "1990-05-20");
        UserCenterActivity centre = openCentre(app);
        app.click("ald_center_member_layout");
        app.click("ald_center_member_personal_layout");
        PersonalInfoPage page = (PersonalInfoPage) centre.currentView;
        String man = page.manText;
        assertEquals("Tran Thi B", text(app, "ald_center_personal_name_edt"));
        // The stored sex "1" shows as manText; choosing position 2 later sends sex "2" and shows
        // womanText.
        assertEquals(man, page.genderSpinner.getSelectedItem());
        // The phone field shows only the number, without its +84 prefix.
        assertEquals("912345678", text(app, "ald_center_personal_phone_edt"));
        assertEquals("20/05/1990", text(app, "ald_center_personal_birthday_tv"));
        assertEquals(4, page.regionSpinner.getCount()); // util/country_code
        // Choosing position 1 later changes the phone prefix to +886.
        assertEquals("Taiwan+886", page.regionSpinner.getItemAtPosition(1));

        app.click("ald_center_personal_confirm"); // nothing changed: no request
        assertTrue(app.server.calls("user/update_info").isEmpty());
        assertEquals(View.VISIBLE, app.find("ald_center_personal_update").getVisibility());
        assertEquals(man, text(app, "ald_center_personal_sex_tv"));
        press(app, "ald_center_personal_update");

        app.type("ald_center_personal_name_edt", "Nguyen Van A");
        page.genderSpinner.setSelection(2);
        page.regionSpinner.setSelection(1);
        // The real Spinner calls onItemSelected on its next layout, so the looper runs briefly for
        // both selections to take effect before the birthday is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A date in 2099 lies in the future, so the page shows the error and keeps the old
        // birthday.
        pickDate(page, 2099, 0, 1);
        assertEquals(centre.getString(centre.getResources().getIdentifier("error_birth", "string", centre.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        assertEquals("20/05/1990", text(app, "ald_center_personal_birthday_tv"));
        pickDate(page, 2000, 2, 15);
        assertEquals("15/03/2000", text(app, "ald_center_personal_birthday_tv"));
        app.click("ald_center_personal_confirm");

        JSONObject sent = app.server.calls("user/update_info").get(0);
        JSONObject account = app.server.account("demo");
        // Each pair is checked in both the request and the stored account: sex 2, the phone with
        // the new +886 prefix, and the birthday as year-month-day.
        for (String[] f : new String[][]{{"real_name", "Nguyen Van A"}, {"sex", "2"}, {"phone", "+886 912345678"}, {"birthday", "2000-03-15"}}) {
            assertEquals(f[1], sent.getString(f[0]));
            assertEquals(f[1], account.getString(f[0]));
        }
        assertEquals(page.womanText, text(app, "ald_center_personal_sex_tv"));
        assertEquals("+886 912345678", text(app, "ald_center_personal_phone_tv"));
    }

    /** Only the name edited: the stored phone keeps its region, whether the region list came or not. */
    @Test
    public void editingTheNameKeepsTheStoredPhonesRegion() throws Exception {
        assertEquals("+886 912345678", phoneAfterANameEdit(false));
    }

    @Test
    public void editingTheNameWithoutTheRegionListKeepsTheStoredPhone() throws Exception {
        assertEquals("+886 912345678", phoneAfterANameEdit(true));
    }

    private String phoneAfterANameEdit(boolean noRegionList) throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        app = new AppHarness(false).serve();
        app.server.account("demo").put("phone", "+886 912345678");
        // Refusing country_code leaves the region spinner without its list; the stored prefix must
        // still survive the save.
        if (noRegionList) app.server.refuse("util/country_code", "busy");
        openCentre(app);
        app.click("ald_center_member_layout");
        app.click("ald_center_member_personal_layout");
        app.type("ald_center_personal_name_edt", "Nguyen Van A");
        app.click("ald_center_personal_confirm");
        return app.server.account("demo").getString("phone");
    }
}
