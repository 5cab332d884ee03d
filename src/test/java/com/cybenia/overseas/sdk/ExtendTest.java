/*
 * Tests Extend's callFunctionWithParamsCallBack for each FuncType, with the app run by AppHarness
 * against the StubServer and a Google account signed in before launch. Each test reaches
 * MainActivity through call() and invokes one function with a shared callback that writes every
 * outcome as text into results. It then checks what was shared or started. For shares, it feeds a
 * share result back into the activity and checks which callback fires. Empty config values must
 * show a toast and call nothing.
 */
package com.cybenia.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Extend's functions, called by the game from its page once logged in (Google, signed in before the start). */
@RunWith(RobolectricTestRunner.class)
public class ExtendTest {

    private AppHarness app;
    /**
     * Filled only by the shared callback, in call order, so one assertEquals checks both which
     * callbacks fired and their arguments.
     */
    private final List<String> results = new ArrayList<>();
    private final ExtendCallBack callBack = new ExtendCallBack() {
        @Override
        public void onSuccess(Object... objects) {
            // Arrays.toString renders the varargs, so a call with "onSuccess" is recorded as
            // "success [onSuccess]" and a call with no arguments as "success []".
            results.add("success " + Arrays.toString(objects));
        }

        @Override
        public void onFailed(Object... objects) {
            results.add("failed " + Arrays.toString(objects));
        }
    };

    @Before
    public void start() throws Exception {
        app = new AppHarness(false).serve();
        // Set after serve() and before any launch, so the account is already signed in when
        // MainActivity starts.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-42", "g-id-token", "a@b.c", "A", "B"));
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Launches to the game screen, calls the function on it and follows any activity it starts;
     * the activity is returned so a test can feed it a result.
     */
    private Activity call(int funcType) throws Exception {
        app.launch();
        Activity game = app.top();
        assertTrue(game instanceof MainActivity);
        Extend.getInstance().callFunctionWithParamsCallBack(game, funcType, callBack);
        app.follow();
        return game;
    }

    @Test
    public void shareUrlSharesTheConfigLinkAndReports() throws Exception {
        Activity game = call(FuncType.SHARE_URL);
        // The newest entry is the content from this call, so entries already in the list do not
        // matter.
        ShareLinkContent link = (ShareLinkContent) ShareDialog.getSharedContents().get(ShareDialog.getSharedContents().size() - 1);
        assertEquals(app.server.baseUrl() + "share", link.getContentUrl().toString());
        // The share outcome arrives as an activity result with the share action; RESULT_OK is what
        // turns into onSuccess here.
        shadowOf(game).receiveResult(new Intent(ShareDialog.ACTION_SHARE), Activity.RESULT_OK, null);
        assertEquals(List.of("success [onSuccess]"), results);
    }

    @Test
    public void aLaterShareReportsToItsOwnCallback() throws Exception {
        Activity game = call(FuncType.SHARE_URL);
        shadowOf(game).receiveResult(new Intent(ShareDialog.ACTION_SHARE), Activity.RESULT_OK, null);
        List<String> later = new ArrayList<>();
        // A second share with its own callback: the cancel that follows must reach only this one,
        // so results keeps its single success and later gets exactly one failed.
        Extend.getInstance().callFunctionWithParamsCallBack(game, FuncType.SHARE_URL, new ExtendCallBack() {
            public void onSuccess(Object... objects) {
                later.add("success");
            }

            public void onFailed(Object... objects) {
                later.add("failed");
            }
        });
        app.follow();
        shadowOf(game).receiveResult(new Intent(ShareDialog.ACTION_SHARE), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("success [onSuccess]"), results);
        assertEquals(List.of("failed"), later);
    }

    @Test
    public void shareImageLoadsTheConfigImageAndSharesItAsPhoto() throws Exception {
        // A 3 by 2 PNG named share.png is written into the CDN folder, so the bitmap's size proves
        // the shared photo was loaded from there.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(app.cdn, "share.png"));
        Activity game = call(FuncType.SHARE_IMG);
        SharePhotoContent photo = (SharePhotoContent) ShareDialog.getSharedContents().get(ShareDialog.getSharedContents().size() - 1);
        Bitmap bitmap = photo.getPhotos().get(0).getBitmap();
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        // A cancelled share is reported through onFailed with the argument onCancel.
        shadowOf(game).receiveResult(new Intent(ShareDialog.ACTION_SHARE), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("failed [onCancel]"), results);
    }

    @Test
    public void fansHomeOpensTheFacebookPage() throws Exception {
        Activity game = call(FuncType.FANSHOME);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("fb://page/qq3", page.getDataString());
        // Opening the page reports success at once, with no activity result fed back.
        assertEquals(List.of("success [onSuccess]"), results);
    }

    @Test
    public void appStoreOpensTheStorePage() throws Exception {
        Activity game = call(FuncType.APPSTORE);
        Intent store = shadowOf(game).getNextStartedActivity();
        // The store link uses the app's own package name, the intent is aimed at the Play Store
        // package that serve() installs, and success comes with no arguments.
        assertEquals("market://details?id=" + game.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(List.of("success []"), results);
    }

    @Test
    public void emptyConfigValueShowsItsMessage() throws Exception {
        // All three config values are emptied before launch, so each function finds nothing to
        // share or open.
        app.server.config().getJSONObject("share").put("share_url", "").put("share_image", "").put("fans_url", "");
        app.launch();
        // The share count and the pending started activity are taken first, so the end can show
        // that nothing new was shared or started.
        int shared = ShareDialog.getSharedContents().size();
        Intent before = shadowOf(app.top()).peekNextStartedActivity();
        for (int funcType : new int[]{FuncType.SHARE_URL, FuncType.SHARE_IMG, FuncType.FANSHOME}) {
            int toasts = ShadowToast.shownToastCount();
            Extend.getInstance().callFunctionWithParamsCallBack(app.top(), funcType, callBack);
            app.follow();
            // Each call adds exactly one toast, always with the same fixed text.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Chưa có nội dung, vui lòng đăng nhập lại", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(shared, ShareDialog.getSharedContents().size());
        assertSame(before, shadowOf(app.top()).peekNextStartedActivity());
        // No callback fires on the empty path, so results stays empty.
        assertTrue(results.isEmpty());
    }
}
