/*
 * Signs the player in through the SDK, optionally patches cached game resources from the CDN, and
 * then loads the game page into the native player. A successful login calls startGame. startGame
 * either downloads the server file list and compares its per-file versions with the cached or
 * bundled list, or goes straight to gotoGame. Changed files are fetched one at a time on
 * background threads, and each success starts the next download and moves the clip-drawable
 * progress bar; failures retry and then show a retry button. gotoGame registers the interfaces the
 * game calls for login data, role reporting, payment, clipboard and event tracking before it
 * initializes the player. Activity lifecycle, permission and result events are forwarded to the
 * SDK.
 */
package org.egret.android_template;

import app.util.ResourceUtils;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenia.overseas.sdk.AldGameManger;
import com.cybenia.overseas.sdk.model.AldUserData;
import com.cybenia.overseas.sdk.model.AldUserHolder;
import com.cybenia.overseas.sdk.model.OrderInfo;
import com.cybenia.overseas.sdk.model.RoleData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.android_template.utils.AppUtils;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    /**
     * Set by onLoginFinished when the SDK reports state code 0, and later passed to the game by
     * loginSDK when the game calls androidLogin.
     */
    private String uid, sign, timestamp;
    /**
     * textView and dl_bg_dqdt are overlays that showLoading lays over the player; the game's
     * hideLoadPage call removes them.
     */
    private TextView textView;
    private ImageView dl_bg_dqdt;
    private boolean sdkInitKey = false;
    /**
     * Counts download failures of every kind, for both resources and the file list; doTempFailed
     * retries while it is below three.
     */
    private int normalSerFailedTimes = 0;
    /**
     * downFailed and failedType are set by onDownloadFailed, so onDownloadClicked knows whether to
     * refetch the file list or resume the resource queue.
     */
    private boolean downFailed = false;
    private int failedType = 0;
    /**
     * Server file list as name-to-version pairs, filled by onFileVersionDownloaded.
     */
    Map<String, String> newVerMap = null;
    /**
     * List the server list is compared against: the cached copy in the preload directory when it
     * exists, otherwise the one bundled under game/ in assets.
     */
    private JSONObject updVer = null;
    /**
     * Set when at least one file differs, so onPatchFinished stores the new file list as the
     * cached one.
     */
    private boolean ncVersion = false;
    /**
     * Names of files to fetch, in download order; index holds the position of the last one that
     * finished.
     */
    List<String> downloadList = new ArrayList<String>();
    private int index = 0;
    /**
     * Set once the last queued file has finished, which lets checkFile schedule onPatchFinished.
     */
    private boolean isOver = false;
    /**
     * The level of this drawable, from 0 to 10000, is the progress bar; updateProgress maps a
     * percent onto it.
     */
    private ClipDrawable clipDrawable = null;
    private TextView label = null;
    private Button updateBtn = null;

    private AldGameManger sdk;

    /**
     * Create layout, initialize SDK
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created before anything else because gotoGame, showLoading and the lifecycle callbacks
        // all use it.
        nativeAndroid = new EgretNativeAndroid(this);
        // Layout and view ids are looked up by name at run time through ResourceUtils, not through
        // generated R constants.
        setContentView(ResourceUtils.getResourceId(this, "barview", "layout"));
        ImageView imageViewBar = (ImageView) findViewById(ResourceUtils.getResourceId(this, "imageViewBar", "id"));
        // The cast assumes imageViewBar's drawable is declared as a clip drawable in the layout.
        clipDrawable = (ClipDrawable) imageViewBar.getDrawable();
        label = (TextView) findViewById(ResourceUtils.getResourceId(this, "updlable", "id"));
        updateText("Phát hiện cập nhật...");
        updateBtn = (Button) findViewById(ResourceUtils.getResourceId(this, "upd_btn", "id"));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });

        // The Constant paths must be set before any download builds a save path from them.
        cachePath();

        // The rest of startup follows from SDK callbacks: successful init calls login, and
        // successful login calls startGame.
        initSDK();
    }
    private void initSDK() {
        sdkInitKey = true;
        sdk =AldGameManger.getInstance();

        sdk.init(this, new AldGameManger.SDKCallback() {

            @Override
            public void onPayFinished(boolean result) {
                if (result) {
                    Log.d("ald_game", "支付成功");
                } else {
                    Log.d("ald_game", "支付失败");
                }
            }

            @Override
            public void onInitFinished(boolean result) {
                //初始化结果回调
                if (result) {
                    Log.d("ald_game", "初始化成功");
                    // Login is requested only after a successful init; if init fails, nothing
                    // further happens and the game is never started.
                    sdk.login(MainActivity.this);
                }
            }

            @Override
            public void onLoginFinished(AldUserData user, AldUserHolder aldUserHolder) {

                // Only state code 0 counts as success; any other code leaves the credentials unset
                // and the game unstarted.
                if(aldUserHolder.getStateCode()==0) {
                    Log.d("ald_game", "登入成功");
                    uid = user.getUserId();
                    sign = user.getSign();
                    timestamp = user.getTimestamp();
                    Log.d("ald_game", "登入方式" + user.getOpenType());
                    startGame();
                }

            }
            /**
             * 注销回调
             */
            @Override
            public void onLogout() {
                Log.d("ald_game", "登出成功");

                // Tells the game, through its onRefresh interface, that the account logged out.
                nativeAndroid.callExternalInterface("onRefresh", "");
            }
            /**
             * 游戏退出SDK回调
             * true 退出SDK
             */
            @Override
            public void onExit(boolean result) {
                if (result) {//退出游戏
                    Log.d("ald_game", "退出游戏");
                    // Reached after onKeyDown calls sdk.exit; the process ends only when the SDK
                    // reports true.
                    System.exit(0);
                }
            }

            @Override
            public void headPortrait(Uri uri) {
                if(!TextUtils.isEmpty(uri.getPath())){
                    Log.d("ald_game headPortrait", uri.getPath());
                }

            }

        });
    }


    private void loginSDK(){

        // JSONObject.put removes the mapping when the value is null, so credentials not yet filled
        // by onLoginFinished are left out of the message.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userId", uid);
            jsonObj.put("tokenid", sign);
            jsonObj.put("timestamp", timestamp);
            Log.i(TAG, "--- :" + jsonObj.toString());
            // The game receives the credentials as JSON with keys userId, tokenid and timestamp.
            this.nativeAndroid.callExternalInterface("loginSdkSuccess", jsonObj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setExternalInterfaces() {
        // Each interface is a name the game calls with a string message. collect expects JSON with
        // type and value and passes both to sdk.trackEvent; a malformed message is logged and
        // ignored.
        this.nativeAndroid.setExternalInterface("collect", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                try {
                    JSONObject ald = new JSONObject(message);
                    sdk.trackEvent(MainActivity.this, ald.get("type").toString(), ald.get("value").toString());
                    Log.i(TAG, "collect :" + message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        this.nativeAndroid.setExternalInterface("copyTo", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // The message text is put on the clipboard as plain text with no label.
                ClipData clipData = ClipData.newPlainText(null,message);
                cmb.setPrimaryClip(clipData);
            }
        });
        this.nativeAndroid.setExternalInterface("androidLogin", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                loginSDK();
            }
        });
        this.nativeAndroid.setExternalInterface("hideLoadPage", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                // Removes the overlays that showLoading added on top of the player.
                nativeAndroid.getRootFrameLayout().removeView(dl_bg_dqdt);
                nativeAndroid.getRootFrameLayout().removeView(textView);
            }
        });

        /**
         * updateRoleType    createRole , enterGame ,levelUp
         */
        this.nativeAndroid.setExternalInterface("uploadRole", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

                try {
                    // All seven role fields are required; a missing key throws JSONException, and
                    // nothing is reported to the SDK.
                    JSONObject ald = new JSONObject(message);
                    RoleData roleInfo = new RoleData();
                    roleInfo.setRoleId(ald.get("roleid").toString());
                    roleInfo.setRoleName(ald.get("rolename").toString());
                    roleInfo.setRoleLevel(ald.get("roleLevel").toString());
                    roleInfo.setServerId(ald.get("server_id").toString());
                    roleInfo.setServerName(ald.get("server_name").toString());
                    roleInfo.setBalance(ald.get("hasgold").toString());
                    roleInfo.setVipLevel(ald.get("vip").toString());

                    // updateRoleType picks the SDK call; any value other than createRole,
                    // enterGame or levelUp sends nothing.
                    if(ald.get("updateRoleType").equals("createRole")){
                        sdk.roleCreate(MainActivity.this, roleInfo);
                    }else if(ald.get("updateRoleType").equals("enterGame")){
                        sdk.roleLogin(MainActivity.this, roleInfo);
                    }else if(ald.get("updateRoleType").equals("levelUp")) {
                        sdk.roleLevelUp(MainActivity.this, roleInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        this.nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {

                Log.i(TAG, "pay :" + message);
                try {
                    JSONObject ald = new JSONObject(message);
                    // cp_order_id is itself a JSON string that carries orderId and callbackURL.
                    JSONObject cp_order_id = new JSONObject(ald.get("cp_order_id").toString());
                    // pay_money is in hundredths, so 199 becomes 1.99.
                    float price = Float.parseFloat(ald.get("pay_money").toString()) / 100;
                    // Going from float to double through the decimal string keeps 1.99, where
                    // direct widening would give 1.9900000095367432.
                    double priceNew = new BigDecimal(String.valueOf(price)).doubleValue();
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setServerId(ald.get("server_id").toString());
                    orderInfo.setServerName(ald.get("server_name").toString());
                    orderInfo.setRoleId(ald.get("role_id").toString());
                    orderInfo.setRoleName(ald.get("role_name").toString());
                    orderInfo.setRoleLevel(ald.get("role_level").toString());
                    orderInfo.setProductDesc(ald.get("product_name").toString());
                    orderInfo.setProducId(ald.get("product_id").toString());
                    orderInfo.setCpOrderId(cp_order_id.get("orderId").toString());
                    orderInfo.setAmount(priceNew);
                    orderInfo.setCallbackURL(cp_order_id.get("callbackURL").toString());
                    // ext is passed through unchanged as the order's callback info.
                    orderInfo.setCallbackInfo(ald.get("ext").toString());
                    sdk.pay(MainActivity.this, orderInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onStart() {
        // Every lifecycle callback below is forwarded to the SDK; pause and resume also drive the
        // native player.
        sdk.onStart(this);
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }
    @Override
    protected void onResume() {
        super.onResume();

        sdk.onResume(this);
        // The player resumes only after both the activity and the SDK have resumed.
        this.nativeAndroid.resume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }
    @Override
    protected void onPause() {
        super.onPause();

        sdk.onPause(this);
        this.nativeAndroid.pause();

    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            sdk.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
            sdk.onWindowFocusChanged(hasFocus);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and turned into sdk.exit; the app closes only if onExit then
        // reports true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                sdk.exit(this);
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Left empty so the default finish never runs; all back handling happens in onKeyDown.
     */
    @Override
    public void onBackPressed() {

    }

    private void cachePath() {
        String path = getCachePath(this);
        // PreloadPath holds downloaded resources, under a subfolder named after the CDN, and is
        // handed to the player config. BackUpPath holds the freshly downloaded file list until
        // patching ends.
        Constant.PreloadPath = path+ "/upd/";
        Constant.BackUpPath = path + "/backup/";
    }
    public String getCachePath(Context context) {
        // Uses the external cache when external storage is mounted or is not removable, and the
        // internal cache otherwise.
        String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ?
                context.getExternalCacheDir().getAbsolutePath() :
                context.getCacheDir().getAbsolutePath();
        return cachePath;
    }

    private void startGame() {
        // Constant.needPrevLoad decides whether resources are patched before the game loads.
        if (Constant.needPrevLoad) {
            preloadGame();
        } else {
            gotoGame();
        }
    }
    private void preloadGame() {
        // The index argument is unused for the file list; type FILELIST sends the save to
        // BackUpPath and the completion to onFileVersionDownloaded.
        requestFile(Constant.NAME_FILELIST, Constant.FILELIST, 0);

    }
    private void gotoGame() {
        if (clipDrawable != null) {
            // Fills the bar: a value of 100 becomes level 10000.
            updateProgress(100);
        }
        // Without OpenGL ES 2.0, a toast is shown and the game is never loaded.
        if (!this.nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        this.nativeAndroid.config.showFPS = false;
        this.nativeAndroid.config.fpsLogTime = 30;
        this.nativeAndroid.config.clearCache = false;
        this.nativeAndroid.config.loadingTimeout = 0;
        this.nativeAndroid.config.disableNativeRender =true;
        // Points the player at the directory where patched resources were written.
        this.nativeAndroid.config.preloadPath =Constant.PreloadPath;
        this.nativeAndroid.config.immersiveMode =true;
        this.nativeAndroid.config.useCutout = true;
        // Registered before initialize, so the interfaces exist once the game page starts calling
        // them.
        setExternalInterfaces();
        // v=Random number is to prevent caching

        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The final URL is CDN_URL + INDEX_PAGE + "?v=" + a random number + PARAMETER.
                String sdURL =Constant.CDN_URL + Constant.INDEX_PAGE;
                sdURL +="?v="+Math.random();
                sdURL +=Constant.PARAMETER;
                // If initialization fails, the content view stays on the progress layout.
                if (!nativeAndroid.initialize(sdURL)) {
                    return;
                }
                setContentView(nativeAndroid.getRootFrameLayout());
            }
        });
        // Both runnables go to the UI thread in order, so the player's root layout is set before
        // the overlays are added to it.
        showLoading();
    }
    public void requestFile(final String fileName, int type, int ind) {
        // Only reorders the arguments for downloadGameRes.
        downloadGameRes(fileName, ind, type);
    }
    private void downloadGameRes(final String fileName, final int ind, final int type) {
        // fileName is relative to CDN_URL, and the random query keeps caches from serving an old
        // copy.
        final String loadUrl = Constant.CDN_URL + fileName + "?v=" + Math.random();
        String savePath = null;
        switch (type) {
            case Constant.FILELIST:
                // The file list is saved to the backup folder, so the cached list stays the old
                // one until onPatchFinished copies it over.
                savePath = Constant.BackUpPath+ Constant.NAME_FILELIST;
                break;
            case Constant.RES:
                // Resources mirror the CDN layout inside a preload subfolder derived from CDN_URL
                // by getFileDirByUrl.
                String baseDir = Constant.PreloadPath+ getFileDirByUrl(Constant.CDN_URL);
                savePath = baseDir +fileName;
                // A name that resolves outside baseDir, for example through "..", is not written
                // and is counted as a failed download.
                if (!isInsideDir(baseDir, savePath)) {
                    doTempFailed(type, ind, fileName);
                    return;
                }
                break;
            default:
                break;
        }

        final File file = new File(savePath);
        // Network I/O runs on a new thread for each request, and the completion callbacks below
        // run on that same thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                InputStream is = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(loadUrl);
                    conn = (HttpURLConnection)url.openConnection();
                    // Only a 10 second connect timeout is set; the read timeout stays at the
                    // connection's default.
                    conn.setConnectTimeout(10 * 1000);

                    int code = conn.getResponseCode();
                    Log.i(TAG,loadUrl+":"+code);
                    // Only 200 counts as success; any other code goes to doTempFailed.
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        // Create the file according to the path, create the path and file
                        AppUtils.createFile(file.getPath());
                        fos = new FileOutputStream(file);
                        // Prepare an array to hold the data
                        byte[] buffer = new byte[1024*4];
                        int length = 0;
                        // Read the stream data into the prepared array
                        while ((length = is.read(buffer)) != -1) {
                            // Write data to the buffer file
                            fos.write(buffer, 0, length);
                        }
                        // Resources move the queue forward, while the file list triggers the
                        // version comparison.
                        if(type != Constant.FILELIST){
                            onSingleFileDownloaded(ind);
                        }else{
                            onFileVersionDownloaded(file);
                        }
                    } else {
                        // Unexpected response code
                        doTempFailed(type, ind, fileName);
                    }
                } catch (Exception ee) {
                    // Any exception, including a write error, counts as a failure and takes the
                    // retry path.
                    doTempFailed(type, ind, fileName);
                    ee.printStackTrace();
                } finally {
                    // Runs on success and failure alike, closing whichever of the three resources
                    // were opened.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new Thread(runnable).start();
    }
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            // Both paths are made canonical, so "." and ".." segments are resolved before
            // comparing.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a base of /x/upd does not accept /x/updates/a.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be made canonical is treated as outside the base.
            return false;
        }
    }
    private static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }
    /**
     * Retry a failed download; after three failures show the retry button
     */
    public void doTempFailed(int type, int ind, String fileName) {
        // The first two failures retry at once and the third shows the button; because nothing
        // resets the counter, each failure after that also goes straight to the button.
        normalSerFailedTimes++;
        if (normalSerFailedTimes >= 3) {
            updateBtnState(View.VISIBLE);
            onDownloadFailed(type);
        } else {
            // Retries with no delay, starting another download thread.
            requestFile(fileName, type, ind);
        }
    }
    private void onFileVersionDownloaded(File file) {
        if (file == null) {
            onDownloadFailed(Constant.FILELIST);
            return;
        }
        //Get the version numbers of the file list downloaded from the server
        String str = AppUtils.readFile(file);
        // Parses the server's file list, which was just written to BackUpPath.
        JSONObject newVerAll = AppUtils.getJsonByStr(str);
        JSONObject localVer = null;
        newVerMap = new HashMap<>();
        // Copies the JSON into a map; an entry that cannot be read is logged and skipped.
        for (Iterator<String> keys = newVerAll.keys(); keys.hasNext();) {
            String key = keys.next();
            try {
                String val = newVerAll.getString(key);
                newVerMap.put(key, val);//put the data in json to the map
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //Local version number
        localVer = AppUtils.getJsonByStr(AppUtils.readString(this,"game/"+  Constant.NAME_FILELIST));
        // Prefer the cached file list; fall back to the bundled one
        if (AppUtils.isFileExistCfg(this,Constant.PreloadPath+ getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_FILELIST, 2)) {
            updVer = AppUtils.getJsonByStr(AppUtils.readString(this,Constant.PreloadPath+ getFileDirByUrl(Constant.CDN_URL) + Constant.NAME_FILELIST));
        }
        // With no cached list, the list bundled in assets is used.
        if (updVer == null) {
            updVer = localVer;
        }

        Map<String, String> updVerMap = new HashMap<String, String>();
        for (Iterator<String> keys = updVer.keys(); keys.hasNext();) {
            String key = keys.next();
            try {
                String val = updVer.getString(key);
                updVerMap.put(key, val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String, String> entry : newVerMap.entrySet()) {
            String name = entry.getKey();
            String serVer = entry.getValue();

            String curVer = updVerMap.get(name);
            //The version number is compared. If the version number is different or the cache does not exist, download the update, the file will be overwritten
            if((!(serVer.equals(curVer)) && name.lastIndexOf("/config.json") == -1)){
                ncVersion = true;
                downloadList.add(name);
            }
        }
        //All files that need to be updated are stored in downloadList
        if (downloadList.size() > 0) {
            updateText("Cập nhật...");
            // Starts the chain at position 0; when nothing differs, the game loads at once.
            requestFile(downloadList.get(0), Constant.RES, 0);
        } else {
            gotoGame();
        }
    }
    private void onSingleFileDownloaded(int ind) {

        // With three queued files, finishing position 0 gives 33 percent, which is level 3300.
        updateProgress(getCurPercent(ind));
        //Prepare to download the next file
        index = ind;
        onUpdateActionEnd();
    }
    private void onUpdateActionEnd() {
        int  next = index + 1;
        // After the last file, the queue ends and patching is finished; otherwise the next file is
        // requested.
        if (next >= downloadList.size()) {
            isOver = true;
            checkFile();
        } else {
            requestFile(downloadList.get(next), Constant.RES, next);
        }
    }
    private void checkFile() {
        if (isOver) {
            // Waits 500 ms on a timer thread, then finishes; cancelling the timer inside its own
            // task ends that thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    onPatchFinished();
                    timer.cancel();
                }
            }, 500);
        }
    }
    private void onPatchFinished() {
        // The new list moves from backup into the preload folder only when files were fetched, so
        // the next launch compares against it.
        if (ncVersion) {
            //Overwrite the cached file list with the one downloaded from the server
            AppUtils.copyFile(Constant.BackUpPath+ Constant.NAME_FILELIST, Constant.PreloadPath+ getFileDirByUrl(Constant.CDN_URL) +Constant.NAME_FILELIST);
        }
        gotoGame();
    }
    public void onDownloadClicked() {
        updateBtnState(View.INVISIBLE);
        // After a failure, the retry resumes whichever stage failed.
        if (downFailed == true) {
            downFailed = false;
            updateText("Cập nhật...");
            if (failedType == Constant.FILELIST) {
                requestFile(Constant.NAME_FILELIST, Constant.FILELIST, 0);
            } else {
                if(index == 0){
                    index = 0;
                }
                // Resumes two positions before the last finished file, clamped at 0. For example,
                // index 5 restarts at 3; earlier files are downloaded again and overwritten.
                int retryIndex = index - 2;
                if(retryIndex < 0){
                    retryIndex = 0;
                }
                requestFile(downloadList.get(retryIndex), Constant.RES, retryIndex);
            }
        } else {
            if (downloadList != null) {
                // Without a recorded failure, the queue restarts from its first entry.
                requestFile(downloadList.get(0), Constant.RES, 0);
            }
        }
    }
    private void updateProgress(final int num) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // Levels span 0 to 10000, so a percent times 100 fills the bar proportionally.
                clipDrawable.setLevel(num *100 );
            }
        });
    }
    private void runUiThread(final Runnable runnable){
        runOnUiThread(runnable);
    }
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // instanceof is false for null, so each overlay is created and added only on the
                // first call; later calls reuse it.
                if(!(dl_bg_dqdt instanceof ImageView)){
                    dl_bg_dqdt = new ImageView(MainActivity.this);
                    nativeAndroid.getRootFrameLayout().addView(dl_bg_dqdt);
                }

                if(!(textView instanceof TextView)){

                    textView = new TextView(MainActivity.this);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(20);
                    textView.setTextColor(Color.rgb(47, 79,79));
                    nativeAndroid.getRootFrameLayout().addView(textView);
                }

                try {
                    AssetManager am = getAssets();
                    // The background image is read from assets and decoded on every call; a
                    // failure is only logged.
                    InputStream dl_bg_dqdt_is = am.open("special/dl_bg_dqdt.jpg");
                    Bitmap dl_bg_dqdt_bp = BitmapFactory.decodeStream(dl_bg_dqdt_is);
                    dl_bg_dqdt_is.close();
                    dl_bg_dqdt.setImageBitmap(dl_bg_dqdt_bp);
                    dl_bg_dqdt.setScaleType(ImageView.ScaleType.FIT_XY);
                }catch (Exception e){
                    Log.i(TAG,e.toString());
                }
            }
        });

    }

    private void updateText(final String str) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                label.setText(str);
            }
        });
    }
    private void updateBtnState(final int state) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                updateBtn.setVisibility(state);
            }
        });
    }
    private int getCurPercent(int ind) {
        // An empty queue reports 0 percent.
        if (downloadList == null || downloadList.size() <= 0) {
            return 0;
        }
        //Round down
        return (int) Math.floor((ind + 1) * 100 / downloadList.size());
    }
    private void onDownloadFailed(int type) {
        // Records which stage failed, for onDownloadClicked, and shows the failure label.
        downFailed = true;
        failedType = type;
        updateText("Lỗi cập nhật, thử lại...");
    }


}
