/*
 * Builds and sends the SDK's HTTP calls to its backend: login and registration, verification
 * codes, orders, payment notifications, role reports and device activation. Nearly every endpoint
 * follows one pipeline. It fills a JSONObject with the call's own fields plus the device fields
 * from putCommonParams. It derives an AES key from the current Unix-seconds timestamp through
 * Base64Util and buildKey, then encrypts the body with CryptoFacade. It wraps the ciphertext with
 * the clear timestamp in buildBaseParams, attaches both to a URL and hands them to postRequest.
 * postRequest runs the HTTP call on TaskRunner and delivers the reply string to the callback on
 * the main thread through ResultHandler. Login replies become a Session stored on SdkManager and,
 * for some modes, persisted in the background.
 */
package app.sdk.api;

import app.util.LogUtils;
import app.account.form.LoginFormBase;
import app.crypto.AesCipher;
import app.crypto.Base64Util;
import app.crypto.CryptoFacade;
import app.device.AppMetaData;
import app.device.DeviceInfo;
import app.executor.TaskRunner;
import app.model.LoginRecord;
import app.model.UserInfo;
import app.pay.order.OrderManager;
import app.sdk.callback.JsonCallback;
import app.sdk.callback.ObjectCallback;
import app.sdk.config.SdkConstants;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;
import app.sdk.storage.SessionStore;
import app.util.AccountStore;
import app.util.GameVersionUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cybenia.overseas.sdk.model.OrderInfo;
import com.cybenia.overseas.sdk.model.RoleData;
import com.cybenia.overseas.sdk.model.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Created lazily by getInstance; the Context captured by the first call is the one every later
	 * call uses.
	 */
	public static ApiClient instance; 
	/**
	 * Used for system services, resources, device metadata and the account and session stores; set
	 * only in the constructor.
	 */
	public Context context;
	public Map<String,Bitmap> imageCache = new HashMap<String,Bitmap>(); 

	public ApiClient(Context context) {
		this.context = context;
	}

	public static String getDeviceModel() {
		// Starts empty so a failure reading the build model still returns a usable string.
		String model = "";
		try {
			model = Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public static String getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		// For example, a display reporting 1080 by 1920 pixels gives "1080*1920".
		return width + "*" + height;
	}

	public static String buildDeviceSign(Context context) {
		// Joins the unique device id, the model and the WxH screen string with no separators
		// before encoding; in the shown code only getDeviceInfoValue("device") reaches this.
		return Base64Util.encodeToken(DeviceInfo.getDeviceUniqueId(context)
				+ getDeviceModel()
				+ getScreenSize(context));
	}

	public static ApiClient getInstance(Context context) {
		// A later call with a different Context still returns the instance bound to the first one.
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = manager.getActiveNetworkInfo();
		} catch (Exception e) {
			// If the connectivity query itself throws, the network counts as available, so the
			// request is still attempted rather than reported offline.
			return true;
		}
		// No active network, or one neither connected nor connecting, counts as offline;
		// postRequest then answers the callback with an empty string.
		return (info != null && info.isConnectedOrConnecting());
	}

	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		// Stays 0 when the package lookup fails, so version_code is then sent as "0".
		int versionCode =0;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void saveSession(ApiClient client, Session session) {
		client.storeSession(session);
	}

	public final void storeSession(Session session) {
		// Only the user name and password go to the account store; the full session is written to
		// SessionStore by persistSessionAsync.
		LoginRecord record = new LoginRecord(session.userName, session.password);
		AccountStore.getInstance(context).saveRecord(record, context);
	}

	public final Bitmap drawableToBitmap(Drawable drawable) {
		// Requires a BitmapDrawable; any other drawable type fails this cast with
		// ClassCastException.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	/**
	 * Returns the server message when the response code is non-zero; otherwise
	 * decrypts the payload with a key derived from the response timestamp.
	 */
	public String decryptResponse(String encryptedResponse) throws JSONException {
		// A missing code reads as 0 through optInt, so such a reply takes the decrypt path.
		JSONObject wrapper = new JSONObject(encryptedResponse);
		if (wrapper.optInt("code") != 0) {
			return wrapper.optString("msg");
		}
		JSONObject data = wrapper.optJSONObject("data");
		String cipherText = data.optString("d");
		// The key is rebuilt from the reply's ts exactly as request bodies build theirs:
		// Base64-encode, double, then buildKey.
		String seed = data.optString("ts");
		String encodedSeed = Base64Util.encodeToken(seed);
		String aesKey = buildKey(encodedSeed + encodedSeed);
		String plaintext = CryptoFacade.decrypt(cipherText, aesKey);
		LogUtils.logObject("decrypt result: " + plaintext);
		return plaintext;
	}

	// ------------------------------------------------------------------
	// Public API endpoints
	// ------------------------------------------------------------------

	public String requestUnifiedOrder(String userId, String orderId,
									  String payType, String channelProductId,
									  String amountPay, JsonCallback callback) {
		// Stays null if an exception occurs before the URL is assembled, so a null return means
		// nothing was queued.
		String url = null;
		try {
			JSONObject body = new JSONObject();
			// Whole seconds since the epoch as a decimal string. It is sent in clear as the ts
			// parameter and also seeds the body's key, so both must come from this one value.
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			// The Base64 form of ts is doubled before buildKey, which gives buildKey a longer
			// input to sample (see buildKey for how input length sets key length).
			String aesKey = buildKey(tsB64 + tsB64);

			body.put("payment_type", "INGAME");
			body.put("user_id", userId);
			body.put("order_id", orderId);
			body.put("pay_type", payType);
			body.put("channel_product_id", channelProductId);
			body.put("amount_pay", amountPay);
			// Common fields are put after the call's own, so a shared name would end up with the
			// common value, because JSONObject.put overwrites.
			putCommonParams(body);

			LogUtils.logObject("apiPayCheckProductId params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			// The ciphertext travels as p next to ts and lang, both in the query string and in the
			// params map given to postRequest.
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			url = appendParams(GameSdkImpl.baseUrl + "pay/unified_order", params);
			LogUtils.logObject("apiPayCheckProductId url: " + url);
			postRequest(url, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public String appendParams(String baseUrl, HashMap<String, String> params) {
		// Stays null until the first pair, which is how the first pair gets "?" and later ones get
		// "&"; null params return baseUrl unchanged.
		StringBuffer buf = null;
		if (null != params) {
			// Pairs come out in HashMap iteration order, which is unspecified, and values are
			// appended as they are, with null or empty ones written as "k=". For example, {ts=100,
			// p=Q} may give base?ts=100&p=Q or base?p=Q&ts=100.
			for (String k : params.keySet()) {
				String v = params.get(k);
				if (TextUtils.isEmpty(v)) v = "";
				if (buf == null) {
					buf = new StringBuffer();
					buf.append("?");
				} else {
					buf.append("&");
				}
				buf.append(k).append("=").append(v);
			}
			baseUrl += buf.toString();
		}
		return baseUrl;
	}

	/**
	 * Every request wrapper shares these three keys; callers may add routing keys such as ct and
	 * ac afterwards.
	 */
	public static HashMap<String, String> buildBaseParams(String ts, String encryptedBody) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ts", ts);
		params.put("p", encryptedBody);
		// lang is a fixed value here, not read from the device locale.
		params.put("lang", "vi-vn");
		return params;
	}

	public String buildUrl(HashMap<String, String> params) {
		AesCipher aes = new AesCipher();
		// The base address is obtained by decrypting SdkConstants.keyFour with
		// AesCipher.decryptPacked on every call; the query-building loop below matches
		// appendParams.
		String baseUrl = aes.decryptPacked(SdkConstants.keyFour);
		StringBuffer buf = null;
		if (null != params) {
			for (String k : params.keySet()) {
				String v = params.get(k);
				if (TextUtils.isEmpty(v)) v = "";
				if (buf == null) {
					buf = new StringBuffer();
					buf.append("?");
				} else {
					buf.append("&");
				}
				buf.append(k).append("=").append(v);
			}
			baseUrl += buf.toString();
		}
		return baseUrl;
	}

	public void sendPhoneCode(int type, String phone, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			body.put("phone", phone);
			// pos carries the caller's type code unchanged.
			body.put("pos", type);
			putCommonParams(body);

			LogUtils.logObject("send code params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			// ct selects the action on the buildUrl address, which has no path of its own.
			params.put("ct", "send_code");
			String url = buildUrl(params);
			LogUtils.logObject("send code url: " + url);
			// No params map is passed, so the data reaches the server only through the query
			// string.
			postRequest(url, null, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void requestLoginDefault(int loginMode, String userName, String password, JsonCallback callback) {
		// Plain sign-in: isRegister is always false on this path.
		requestLogin(loginMode, false, userName, password, callback);
	}

	public void handleLoginResult(int loginMode, String userName, String password, String responseJson) {
		// A null reply leaves SdkManager's current session untouched.
		if (null != responseJson) {
			UserInfo userInfo = UserInfo.parse(responseJson);

			Session session = new Session();
			session.reg_time = userInfo.getRegTime();
			session.mobile = userInfo.getPhone();
			session.sessionId = userInfo.getUserId();
			session.sign = userInfo.getSign();
			session.timestamp = userInfo.getTimestamp();

			// With no user name from the caller, the credentials come from the server reply;
			// otherwise the caller's name and password are kept.
			if (TextUtils.isEmpty(userName)) {
				session.userName = userInfo.getUserName();
				session.password = userInfo.getPassword();
			} else {
				session.userName = userName;
				session.password = password;
			}

			session.chargeLimit = userInfo.getChargeLimit();
			session.realNameStatus = userInfo.getRealNameStatus();
			session.loginRealNameCfg = userInfo.getLoginRealNameCfg();
			session.chargeLimitViewCfg = userInfo.getChargeLimitViewCfg();
			session.gmUrl = userInfo.getGmUrl();
			session.age = userInfo.getAge();

			// Mode 6 marks the session for automatic login.
			if (loginMode == 6) {
				session.autoLogin = 1;
			}
			// The session is published here before persistence, which runs later on a worker
			// thread.
			SdkManager.getInstance().session = session;

			// Modes 3, 4 and 7 are the ones requestLogin routes to user/oauth; their sessions stay
			// in memory only and are written to neither SessionStore nor AccountStore.
			if (loginMode != 3 && loginMode != 4 && loginMode != 7) {
				persistSessionAsync(session);
			}
		}
	}

	public void requestLogin(int authType, boolean isRegister, String account, String passwordOrToken, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);
			String endpoint = null;
			body.put("mode", authType);
			// authType picks the endpoint and field names. Modes 1 and 2 send user_name and
			// password to user/login, and 3, 4 and 7 send openid and third_token to user/oauth.
			// Any other value leaves endpoint null.
			if (authType == 1 || authType == 2) {
				body.put("user_name", account);
				body.put("password", passwordOrToken);
				// Sent as 1 or 0; requestRegisterAccount sets it to register through this login
				// endpoint.
				body.put("is_register", isRegister ? 1 : 0);
				endpoint = GameSdkImpl.baseUrl + "user/login";
			}
			if (authType == 3 || authType == 4) {
				body.put("openid", account);
				body.put("third_token", passwordOrToken);
				endpoint = GameSdkImpl.baseUrl + "user/oauth";
			}
			if (authType == 7) {
				body.put("openid", account);
				body.put("third_token", passwordOrToken);
				endpoint = GameSdkImpl.baseUrl + "user/oauth";
			}
			body.put("country", "country");
			body.put("city", "country");
			putCommonParams(body);

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			String url = appendParams(endpoint, params);
			LogUtils.logObject("login url: " + url);
			postRequest(url, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestAccountLogin(int mode, String account, String password,
									String phone, String smsCode, String codeSign,
									String codeTimeout, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			body.put("mode", mode);
			// Mode 0 is account and password; any other mode is a phone login carrying the SMS
			// code, its signature and its timeout.
			if (mode == 0) {
				body.put("account", account);
				body.put("password", password);
			} else {
				body.put("account", phone);
				body.put("code", smsCode);
				body.put("code_sign", codeSign);
				LogUtils.logObject("codeTimeout:" + codeTimeout + " timeout_new:" + LoginFormBase.newCodeTimeout);
				// An empty codeTimeout falls back to LoginFormBase.newCodeTimeout, so the form's
				// latest timeout is used when the caller passes none.
				body.put("code_timeout", TextUtils.isEmpty(codeTimeout) ? LoginFormBase.newCodeTimeout : codeTimeout);
			}

			// The init result's phone-login and registration settings are echoed back only once
			// SdkManager holds an init result.
			if (SdkManager.getInstance().initResult != null) {
				body.put("phone_login_cfg", SdkManager.getInstance().initResult.getPhoneLoginCfg());
				body.put("reg_auto_passwd_cfg", SdkManager.getInstance().initResult.getRegAutoPasswdCfg());
				body.put("reg_ui_cfg", SdkManager.getInstance().initResult.getRegUiCfg());
			}
			putCommonParams(body);

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			// ct and ac route the request on the buildUrl address; ac is login here and register
			// in requestRegister.
			params.put("ct", "user");
			params.put("ac", "login");
			String url = buildUrl(params);
			LogUtils.logObject("login url: " + url);

			postRequest(url, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestRegister(int mode, String userName, String password,
								String phone, String smsCode, String codeSign,
								String codeTimeout, boolean withRealName,
								String realName, String idNumber, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			body.put("mode", mode);
			if (mode == 0) {
				body.put("account", userName);
				body.put("password", password);
			} else {
				body.put("account", phone);
				body.put("code", smsCode);
				body.put("code_sign", codeSign);
				LogUtils.logObject("codeTimeout:" + codeTimeout + " timeout_new:" + LoginFormBase.newCodeTimeout);
				body.put("code_timeout", TextUtils.isEmpty(codeTimeout) ? LoginFormBase.newCodeTimeout : codeTimeout);
			}

			// Real-name fields are added only on request: requestRegisterWithRealName and
			// requestRegisterWithId set the flag, requestRegisterBasic does not.
			if (withRealName) {
				body.put("real_name", realName);
				body.put("id_number", idNumber);
			}

			if (SdkManager.getInstance().initResult != null) {
				body.put("phone_login_cfg", SdkManager.getInstance().initResult.getPhoneLoginCfg());
				body.put("reg_auto_passwd_cfg", SdkManager.getInstance().initResult.getRegAutoPasswdCfg());
				body.put("reg_ui_cfg", SdkManager.getInstance().initResult.getRegUiCfg());
			}
			putCommonParams(body);

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			params.put("ct", "user");
			params.put("ac", "register");
			String url = buildUrl(params);
			LogUtils.logObject("register url: " + url);
			// Unlike requestAccountLogin, no params map is passed; the query string carries
			// everything.
			postRequest(url, null, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void activateDevice(JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			// The body holds only the common device fields.
			putCommonParams(body);

			LogUtils.logObject("login params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			String url = appendParams(GameSdkImpl.baseUrl + "log/active", params);
			LogUtils.logObject("init url: " + url);
			postRequest(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initSdk(Activity activity, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			// Same field set as putCommonParams, but read through the given Activity rather than
			// the stored context.
			putDeviceInfo(activity, body);

			LogUtils.logObject("init params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			String url = appendParams(GameSdkImpl.baseUrl + "init/index", params);
			LogUtils.logObject("init url: " + url);
			postRequest(url, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putDeviceInfo(Activity activity, JSONObject body) {
		try {
			// A JSONException on any put keeps the fields already added and skips the rest.
			body.put("app_id", AppMetaData.getAppId(activity));
			body.put("game_id", AppMetaData.getGameId(activity));
			body.put("imei", getDeviceInfoValue("imei"));
			body.put("gaid", DeviceInfo.getAdvertisingId(activity));
			body.put("mac", getDeviceInfoValue("mac"));
			body.put("utma", DeviceInfo.generateId(activity));
			body.put("os", 1);
			body.put("os_version", Build.VERSION.RELEASE);
			// "1" when DeviceInfo.isEnvironmentUnsafe reports true, otherwise "0".
			body.put("simulator", DeviceInfo.isEnvironmentUnsafe(activity) ? "1" : "0");
			body.put("screen", getDeviceInfoValue("screen"));
			body.put("model", getDeviceInfoValue("model"));
			body.put("channel_id", AppMetaData.getChannelId(activity));
			body.put("android_id", DeviceInfo.getAndroidId(activity));
			body.put("game_version", GameVersionUtil.getGameVersion(activity));
			body.put("game_name", AppMetaData.getAppName(activity));
			body.put("sdk_version", SdkConstants.version);
			body.put("version_code", "" + getVersionCode(activity));
			body.put("customer_id", DeviceInfo.getUniqueId(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void requestNaverProfile(String accessToken, JsonCallback callback) {
		try {
			HashMap<String, String> headers = new HashMap<String, String>();
			// The token goes only in the Authorization header as a bearer token; the body map is
			// empty and this external call is not encrypted.
			headers.put("Authorization", "Bearer " + accessToken);
			postRequestWithHeaders("https://openapi.naver.com/v1/nid/me",
					new HashMap<String, String>(), headers, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadImage(String imageUrl, final ObjectCallback callback) {
		// The stream is opened and decoded on the calling thread; nothing here moves that work to
		// a background thread.
		InputStream stream = HttpClient.openStream(imageUrl);
		if (stream == null) {
			// A failed open reports null and skips the fallback image.
			callback.onFinish(null);
			return;
		}

		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A stream that decodes to nothing is replaced, on API 21 and later, by a drawable
		// resource looked up by name; on older versions the callback receives null.
		if (bitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int resId = context.getResources().getIdentifier(
					"gowan_nodata_cat", "drawable", context.getPackageName());
			// drawableToBitmap needs this resource to be a BitmapDrawable.
			bitmap = drawableToBitmap(context.getDrawable(resId));
		}

		callback.onFinish(bitmap);
	}

	public void requestOrderCreate(String userId, final OrderInfo orderInfo,
								   String payType, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			body.put("user_id", userId);
			body.put("server_id", orderInfo.getServerId());
			body.put("server_name", orderInfo.getServerName());
			body.put("role_id", orderInfo.getRoleId());
			body.put("role_name", orderInfo.getRoleName());
			body.put("role_level", orderInfo.getRoleLevel());
			body.put("notify_url", orderInfo.getCallbackURL());
			body.put("callback_info", orderInfo.getCallbackInfo());
			body.put("cp_order_id", orderInfo.getCpOrderId());
			body.put("cp_product_id", orderInfo.getProducId());
			// charge_mount is always 1.
			body.put("charge_mount", 1);
			// Uses the product name when the description is null or empty.
			body.put("body", TextUtils.isEmpty(orderInfo.getProductDesc())
					? orderInfo.getProductName() : orderInfo.getProductDesc());
			body.put("pay_type", payType);
			putCommonParams(body);

			LogUtils.logObject("order_create params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			String url = appendParams(GameSdkImpl.baseUrl + "pay/make_order", params);
			LogUtils.logObject("order_create url: " + url);
			postRequest(url, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reportRoleCreate(String userId, RoleData roleData) {
		// reportType 0 selects role/add; the callback only logs the reply.
		reportRole(userId, roleData, 0, new JsonCallback() {
			@Override
			public void onFinish(String json) {
				LogUtils.logObject(json);
			}
		});
	}

	public void reportRole(String userId, RoleData roleData, int reportType, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);
			String endpoint = null;

			body.put("user_id", userId);
			body.put("server_id", roleData.getServerId());
			body.put("server_name", roleData.getServceName());
			body.put("role_id", roleData.getRoleId());
			body.put("role_name", roleData.getRoleName());
			body.put("role_level", roleData.getRoleLevel());
			// vip_level is sent as a string, balance as whatever getUserMoney returns.
			body.put("vip_level", "" + roleData.getVipLevel());
			body.put("balance", roleData.getUserMoney());
			putCommonParams(body);

			LogUtils.logObject("roleLogin params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);

			// 0 maps to role/add, 1 to role/login and 2 to role/level; other values leave endpoint
			// null.
			if (reportType == 0) {
				endpoint = appendParams(GameSdkImpl.baseUrl + "role/add", params);
				LogUtils.logObject("apiRoleCreate url: " + endpoint);
			} else if (reportType == 1) {
				endpoint = appendParams(GameSdkImpl.baseUrl + "role/login", params);
				LogUtils.logObject("apiRoleLogin url: " + endpoint);
			} else if (reportType == 2) {
				endpoint = appendParams(GameSdkImpl.baseUrl + "role/level", params);
				LogUtils.logObject("apiRoleLevel url: " + endpoint);
			}
			postRequest(endpoint, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void verifyEmailCode(String email, String smsCode, JsonCallback callback) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", email);
			body.put("code", smsCode);
			putCommonParams(body);
			LogUtils.logObject("参数加密前 = " + body.toString());

			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			String url = appendParams(GameSdkImpl.baseUrl + "user/forgot_check", params);
			LogUtils.logObject("apiVerifyCode url = " + url);
			// The inner catch keeps a postRequest failure apart from body-building failures; both
			// handlers only print the stack trace.
			try {
				postRequest(url, null, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestPayNotify(String payload, String ts, String payType, JsonCallback callback) {
		try {
			// The payload is already encrypted and ts must be the value its key came from; nothing
			// is re-encrypted here.
			HashMap<String, String> params = buildBaseParams(ts, payload);

			String endpoint;
			// Only "mycard" selects the client notify endpoint and any other value uses
			// notify/goole; a null payType throws inside the try, so nothing is sent and the
			// callback never fires.
			if (payType.equals("mycard")) {
				endpoint = appendParams(GameSdkImpl.baseUrl + "notify/mycard_client", params);
			} else {
				endpoint = appendParams(GameSdkImpl.baseUrl + "notify/goole", params);
			}
			LogUtils.logObject("pay notify url: " + endpoint);
			postRequest(endpoint, params, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetPassword(String email, String newPassword, String confirmPassword,
							  String smsCode, JsonCallback callback) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", email);
			body.put("new_pwd", newPassword);
			body.put("confirm_pwd", confirmPassword);
			body.put("code", smsCode);
			putCommonParams(body);

			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			String url = appendParams(GameSdkImpl.baseUrl + "index/user/forgot_pwd", params);
			LogUtils.logObject("apiForgetPasswordUpdate url = " + url);
			try {
				postRequest(url, null, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestGooglePayNotify(String cpOrderId, String packageName, String productId,
									   String token, String googleOrderId, String price, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			// The caller's order id goes as order_id and the store's order id as client_id.
			body.put("order_id", cpOrderId);
			body.put("package_name", packageName);
			body.put("product_id", productId);
			body.put("tokens", token);
			body.put("client_id", googleOrderId);
			body.put("amount", price);
			putCommonParams(body);

			LogUtils.logObject("order_create params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);

			// The ciphertext, its ts and the order data go to OrderManager.saveOrder2 before any
			// network call, so this happens even when the device is offline. The ciphertext and ts
			// form the same pair that requestPayNotify accepts.
			OrderManager.saveOrder2(context, cpOrderId, price, encrypted, ts, "google");

			String endpoint = appendParams(GameSdkImpl.baseUrl + "notify/goole", params);
			LogUtils.logObject("pay notify url: " + endpoint);
			postRequest(endpoint, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------
	// Internal HTTP helpers
	// ------------------------------------------------------------------

	public void postRequest(final String url, final Map<String, String> params,
							JsonCallback callback) throws JSONException {
		// The offline check runs on the calling thread, and the callback then fires there,
		// synchronously, with "" instead of on the main looper.
		if (!isNetworkAvailable(context)) {
			if (callback != null) callback.onFinish("");
			return;
		}
		// Bound to the main looper, so when a request is actually made the callback runs on the
		// main thread.
		final Handler handler = new ResultHandler(Looper.getMainLooper(), callback);

		final Runnable task = new Runnable() {
			@Override
			public void run() {
				// Runs on a TaskRunner thread; a null result leaves obj null, which ResultHandler
				// turns into "".
				JSONObject jsonObject = HttpClient.request(url, params);
				Message message = new Message();
				if (jsonObject != null) {
					String content = jsonObject.toString();
					LogUtils.logObject("請求返回內容：" + content);
					message.obj = content;
				} else {
					LogUtils.logObject("請求異常，請查看接口：" + url);
					message.obj = null;
				}
				// Only obj is read by ResultHandler; what stays 0.
				handler.sendMessage(message);
			}
		};

		TaskRunner.getInstance().execute(task);
	}

	/**
	 * Delivers one request's result string to one JsonCallback on the looper it was built with;
	 * postRequest creates a fresh instance for each call.
	 */
	public static class ResultHandler extends Handler {
		public JsonCallback callback;

		public ResultHandler(Looper looper, JsonCallback callback) {
			super(looper);
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtils.logObject("线程：" + Looper.myLooper());
			if (callback != null) {
				// Callbacks never receive null: a failed request arrives as an empty string, the
				// same value sent when offline.
				if (msg.obj == null) {
					msg.obj = "";
				}
				try {
					callback.onFinish((String) msg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void postRequestWithHeaders(final String url, final Map<String, String> params,
									   final Map<String, String> headers, JsonCallback callback) throws JSONException {
		// Same flow as postRequest, with the headers passed through to HttpClient.
		if (!isNetworkAvailable(context)) {
			if (callback != null) callback.onFinish("");
			return;
		}
		final Handler handler = new ResultHandler(Looper.getMainLooper(), callback);

		final Runnable task = new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = HttpClient.request(url, params, headers);
				Message message = new Message();
				if (jsonObject != null) {
					String content = jsonObject.toString();
					LogUtils.logObject("請求返回內容：" + content);
					message.obj = content;
				}
				handler.sendMessage(message);
			}
		};

		TaskRunner.getInstance().execute(task);
	}

	// ------------------------------------------------------------------
	// Common params / misc helpers
	// ------------------------------------------------------------------

	public void putCommonParams(JSONObject params) {
		// Added to every encrypted body. A JSONException on any put stops the remaining fields,
		// leaving a partial set.
		try {
			params.put("app_id", AppMetaData.getAppId(context));
			params.put("game_id", AppMetaData.getGameId(context));
			// imei, mac, screen and model go through getDeviceInfoValue, which gives "" on
			// failure; gaid and the other ids are read straight from DeviceInfo.
			params.put("imei", getDeviceInfoValue("imei"));
			params.put("gaid", DeviceInfo.getAdvertisingId(context));
			params.put("mac", getDeviceInfoValue("mac"));
			params.put("utma", DeviceInfo.generateId(context));
			params.put("os", 1);
			params.put("os_version", Build.VERSION.RELEASE);
			params.put("simulator", DeviceInfo.isEnvironmentUnsafe(context) ? "1" : "0");
			params.put("screen", getDeviceInfoValue("screen"));
			params.put("model", getDeviceInfoValue("model"));
			params.put("channel_id", AppMetaData.getChannelId(context));
			params.put("android_id", DeviceInfo.getAndroidId(context));
			params.put("game_version", GameVersionUtil.getGameVersion(context));
			params.put("game_name", AppMetaData.getAppName(context));
			params.put("sdk_version", SdkConstants.version);
			params.put("version_code", "" + getVersionCode(context));
			params.put("customer_id", DeviceInfo.getUniqueId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Takes every seventh character of the input repeated four times, up to 16 characters.
	public static String buildKey(String input) {
		String result = null;
		try {
			// Repeating four times lengthens short inputs so that stepping by 7 can still collect
			// 16 characters: n input characters give 4n to sample.
			String expanded = input + input + input + input;
			result = new String();
			int left = expanded.length() - 1;
			// Stops at the end of the expanded string or at 16 characters. For example, "abc"
			// expands to "abcabcabcabc" (12 characters): k=0 takes 'a', k=7 takes 'b', and k=14 is
			// past the end, so the key is "ab". A full 16 characters needs k up to 105, so at
			// least 106 expanded characters, meaning an input of 27 or more characters.
			for (int k = 0; k <= left && result.length() < 16; k += 7) {
				result += expanded.charAt(k);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null is returned only if the loop throws.
			return null;
		}
		return result;
	}

	public String requestPayCheck(String userId, String orderId, String payType,
								  String channelProductId, String amountPay, JsonCallback callback) {
		String url = null;
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			// Posts to the same pay/unified_order endpoint as requestUnifiedOrder, with the same
			// fields except payment_type.
			body.put("user_id", userId);
			body.put("order_id", orderId);
			body.put("pay_type", payType);
			body.put("channel_product_id", channelProductId);
			body.put("amount_pay", amountPay);
			putCommonParams(body);

			LogUtils.logObject("apiPayCheckProductId params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			url = appendParams(GameSdkImpl.baseUrl + "pay/unified_order", params);
			LogUtils.logObject("apiPayCheckProductId url: " + url);
			postRequest(url, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public String buildWebPayUrl(JSONObject params) {
		LogUtils.logObject("getWebPayUrl params: " + params.toString());
		// The key derives from ts like every request body, and ts travels in the URL beside the
		// ciphertext.
		String ts = "" + System.currentTimeMillis() / 1000;
		String tsB64 = Base64Util.encodeToken(ts);
		String key = buildKey(tsB64 + tsB64);
		String encrypted = CryptoFacade.encrypt(params.toString(), key);

		// The query is appended right after "charge/index?", so the result reads
		// "...charge/index?&p=<cipher>&ts=<seconds>".
		StringBuffer buf = new StringBuffer("");
		buf.append("&p=" + encrypted);
		buf.append("&ts=" + ts);

		AesCipher aes = new AesCipher();
		aes.decryptPacked(SdkConstants.keyTwo);

		AesCipher aes2 = new AesCipher();
		// The base address comes from decrypting SdkConstants.keyThree; nothing is sent here, the
		// caller just receives the URL.
		String baseUrl = aes2.decryptPacked(SdkConstants.keyThree);

		LogUtils.logObject("完整访问url:" + baseUrl + "charge/index?" + buf.toString());
		return baseUrl + "charge/index?" + buf.toString();
	}

	public void requestProductList(JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			putCommonParams(body);

			LogUtils.logObject("getCurrencyInformation params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			// p is replaced by a second encryption of the same body under the same key, and ts is
			// put again with the same value.
			String encryptedAgain = CryptoFacade.encrypt(body.toString(), aesKey);
			params.put("p", encryptedAgain);
			params.put("ts", ts);
			String url = appendParams(GameSdkImpl.baseUrl + "pay/channel_product", params);
			LogUtils.logObject("getProductIdList: " + url);
			// No params map is passed, so the data travels in the query string only.
			postRequest(url, null, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void persistSessionAsync(final Session session) {
		// On a TaskRunner thread, the full session goes to SessionStore first, then the name and
		// password go to AccountStore through saveSession.
		TaskRunner.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				SessionStore.getInstance(context).saveSession(session);
				saveSession(ApiClient.this, session);
			}
		});
	}

	public void reportRoleLevel(String userId, RoleData roleData) {
		// reportType 2 selects role/level; the callback only logs the reply.
		reportRole(userId, roleData, 2, new JsonCallback() {
			@Override
			public void onFinish(String json) {
				LogUtils.logObject(json);
			}
		});
	}

	public void requestLoginByAccount(String account, String password, JsonCallback callback) {
		// An account containing "@" selects mode 2, anything else mode 1; both post to user/login.
		if (account.contains("@"))
			requestLogin(2, false, account, password, callback);
		else
			requestLogin(1, false, account, password, callback);
	}

	public void requestPhoneLogin(String phone, String smsCode, String codeSign,
								  String codeTimeout, JsonCallback callback) {
		// Mode 1 makes requestAccountLogin send the phone, code, signature and timeout; account
		// and password are blank.
		requestAccountLogin(1, "", "", phone, smsCode, codeSign, codeTimeout, callback);
	}

	public void requestRegisterWithRealName(String phone, String smsCode,
											String codeSign, String codeTimeout,
											String realName, String idNumber, JsonCallback callback) {
		requestRegister(1, "", "", phone, smsCode, codeSign, codeTimeout,
				true, realName, idNumber, callback);
	}

	public final String getDeviceInfoValue(String type) {
		// An unrecognised type, or any exception, returns ""; exceptions are dropped without
		// logging.
		String value = "";
		try {
			if (type.equals("imei")) {
				value = DeviceInfo.getDeviceUniqueId(context);
			} else if (type.equals("gaid")) {
				value = DeviceInfo.getStoredId(context);
			} else if (type.equals("mac")) {
				value = DeviceInfo.getMacAddressCompat(context);
			} else if (type.equals("device")) {
				value = buildDeviceSign(context);
			} else if (type.equals("screen")) {
				value = DeviceInfo.getScreenResolution(context);
			} else if (type.equals("model")) {
				// For example, a 25-character model keeps only its first 20 characters; a null
				// model stays null.
				value = DeviceInfo.getModel();
				if (value != null && value.length() > 20) {
					value = value.substring(0, 20);
				}
			}
		} catch (Exception e) {
		}
		return value;
	}

	public void reportRoleLoginDelayed(final String userId, final RoleData roleData) {
		// Handler() binds to the calling thread's looper and throws on a thread without one, so
		// this must run on a looper thread; reportRole is then also invoked on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				reportRole(userId, roleData, 1, new JsonCallback() {
					@Override
					public void onFinish(String json) {
						LogUtils.logObject(json);
					}
				});
			}
		};
		// The role-login report (reportType 1) goes out 2000 ms after this call.
		handler.sendEmptyMessageDelayed(0, 2000L);
	}

	public void requestPayTypeConvert(String channelProductId, String payType, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			// The channelProductId argument is sent under cp_product_id.
			body.put("cp_product_id", channelProductId);
			body.put("pay_type", payType);
			putCommonParams(body);

			LogUtils.logObject("payTypeApi params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			String url = appendParams(GameSdkImpl.baseUrl + "pay/currency_convert", params);
			LogUtils.logObject("payTypeApi url: " + url);
			postRequest(url, params, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestRegisterBasic(String phone, String smsCode, String codeSign,
									 String codeTimeout, JsonCallback callback) {
		// Phone-code registration without real-name fields.
		requestRegister(1, "", "", phone, smsCode, codeSign, codeTimeout,
				false, "", "", callback);
	}

	public void requestRegisterAccount(String userName, String password, JsonCallback callback) {
		// Account registration goes through the user/login endpoint with is_register set to 1.
		requestLogin(1, true, userName, password, callback);
	}

	public void requestRegisterWithId(String userName, String password,
									  String realName, String idNumber, JsonCallback callback) {
		// Mode 0 account-and-password registration with real-name fields; the phone-code fields
		// are empty.
		requestRegister(0, userName, password, "", "", "", "",
				true, realName, idNumber, callback);
	}

	public void sendEmailCode(String email, String sendType, JsonCallback callback) {
		try {
			JSONObject body = new JSONObject();
			String ts = "" + System.currentTimeMillis() / 1000;
			String tsB64 = Base64Util.encodeToken(ts);
			String aesKey = buildKey(tsB64 + tsB64);

			body.put("email", email);
			body.put("send_type", sendType);
			// user_id is added only when a session exists with a non-zero sessionId, so requests
			// made before login omit it.
			if (SdkManager.getInstance().session != null) {
				if (SdkManager.getInstance().session.sessionId != 0) {
					body.put("user_id", SdkManager.getInstance().session.sessionId);
				}
			}
			putCommonParams(body);

			LogUtils.logObject("send email code params: " + body.toString());

			String encrypted = CryptoFacade.encrypt(body.toString(), aesKey);
			HashMap<String, String> params = buildBaseParams(ts, encrypted);
			params.put("ct", "send_code");
			String url = appendParams(GameSdkImpl.baseUrl + "email/send", params);
			LogUtils.logObject("send email code url: " + url);
			// No params map is passed; ct and the encrypted body reach the server through the
			// query string.
			postRequest(url, null, callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
