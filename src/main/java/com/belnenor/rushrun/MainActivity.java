/*
 * Runs a Unity game on Android and bridges it to Google sign-in, Mobile Ads, Firebase Analytics
 * and Play Billing. Unity calls the public methods on the static mainActivity, which onCreate
 * sets, and results go back through sendMessageToUnity. Ads rely on three ready flags and one
 * reloadTimes counter that caps delayed retries for all three formats together. Purchases move
 * from BillingManager callbacks into orderList, an in-memory copy of a line-per-order JSON file
 * that writeToLocal rewrites whole, and verifyOrder posts consumed orders to the game server for
 * delivery. orderList exists only after queryOrderLists has run, and filePath only after billing
 * setup has finished, so order handling depends on that order of calls.
 */
package com.belnenor.rushrun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the Unity player activity, so the game view is the inherited mUnityPlayer; the one live
 * instance is published in mainActivity for static callers such as LogEvent.
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * Log tag for most ad, sign-in and billing messages; a few methods log under other literal
     * tags.
     */
    public static final String TAG = "GoogleAd";
    /**
     * Reset to false each time showRewardedAd runs and set to true by onUserEarnedReward;
     * onRewardedAdClosed reads it to choose between the 4|1 and 4|0 messages.
     */
    boolean isRewardEarned = false;
    //用于监听匹配Unity的方法名
    String videoAdEventNotify = "ShowVideoAdNotify";

    /**
     * Endpoint that verifyOrder posts consumed orders to; a reply code of 1 or 2 removes the local
     * record.
     */
    private static final String IABCHECKURL = "https://game-server.example/pay/google/toCheck";
    /**
     * Endpoint that verifyOrderCensus posts paid-order logs to; an exact ok reply cancels
     * countDownTimer.
     */
    private static final String IABOrderLogURL = "https://game-server.example/pay/c/googleOrderLog.jsp";
    /**
     * Set in onCreate; static methods such as LogEvent and calls from Unity reach the activity
     * through it, so they work only after onCreate has run.
     */
    public static MainActivity mainActivity;

    /**
     * Request code that sdkLogin passes to startActivityForResult and that onActivityResult
     * matches to route the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LIST_SAVED_GAMES = 9002;
    private static final int RC_SELECT_SNAPSHOT = 9003;
    private static final int RC_SAVE_SNAPSHOT = 9004;
    private static final int RC_LOAD_SNAPSHOT = 9005;
    private static final int RC_REQUEST = 10001;

    //谷歌服务类：用于处理谷歌登陆、退出
    public GoogleSignInClient mGoogleSignInClient;

    //谷歌广告跟踪服务类
    public FirebaseAnalytics firebaseAnalytics;

    //退出应用相关经错参数
    public long mExitTime;

    // 广告相关声明
    //横屏 广告
    public AdView adView;
    /**
     * Written only by the banner listener: true on load, false on a failed load. showBanner
     * reloads when it is false and no load is in flight.
     */
    public boolean isAdViewLoaded;
    /**
     * Container from R.layout.activity_my, inflated once by the first loadBanner; showBanner sets
     * its height and swaps adView into it.
     */
    public FrameLayout adContainerView;
    public FrameLayout u3dAdContainerView;
    //插屏 广告对象
    public InterstitialAd interstitialAd;
    /**
     * True after the interstitial loads and false after a failed load; IsReadyInterstitialAd
     * reports it to Unity.
     */
    public boolean isIntersAd = false;
    //播放完成要给用户奖励的视频广告
    public RewardedAd rewardedAd;
    /**
     * True once a rewarded ad has loaded; ShowVideoAd shows only when it is true and starts a
     * reload otherwise.
     */
    public boolean isReadVioAd = false;
    /**
     * Keeps loadRewardedAd from starting a second load while one is pending; both load outcomes
     * clear it.
     */
    public boolean isRewardedAdLoading;
    /**
     * One counter for banner, interstitial and rewarded failures. Each failure increments it, and
     * a retry is scheduled only while the new count is at most MAX_RELOAD_TIMES. Nothing in this
     * class resets it, so the retries form one budget for the activity's lifetime across all
     * formats.
     */
    public volatile AtomicInteger reloadTimes = new AtomicInteger();
    /**
     * With 12, the first twelve failures of any mix of formats each schedule a retry, and the
     * thirteenth and later ones schedule none.
     */
    public static final int MAX_RELOAD_TIMES = 12;
    //广告加载失败后延时重新加载
    private static ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(3);
    /**
     * Device identifier cached by GetImei; it stays empty if every lookup branch throws.
     */
    private String mImei = "";

    /**
     * Rewarded ad unit, used by loadRewardedAd for each new RewardedAd.
     */
    public final static String AD_UNIT_ID_1 = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Banner ad unit, set on every AdView that loadBanner creates.
     */
    public final static String AD_UNIT_ID_2 = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Interstitial ad unit, set once on the InterstitialAd in sdkInit.
     */
    public final static String AD_UNIT_ID_3 = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Channel id returned by GetChannelId and written into the id line of sdkExtraData.
     */
    public String sdkChannelId = "2001";
    public String sdkLogin_Bg = "login_bg_xs_en"; //谷歌登录背景图
    public String sdkLoading_Bg = "loading_bg_xs_en"; //谷歌加载背景图
    /**
     * Server domain written as the last line of sdkExtraData.
     */
    public String sdkDomain = "http://game-server.example";
    /**
     * Newline-separated key=value settings that GetPlatformData returns to the game. Field
     * initializers run in the order they are written, so sdkChannelId and sdkDomain are already
     * set when this is built, and later changes to them do not alter it.
     */
    protected String sdkExtraData = "name=google\n" +
                "id=" +sdkChannelId+"\n" +
                "3rdUserSystem=true\n" +
                "notExistLogoutChannel=10200\n" +
                "showCustomServer=true\n" +
                "setAccessToken=false\n" +
                "submitDataWhenLogout=false\n" +
                "CheckServerSwitchOnLaunch=true\n" +
                "domain=" + sdkDomain;

    // 支付模块类
    // The Google Billing Client instance
    private BillingClient billingClient;

    //初始化存储在手机中的商品订单信息文件地址
    private String filePath;


    //找到未消耗订单时，存储临时的商品，用于完成商品验证交付流程
    private static List<ProductDetails> mSkuDetails = new ArrayList<>();

    //保存向google服务器请求查询的所有商品
    private static List<ProductDetails> skuDetailsListAll = new ArrayList<>();

    //在项目中创建billingManager管理类
    private static BillingManager mBillingManager;
    /**
     * Payment request parsed from the latest AsyncRecharge input; every call overwrites it.
     */
    private Info info;
    /**
     * Payment request recorded only after initiatePurchaseFlowV5 has returned without throwing.
     */
    private Info billingInfo;
    /**
     * One JSON string per local order. An orderType of 2 marks a consumed purchase awaiting server
     * delivery, and any other value sends the entry to consumption in verifyOrder. queryOrderLists
     * creates it, and writeToLocal rewrites the file from it, so the list and the file must change
     * together.
     */
    private List<String> orderList;
    /**
     * SKU of each parsable line in the order file, filled alongside orderList by queryOrderLists.
     */
    private List<String> orderSKUList;

    /**
     * Set by AsyncRecharge; the next GetProductPrice call clears it and runs one verifyOrder pass.
     */
    private boolean isQueryOrder = false;
    /**
     * True after a successful sign-in result and false again after sign-out succeeds.
     */
    private boolean isLoginGoogle = false;
    //服务端不可连接，是否重新获取服务端发货列表设置
    private boolean isGetProduct = false;
    /**
     * Length of one catalog retry cycle in seconds: 10 * 60 = 600.
     */
    private long retryCycleSeconds = 10 * 60;
    /**
     * Shared by createTimer and createOrderTimer. Whichever of them ran last owns it, so a cancel
     * from verifyOrderCensus or GetProductPrice stops that timer, whatever its kind.
     */
    private CountDownTimer countDownTimer;

    /**
     * 谷歌平台定制的消息发送函数
     *
     * @param methodName The method name that send to unity
     * @param result     The result String send to unity
     */
    public static void sendMessageToUnity(String methodName, String result) {
        // Sends the same method name and payload to both receiver objects, so either scene object
        // can handle the notification.
        UnityPlayer.UnitySendMessage("KKAndroidSdkMgr", methodName, result);
        UnityPlayer.UnitySendMessage("GameManager", methodName, result);
    }

    /**
     * 横屏广告是否加载完成
     */
    public boolean IsBannerAd() {
        //横屏广告是否准备好，有没有广告可以展示
        Log.w(TAG, "橫屏广告是否已经准备好:" + isAdViewLoaded);
        // Holds only the last load outcome, so a banner that loaded and then failed a reload reads
        // false.
        return isAdViewLoaded;
    }

    /**
     * 播放插屏广告前要查询存量是否准备完成
     */
    public boolean IsReadyInterstitialAd() {
        Log.w(TAG, "插屏广告是否已经准备好:" + isIntersAd);
        return isIntersAd;
    }

    /**
     * 播放完成要给用户奖励的广告是否准备完成
     */
    public boolean IsReadyRewardAd() {
        Log.w(TAG, "激励广告是否已经准备好:" + isReadVioAd);
        return isReadVioAd;
    }

    /**
     * 播放插屏广告
     */
    public void PlayInterstitialAd() {
        // Unity calls arrive on Unity's own thread, not the UI thread, so the ad view work is
        // posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        });
    }

    /**
     * 播放横屏广告
     */
    public void PlayBannerAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
    }

    /**
     * 播放完成要给用户奖励的广告
     */
    public void PlayRewardAd() {
        // showRewardedAd posts to the UI thread again itself, so this outer hop only adds one more
        // queued message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRewardedAd();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass creates mUnityPlayer here; loadBanner later attaches the banner layout to
        // that view.
        super.onCreate(savedInstanceState);

        // 存储游戏对象的引用，以便我们能从Unity访问方法
        mainActivity = this;
        // 沉浸式全屏，隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(5894);
        // Display cutout modes exist from API 28; short-edges mode lets the game window extend
        // into a notch on the short edges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Sets up sign-in, analytics, ads and billing. Its closing start_up event goes through
        // LogEvent, which needs mainActivity and firebaseAnalytics to be set already.
        sdkInit();
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is in the background; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner and the billing connection before super.onDestroy tears down the
        // Unity player.
        if (adView != null) {
            adView.destroy();
        }
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    //按下返回按钮，弹框提示是否退出游戏
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the back key are consumed, so the Unity player never
        // sees back presses; only the up event counts toward exiting.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Two back releases within 2000 ms exit. Example: a release at 10000 ms shows the
                // toast and stores 10000; a second at 11500 ms gives 1500, which is not above
                // 2000, so finish runs; a second at 12500 ms gives 2500, so the toast shows again
                // instead. mExitTime starts at 0, so the first release always shows the toast.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    // Prompt the user when first clicking back
                    Toast.makeText(this, "Click again to exit the game", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    // When you click back for the second time, you confirm that you want to exit
                    finish();
                }
            }
            // Returning true for every back event, not only the up event, keeps the superclass
            // from handling the key.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called once from onCreate. Builds the sign-in client, initializes analytics and ads, starts
     * the first rewarded load, creates the interstitial and connects billing, whose listener then
     * drives the purchase flow.
     */
    public void sdkInit() //需要跟SDK交互时，设置SDK信息
    {
        Log.w(TAG, "调用sdk初始化");

        // Asks for an ID token for the client id in R.string.OAuth2_ID and for the email;
        // handleSignInResult later reads both from the account.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.OAuth2_ID))
                        .requestEmail()
                        .build());

        // A cached account is only logged here; userID, token and isLoginGoogle are set only after
        // a sign-in completes through handleSignInResult.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Log.w(TAG, "开始游戏检查到用户已经登录");
            account.getDisplayName();
            account.getGivenName();
            account.getFamilyName();
            account.getEmail();
            account.getId();
            account.getPhotoUrl();
        } else {
            Log.w(TAG, "开始游戏检查到谷歌用户未登录");
        }


        //初始化Google Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // 初始化广告模块
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.w(TAG, "调用MobileAds sdk初始化");
            }
        });
        // The rewarded load starts right after initialize returns, without waiting for its
        // completion callback.
        loadRewardedAd();
        // The interstitial object is created here, but no load starts; the first showInterstitial
        // finds it unloaded and calls loadInterstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID_3);

        // Initialize BillingManager
        mBillingManager = new BillingManager(MainActivity.this, new BillingManager.BillingUpdatesListener() {
            // Once the billing connection is set up, the catalog of every id in Config.SKU_ID_All
            // is queried, and the local order file path is fixed.
            @Override
            public void onBillingClientSetupFinished() {
                // Get sku details and start shopping
                ImmutableList<QueryProductDetailsParams.Product> productList = null;
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // Each pass rebuilds productList from the whole list so far, so after the loop it
                // holds every id; an empty Config.SKU_ID_All leaves it null.
                for (int i = 0; i < Config.SKU_ID_All.length; i++) {
                    Log.w(TAG, "查询到的本地商品码：" + Config.SKU_ID_All[i]);
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(Config.SKU_ID_All[i]).setProductType(BillingClient.ProductType.INAPP).build());
                    productList = ImmutableList.copyOf(products);
                }
                MainActivity.this.handleManagerAndUiReadyV5(productList);


                try {
                    // filePath is set only here, after billing setup; queryOrderLists and
                    // writeToLocal open this file, so they depend on setup having finished.
                    filePath = MainActivity.mainActivity.getFilesDir().getPath() + "/missOrderRecord.txt";
                } catch (Exception e) {
                    Log.w(TAG, "读取取本地保存订单信息文件异常");
                    e.printStackTrace();
                }

            }

            @Override
            public void onConsumeFinished(BillingResult result, String token, Purchase purchase) {
                Log.w(TAG, "MainActivity商品消耗监听接口收到消息");
                // On a successful consume, the local entry whose googleOrder matches the purchase
                // is changed to orderType 2 and moved to the end of orderList, and the file is
                // rewritten.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Consumption successful. Provisioning.谷歌消耗流程完成准备通知游戏服务端验证发货");

                    Iterator<String> orderIterator = orderList.iterator();
                    while (orderIterator.hasNext()) {
                        String orderEntry = orderIterator.next();
                        try {
                            JSONObject json = new JSONObject(orderEntry);
                            String googleOrder = json.getString("googleOrder");

                            if (googleOrder.equals(purchase.getOrderId()) || orderEntry.isEmpty()) {
                                Log.w(TAG, "找到未消耗订单：" + googleOrder);

                                json.put("orderType", "2");
                                orderEntry = json.toString();
                                Log.w(TAG, "删除该订单的未消耗记录：" + googleOrder);
                                orderIterator.remove();
                                // The updated entry is appended after the removal, so the entry
                                // order in the file changes after each consume.
                                orderList.add(orderEntry);
                                writeToLocal(null, null, null);
                                // 列表已被修改，不能继续使用当前迭代器
                                break;
                            } else {
                                Log.w(TAG, "消耗成功修改缓存未消耗订单信息失败或找到该订单：" + googleOrder + "; 重新获取本地订单信息");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Verification runs over the whole list, not only the entry just updated;
                    // every entry marked 2 is posted to the server.
                    verifyOrder(orderList);
                } else {
                    // Handle error response codes.
                    Log.w(TAG, "消耗失败，错误的商品信息或者没有历史遗留商品信息");
                }
                Log.w(TAG, "购买并消耗商品流程结束：" + "End consumption flow.");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Log.w(TAG, "准备去消耗这个商品1");
                // Only PURCHASED items go to consumeAsync; PENDING ones are logged, and other
                // states are skipped.
                for (Purchase purchase : purchases) {
                    Log.w(TAG, "准备去消耗这个商品2：" + purchase.getPurchaseState());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        Log.w(TAG, "准备去消耗这个商品：" + purchase.getPurchaseToken());
                        mBillingManager.consumeAsync(purchase);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        Log.w(TAG, "在这里，您可以向用户确认他们已经开始了待定的购买，并且需要完成该购买，他们应该遵循给他们的指示。如果检测到仍在等待购买，您还可以选择在将来提醒用户完成购买。");
                    }
                }
            }
        });

        // Seconds since the epoch, embedded as a JSON number; LogEvent reads values with
        // getString, so it is stored as text.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Log.e(TAG, "游戏启动：" + timestamp);
        LogEvent("start_up", "{\"time\":" + timestamp + "}");
    }

    public void loadBanner() {

        Log.w(TAG, "调用横屏广告加载");
        // Each call creates a new AdView and replaces adView, destroying the old one;
        // adContainerView comes from the layout, which the first call inflates.
        if (adContainerView == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.activity_my, null);
            mUnityPlayer.addView(content);
            adContainerView = findViewById(R.id.ad_view_container);
        }
        if (adView != null) {
            adView.destroy();
        }

        // A new AdView is made on each call; the old one was destroyed just above, and showBanner
        // attaches whichever view adView holds at that moment.
        adView = new AdView(this);
        adView.setAdUnitId(AD_UNIT_ID_2);

        // Banner width in dp is pixels divided by density: a 1080 px wide screen at density 2.75
        // gives 392 dp after truncation, which sizes the adaptive banner.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // 获取手机最佳尺寸
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / density));
        // The adaptive size depends on the orientation current at load time, so a banner loaded in
        // one orientation keeps that size.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int i) {
                isAdViewLoaded = false;
                Log.d(TAG, "banner onAdFailedToLoad() called with: i = [" + i + "]");
                // Each retry runs five minutes later on the shared pool, then hops to the UI
                // thread for the view work; it draws on the same reloadTimes budget as the other
                // formats.
                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                    scheduledThreadPool.schedule(() -> {
                        runOnUiThread(() -> {
                            loadBanner();
                        });
                    }, 5, TimeUnit.MINUTES);
                }
            }

            public void onAdLoaded() {
                Log.d(TAG, "banner onAdLoaded() called");
                isAdViewLoaded = true;
            }

        });

        adView.loadAd(adRequest);
    }

    public void showBanner() {
        // adContainerView and adView are set only by loadBanner, which runs first when it has not
        // run yet.
        Log.w(TAG, "调用横屏广告显示接口");
        if (adView == null) {
            loadBanner();
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Container height is the screen height divided by 9.1: a 2340 px tall screen gives 257
        // px.
        ViewGroup.LayoutParams layoutParams = adContainerView.getLayoutParams();
        layoutParams.height = (int) (outMetrics.heightPixels / 9.1);
        // loadBanner replaces adView here, so the addView below attaches the new view, which is
        // still loading.
        if (!isAdViewLoaded && !adView.isLoading()) {
            Log.w(TAG, "横屏广告资源未加载好，重新调用加载横屏资源接口");
            loadBanner();
        }

        // Clearing first keeps one banner in the container and detaches an adView added by an
        // earlier call.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
    }

    /**
     * Detaches the banner without destroying it, so a later showBanner can attach the same adView
     * again.
     */
    public void hideBanner() {
        if (adContainerView != null) {
            adContainerView.removeAllViews();
        }
    }

    /**
     * Installs a fresh listener each time and then loads. Because the listener reloads after every
     * close, a new ad starts loading after each one is shown.
     */
    public void loadInterstitial() {
        Log.w(TAG, "调用插屏广告获取接口");

        interstitialAd.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int i) {
                isIntersAd = false;
                Log.d(TAG, "interstitial onAdFailedToLoad() called with: i = [" + i + "]" + "-> InterstitialClose");

                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                    scheduledThreadPool.schedule(() -> {
                        runOnUiThread(() -> {
                            loadInterstitial();
                        });
                    }, 5, TimeUnit.MINUTES);
                }
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed() called" + "-> InterstitialClose");
                loadInterstitial();
            }

            public void onAdLoaded() {
                isIntersAd = true;
                Log.d(TAG, "interstitial onAdLoaded() called");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void showInterstitial() {
        Log.w(TAG, "调用插屏广告展示接口");
        // Shows only a loaded ad. Otherwise it starts a load unless one is already in flight, and
        // nothing is shown on this call.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (interstitialAd == null || !interstitialAd.isLoading()) {
                Log.w(TAG, "插屏广告资源为准备，重新调用获取插屏资源接口");
                loadInterstitial();
            }
        }
    }

    public void loadRewardedAd() {
        Log.w(TAG, "调用激励视频广告获取接口");
        // A new RewardedAd is made only when none exists or the current one is neither loaded nor
        // loading, so calling this while an ad is ready or loading does nothing.
        if (null == rewardedAd || (!rewardedAd.isLoaded() && !isRewardedAdLoading)) {
            this.rewardedAd = new RewardedAd(this, AD_UNIT_ID_1);

            isRewardedAdLoading = true;
            this.rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                public void onRewardedAdLoaded() {
                    isRewardedAdLoading = false;
                    isReadVioAd = true;
                    Log.d(TAG, "onRewardedAdLoaded() called");
                }

                public void onRewardedAdFailedToLoad(int i) {
                    isReadVioAd = false;
                    isRewardedAdLoading = false;
                    Log.d(TAG, "onRewardedAdFailedToLoad() called with: i = [" + i + "]" + "-> RewardedFail");
                    if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                        scheduledThreadPool.schedule(() -> {
                            runOnUiThread(() -> {
                                loadRewardedAd();
                            });
                        }, 5, TimeUnit.MINUTES);
                    }
                }
            });
        }
    }

    public void showRewardedAd() {
        Log.w(TAG, "调用激励视频广告展示接口");
        // Posts to the UI thread, builds a callback that reports to Unity through
        // videoAdEventNotify and shows rewardedAd with it: 2 on open, 4|1 or 4|0 on close
        // depending on whether the reward fired, and 0| plus the error code when showing fails.
        mainActivity.runOnUiThread(() -> {
                // Cleared before each show, so a reward from an earlier ad cannot make this close
                // report 4|1.
                isRewardEarned = false;
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    public void onRewardedAdOpened() {
                        Log.w(TAG, "激励视频广告被打开");
                        sendMessageToUnity(videoAdEventNotify, "2");
                    }

                    public void onRewardedAdClosed() {
                        Log.w(TAG, "激励视频广告被关闭" + "-> RewardedFail");
                        //为了保证不播完不给奖励，这里需要重新判断是否满足可以给奖励的判断。
                        //1、观看广告过程被用户关闭广告 2、观看完成没有下发奖励
                            if(isRewardEarned){
                                Log.w(TAG, "激励视频广告被关闭" + "-> RewardedFail 5555");
                                sendMessageToUnity(videoAdEventNotify, "4|1");
                            }else {
                                Log.w(TAG, "激励视频广告被关闭" + "-> RewardedFail 4444");
                                sendMessageToUnity(videoAdEventNotify, "4|0");
                            }
                        // Every close, rewarded or not, starts loading the next rewarded ad.
                        mainActivity.loadRewardedAd();
                    }

                    public void onUserEarnedReward(RewardItem rewardItem) {
                        Log.w(TAG, "激励视频广告播放完成，下发奖励" + "-> RewardedSuccessful");
                        isRewardEarned = true;
                    }

                    public void onRewardedAdFailedToShow(int i) {
                        Log.d(TAG, "onRewardedAdFailedToShow() called with: i = [" + i + "]" + "-> RewardedFail");
                        sendMessageToUnity(videoAdEventNotify, "0|" + i);
                    }
                };
                mainActivity.rewardedAd.show(mainActivity, adCallback);
        });
    }

    // 登录
    public void sdkLogin() {
        // Starts the Google sign-in screen; the outcome returns through onActivityResult under
        // RC_SIGN_IN.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "调用谷歌登录");
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });
    }

    //登出
    private void signOut() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "signOut()");
                Log.d(TAG, "signOut() " + true);
                try {
                    // On success, isLoginGoogle is cleared and LogoutNotify is sent; a failure is
                    // only logged, and Unity gets no message. userID and token are left as they
                    // were.
                    mGoogleSignInClient.signOut()
                            .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        isLoginGoogle = false;
                                        Log.d(TAG, "signOut(): success");
                                        sendMessageToUnity("LogoutNotify", "Successful");
                                    } else {
                                        Log.d(TAG, "signOut(): failed!");
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void revokeAccess() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "revokeAccess()");
                // The result of revoking access is only logged; no flag changes and Unity gets no
                // message.
                mGoogleSignInClient.revokeAccess()
                        .addOnCompleteListener(MainActivity.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.d(TAG, "revokeAccess(): success");
                                } else {
                                    Log.d(TAG, "revokeAccess(): failed!");
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.w(TAG, "谷歌用户登录完成开始检查requestCode是否合法:" + requestCode);
        //谷歌登录结果回传接口
        if (requestCode == RC_SIGN_IN) {
            Log.w(TAG, "谷歌用户登录完成requestCode合法");
            // Reads the account from the returned intent; handleSignInResult unwraps it and
            // handles failure.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.e(TAG, "登录:");
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // logs the status code, and Unity gets no message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e(TAG, "登录1");
            if (account != null) {
                isLoginGoogle = true;
                Log.e(TAG, "登录2");
                // userID takes the form account id, a vertical bar, then the email; GetUid and
                // GetSdkUid return it, and token holds the ID token requested in sdkInit.
                userID = account.getId() + "|" + account.getEmail();
                Log.e(TAG, "登录3");
                token = account.getIdToken();
                Log.e(TAG, "登录：\n" + userID);
                sendMessageToUnity("LoginNotify", "Successful");

            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode() + ", message=" + e.getMessage());
        }
    }

    /**
     * Queries Play for the given products. Only an OK answer with a non-empty list replaces
     * skuDetailsListAll, the catalog that AsyncRecharge and GetProductPrice search; every other
     * response leaves the previous catalog in place.
     */
    private void handleManagerAndUiReadyV5(ImmutableList<QueryProductDetailsParams.Product> productList) {
        Log.w(TAG, "调用异步查询商品信息列表接口5.0");

        mBillingManager.querySkuDetailsAsyncV5(productList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                Log.w(TAG, "查询商品码接口返回的商品信息：");
                // Process the result.
                //判断返回结果
                switch (result.getResponseCode()) {
                    // The response code picks the log level: OK and user-cancel at info,
                    // connection and availability errors at error, and everything else through
                    // Log.wtf.
                    case BillingClient.BillingResponseCode.OK:
                        //处理相关代码
                        Log.i(TAG, "onSkuDetailsResponse: " + result.getResponseCode());
                        if (productDetailsList == null || productDetailsList.isEmpty()) {
                            Log.e(TAG, "onSkuDetailsResponse: " +
                                    "Found null or empty SkuDetails. " +
                                    "Check to see if the SKUs you requested are correctly published " +
                                    "in the Google Play Console.");
                        } else {
                            // Clears the previous catalog list, then adopts the returned list as
                            // the new catalog.
                            if (skuDetailsListAll != null || (!skuDetailsListAll.isEmpty())) {
                                Log.w(TAG, "查询的商品码有历史遗留，准备清除");
                                skuDetailsListAll.clear();
                            }
                            skuDetailsListAll = productDetailsList;
                        }

                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        Log.i(TAG, "onSkuDetailsResponse: " + result.getResponseCode());
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    case BillingClient.BillingResponseCode.ERROR:
                        Log.e(TAG, "onSkuDetailsResponse: " + result.getResponseCode());
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    default:
                        Log.wtf(TAG, "onSkuDetailsResponse: " + result.getResponseCode());
                }
            }
        });
}

    /**
     * 发送支付请求
     */
    public void AsyncRecharge(String inputParam) {
        // Unity's purchase entry. inputParam is JSON with at least goodId and is also parsed into
        // Info. The call reruns verifyOrder, picks the ProductDetails whose id equals
        // Config.skuMap for goodId, and starts the Play purchase flow with inputParam attached.
        Log.d(TAG, "AsyncRecharge() called with: json = [" + inputParam + "]");
        info = JSON.parseObject(inputParam, Info.class);
        // Makes the next GetProductPrice call run a verifyOrder pass.
        isQueryOrder = true;
        try {
            JSONObject json = new JSONObject(inputParam);
            LogEvent("PurchaseStart",inputParam);

            //异步消耗未发货订单
            verifyOrder(orderList);

            //取缓存商品码
            String goodID = json.getString("goodId");
            Log.w(TAG, "AsyncRecharge支付传入商品id Sku：" + Config.skuMap.get(goodID));
            // mSkuDetails is emptied on each call, so it holds only this purchase's product.
            if (mSkuDetails != null || (!mSkuDetails.isEmpty())) {
                Log.w(TAG, "清空支付商品信息队列重新注入新信息");
                mSkuDetails.clear();
            } else {
                Log.w(TAG, "支付商品信息队列已为空");
            }

            // With no catalog yet, a new query is started and the user is told payment is
            // unavailable; mSkuDetails stays empty, so no purchase starts on this call.
            if (skuDetailsListAll == null || skuDetailsListAll.isEmpty()) {
                Log.w(TAG, "获取平台商品信息为空");

                ImmutableList<QueryProductDetailsParams.Product> productList = null;
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (int i = 0; i < Config.SKU_ID_All.length; i++) {
                    Log.w(TAG, "查询到的本地商品码：" + Config.SKU_ID_All[i]);
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(Config.SKU_ID_All[i]).setProductType(BillingClient.ProductType.INAPP).build());
                    productList = ImmutableList.copyOf(products);
                }
                handleManagerAndUiReadyV5(productList);
                Toast.makeText(MainActivity.mainActivity, "The Google service is abnormal and cannot be paid. Please check whether the network and countries and regions support it.", Toast.LENGTH_SHORT).show();
            } else {
                Log.w(TAG, "注入新信息到支付商品信息队列");
                for (ProductDetails skuDetail : skuDetailsListAll) {
                    // Every catalog entry with the mapped product id is added; the first one found
                    // is the one purchased below.
                    if (Config.skuMap.get(goodID).equals(skuDetail.getProductId())) {
                        Log.w(TAG, "注入新信息到支付商品信息队列");
                        mSkuDetails.add(skuDetail);
                    }
                }
                if (!mSkuDetails.isEmpty()) {
                    Log.w(TAG, "AsyncRecharge支付传入获取后台商品id goodid：" + mSkuDetails.get(0).getProductId());
                }
            }

            // A purchase starts only when the manager has had a setup result and a matching product
            // was found.
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > BillingManager.BILLING_MANAGER_NOT_INITIALIZED && mSkuDetails != null && !mSkuDetails.isEmpty()) {
                try {
                    Log.w(TAG, "AsyncRecharge支付传入商品id goodids：" + mSkuDetails.get(0).getProductId());
                    // Launches the purchase flow for the matched product with quantity 1; the
                    // outcome arrives later through the manager's onPurchasesUpdated.
                    mBillingManager.initiatePurchaseFlowV5(mSkuDetails.get(0), inputParam, 1);
                    // billingInfo is set only when the flow started without an exception.
                    billingInfo = JSON.parseObject(inputParam, Info.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "支付流程异常，查询后台订单信息");
                    // On any exception from the flow, the manager is asked to query purchases
                    // again, and the user sees the unavailable message.
                    mBillingManager.queryPurchases();
                    Toast.makeText(MainActivity.mainActivity, "The Google service is abnormal and cannot be paid. Please check whether the network and countries and regions support it.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 日志上传
     *
     * @param eventName 事件名
     * @param json      事件的详细内容
     */
    public static void LogEvent(String eventName, String json) {
        Log.e(TAG, "LogEvent传入eventName值为:" + eventName + "|json值为：" + json);
        try {
            //取游戏服务器返回的信息解析
            JSONObject eventJson = new JSONObject(json);

            // Flattens one level of the JSON into a Bundle of strings, so numbers and nested
            // objects arrive as their text. Example: {"time":1700} becomes the parameter time with
            // value 1700 as a string. Malformed JSON is caught, and no event is logged.
            Bundle bundle = new Bundle();
            Iterator<String> keys = eventJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = eventJson.getString(key);
                bundle.putString(key, value);
            }
            // Depends on mainActivity and its firebaseAnalytics, both set during onCreate.
            mainActivity.firebaseAnalytics.logEvent(eventName, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消耗后台商品订单，去发货
     *
     * @param orderList The order's information list from the local file.
     */
    private void verifyOrder(final List<String> orderList) {

        // Runs on AsyncTask's background executor because it makes network posts; it reads and
        // changes orderList from that thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (orderList == null || orderList.isEmpty()) {
                        Log.d(TAG, "run: 订单列表为空");
                        return;
                    }
                    Log.i(TAG, "run: 请求服务端验证订单" + orderList.toString());
                    // The pass walks a copy, so the entries it stamps or deletes in orderList leave
                    // its own walk intact.
                    Iterator<String> orderIterator = new ArrayList<>(orderList).iterator();

                    while (orderIterator.hasNext()) {
                        String orderEntry = orderIterator.next();
                        // Blank entries are skipped; they also vanish from the file the next time
                        // writeToLocal runs.
                        if ("".equals(orderEntry) || orderEntry == null) {
                            continue;
                        }
                        Log.i(TAG, "run: 请求服务端验证该笔订单!");
                        JSONObject json = new JSONObject(orderEntry);
                        Map<String, String> map = new HashMap<>();
                        // An entry without orderType is not processed this pass. Instead, the
                        // inner loop gives every such entry in orderList orderType 1 and the
                        // current time, rewriting the file after each one; on the next pass, the
                        // entry goes through the unconsumed branch with a fresh seven-day window.
                        if (!json.has("orderType")) {
                            // 旧版缓存订单没有orderType，补全后重新写入本地
                            ListIterator<String> oldOrderIterator = MainActivity.this.orderList.listIterator();
                            while (oldOrderIterator.hasNext()) {
                                try {
                                    String oldOrderEntry = oldOrderIterator.next();
                                    if (!oldOrderEntry.isEmpty()) {
                                        JSONObject oldJson = new JSONObject(oldOrderEntry);
                                        if (oldJson.has("orderType")) {
                                            continue;
                                        }
                                        Log.w(TAG, "修改旧版缓存待消耗订单信息");
                                        oldJson.put("orderType", "1");
                                        oldJson.put("orderTime", System.currentTimeMillis() / 1000);
                                        Log.w(TAG, "删除该订单的未消耗记录：");
                                        oldOrderIterator.set(oldJson.toString());
                                        writeToLocal(null, null, null);
                                    } else {
                                        Log.w(TAG, "修改旧版订单失列表中有空字段");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        }

                        // orderType 2 means the purchase is consumed, so its fields are posted to
                        // the server; the key SKU_GAS carries the stored SKU.
                        if ("2".equals(json.getString("orderType"))) {
                            Log.d(TAG, "run: 订单已消耗，去服务端验证发货");
                            map.put("accountName", json.getString("accountName"));
                            map.put("roleId", json.getString("roleId"));
                            map.put("serverId", json.getString("serverId"));
                            map.put("goodId", json.getString("goodId"));
                            map.put("SKU_GAS", json.getString("SKU"));
                            map.put("order", json.getString("order"));
                            map.put("googleOrder", json.getString("googleOrder"));
                            map.put("purchase", json.getString("purchase"));
                            map.put("purchaseToken", json.getString("purchaseToken"));
                            map.put("packageName", mainActivity.getPackageName());
                            Log.i(TAG, "支付：" + map.toString());
                            String response = HttpHelper.URLPost(IABCHECKURL, map);
                            Log.i(TAG, "支付服务端返回：" + response);
                            // An empty reply ends the whole pass, so the remaining entries wait
                            // for the next verifyOrder call.
                            if ("".equals(response) || response == null) {
                                Log.w(TAG, "订单列表为空1");
                                return;
                            }

                            try {
                                JSONObject responseJson = new JSONObject(response);
                                String code = responseJson.getString("code");
                                // Code 1 or 2 deletes the local entry by the order id that the
                                // server returns; any other code keeps it for a later pass.
                                if (code.equals("1") || code.equals("2")) {
                                    LogEvent("PurchaseSucc","{\"productID\":"+json.getString("SKU")+"}");
                                    Log.w( TAG, "1:水晶到账 2:订单无效，将去删除该条本地订单列表信息1："+ code);
                                    deleteFromLocal(responseJson.getString("order"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.w(TAG, "分析服务端返回信息异常1");
                            }
                        } else {
                            Log.d(TAG, "run: 订单未消耗，先去执行查询购买信息并消耗");
                            // Unconsumed entries older than seven days are dropped. Example: with
                            // orderTime 1000 and now 605801, the age is 604801, which exceeds
                            // 86400 * 7 = 604800, so the entry is deleted; at an age of exactly
                            // 604800 it is still consumed.
                            long ageSeconds = System.currentTimeMillis() / 1000 - json.getLong("orderTime");
                            long maxAgeSeconds = 86400 * 7; //秒
                            if (ageSeconds > maxAgeSeconds) {
                                deleteFromLocal(json.getString("order"));
                            } else {
                                // The stored purchase field is Purchase.toString(); stripping that
                                // prefix recovers the JSON, which is rebuilt into a Purchase and
                                // consumed, and that leads back to onConsumeFinished.
                                String purchaseJson = json.getString("purchase").replace("Purchase. Json: ", "");
                                Log.d(TAG, "未消耗订单详情：" + purchaseJson);
                                Purchase purchase = new Purchase(purchaseJson, "PurchaseInfo(type:inapp):");
                                mBillingManager.consumeAsync(purchase);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A JSON or network error ends the pass at that entry; the entries after it
                    // wait for the next call.
                    e.printStackTrace();
                    Log.i(TAG, "支付服务端请求异常2：JSONException");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "支付服务端请求异常1：Exception");
                }
            }
        });

    }

    /**
     * Posts a record of a paid order to the order-log endpoint on a background thread.
     * createOrderTimer repeats it until an exact ok reply cancels countDownTimer.
     */
    protected void verifyOrderCensus(Info orderInfo, String order, String sku) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "run: 支付完成上传服务日志记录该笔订单!");
                    Map<String, String> map = new HashMap<>();
                    map.put("order", orderInfo.getOrderId());
                    map.put("googleOrder", order);
                    map.put("roleId", orderInfo.getRoleId());
                    map.put("goodId", orderInfo.getGoodId());
                    map.put("SKU_GAS", sku);
                    map.put("msg", "玩家完成了付款，下面将开始消耗和验证发货，未消耗成功的订单不会发货，google将在3日后发起退款");

                    Log.i(TAG, "支付订单上传信息：" + map.toString());
                    String response = HttpHelper.URLPost(IABOrderLogURL, map);
                    Log.i(TAG, "支付订单服务端返回：" + response);
                    if ("".equals(response) || response == null) {
                        Log.w(TAG, "订单上传返回状态为空1");
                        return;
                    }
                    // Only the exact string ok counts as success; any other non-empty reply leaves
                    // the timer running, so it posts again on the next tick.
                    if ("ok".equals(response)) {
                        Log.w(TAG, "订单上传成功");
                        countDownTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "支付服务端请求异常3：Exception");
                }
            }
        });
    }

    /**
     * Repeats verifyOrderCensus every 15 seconds for timerLong seconds, with the first tick at
     * start; for timerLong 60, the ticks come at about 0, 15, 30 and 45 seconds. It overwrites
     * countDownTimer, which replaces any catalog retry timer held there.
     */
    protected void createOrderTimer(long timerLong, final String tag, final Info orderInfo, final String googleOrder, final String sku) {
        countDownTimer = new CountDownTimer(timerLong * 1000, 15 * 1000) {
            public void onTick(long millisUntilFinished) {
                // Each tick hops to the UI thread, and verifyOrderCensus then moves the post
                // itself to a background task.
                MainActivity.this.runOnUiThread(() -> {
                    Log.e("LOG_TAG", tag + "；createOrderTimer.onTick()");
                    verifyOrderCensus(orderInfo, googleOrder, sku);
                });
            }

            public void onFinish() {
                MainActivity.this.runOnUiThread(() -> {
                    Log.e("LOG_TAG", tag + "；createOrderTimer.onFinish()");
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * Starts a catalog retry cycle tagged 自循环 of retryCycleSeconds length from a background task.
     */
    private void verifyProduct() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.e("LOG_TAG", "未找到对应商品码价格，异步重新获取服务端商品信息");
                createTimer(retryCycleSeconds, "自循环");
            }
        });
    }

    private void createTimer(long timerLong, final String tag) {
        // Ticks every two minutes for timerLong seconds, with the first tick as the timer starts.
        // With retryCycleSeconds = 600 that is about five ticks per cycle, each requerying the
        // catalog and rerunning verifyOrder.
        countDownTimer = new CountDownTimer(timerLong * 1000, 2 * 60 * 1000) {
            // Each tick queries the full catalog again and runs verifyOrder over the cached
            // orders.
            public void onTick(long millisUntilFinished) {
                MainActivity.this.runOnUiThread(() -> {
                    Log.e("LOG_TAG", tag + ".onTick()");

                    ImmutableList<QueryProductDetailsParams.Product> productList = null;
                    List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                    for (int i = 0; i < Config.SKU_ID_All.length; i++) {
                        Log.w(TAG, "查询到的本地商品码：" + Config.SKU_ID_All[i]);
                        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(Config.SKU_ID_All[i]).setProductType(BillingClient.ProductType.INAPP).build());
                        productList = ImmutableList.copyOf(products);
                    }
                    MainActivity.this.handleManagerAndUiReadyV5(productList);
                    MainActivity.this.verifyOrder(orderList);
                });
            }

            // At the end of a cycle isGetProduct is set and a cycle of the same length starts
            // again, so retries go on until cancelled; GetProductPrice uses the flag to restart
            // the cycle at once.
            public void onFinish() {
                MainActivity.this.runOnUiThread(() -> {
                    Log.e("LOG_TAG", tag + ".onFinish()");
                    isGetProduct = true;
                    createTimer(timerLong, "自循环");
                });
            }
        };
        countDownTimer.start();
    }

    /**
     * Only logs the version; the posted UI-thread runnable does nothing.
     */
    public void Init(String gameVersion) {
        Log.d(TAG, "Init() called with: gameVersion = [" + gameVersion + "]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The credentials are only logged; the Google sign-in screen is shown instead.
     */
    public void Login(String userName, String password) {
        Log.d(TAG, "Login() called with: userName = [" + userName + "]");
        sdkLogin();
    }

    public void Logout() {
        Log.i(TAG, "Logout: ");
        signOut();
    }

    protected String userID;
    protected String userName;
    protected String token;

    /**
     * Returns the id and email joined by a vertical bar after a successful sign-in, and null
     * before one.
     */
    public String GetUid() {
        Log.d(TAG, "GetUid() returned: " +userID);
        return userID;
    }

    public String GetSdkUid() {
        Log.d(TAG, "GetSdkUid() returned: " + userID);
        return userID;
    }

    /**
     * ID token from the last successful sign-in, or null if none has completed.
     */
    public String GetToken() {
        Log.d(TAG, "GetToken() called");
        return token;
    }

    public String GetUserName() {
        Log.d(TAG, "GetUserName() returned: " + userName);
        return userName;
    }

    public String GetGameKey() {
        Log.d(TAG, "GetGameKey: ");
        return "";
    }

    public String GetThirdPartyUid() {
        Log.d(TAG, "GetThirdPartyUid: ");
        return "";
    }

    public void SwitchAccount() {
        Log.d(TAG, "SwitchAccount: ");
    }

    public void QuickLogin() {
        Log.d(TAG, "QuickLogin: ");
    }

    public void BindAccount(String userName, String password) {
        Log.d(TAG, "BindAccount() called with: userName = [" + userName + "]");
    }

    public void ModifyPassword(String password) {
        Log.d(TAG, "ModifyPassword() called");
    }

    public String GetImei() {
        try {
            Log.i("TAG","安卓系统版本识别中...");
            // Picks an identifier by API level: from API 28 the ANDROID_ID setting, from API 24 to
            // 27 Build.SERIAL, and below API 24 the ro.serialno system property. Any exception is
            // caught, and mImei keeps its previous value.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                Log.i("TAG","安卓10.0+需要动态获取权限");
                mImei = android.provider.Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }else if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                Log.i("TAG","安卓8.0+需要动态获取权限");
                mImei = Build.SERIAL;
            }
            else {
                Log.i("TAG","安卓8.0-需要动态获取权限");
                // SystemProperties is hidden from the public SDK, so it is reached by reflection;
                // invoke passes the Class as the receiver, which a static method ignores.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                mImei = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("e", "读取设备序列号异常：" + e.toString());
        }
        Log.i("TAG", "动态获取权限Imei:" + mImei);
        return mImei;
    }

    public String GetMacAddress() {
        Log.i(TAG, "GetMacAddress: ");
        Context context = MainActivity.this.getApplicationContext();
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Each step checks for null, so a missing service, connection info or address yields an
        // empty string rather than null.
        WifiInfo wifiinfo = wifimanager == null ? null : wifimanager.getConnectionInfo();
        String mac = wifiinfo == null ? null : wifiinfo.getMacAddress();
        if (mac == null)
            mac = "";

        Log.i(TAG, "Mac:" + mac);
        return mac;
    }

    public String GetOsVersion()
    {
        Log.i(TAG, "GetOsVersion: ");
        return Build.VERSION.RELEASE;
    }

    public void RegAccount(String userName, String password) {
        Log.d(TAG, "RegAccount() called with: userName = [" + userName + "]");
    }

    public void EnterPlatformCenter()
    {
        Log.d(TAG, "EnterPlatformCenter: ");
    }

    public void EnterUserCenter()
    {
        Log.i(TAG, "EnterUserCenter: ");
    }

    public String GetPayInfo()
    {
        Log.d(TAG, "GetPayInfo() called");
        return "";
    }

    /**
     * Returns Play's localized price for the product mapped from id, or a fixed dollar price from
     * the table below when the catalog has no match. The fallback path also restarts the catalog
     * retry cycle once a cycle has finished.
     */
    public final String GetProductPrice(int id) {
        Log.w(TAG, "GetProductPrice 传入商品码：" + id);
        // The first price query after AsyncRecharge also runs one verifyOrder pass over the cached
        // orders.
        if (isQueryOrder) {
            isQueryOrder = false;
            Log.w(TAG, "查询一次本地缓存订单");
            verifyOrder(orderList);
        }

        String goodId = String.valueOf(id);
        Log.i("支付：客户端返回goodId=", goodId);

        String sku = Config.skuMap.get(goodId);
        Log.w(TAG, "GetProductPrice Sku：" + sku);
        if (skuDetailsListAll != null && (!skuDetailsListAll.isEmpty())) {
            Log.w(TAG, "商品价格本地化");
            for (ProductDetails skuDetail : skuDetailsListAll) {
                if (skuDetail.getProductId().equals(sku)) {
                    // The one-time offer details apply to in-app products, the only type that the
                    // catalog queries here request.
                    String googlePrice = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    Log.w(TAG, "GetProductPrice googlePrice：" + googlePrice);
                    return googlePrice;
                }
            }
        }

        // Fallback prices by goodId; an unknown id returns an empty string. Example: 10654595
        // gives $0.99, and 10654801 and 10654802 both give $14.99.
        String googlePrice = "";
        if (goodId.equals("10654605")) {
            googlePrice = "$3.99";
        } else if (goodId.equals("10654606")) {
            googlePrice = "$14.99";
        } else if (goodId.equals("10654595")) {
            googlePrice = "$0.99";
        } else if (goodId.equals("10654596")) {
            googlePrice = "$4.99";
        } else if (goodId.equals("10654597")) {
            googlePrice = "$9.99";
        } else if (goodId.equals("10654598")) {
            googlePrice = "$14.99";
        } else if (goodId.equals("10654599")) {
            googlePrice = "$29.99";
        } else if (goodId.equals("10654600")) {
            googlePrice = "$49.99";
        } else if (goodId.equals("10654601")) {
            googlePrice = "$99.99";
        } else if (goodId.equals("10654602")) {
            googlePrice = "$149.99";
        } else if (goodId.equals("10654603")) {
            googlePrice = "$299.99";
        } else if (goodId.equals("10654604")) {
            googlePrice = "$599.99";
        } else if (goodId.equals("10654801") || goodId.equals("10654802")) {
            googlePrice = "$14.99";
        } else {
            Log.v("Unity", "Wrong price, Wrong Id" + goodId);
        }
        // Posted to the UI thread, so it runs after the price is returned. It acts only when
        // isGetProduct is set: it cancels countDownTimer and starts a cycle tagged 单循环, which
        // restarts itself when it finishes.
        runOnUiThread(() -> {
            Log.e("LOG_TAG", "SplashActivity.createTimer().countDownTimer.GetProductPrice()");
            if(isGetProduct){
                isGetProduct = false;
                countDownTimer.cancel();
                createTimer(retryCycleSeconds, "单循环");
            }
        });
        Log.e("LOG_TAG", "由于未连接到谷歌服务，查询商品码对应服务端价格失败，显示本地价格：" + googlePrice);
        return googlePrice;
    }

    public void SendPlayerExtendData(String msg)
    {
        Log.i(TAG, "SendPlayerExtendData: " + msg);
    }

    /**
     * 客户端触发的事件
     */
    public void SdkSubmitEvent(String json) {
        // Expects JSON holding the strings eventName and eventParam, and forwards them to LogEvent
        // on the UI thread. A missing key or bad JSON is caught, and nothing is logged.
        Log.d(TAG, "SdkSubmitEvent() called with: jsonData = [" + json + "]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (json == null || json.isEmpty()) {
                    Log.e(TAG, "SdkSubmitEvent返回值为空");
                    return;
                }
                try {
                    //取游戏服务器返回的信息解析
                    JSONObject jsonObject = new JSONObject(json);
                    // 事件名
                    String eventName = jsonObject.getString("eventName");
                    String eventParam = jsonObject.getString("eventParam");
                    Log.i(TAG, "统计：eventName= " + eventName + "; eventParam= " + eventParam);

                    // An empty or "0" eventParam is replaced by a built object with the event
                    // name unquoted. Event name open_shop gives {"gameTriggerEvent":open_shop},
                    // which Android's lenient org.json parser reads as the string "open_shop".
                    if ("0".equals(eventParam) || eventParam.isEmpty()) {
                        Log.e(TAG, "SdkSubmitEvent返回eventParam值为空,sdk端自定义赋值");
                        eventParam = "{" + "\"gameTriggerEvent\":" + eventName + "}";
                    }else{
                        // The literal LoginWindow is also turned into a gameTriggerEvent object.
                        // Any other eventParam must already be JSON text, or LogEvent drops it.
                        if("LoginWindow".equals(eventParam)){
                            eventParam = "{" + "\"gameTriggerEvent\":LoginWindow}";
                        }
                    }
                    // The built or given eventParam becomes the event's parameters, and every
                    // value is flattened to a string.
                    LogEvent(eventName, eventParam);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setLoginInfo(String msg, String ext)
    {
        Log.d(TAG, "setLoginInfo() called with: account = [" + msg + "], ext = [" + ext + "]");
    }

    /**
     * jsonData must be a JSON object; its keys become the create_role event's parameters.
     */
    public void CreateRole(String jsonData) {
        Log.i(TAG, "CreateRole: " + jsonData);
        LogEvent("create_role", jsonData);
    }

    public void RoleLevelUp(String jsonData) {
        Log.i(TAG, "RoleLevelUp: " + jsonData);
        LogEvent("level_up", jsonData);
    }

    public void AccessToken(String msg)
    {
        Log.i(TAG, "AccessToken: ");
    }

    public void OnPurchaseSucc(String msg)
    {
        Log.i(TAG, "OnPurchaseSucc: " + msg);
    }

    public void OpenUrl(String url)
    {
        Log.i(TAG, "OpenUrl: " + url);

        // Hands the URL to whichever app handles ACTION_VIEW for it; nothing here checks that such
        // an app exists.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    //启动游戏时判断应用所属平台
    public String GetChannelId() {
        Log.i(TAG, "GetChannelId: ");
        return sdkChannelId;
    }
    public int GetCoverLoadingType()
    {	Log.i(TAG, "GetCoverLoadingType: ");
        return 0;
    }
    public int GetSplashType()
    {	Log.i(TAG, "GetSplashType: ");
        return 0;
    }
    public String GetLoadingFileName()
    {
        Log.i(TAG, "GetLoadingFileName: ");
        return sdkLoading_Bg;
    }
    public String GetGetCoverFileName()
    {
        Log.i(TAG, "GetGetCoverFileName: ");
        return sdkLogin_Bg;
    }
    public byte[] GetInnerAssetFile(String name)
    {
        Log.i(TAG, "GetInnerAssetFile: " + name);
        //获取在android工程中的文件，比如Asset目录下的splash.png等
        try
        {
            // Reads the named asset fully into memory in 2048-byte chunks. A missing asset throws
            // an IOException, which is caught, and null is returned.
            InputStream is = getApplication().getAssets().open(name);
            if (is != null)
            {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                for (int len; (len = is.read(buffer)) != -1;)
                {
                    outStream.write(buffer, 0, len);
                }
                is.close();
                outStream.close();
                return outStream.toByteArray();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    public String GetPlatformData()
    {
        Log.i(TAG, "GetPlatformData: ");
        return sdkExtraData;
    }
    public boolean SdkIsLikeIphoneX()
    {
        Log.i(TAG, "SdkIsLikeIphoneX: ");
        return false;
    }
    public void EnterBBS(String msg)
    {
        Log.i(TAG, "EnterBBS: " + msg);
    }
    public void ExitSDK()
    {
        Log.i(TAG, "ExitSDK: ");
    }
    /**
     * Returns true when a show was started; false means a reload was requested, and the game
     * should try again later.
     */
    protected boolean ShowVideoAd() {
        if(isReadVioAd){
            showRewardedAd();
            return true;
        }else{
            Log.w(TAG, "激励视频广告未准备，重新获取广告资源");
            mainActivity.loadRewardedAd();
            return false;
        }
    }

    protected boolean IsVideoAdReady() {
        Log.w(TAG, "激励广告是否已经准备好:" + isReadVioAd);
        return isReadVioAd;
    }

    /**
     * 启动游戏查询本地缓存订单列表信息
     */
    public void queryOrderLists() {
        // Rebuilds orderList and orderSKUList from the file at filePath, one JSON object per
        // CRLF-terminated line, as writeToLocal writes them. If the file is missing, both lists
        // stay empty.
        orderList = new ArrayList<>();
        orderSKUList = new ArrayList<>();
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            // Reads char by char using the platform default charset, which FileWriter also uses in
            // writeToLocal.
            FileReader f = new FileReader(file);
            StringBuilder stringBuilder = new StringBuilder();
            //逐字返回下一个字符串的ASICC码，如果返回-1，则读取完成
            int temp = 0;
            while ((temp = f.read()) != -1) {
                stringBuilder.append((char) temp);
            }
            f.close();
            // Splits on CRLF; String.split drops trailing empty strings, so the final line break
            // adds no extra element.
            String[] strings = stringBuilder.toString().split("\r\n");
            for (String line : strings) {
                if (!line.isEmpty()) {
                    orderList.add(line);
                }
                // A line that is not valid JSON stays in orderList but adds nothing to
                // orderSKUList, so the two lists can differ in length.
                try {
                    JSONObject oldOrderJson = new JSONObject(line);
                    orderSKUList.add(oldOrderJson.getString("SKU"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除本地缓存订单列表中某笔订单
     * @param orderId 游戏订单号
     */
    private void deleteFromLocal(String orderId) {
        // Removes every entry whose order field equals orderId, rewriting the file after each
        // removal and dropping that entry's purchase token from
        // mBillingManager.mTokensToBeConsumed. Entries that fail to parse are kept.
        Iterator<String> orderIterator = orderList.iterator();
        while (orderIterator.hasNext()) {
            String orderEntry = orderIterator.next();
            try {
                JSONObject json = new JSONObject(orderEntry);
                String entryOrderId = json.getString("order");
                if (entryOrderId.equals(orderId) || orderEntry.isEmpty()) {
                    Log.w(TAG, "删除订单：" + entryOrderId);
                    orderIterator.remove();
                    writeToLocal(null, null, null);
                    if (mBillingManager.mTokensToBeConsumed != null) {
                        mBillingManager.mTokensToBeConsumed.remove(json.getString("purchaseToken"));
                    }
                } else {
                    Log.w(TAG, "删除订单失败或找到该订单：" + entryOrderId + "; 重新获取本地订单信息");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文件写入服务端支付记录信息
     */
    public void writeToLocal(Info info, Purchase purchase, String orderType) {

        // With info and purchase, a new entry built from them is appended; either way, the whole
        // file is then rewritten from orderList. Passing three nulls, as the other methods here
        // do, just saves the current list.
        if (info != null && purchase != null) {

            JSONObject orderJson = new JSONObject();
            try {
                orderJson.put("orderType", orderType);
                orderJson.put("orderTime", System.currentTimeMillis() / 1000);
                orderJson.put("accountName", info.getRoleName());
                orderJson.put("roleId", info.getRoleId());
                orderJson.put("serverId", info.getServerId());
                orderJson.put("goodId", info.getGoodId());
                // Only the first product of the purchase is stored as SKU; verifyOrder sends it to
                // the server as SKU_GAS.
                orderJson.put("SKU", purchase.getSkus().get(0));
                orderJson.put("order", info.getOrderId());
                orderJson.put("googleOrder", purchase.getOrderId());
                // Stores Purchase.toString(); verifyOrder strips its prefix and rebuilds a
                // Purchase from it to consume again.
                orderJson.put("purchase", purchase.toString());
                orderJson.put("purchaseToken", purchase.getPurchaseToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            orderList.add(orderJson.toString());
        }


        try {
            // The file is deleted and recreated before writing, so after a full write it matches
            // orderList exactly; an IOException partway through can leave it shorter until the
            // next write.
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            f.setWritable(true);
            FileWriter writer = new FileWriter(f, true);
            for (String entry : orderList) {
                // Empty entries are not written, so they are gone the next time queryOrderLists
                // reads the file.
                if (!entry.isEmpty()) {
                    Log.e(TAG, "写入！:" + entry);
                    writer.write(entry);
                    writer.write("\r\n");   // 写入换行
                } else {
                    Log.e(TAG, "未写入！");
                }
            }
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
