/*
 * Shows a bottom sheet where the player picks a payment channel for the OrderInfo passed in the
 * launching Intent, and first fetches a converted price to display. Each channel button calls
 * orderCreate. orderCreate shows a loading dialog in the shared dialog field, asks the server to
 * create an order, reports it, decrypts the reply, and passes the server's order id, amount and
 * product id to Pay. Pay branches on the pay-type string. For my_card it either requests a unified
 * order and opens its URL in WebPayActivity, or launches an activity loaded by class name. For
 * chinag_ewm it shows a QR-code dialog on the game activity, and for chinag_on it opens a URL
 * returned directly. The isMyCardNum flag picks the my_card branch, and dialog must be assigned by
 * orderCreate before Pay dismisses it.
 */
package com.cybenia.overseas.sdk.view.activity;

import app.util.ResourceUtils;
import app.util.LogUtils;
import app.advert.AdvertManager;
import app.sdk.api.ApiClient;
import app.sdk.callback.JsonCallback;
import app.sdk.core.GameSdkImpl;
import app.sdk.core.SdkManager;
import app.util.ClassLoaderUtils;
import app.util.DialogUtils;
import app.util.QrCodeDialog;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenia.overseas.sdk.model.OrderInfo;
import com.cybenia.overseas.sdk.module.advert.conts.AdvertStatusEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式对话框--Activity
 */
public class PayTypeDialogActivity extends Activity {

    /**
     * Channel rows. Each is hidden when its flag in SdkManager's config is false, except
     * mBtMyCardNumberPay, which has no flag and is always shown.
     */
    public LinearLayout mBtUnionPayOnline;
    /**
     * Filled by payConvertAmountApi with the converted amount and currency code; it keeps its
     * layout text if that request fails.
     */
    public TextView mTxMoney;
    /**
     * Loading dialog. It is assigned only in orderCreate, so it is null until the first channel
     * click, and it is dismissed by Pay's branches or by orderCreate's failure paths.
     */
    public Dialog dialog;
    public ImageButton mImageButtonBack;
    /**
     * Read from the Intent's "OrderInfo" extra; onCreate reads its product id immediately, so the
     * extra must be present.
     */
    public OrderInfo orderInfo;
    public LinearLayout mBtUnionPayQRCode;
    public LinearLayout mBtMyCardNumberPay;
    public LinearLayout mBtMyCardPay;
    /**
     * Chooses the my_card branch in Pay: true sends a unified-order request and opens a web page,
     * false launches the activity loaded by name. Written by the two my_card click listeners.
     */
    public boolean isMyCardNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Gravity, full-width and wrap-content height are applied to the window before the content
        // is set, so the activity shows as a strip at the bottom of the screen that slides in with
        // the ald_bottom_in/out animations.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overridePendingTransition(ResourceUtils.getResourceId(this, "ald_bottom_in", "anim"),
                ResourceUtils.getResourceId(this, "ald_bottom_out", "anim"));

        super.onCreate(savedInstanceState);

        LogUtils.logObject("show PayTypeDialogActivity");
        // The layout and every view id are resolved by name through ResourceUtils rather than
        // through generated R constants.
        setContentView(ResourceUtils.getResourceId(this, "ald_pay_dialog", "layout"));
        if (getIntent() != null) {
            orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
        }

        // initView must run before the convert request and the listeners, because both use the
        // view fields it fills. The price request always asks for the my_card conversion,
        // whichever button is later picked.
        initView();
        payConvertAmountApi(orderInfo.getProducId(), "my_card");
        viewListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Results are ignored; every activity opened here is started with startActivity, not for a
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Looks up the money label, back button and four channel rows, then hides each row whose
     * enable flag in SdkManager's config is off.
     */
    private void initView() {
        mTxMoney = (TextView) findViewById(ResourceUtils.getResourceId(this, "ald_pay_money", "id"));
        mImageButtonBack = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "ald_pay_back", "id"));
        mBtUnionPayQRCode = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "ald_union_pay_qrcode", "id"));
        mBtUnionPayOnline = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "ald_union_pay_online", "id"));
        mBtMyCardPay = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "ald_mycard_pay", "id"));
        mBtMyCardNumberPay = (LinearLayout) findViewById(ResourceUtils.getResourceId(this, "ald_mycard_pay2", "id"));  //MyCard卡号充值

        if (!SdkManager.getInstance().config.myCardPayEnabled) {
            mBtMyCardPay.setVisibility(View.GONE);
        }
        if (!SdkManager.getInstance().config.unionPayQrCodeEnabled) {
            mBtUnionPayQRCode.setVisibility(View.GONE);
        }
        if (!SdkManager.getInstance().config.unionPayOnlineEnabled) {
            mBtUnionPayOnline.setVisibility(View.GONE);
        }
    }

    /**
     * Called from orderCreate's reply with the server's order id, product id and amount. payType
     * selects the channel, and a value matching no case does nothing.
     */
    private void Pay(String sessionId, String orderId, String payType, String productId, String money) {
        switch (payType) {
            case "my_card"://MyCard充值
                //统一下单（MyCard）
                if (isMyCardNum) {

                    // Card-number path. The decrypted reply must carry ReturnCode "1" together
                    // with ReturnMsg "成功"; only then is TransactionUrl opened in WebPayActivity
                    // with isMyCardNum true, and this sheet is closed.
                    ApiClient.getInstance(PayTypeDialogActivity.this).requestUnifiedOrder(sessionId, orderId, payType, productId,
                            money, new JsonCallback() {
                                @Override
                                public void onFinish(String response) {
                                    // The loading dialog is closed before parsing, so it goes away
                                    // on success, on server failure and on a parse error alike.
                                    dialog.dismiss();
                                    try {
                                        JSONObject jsonObject = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResponse(response));

                                        if (jsonObject.optString("ReturnCode").equals("1") && jsonObject.optString("ReturnMsg").equals("成功")) {
                                            String transactionUrl = jsonObject.optString("TransactionUrl");
                                            Intent mycardIntent = new Intent(PayTypeDialogActivity.this, WebPayActivity.class);
                                            mycardIntent.putExtra("url", transactionUrl);
                                            mycardIntent.putExtra("isMyCardNum", true);
                                            startActivity(mycardIntent);
                                            finish();

                                            String inGameSaveType = jsonObject.optString("InGameSaveType");
                                            String returnCode = jsonObject.optString("ReturnCode");
                                            String returnMsg = jsonObject.optString("ReturnMsg");
                                            String authCode = jsonObject.optString("AuthCode");
                                            String trad = jsonObject.optString("TradeSeq");

                                        } else {
                                            // On any other reply the server's ReturnMsg is toasted
                                            // and the sheet stays open for another choice.
                                            ToastUtils.show(PayTypeDialogActivity.this, jsonObject.optString("ReturnMsg"));
                                            LogUtils.logObject("my_card点数下单失败：" + response);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } else {

                    // SDK MyCard APP充值入口
                    Object mycardPay = ClassLoaderUtils.loadClass("com.cybenia.overseas.sdk.module.pay.PayMyCardPayActivity");
                    // The target class is resolved at run time through ClassLoaderUtils and cast
                    // to Class. It receives the order id, amount and product id as string extras.
                    Intent intent = new Intent(PayTypeDialogActivity.this, (Class<?>) mycardPay);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("amount", money);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                    // The loading dialog is dismissed only after the next activity has been
                    // started, and then this sheet finishes.
                    dialog.dismiss();
                    finish();
                }
                break;

            case "chinag_ewm"://银联扫码充值
                // QR path. The decrypted reply needs resultCode "00" together with resultMessage
                // "Success", and of its fields only qrCode is passed on to the dialog.
                ApiClient.getInstance(PayTypeDialogActivity.this).requestPayCheck(sessionId, orderId, payType, productId,
                        money, new JsonCallback() {
                            @Override
                            public void onFinish(String response) {
                                LogUtils.logObject("银联扫码下单返回：" + response);

                                dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResponse(response));

                                    String resultCode = jsonObject.optString("resultCode");
                                    String resultMessage = jsonObject.optString("resultMessage");

                                    if (resultCode.equals("00") && resultMessage.equals("Success")) {
                                        String merchantId = jsonObject.optString("merchantId");
                                        String orderId = jsonObject.optString("orderId");
                                        String orderTime = jsonObject.optString("orderTime");
                                        String transNo = jsonObject.optString("transNo");
                                        String currency = jsonObject.optString("currency");
                                        Double amount = Double.valueOf(jsonObject.optString("amount"));
                                        final String qrCode = jsonObject.optString("qrCode");
                                        String algorithm = jsonObject.optString("algorithm");
                                        String signature = jsonObject.optString("signature");

                                        // The QR dialog is built on the game activity's UI thread
                                        // and attached to that activity, not to this one, so it
                                        // stays up after the finish() below. It cannot be closed
                                        // by back or by touching outside.
                                        GameSdkImpl.getInstance().gameActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Dialog dialog = new QrCodeDialog(GameSdkImpl.getInstance().gameActivity,
                                                        qrCode, "3", "");
                                                dialog.setCancelable(false);
                                                dialog.setCanceledOnTouchOutside(false);
                                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                    @Override
                                                    public void onShow(DialogInterface dialog) {
                                                    }
                                                });
                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                dialog.show();
                                            }
                                        });
                                        finish();
                                    } else {
                                        // On failure the toast uses the reply's msg field, and the
                                        // sheet stays open.
                                        ToastUtils.show(PayTypeDialogActivity.this, jsonObject.optString("msg"));
                                        LogUtils.logObject("银联扫码下单失败：" + response);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;

            case "chinag_on"://银联H5充值
                // H5 path. requestPayCheck is given no callback and its return value is used
                // directly as the payment page URL. Only the loading dialog is closed here; the
                // sheet itself is not finished.
                String url = ApiClient.getInstance(PayTypeDialogActivity.this).requestPayCheck(sessionId, orderId, payType, productId,
                        money, null);

                Intent intent = new Intent(PayTypeDialogActivity.this, WebPayActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Stores the loading dialog in the dialog field for Pay to dismiss, then asks the server to
     * create an order for orderInfo with the chosen payType.
     */
    private void orderCreate(String sessionId, OrderInfo orderInfo, final String payType) {
        dialog = DialogUtils.showLoadingDialog(PayTypeDialogActivity.this, getResources().getString(ResourceUtils.getResourceId(PayTypeDialogActivity.this, "ald_request", "string")), false);
        ApiClient.getInstance(PayTypeDialogActivity.this).requestOrderCreate(sessionId, orderInfo, payType, new JsonCallback() {
            @Override
            public void onFinish(String result) {
                LogUtils.logObject("订单创建返回：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 is treated as failure: the server msg is toasted and the dialog
                    // closed. Any other code, including a missing one that optInt reads as 0, is
                    // reported to AdvertManager as SDK_CREATE_ORDER with the raw reply and
                    // continues.
                    int code = jsonObject.optInt("code");
                    if (code == 1) {  //下单失败
                        ToastUtils.show(PayTypeDialogActivity.this, jsonObject.optString("msg"));
                        dialog.dismiss();
                        return;
                    } else {
                        //打点：下单打点
                        AdvertManager.getInstance().report(PayTypeDialogActivity.this, AdvertStatusEnum.SDK_CREATE_ORDER, jsonObject);
                    }

                    // The code is read from the raw reply, but the order fields come from the
                    // decrypted payload. The server's amount_pay and channel_product_id are what
                    // Pay receives, not the values in the local orderInfo.
                    JSONObject baseJsonObject = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResponse(result));

                    String orderId = baseJsonObject.optString("order_id");
                    String money = baseJsonObject.optString("amount_pay");
                    String producId = baseJsonObject.optString("channel_product_id");
                    // The session id given to Pay is read fresh from SdkManager and turned into
                    // text by concatenation, rather than taken from the method argument.
                    String sessionId = SdkManager.getInstance().session.sessionId + "";

                    // 服务端请求第三方接口进行充值
                    Pay(sessionId, orderId, payType, producId, money);

                } catch (JSONException e) {
                    // A parse failure closes the loading dialog so the channel buttons can be used
                    // again.
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the price of productId converted for payType and shows it as amount, space,
     * currency code. For example, convert_amount "4.99" and currency_code "USD" give "4.99 USD".
     */
    private void payConvertAmountApi(String productId, String payType) {
        ApiClient.getInstance(PayTypeDialogActivity.this).requestPayTypeConvert(productId, payType, new JsonCallback() {

            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 0 counts as success. Otherwise a non-empty msg is toasted and the
                    // label is left unchanged.
                    if (code != 0) {
                        if (!jsonObject.optString("msg").equals("") && !TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            ToastUtils.show(PayTypeDialogActivity.this, jsonObject.optString("msg"));
                        }
                        return;
                    }
                    JSONObject baseJsonObject = new JSONObject(ApiClient.getInstance(PayTypeDialogActivity.this).decryptResponse(result));

                    String convert_amount = baseJsonObject.optString("convert_amount");
                    String currencyCode = baseJsonObject.optString("currency_code");
                    mTxMoney.setText(convert_amount + " " + currencyCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each channel row calls orderCreate with the current session id and its pay-type string. The
     * two my_card rows both send "my_card" and differ only in the isMyCardNum value they write.
     */
    private void viewListener() {
        mBtUnionPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCreate(SdkManager.getInstance().session.sessionId + "", orderInfo, "chinag_on");
            }
        });

        mBtUnionPayQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCreate(SdkManager.getInstance().session.sessionId + "", orderInfo, "chinag_ewm");
            }
        });

        mBtMyCardPay.setOnClickListener(new View.OnClickListener() {  //MyCard APP充值
            @Override
            public void onClick(View v) {
                // The field keeps its value between clicks on this sheet, so the app-pay row must
                // clear it explicitly.
                isMyCardNum = false;
                orderCreate(SdkManager.getInstance().session.sessionId + "", orderInfo, "my_card");
            }
        });

        mBtMyCardNumberPay.setOnClickListener(new View.OnClickListener() {  //MyCard 卡号充值
            @Override
            public void onClick(View v) {
                orderCreate(SdkManager.getInstance().session.sessionId + "", orderInfo, "my_card");
                isMyCardNum = true;
            }
        });

        /* 返回 */
        mImageButtonBack.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * 退出活动过渡动画
     */
    @Override
    public void finish() {
        // The exit animation is set right after super.finish() so it applies to this closing
        // transition. It reuses the same pair of animations as onCreate.
        super.finish();
        overridePendingTransition(ResourceUtils.getResourceId(this, "ald_bottom_in", "anim"),
                ResourceUtils.getResourceId(this, "ald_bottom_out", "anim"));
    }
}
