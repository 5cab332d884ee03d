/*
 * Bottom-sheet picker that lets the user cancel, take a photo, or choose an image from the
 * gallery, then returns the image Uri to its caller in the extra "ALD_Uri" with result code 143.
 * Before the camera or gallery action runs, checkPermission asks for any missing permissions with
 * request code 0 and returns false. onRequestPermissionsResult then reruns the matching action
 * when every permission was granted. The camera uses request code 1 and the gallery code 2, and
 * onActivityResult turns either result into a Uri for finishActivity. Slide animations are applied
 * both on entry and on every finish.
 */
package com.cybenia.overseas.sdk.view.activity;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.util.DialogUtils;
import app.util.ToastUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraAndPhotoSelector extends Activity {

    /**
     * Passed to setResult as the result code, not the request code, so callers test it in their
     * own onActivityResult.
     */
    public static final int CAMERA_AND_PHOTO_SELECTOR_CODE = 143;
    public TextView cancel, camera, photo;
    /**
     * The camera path needs these permissions; onRequestPermissionsResult compares the requested
     * array against this one by both content and order.
     */
    public static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled in onCreate by API level; on 33 and later the array also includes READ_MEDIA_IMAGES,
     * given as a raw string.
     */
    public String[] photoPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Gravity and size are set before the content, so the activity appears as a full-width
        // panel docked to the bottom and sized to its content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(ResourceUtils.getResourceId(this, "ald_bottom_in", "anim"), ResourceUtils.getResourceId(this, "ald_bottom_out", "anim"));

        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this)
                .inflate(ResourceUtils.getResourceId(this, "ald_selector", "layout"), null, false);
        setContentView(view);

        if (Build.VERSION.SDK_INT >= 33) {
            photoPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES"};
        } else {
            photoPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // Views are found by resource-name lookups, so the layout "ald_selector" must define these
        // three ids.
        cancel = (TextView) findViewById(ResourceUtils.getResourceId(this, "ald_selector_cancel", "id"));
        camera = (TextView) findViewById(ResourceUtils.getResourceId(this, "ald_selector_camera", "id"));
        photo = (TextView) findViewById(ResourceUtils.getResourceId(this, "ald_selector_photo", "id"));

        cancel.setOnClickListener((v) -> finish());
        camera.setOnClickListener((v) -> camera());
        photo.setOnClickListener(v -> openPhoto(this));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Setting the transition after super.finish() gives the same exit animation to every way of
     * closing, including cancel, result return and the settings dialog.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtils.getResourceId(this, "ald_bottom_in", "anim"), ResourceUtils.getResourceId(this, "ald_bottom_out", "anim"));
    }

    /**
     * The uri may be an empty parsed Uri or null, depending on the path through onActivityResult.
     */
    private void finishActivity(Uri uri) {
        Intent intent = new Intent();
        intent.putExtra("ALD_Uri", uri);
        setResult(CAMERA_AND_PHOTO_SELECTOR_CODE, intent);
        finish();
    }

    public static boolean useList(String[] arr, String targetValue) {
        return Arrays.asList(arr).contains(targetValue);
    }

    /**
     * Below API 23 this does nothing. On 33 and later the system photo picker replaces
     * ACTION_PICK, and the result comes back under request code 2.
     */
    public void openPhoto(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkPermission(CameraAndPhotoSelector.this, false)) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                if (Build.VERSION.SDK_INT >= 33) {
                    intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    intent.setType("image/*");
                }
                activity.startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Starts only when some app handles ACTION_IMAGE_CAPTURE. No output Uri is passed, so the
     * capture app may return just a thumbnail in the "data" extra.
     */
    private void camera() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkPermission(CameraAndPhotoSelector.this, true)) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, 1);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (data == null) {
                return;
            }

            // The method first decodes the file at the Uri's path. If that fails, it saves the
            // "data" bitmap through MediaStore.insertImage to get a Uri. If both are missing, it
            // shows a toast and returns the Uri as it stands.
            if (data.getData() != null || data.getExtras() != null) {
                Uri uri = data.getData();
                Bitmap bitmap = null;
                if (uri != null) {
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                }

                if (bitmap == null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data");
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                    } else {
                        ToastUtils.showToast(this, ResourceUtils.getResourceId(this, "ald_no_found_image", "string"));
                    }
                }
                finishActivity(uri);
                return;
            }
            // Data that carries neither a Uri nor extras yields an empty Uri.
            finishActivity(Uri.parse(""));
        }
        if (requestCode == 2) {
            // When the user backs out of the gallery, data is null and the caller receives an
            // empty Uri.
            finishActivity(data != null ? data.getData() : Uri.parse(""));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // Counts grants; the request counts as fully granted when the count equals the array
            // length, so 2 of 3 falls through to the denial branches, and an empty result counts
            // as granted but matches neither list.
            int i = 0;
            for (int j : grantResults) {
                if (j == PackageManager.PERMISSION_GRANTED) {
                    i += 1;
                }
            }
            if (i == grantResults.length) {
                // A retry happens only when the requested array equals the full list, that is,
                // when none of its permissions had been granted beforehand.
                if (useList(permissions, Manifest.permission.CAMERA) && Arrays.equals(permissions, cameraPermissions)) {
                    camera();
                }

                if (Arrays.equals(permissions, photoPermissions)) {
                    openPhoto(this);
                }

            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                // Reached when the camera permission is denied and no rationale should be shown,
                // so the only way left is the settings screen.
                tipDialog();
                LogUtils.logWithTag("onRequestPermissionsResult ", "TAG");
            } else {
                // Other denials just show the permission tip.
                ToastUtils.showToast(this, ResourceUtils.getResourceId(this, "ald_permission_tip", "string"));
            }
        }
    }

    /**
     * Collects only the ungranted permissions and requests them with code 0; it returns true only
     * when none are missing, so the caller proceeds now or waits for onRequestPermissionsResult.
     */
    public boolean checkPermission(Activity activity, boolean isCamera) {
        String[] mPermissionList;
        if (isCamera) {
            mPermissionList = cameraPermissions;
        } else {
            mPermissionList = photoPermissions;
        }
        List<String> requestArr = new ArrayList<>();
        for (String temp : mPermissionList) {
            int res;
            res = activity.checkSelfPermission(temp);
            if (res != PackageManager.PERMISSION_GRANTED) {
                requestArr.add(temp);
            }
        }
        if (requestArr.size() > 0) {
            ActivityCompat.requestPermissions(activity, requestArr.toArray(new String[0]), 0);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Sets the "AnimBottom" window animation and shows a dialog whose positive action opens this
     * app's details screen in Settings and closes the selector.
     */
    public void tipDialog() {
        String title = getResources().getString(ResourceUtils.getResourceId(this, "ald_tip", "string"));
        String msg = getResources().getString(ResourceUtils.getResourceId(this, "ald_permission_open_setting_tip", "string"));
        String pos = getResources().getString(ResourceUtils.getResourceId(this, "ald_setting", "string"));
        String negStr = getResources().getString(ResourceUtils.getResourceId(this, "ald_cancel", "string"));
        int style = ResourceUtils.getResourceId(this, "AnimBottom", "style");
        getWindow().setWindowAnimations(style);
        DialogUtils.showMessageDialog(this, title, msg, pos, negStr).setActionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });
    }

}
