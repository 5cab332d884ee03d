/*
 * Wraps the Google Play Billing client for one-time products: it connects, launches purchase flows
 * and consumes purchases so that each is reported to the game server as an order. startBilling
 * builds and connects the static billingClient, then queries purchases still owned so they get
 * consumed. launchPurchase fetches SKU details and opens the purchase screen, tagging the purchase
 * with the session id and an order value. The purchase listener and queryPurchases2 both pass
 * purchases to consumeProduct2, which consumes them and hands the tagged order value to
 * OrderManager.notifyGoogleOrder. When the client is disconnected, reconnectGoogle reconnects and
 * resumes the pending work through messageHandler on the main thread.
 */
package app.pay.billing;

import app.util.LogUtils;
import app.pay.order.OrderManager;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cybenia.overseas.sdk.AldApplication;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingManager {

    // 单例模式
    public static class BillingHolder {
        public static final BillingManager instance = new BillingManager();
        public static BillingManager getInstance() {
            return instance;
        }
    }

    /**
     * Returns the manager singleton, created through BillingHolder; the static getInstance below
     * returns the BillingClient instead.
     */
    public static BillingManager getInstance3() {
        return BillingHolder.getInstance();
    }

    /**
     * Shared by every method here and null until startBilling runs; a startBilling call that finds
     * it disconnected replaces it with a new client.
     */
    public static BillingClient billingClient;

    public static BillingClient getInstance() {
        return billingClient;
    }
    /**
     * Runs the work deferred by reconnectGoogle. what 1 carries a list of product, game_user_id
     * and skuId, in that order, for launchPurchase; what 2 re-queries owned purchases. Returning
     * false lets the Handler's own handleMessage run as well, which does nothing here.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper(), msg -> {
        switch (msg.what){
            case 1:
                List<String> args= (List<String>) msg.obj;
                launchPurchase(args.get(0),args.get(1),args.get(2));
                break;
            case 2:
                queryPurchases2();
                break;
            default:break;
        }
        return false;
    });

    /**
     * Static bridges that the connection and query callbacks use to reach the instance methods.
     */
    public static void queryPurchases3(BillingManager manager) {
        manager.queryPurchases2();
    }

    public static void consumePurchase(BillingManager manager, Purchase purchase) {
        manager.consumeProduct2(purchase);
    }

    /**
     * 如果未能连接服务，则重新开始连接，连接成功后去启动弹出框或者进行补单
     * @param what 1点击充值时 重连， 2 检查注单
     * @param args
     */
    public final void reconnectGoogle(int what , String... args) {
        // For what 1 the args must be product, game_user_id and skuId, and they are copied into
        // the message in that order; for what 2 they are ignored. Nothing is posted when setup
        // fails, so the pending purchase or query is dropped, not retried.
        LogUtils.logObject("reStartConnectionGoogle() "+what);
        int state = billingClient.getConnectionState();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.logObject("google billingClient.onBillingServiceDisconnected");
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.logObject("google billingClient.startConnection google startConnection："
                        + billingResult.getResponseCode()
                        + " " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // A fresh Message is built for each reconnect, and sendMessage hands it to the
                // main-looper handler, so the follow-up call runs on the main thread.
                Message messageWrapper=new Message();
                messageWrapper.what=what;
                if(what==1) {
                    List<String> data = new ArrayList<>();
                    for (String arg : args) {
                        data.add(arg);
                    }
                    messageWrapper.obj = data;
                }
                messageHandler.sendMessage(messageWrapper);
            }
        });
    }

    public void startBilling() {
        LogUtils.logObject("startGoogle()");
        // Returns early when a client is already connected, so repeated calls keep the existing
        // connection and its purchase listener.
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            return;
        }
        // The listener receives purchases made through launchBillingFlow, and on OK each one is
        // consumed at once. The library requires enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(AldApplication.getAppContext())
                .setListener((billingResult, list) -> {
                    LogUtils.logObject("billingResult.getResponseCode():"+billingResult.getResponseCode()+
                            " billingResult .getDebugMessage():" +billingResult .getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            Purchase purchase = (Purchase) iterator.next();
                            consumeProduct2(purchase);
                        }
                    }
                }).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.logObject("google billingClient.onBillingServiceDisconnected");
            }
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.logObject("google billingClient.startConnection google startConnection："
                        + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // After a successful connection, purchases that were bought but never consumed,
                // for example because the app closed before consumption finished, are queried and
                // consumed.
                queryPurchases3(BillingManager.this);
            }
        });
    }

    /**
     * 统一启动查询弹窗
     * @param product payload
     * @param game_user_id userID
     * @param skuId  商品ID
     */
    public  void launchPurchase(String product, final String game_user_id, final String skuId) {
        // Does nothing before startBilling. When connected it goes straight to the SKU query;
        // otherwise reconnectGoogle(1, ...) reconnects and replays this call through the handler
        // with the same three values.
        if (billingClient == null) {
            return;
        }
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            querySkuAndLaunchFlow(product, game_user_id,skuId);
        } else {
            reconnectGoogle(1,product, game_user_id,skuId);
        }
    }
    public final void querySkuAndLaunchFlow(String product, final String game_user_id, String skuId) {
        LogUtils.logObject("querySkuPurchaseAndLaunchBillingFlow()");
        // Only one SKU is requested, which is why the flow below uses the first entry of the
        // returned list.
        List<String> list = new ArrayList<>();
        list.add(skuId);
        querySkuDetails(list, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                LogUtils.logObject("querySkuPurchase() " + result.getResponseCode());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                Iterator it = skuDetailsList.iterator();
                while (it.hasNext()) {
                    LogUtils.logObject("购买时的商品：" + ((SkuDetails) it.next()).toString());
                }
                // The account id carries the session id, and the profile id carries the product
                // value, which consumeProduct2 later reads back as the order id. Example:
                // launchPurchase("order42", user, sku) tags the purchase with "order42", and after
                // consumption notifyGoogleOrder receives "order42".
                BillingFlowParams params =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .setObfuscatedAccountId(
                                        String.valueOf(SdkManager.getInstance().session.sessionId))
                                .setObfuscatedProfileId(product)
                                .build();
                // The flow launches only when both the game user id and the product value are
                // non-empty; otherwise the fetched details are discarded.
                if (TextUtils.isEmpty(game_user_id)) {
                    return;
                }
                if (TextUtils.isEmpty(product)) {
                    return;
                }
                Activity gameActivity = GameSdkImpl.getInstance().gameActivity;
                // BillingManager.getInstance() returns the static billingClient, not the manager.
                BillingResult billingResult =
                        BillingManager.getInstance().launchBillingFlow(gameActivity, params);
                LogUtils.logObject("谷歌弹窗启动：" + billingResult.getResponseCode() + "  透传订单：" + product);
            }
        });
    }
    /**
     * 查询SKU信息
     */
    public void querySkuDetails(List<String> list,SkuDetailsResponseListener listener) {
        // When disconnected, it reconnects and runs the query inside the setup callback. A failed
        // setup calls this method again, which starts another connection attempt because the
        // client is still disconnected, so attempts repeat until one setup succeeds.
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED){
            LogUtils.logObject("ald sdk querySkuDetails error:" + billingClient.getConnectionState());
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    LogUtils.logObject("google billingClient.onBillingServiceDisconnected");
                }
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LogUtils.logObject("google billingClient.startConnection google startConnection："
                            + billingResult.getResponseCode()
                            + " " + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        querySkuDetails(list,listener);
                        return;
                    } else {
                        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                        // The INAPP type restricts the query to one-time products, the same type
                        // that queryPurchases2 queries and consumes.
                        skuDetailsParamsBuilder.setSkusList(list).setType(BillingClient.SkuType.INAPP);
                        BillingManager.getInstance().querySkuDetailsAsync(skuDetailsParamsBuilder.build(), listener);
                    }
                }
            });
            return;
        }
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(list).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), listener);
    }

    /**
     * 查询未消耗的购买，逐个消耗
     */
    public final void queryPurchases2() {
        LogUtils.logObject("queryPurchases()");
        // Returns the purchases the store still lists as owned, that is, not yet consumed. Each
        // one goes to consumeProduct2, which skips any that are not in the purchased state.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                LogUtils.logObject("queryPurchases()-->onQueryPurchasesResponse:"
                        + "Message="+ billingResult.getDebugMessage()
                        +" code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                LogUtils.logObject("queryPurchases()-->onQueryPurchasesResponse-->谷歌查询到需要补单单号数量:" +
                        String.valueOf(list.size()));
                for (Purchase purchase : list) {
                    consumePurchase(BillingManager.this, purchase);
                }
            }
        });
    }

    /**
     * 查询商品信息，进行补单
     */
    public void refreshPurchases() {
        // Entry point for order recovery: it does nothing before startBilling, reconnects with
        // what 2 when disconnected, and otherwise queries at once.
        if (billingClient == null){
            return;
        }
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED){
            reconnectGoogle(2);
        }else {
            queryPurchases2();
        }
    }

    /**
     * 消耗商品
     * @param purchase
     */
    public final void consumeProduct2(Purchase purchase) {
        // Consumption makes the product purchasable again and is the step that triggers the server
        // notification. If consumption fails, the purchase stays owned and is returned again by
        // queryPurchasesAsync, so queryPurchases2 retries it.
        LogUtils.logObject("consumeProduct()");
        // 仅消耗已购买状态的订单
        if (purchase.getPurchaseState() != 1) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = (billingResult, str) -> {
            LogUtils.logObject("谷歌消耗商品 结果回调 " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage() + " 线程：" + Looper.myLooper());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            LogUtils.logObject("谷歌消耗商品成功" + str + " purchase.getSkus().toString():" + purchase.getSkus().get(0).toString());
            //purchase.getAccountIdentifiers().getObfuscatedProfileId()透传的订单号
            OrderManager.notifyGoogleOrder(purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                    purchase.getPackageName(), purchase.getSkus().get(0), str);
        };
        billingClient.consumeAsync(consumeParams, listener);
    }
    /**
     * Ends the client connection and removes every queued handler message, so a launchPurchase or
     * queryPurchases2 waiting on a reconnect never runs; the handler reference is then cleared.
     */
    public void release(){
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }
}
