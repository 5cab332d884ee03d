/*
 * Covers quick registration through RegisterForm, opened from LoginPanel or from LoginForm. With
 * storage permissions granted, registering must create the account on the harness server, log in,
 * open the game and save a PNG picture to the media store. FullAlbum is registered under
 * MediaStore's authority to accept the insert but fail openFile; in that case the saved-to-album
 * message must not show. Without the permissions the account is still created and the toast says
 * storage is missing.
 */
package app.account.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.sdk.core.SdkManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Quick register (RegisterForm) from LoginPanel and from LoginForm. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFormTest {

    private AppHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    @Test
    public void registerFromPanelWithStorageSavesThePictureAndLogsIn() throws Exception {
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // An output stream is registered for the row URI the insert is expected to return (the
        // images URI plus /1), so the written picture bytes land in album.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        registerWithStorage();
        // The form arrives with a name and password already filled in. The test reads them and
        // checks that the server stored the same ones.
        String name = text("ald_register_account_username");
        String password = text("ald_register_account_password");
        app.click("ald_register_account_register");

        JSONObject account = app.server.account(name);
        assertEquals(password, account.getString("password"));
        assertEquals(account.getInt("user_id"), SdkManager.getInstance().session.sessionId);
        assertEquals(LoginFormTest.string("ald_you_account_pwd_success_save_album"), ShadowToast.getTextOfLatestToast());
        // The first insert must target the external images URI with an image/png mime type.
        ShadowContentResolver.InsertStatement picture = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture.getUri());
        assertEquals("image/png", picture.getContentValues().getAsString("mime_type"));
        // Non-empty bytes show that the picture itself was written, not only its row inserted.
        assertTrue(album.size() > 0);
        assertTrue(app.top() instanceof MainActivity);
        assertEquals("" + account.getInt("user_id"), LoginFormTest.gameLogin().getString("userId"));
    }

    /** An album that takes the new picture's row but cannot open its file. */
    public static class FullAlbum extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * insert returns the URI plus /1, so the app gets a row back and goes on to openFile.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // openFile always fails here, and the test expects that failure to suppress the
            // saved-to-album toast.
            throw new FileNotFoundException("album full");
        }
    }

    @Test
    public void anAlbumThatCannotBeOpenedIsNotReportedAsSaved() throws Exception {
        // Registered under MediaStore.AUTHORITY so that the app's image insert reaches FullAlbum.
        Robolectric.setupContentProvider(FullAlbum.class, MediaStore.AUTHORITY);
        registerWithStorage();
        app.click("ald_register_account_register");
        // A failed save still lets the login finish and open the game.
        assertTrue(app.top() instanceof MainActivity);
        assertFalse(ShadowToast.showedToast(LoginFormTest.string("ald_you_account_pwd_success_save_album")));
    }

    private void registerWithStorage() throws Exception {
        // Permissions are granted on the application before the harness launches.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app = new AppHarness(false).serve();
        app.launch();
        app.click("ald_login_account_fast_register");
    }

    @Test
    public void registerFromLoginFormWithoutStorageSaysSo() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        app.click("ald_login_account_pwd_login");
        // Fast register is opened here from LoginForm, through the same view id as on the panel.
        app.click("ald_login_account_fast_register");
        app.type("ald_register_account_username", "newbie");
        app.type("ald_register_account_password", "newbie123");
        app.click("ald_register_account_register");

        assertEquals("newbie123", app.server.account("newbie").getString("password"));
        // Without storage permission the account is still created, and the toast reports the
        // missing permission.
        assertEquals(LoginFormTest.string("ald_storage_permissions_missing"), ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof MainActivity);
    }

    private String text(String id) {
        return ((android.widget.TextView) app.find(id)).getText().toString();
    }
}
