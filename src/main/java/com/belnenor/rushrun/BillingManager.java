/*
 * Wraps the Play Billing client for one activity. The constructor connects, and on success it
 * notifies the listener and queries owned in-app purchases. Each request (query, purchase launch,
 * consume) goes through executeServiceRequest, which runs it at once while the connected flag is
 * set, or else reconnects and runs it only if setup returns OK. Purchase results reach
 * onPurchasesUpdated from both the client and queryPurchases, and each verified purchase is added
 * to mPurchases, which is then handed to the listener. infoBilling and newPayCode are set when a
 * purchase flow starts and read when results arrive, so the latest launch tags every later result.
 */
package com.belnenor.rushrun;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LifecycleObserver;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.google.common.collect.ImmutableList;
import com.belnenor.rushrun.iabutil.Security;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements PurchasesUpdatedListener so the client built in the constructor, which registers this
 * object, delivers purchase results to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener, LifecycleObserver {
    /**
     * Sentinel held in mBillingClientResponseCode until the first setup callback replaces it with
     * a real response code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String TAG = "GoogleAd";
    /**
     * Tokens passed to consumeAsync; the set is created on the first call and is not cleared by
     * this class.
     */
    public Set<String> mTokensToBeConsumed;
    /**
     * Verified purchases appended by handlePurchase; the only place that empties it is a
     * successful queryPurchases response, just before re-adding the queried purchases.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private BillingClient mBillingClient;
    /**
     * Set true only by an OK setup callback and false on disconnect; executeServiceRequest reads
     * it to choose between running at once and reconnecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * Payload parsed at the latest purchase launch and passed with every purchase that arrives
     * afterwards, queried purchases included.
     */
    private Info infoBilling;
    private int newPayCode;


    /**
     * The setup runnable runs only when setup returns OK, so on a failed setup neither
     * onBillingClientSetupFinished nor the initial query happens.
     */
    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        Log.w("GooglePay", "正在创建google结算客户端:Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = listener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        Log.w("GooglePay", "启动安装程序：Starting setup.");
        // 启动
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                Log.w("GooglePay", "通知购买客户端监听器 通信已就绪");
                mBillingUpdatesListener.onBillingClientSetupFinished();
                Log.w("GooglePay", "查询是否有未完成订单：Setup successful. Querying inventory.");
                // The first query picks up purchases still owned and feeds them through
                // onPurchasesUpdated like fresh ones.
                queryPurchases();
            }
        });
    }


    /**
     * Runs through executeServiceRequest; the ready check inside returns without a query or
     * callback when destroy has nulled the client or it is not ready.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                if (mBillingClient == null||!mBillingClient.isReady()) {
                    Log.w("GoogleAd", "mBillingClient = null");
                    return;
                }
                Log.w("GoogleAd", "主动查询未完成订单结果完成，调用onQueryPurchasesFinished接口");
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.SkuType.INAPP)
                                .build(),
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                // queryOrderLists is called on both branches; on failure
                                // mPurchases is left as it was, on success it is emptied so it
                                // afterwards holds only the verified purchases from this query.
                                if ((mBillingClient == null) || (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)) {
                                    Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
                                    MainActivity.mainActivity.queryOrderLists();
                                } else {
                                    mPurchases.clear();
                                    MainActivity.mainActivity.queryOrderLists();
                                    Log.w("GoogleAd", "BillingManager文件中主动查询未完成订单结束，更新购买记录，如有未完成，完成google后台消耗，并补单");
                                    // Reuses the client-listener path, so queried purchases also
                                    // start order timers and pass through handlePurchase with the
                                    // current infoBilling and newPayCode.
                                    onPurchasesUpdated(billingResult, list);
                                }
                                Log.e("GoogleAd", "Unable to consume SKU:  Sku not found.");
                            }
                        }
                );
            }
        });
    }

    /**
     * Returns true only when the feature check gives OK; the final comparison gives the same
     * answer as the early return.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w("GooglePay", "当前客户端支持订阅");
            return false;
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * The runnable runs inside the setup callback and only on OK; any other result drops it with
     * no retry.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.w("GooglePay", "建立google结算连接服务");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Set before the runnable runs, so executeServiceRequest calls made from
                    // inside it run directly instead of reconnecting again.
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) executeOnSuccess.run();
                }
                // Stored after the runnable, so code inside the runnable that calls
                // getBillingClientResponseCode still sees the previous value, initially -1.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("GooglePay", "google结算服务断开连接");
                // Clearing the flag makes the next executeServiceRequest reconnect before running
                // its request.
                mIsServiceConnected = false;
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only OK with a non-null list counts as purchases; OK with a null list fails every branch
        // below and ends in the final else, showing the toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            Log.w("GooglePay", "购买成功");
            for (Purchase purchase : purchases) {
                // A timer with 90 is started for each delivered purchase before its signature is
                // checked, keyed by order id and the purchase's first SKU.
                MainActivity.mainActivity.createOrderTimer(90L, "上传订单单循环", infoBilling, purchase.getOrderId(), purchase.getSkus().get(0));
                handlePurchase(purchase);
            }
            Log.w("GoogleAd", "BillingManager文件核对商品购买信息后，刷新购买记录,消耗后台商品");
            // The listener gets the whole accumulated list, not just this batch: two purchases
            // made with no query between them arrive as one item, then as two.
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.w("GoogleAd", "取消购买：onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d("GoogleAd", "项目已拥有:onPurchasesUpdated: The user already owns this item");
            // Already-owned results pass the current list unchanged; no purchase is added here.
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            Log.e("GoogleAd", "开发人员错误:onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
        } else {
            Log.w("GoogleAd", "其他错误:购买失败：onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            // Reached for every response code not handled above, including OK with a null list.
            Toast.makeText(mActivity, "Payment exception:\nIf the payment has not arrived, please check the network or restart the game.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * A failed signature returns before the purchase is added, so it never reaches mPurchases or
     * local storage, though its order timer was already started by the caller.
     */
    private void handlePurchase(Purchase purchase) {

        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.w("GoogleAd", "通过base64检测未购买本游戏的商品，Got a purchase: %s : but signature is bad. Skipping...:");
            return;
        }
        Log.w("GoogleAd", "本次购买有效：Got a verified purchase: " + purchase.toString());
        mPurchases.add(purchase);
        // newPayCode is one-shot: the first verified purchase after a launch with payCode 1 clears
        // it, so only that purchase is written locally as new.
        if (newPayCode == 1) {
            Log.w("GoogleAd", "本次购买有效,属于新订单保存到本地 ");
            newPayCode = 0;
            MainActivity.mainActivity.writeToLocal(infoBilling, purchase, "1");

        }
    }

    /**
     * Delegates to Security.verifyPurchase with a fixed key string and returns its result
     * unchanged.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        Log.w("GoogleAd", "准备base64检测购买游戏的商品，signedData：" + signedData + ";signature:" + signature);

        return Security.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvNM3RS/bhI9GHcD5CRPj5LwfABWnwvtxG523gv4ZAdZ56iuoDPc2g9rsYmxJCDsr2dpOEwEKbeEKJl9e8UYWOsnpGCfQdLZ1jtqu0g1sjZxNnnwW3mytj4NUPeLJC5PTbf2BWoPH3Fa6jwXF4ieHpHz+HgHZBjYtfrduw0CNkcczyy4rn+lzZgMgDm21HX99iET2m2fcydkijfVbjNlOsbBxnsDT6mhXfjswR+oymbr0F84E0OoHHDCfzd0jkQdaKyuDrmG/cCGKJ429+SGE0ocA339Xart2xBHRItDQUAcH9NWcRLzsh3YsrIUOoM06zdf7qRTREtBU51YstHYh4wIDAQAB",
                signedData, signature);
    }

    /**
     * payCode 1 marks a new order. The payload is parsed and the flag set only when the runnable
     * runs, after a connection is confirmed. If setup fails, the fields keep their previous
     * values.
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final String developerPayload, int payCode) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.w("GoogleAd", "发起订单购买");
                // Parsed before the flow launches, so infoBilling already belongs to this order
                // when its result comes back.
                infoBilling = JSON.parseObject(developerPayload, Info.class);
                //1代表新订单
                newPayCode = payCode;
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                // Only the launch result is logged here; the purchase outcome arrives later
                // through onPurchasesUpdated.
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, builder.build());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "支付操作成功：Billing ok");
                } else {
                    Log.e(TAG, "支付操作失败：Billing failed: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Same as initiatePurchaseFlow but for ProductDetails; both write the same shared fields, so
     * whichever launch ran last decides the payload attached to results.
     */
    public void initiatePurchaseFlowV5(final ProductDetails skuDetails, final String developerPayload, int payCode) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.w("GoogleAd", "发起订单购买");
                infoBilling = JSON.parseObject(developerPayload, Info.class);
                //1代表新订单
                newPayCode = payCode;
                // One product per flow: the params list always holds a single entry built from the
                // given ProductDetails.
                ImmutableList productDetailsParamsList = ImmutableList
                        .of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(skuDetails)
                                        .build()
                        );
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setProductDetailsParamsList(productDetailsParamsList);
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, builder.build());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "支付操作成功：Billing ok");
                } else {
                    Log.e(TAG, "支付操作失败：Billing failed: " + billingResult.getDebugMessage());
                }
            }
        });
    }


    /**
     * Forwards the response to the caller's listener unchanged; if the reconnect setup fails, the
     * runnable is dropped and the listener is never called.
     */
    public void querySkuDetailsAsyncV5(final ImmutableList<QueryProductDetailsParams.Product> skuList, final ProductDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(skuList)
                                .build();

                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {

                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                Log.w("GoogleAd", "异步查询商品信息");
                                listener.onProductDetailsResponse(billingResult, list);
                            }

                        }
                );

            }
        });
    }

    /**
     * Records the purchase token before consuming, creating the set on first use.
     */
    public void consumeAsync(final Purchase purchase) {
        if (mTokensToBeConsumed == null) {
            Log.w("GoogleAd", "本地缓存商品信息为空");
            mTokensToBeConsumed = new HashSet<>();
            mTokensToBeConsumed.add(purchase.getPurchaseToken());
        } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
            Log.w("GoogleAd", "已计划使用令牌-正在跳过:Token was already scheduled to be consumed - skipping...");
        } else {
            // 如果该令牌目前未使用，则添加到令牌集并继续
            mTokensToBeConsumed.add(purchase.getPurchaseToken());
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                Log.w("GoogleAd", "BillingManager文件创建线程去消耗商品:");

                // onConsumeFinished is called for every response, OK or not, with the original
                // Purchase, so the caller must check the result code before delivering goods.
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.w("GoogleAd", "BillingManager文件消耗监听检测到完成消耗，将跳转到MainActivity中去通知cocos发货" + billingResult.getResponseCode());

                        } else {
                            Log.w("GoogleAd", "BillingManager文件消耗监听检测到 消费失败，等待3天后执行退款，测试阶段为5分钟后退款" + billingResult.getResponseCode());
                        }
                        Log.w("GoogleAd", "消耗已完成通知MainActivity中onConsumeFinished回调接口");
                        mBillingUpdatesListener.onConsumeFinished(billingResult, purchaseToken, purchase);

                    }
                });
            }
        });
    }


    /**
     * Returns -1 until the first setup callback, then that callback's latest response code,
     * failures included.
     */
    public int getBillingClientResponseCode() {
        Log.w("GoogleAd", "getBillingClientResponseCode（）");
        return mBillingClientResponseCode;
    }

    /**
     * Decides on the flag alone; while disconnected each call starts its own connection attempt,
     * and its runnable runs only if that setup returns OK.
     */
    protected void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            Log.w("GoogleAd", "google结算服务连接正常，继续执行进程");
            runnable.run();
        } else {
            Log.w("GoogleAd", "如果google结算服务被断开，我们尝试重新连接一次.");
            startServiceConnection(runnable);
        }
    }

    /**
     * The client is ended and nulled only if it is ready; afterwards queryPurchases returns at its
     * null check.
     */
    public void destroy() {
        Log.w("GoogleAd", "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * Callbacks fired from billing responses: setup finished after each successful setup begun by
     * the constructor, onConsumeFinished once per consume response, and onPurchasesUpdated with
     * mPurchases.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(BillingResult result, String token, Purchase purchase);

        void onPurchasesUpdated(List<Purchase> purchases);


    }


}
