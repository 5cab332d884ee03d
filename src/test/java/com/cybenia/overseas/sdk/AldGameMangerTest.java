/*
 * Calls AldGameManger's public methods while the game page is running, after a launch with a
 * Google account already signed in. The review test checks that launchReviewFlow adds one review
 * launch for the game activity. The portrait test grants the picture permissions, registers a
 * camera app for the capture intent and writes a small PNG. It then goes through the selector
 * twice, once picking a gallery image and once taking a photo, and checks that both paths reach
 * the game's headPortrait log in that order.
 */
package com.cybenia.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.cybenia.overseas.sdk.view.activity.CameraAndPhotoSelector;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.play.core.review.ReviewManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** AldGameManger's public calls from the game page (logged in with Google, signed in before the start). */
@RunWith(RobolectricTestRunner.class)
public class AldGameMangerTest {

    private AppHarness app;
    private Activity game;

    @Before
    public void start() throws Exception {
        app = new AppHarness(false).serve();
        // With the account set before launch, the start finds a signed-in Google account, and the
        // test expects MainActivity on top rather than a login screen.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-42", "g-id-token", "a@b.c", "A", "B"));
        app.launch();
        game = app.top();
        assertTrue(game instanceof MainActivity);
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void launchReviewFlowLaunchesTheReviewInitAsked() throws Exception {
        // Launches are counted from the current size because the list may already hold entries
        // from start-up.
        int launches = ReviewManager.getLaunches().size();
        AldGameManger.getInstance().launchReviewFlow(game);
        assertEquals(launches + 1, ReviewManager.getLaunches().size());
        assertEquals(game, ReviewManager.getLaunches().get(launches));
    }

    /** The picture picked in the gallery, then one taken with the camera, reach the game's headPortrait. */
    @Test
    public void headPortraitGetsThePickedAndTheTakenPicture() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // This ResolveInfo gives ACTION_IMAGE_CAPTURE an activity to resolve to, so the camera
        // option has a target.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        File photo = new File(application.getCacheDir(), "taken.png");
        // A real 4 by 4 image file gives the camera result something readable to point at.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);

        AldGameManger.getInstance().headPortrait();
        app.follow();
        assertTrue(app.top() instanceof CameraAndPhotoSelector);
        app.click("ald_selector_photo");
        Intent pick = new Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*");
        // The result arrives as if the system photo picker returned media item 7; the expected log
        // entry is that URI's path.
        shadowOf(app.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        app.follow();

        AldGameManger.getInstance().headPortrait();
        app.follow();
        app.click("ald_selector_camera");
        shadowOf(app.top()).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.follow();

        // Both selector rounds end back on the game activity.
        assertEquals(game, app.top());
        List<String> paths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ald_game headPortrait")) paths.add(item.msg);
        // The gallery pick is logged as its content URI path and the photo as its file path, in
        // the order they were made.
        assertEquals(List.of("/external/images/media/7", photo.getPath()), paths);
    }
}
