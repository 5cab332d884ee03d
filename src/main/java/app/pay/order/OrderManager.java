/*
 * Keeps unfinished payment orders on the device and reports them to the game server until the
 * server accepts them. Each order is stored through OrderStorage under its order id as JSON with
 * the keys p, ts, amount and payType. resumePendingOrders replays every stored order through
 * queryOrder2, and Google purchases arrive through notifyGoogleOrder after consumption. Both paths
 * end in handleOrderNotify, which tells the game the result and removes the stored order unless
 * the server returns a non-zero code.
 */
package app.pay.order;

import app.advert.AdvertManager;
import app.device.AppMetaData;
import app.executor.TaskRunner;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.core.GameSdkImpl;
import app.util.LogUtils;
import app.activation.ActivationStore;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.Context;

import com.cybenia.overseas.sdk.AldApplication;
import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

    // 重新查询本地保存的所有订单
    public static void resumePendingOrders(Activity activity) {
        // getAll returns every key in the order preferences file, so each key is treated as an
        // order id and its value as order JSON.
        final Map orders = OrderStorage.getAllOrders(activity);
        if (orders != null && orders.size() > 0) {
            for (Object orderIdObj : orders.keySet()) {
                String orderId    = (String) orderIdObj;
                String orderJson  = OrderStorage.getOrder(activity, orderId);
                queryOrder2(activity, orderId, orderJson);
            }
        }
    }

    public static void queryOrder2(Activity activity, String orderId, String orderJson) {
        try {
            // A missing entry, for which getOrder returns an empty string, or corrupt JSON fails
            // to parse here; the exception is printed and the order stays stored for the next
            // resume.
            final JSONObject tmpObject = new JSONObject(orderJson);
            final String product = tmpObject.optString("p");
            final String ts = tmpObject.optString("ts");
            // isNull is true both for a missing key and for a JSON null, so orders saved without a
            // pay type are treated as Google orders.
            final String payType = tmpObject.isNull("payType") ? "google" : tmpObject.optString("payType");
            final String amount = tmpObject.optString("amount");
            LogUtils.logObject("IapManager queryOrder() pay_type " + payType);
            ApiClient.getInstance(activity).requestPayNotify(product, ts, payType, new JsonCallback() {
                @Override
                public void onFinish(String result) {
                    handleOrderNotify(result, orderId, amount, payType);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeOrder(Context context, String orderId) {
        OrderStorage.removeOrder(context, orderId);
    }

    public static void saveOrder2(Context activity, String orderId, String p_amount, String product, String ts, String pay_type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("p", product);
            obj.put("ts", ts);
            obj.put("amount", p_amount);
            obj.put("payType", pay_type);
            LogUtils.logObject("IapManager saveOrder() pay_type " + pay_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OrderStorage.putOrder(activity, orderId, obj.toString());
    }

    public static void handleOrderNotify(final String orderNotifyResult, String orderId, Object amount, String pay_type) {
        LogUtils.logObject("orderNotifyResult:" + orderNotifyResult);
        final Activity activity = GameSdkImpl.getInstance().gameActivity;
        boolean success;
        try {
            JSONObject jsonObject = new JSONObject(orderNotifyResult);
            // 服务器的支付结果通知可能返回错误
            int code = jsonObject.optInt("code");
            // Only code 0 counts as success. Any other code shows the server message and returns
            // before removeOrder, so the order is kept and retried by the next
            // resumePendingOrders.
            success = code == 0;
            if (!success) {
                ToastUtils.show(activity, jsonObject.optString("msg"));
                return;
            }
        } catch (JSONException e) {
            // An unparsable reply counts as a failure, but unlike a non-zero code it falls
            // through: the game is told false and the order is removed.
            success = false;
            LogUtils.logObject("orderNotifyResult JSONException:" + e.getMessage());
            e.printStackTrace();
        }

        GameSdkImpl.getInstance().notifyPayResult(success);
        removeOrder(activity, orderId);

        // Google orders already reported this event in notifyGoogleOrder before the server
        // request, so only other pay types report it here.
        if (!pay_type.equals("google")) {
            AdvertManager.getInstance().report(activity, AdvertStatusEnum.SDK_PAY_FINISH, amount);
        }
    }

    public static void notifyGoogleOrder(final String orderId, String pkgName, final String productId, final String purchaseToken) {
        LogUtils.logObject("apiCurrentGoogleNotify()");
        // The work runs on TaskRunner's executor. The amount used for both the ad report and the
        // server request is looked up in ActivationStore by product id.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Activity gameActivity = GameSdkImpl.getInstance().gameActivity;
                final String amount = ActivationStore.getString2(AldApplication.getAppContext(), productId);
                AdvertManager.getInstance().report(AldApplication.getAppContext(),
                        AdvertStatusEnum.SDK_PAY_FINISH, amount);

                // The Google sign-in client id is read from app meta-data under
                // google-signin-client_id and sent with the purchase token.
                String googleClientId = AppMetaData.getMetaData(gameActivity, "google-signin-client_id");
                ApiClient.getInstance(gameActivity).requestGooglePayNotify(orderId, pkgName, productId, purchaseToken, googleClientId, amount, new JsonCallback() {

                    @Override
                    public void onFinish(String result) {
                        handleOrderNotify(result, orderId, amount, "google");//google pay
                    }
                });
            }
        });
    }
}
