/*
 * Connects a Unity game to Google Play Games leaderboards, AdMob interstitial and rewarded video
 * ads, Play in-app billing through IabHelper, and Umeng and Adjust event tracking. onCreate sets
 * up each service in a fixed order. The public methods are entry points the game calls, often from
 * its own thread, so ad and dialog work is moved onto the main thread. Results go back to Unity by
 * UnitySendMessage to the "EventListener" object, carrying the message string the game passed when
 * it started the purchase or video. Billing and Play Games sign-in both finish through
 * onActivityResult.
 */
package com.lornelia.ghosthunt.game;

import bootstrap.SdkBootstrap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.Startup;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.common.util.IabHelper;
import com.common.util.IabResult;
import com.common.util.Inventory;
import com.common.util.Purchase;
import com.common.util.SkuDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State here is shared between Android callbacks and calls from Unity, and every service field
 * stays null until onCreate has run its init methods.
 */
public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = "Ghost Hunt";

    /**
     * Created in GetGoogleApiClient; every leaderboard method dereferences it, so none of them may
     * run before initGameCenter.
     */
    private GoogleApiClient mGoogleApiClient;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardVideoAd;

    private IabHelper iabHelper;
    /**
     * Created in initPayment and only shown or dismissed through tipsHandler, so it is always
     * touched on the handler's thread.
     */
    private ProgressDialog pd;


    private long score;//当前玩家分数

    private ArrayList<String> m_ProductIDArrayList = new ArrayList<String>();//商品信息列表
    /**
     * Set by pay and sent to Unity by the consume listener on success, so it holds the message of
     * the most recently started purchase.
     */
    private String paymentMsg;//支付回调
    /**
     * Set by showVideo and sent back to Unity only from onRewarded.
     */
    private String videoMsg;

    /**
     * True only from onRewardedVideoAdLoaded until the next reward, close or load failure; read by
     * videoAdIsReady.
     */
    private boolean videoStatus = false;

    /**
     * Adds the games API and scope, wires the two listeners below, and stores the client in
     * mGoogleApiClient as well as returning it; it does not connect.
     */
    private GoogleApiClient GetGoogleApiClient(){
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(connectionListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        return mGoogleApiClient;
    }

    private void Log(String str){
        Log.e(TAG, str);
    }

    /**
     * Both paths end in a score load: when already connected it calls OnConnected at once,
     * otherwise connect() reports back through connectionListener, which calls the same method.
     */
    private void LoginGameCenter(){
        if (mGoogleApiClient.isConnected()){
            OnConnected();
        }else{
            mGoogleApiClient.connect();
        }
    }

    /**
     * Loads the signed-in player's own leaderboard entry asynchronously; the callback overwrites
     * score with the raw value and leaves it unchanged when getScore returns null.
     */
    private void OnConnected(){
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, "YOUR_LEADERBOARD_ID", 2, 0)
                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                        LeaderboardScore score = loadPlayerScoreResult.getScore();
                        if (score != null){
                            Log.e(TAG, "onResult " + score.getDisplayScore() + " rawScore:" + score.getRawScore());
                            MainActivity.this.score = score.getRawScore();
                        }
                    }
                });
    }

    /**
     * Uses request code 100 when connected; otherwise it only starts sign-in, so the game has to
     * call it again once connected.
     */
    private void ShowLeaderboards(){
        if (mGoogleApiClient.isConnected()){
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, "YOUR_LEADERBOARD_ID"), 100);
        }else{
            LoginGameCenter();
        }
    }

    /**
     * A score sent while disconnected is not queued: the call starts a connection and returns, so
     * that submission is lost. Long.valueOf throws NumberFormatException for text that is not a
     * whole number, such as "12.5".
     */
    private void SumbitScore(String score){
        if (!mGoogleApiClient.isConnected()){
            mGoogleApiClient.connect();
            return;
        }
        Games.Leaderboards.submitScore(mGoogleApiClient, "YOUR_LEADERBOARD_ID", Long.valueOf(score));
    }

    private GoogleApiClient.ConnectionCallbacks connectionListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            OnConnected();
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // Only failures with a resolution are handled: the resolution reports back with
            // request code 100 and onActivityResult reconnects on RESULT_OK. If the intent cannot
            // be sent, connect is tried again; failures without a resolution are dropped.
            if (connectionResult.hasResolution()){
                try {
                    connectionResult.startResolutionForResult(MainActivity.this, 100);
                } catch (IntentSender.SendIntentException e) {
                    mGoogleApiClient.connect();
                }
            }
        }
    };

    /**
     * Built during construction on the main thread, so it is bound to the main looper and lets
     * ShowProgressDialog and CloseProgressDialog be called from any thread; what 0 shows pd, 1
     * dismisses it, other values are ignored.
     */
    private Handler tipsHandler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    pd.show();
                    break;
                case 1:
                    pd.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Second step of the chain started by pay: a successful purchase is consumed at once so the
     * same product can be bought again, and the dialog stays up until the consume listener closes
     * it.
     */
    IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
            if (iabHelper == null) {
                CloseProgressDialog();
                return;
            }

            if (iabResult.isFailure()) {
                // Going by the toast text, response 7 means the item is already owned; only that
                // failure gets a toast, and every failure just closes the dialog and sends nothing
                // to Unity.
                if(iabResult.getResponse() == 7){
                    showToast("Item Already Owned, please click 'Restore Order' Restore.");
                }
                CloseProgressDialog();
                return;
            }

            try {
                iabHelper.consumeAsync(purchase,m_ConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(TAG,"Error consuming gas. Another async operation in progress.");
            }
        }
    };

    /**
     * Final step for both pay and the inventory cleanup. It always closes the dialog, then calls
     * PaymentCallback with paymentMsg on success or the literal "Failed" otherwise. Consumes
     * started from queryInventoryFinishedListener also land here, so they send whatever paymentMsg
     * holds at that moment.
     */
    IabHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
            if (iabHelper == null) {
                CloseProgressDialog();
                return;
            }

            Log.e(TAG,"333:" + iabResult.getMessage());
            if(iabResult.isSuccess()){
                CloseProgressDialog();
                showToast("Buy Success!");
                Log.d(TAG,purchase.getSku());
                UnityPlayer.UnitySendMessage("EventListener","PaymentCallback", paymentMsg);
            }else{
                CloseProgressDialog();
                UnityPlayer.UnitySendMessage("EventListener","PaymentCallback", "Failed");

            }

        }
    };

    /**
     * Receives the answer to queryOrder and walks m_ProductIDArrayList, reading SKU details and
     * consuming any purchase that is still owned.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
            Log.e(TAG,"IabResult===>" + iabResult.getMessage());
            if (iabHelper == null) {
                CloseProgressDialog();
                return;
            }

            if (iabResult.isFailure()) {
                CloseProgressDialog();
                return;
            }
            // Each product with details appends "sku;price|", so two found products give
            // "a;p1|b;p2|"; ids without details add nothing.
            String str = "";
            for (int i = 0; i < m_ProductIDArrayList.size(); i++) {
                String id = m_ProductIDArrayList.get(i);
                SkuDetails details = inventory.getSkuDetails(id);
                if (details != null) {
                    Log.e(TAG, "details==>" + details.getSku());
                    str += details.getSku()+";"+details.getPrice()+"|";
                }
                // Consume any purchase still owned so it can be bought again
                if (inventory.getPurchase(id) != null) {
                    // Each consume is asynchronous; if one is still running, IabHelper throws and
                    // that id stays owned until a later query.
                    try {
                        Log.e(TAG, "id " + id + ". consumeAsync");
                        iabHelper.consumeAsync(inventory.getPurchase(id), m_ConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG, "Error consuming " + id + ". Another async operation in progress.");
                    }
                }
            }
        }
    };

    /**
     * Sign-in is attempted right after the client is built, so the first score load follows as
     * soon as the connection succeeds.
     */
    private void initGameCenter() {
        mGoogleApiClient = GetGoogleApiClient();
        LoginGameCenter();
    }

    private void initInterstitialAd(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(interstitialListener);
        loadInterstitialAd();
    }

    /**
     * Each load uses a fresh default request. It runs at init, after every close, and when
     * showInterstitial finds nothing loaded.
     */
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    private AdListener interstitialListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Reloading on close keeps an ad ready for the next showInterstitial call.
            loadInterstitialAd();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e(TAG,"LoadInterstitial");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Opening is tracked in both Adjust and Umeng.
            TrackJustEvent("2vxk3f");
            TrackEvent("Interstitial_show");
        }
    };

    /**
     * Takes the rewarded-ad instance for this activity and starts the first load right away.
     */
    private void initRewardVideoAd(){
        mRewardVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        loadRewardVideoAd();

    }

    private void loadRewardVideoAd(){
        String adUnitId = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
        mRewardVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    private RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            // Clearing the flag and reloading makes videoAdIsReady report false until the next ad
            // arrives; VideoCallback is sent only here, on reward.
            videoStatus = false;
            loadRewardVideoAd();
            TrackJustEvent("vrihbr");
            TrackEvent("Reward_video_completed");
            UnityPlayer.UnitySendMessage("EventListener","VideoCallback", videoMsg);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // A close without reward also reloads, but sends nothing to Unity.
            videoStatus = false;
            loadRewardVideoAd();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Log.e(TAG,"FailedToLoad");
            // No retry here; the next load starts only when showVideo finds nothing loaded.
            videoStatus = false;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            Log.e(TAG,"LoadSuccess");
            videoStatus = true;
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
            TrackEvent("Reward_video_show");
        }

        @Override
        public void onRewardedVideoCompleted() {
            Log.e(TAG,"Completed");
        }
    };

    /**
     * The dialog is prepared before billing setup because the billing listeners close it through
     * tipsHandler. Setup is asynchronous, and its outcome is only logged.
     */
    private void initPayment() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage("Please waiting.....");
        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                if(!iabResult.isSuccess()){
                    Log.e(TAG,"iab init failed===>" + iabResult.getMessage());
                    return;
                }
                if(iabHelper == null){
                    return;
                }
                Log.e(TAG,"iab init success===>" + iabResult.getMessage());
            }
        });
    }

    /**
     * Registers the six product ids and requests the inventory with SKU details; the answer
     * arrives in queryInventoryFinishedListener.
     */
    public void queryOrder(){
        try {
            m_ProductIDArrayList.add("com.lornelia.ghosthunt.game.gem001");
            m_ProductIDArrayList.add("com.lornelia.ghosthunt.game.gem002");
            m_ProductIDArrayList.add("com.lornelia.ghosthunt.game.gem003");
            m_ProductIDArrayList.add("com.lornelia.ghosthunt.game.gem004");
            m_ProductIDArrayList.add("com.lornelia.ghosthunt.game.gem005");
            m_ProductIDArrayList.add("com.lornelia.ghosthunt.game.noads");
            iabHelper.queryInventoryAsync(true,m_ProductIDArrayList,null,queryInventoryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SdkBootstrap.attach runs before super.onCreate. MobileAds is initialized before the ad
        // init methods run, and initPayment creates pd and iabHelper, which later callbacks rely
        // on.
        SdkBootstrap.attach(this);
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        UMGameAgent.init(this);

        initInterstitialAd();
        initRewardVideoAd();
        initGameCenter();
        initPayment();
        Startup.begin(MainActivity.this);
    }

    /**
     * Forwards the pause to the rewarded ad and to Umeng session tracking before the superclass
     * call; onResume mirrors this.
     */
    @Override
    protected void onPause() {
        mRewardVideoAd.pause(this);
        UMGameAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mRewardVideoAd.destroy(this);
        mRewardVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mRewardVideoAd.resume(this);
        UMGameAgent.onResume(this);
        super.onResume();
    }

    /**
     * Returns "true" or "false" as text so Unity can read it as a string.
     */
    public String videoAdIsReady(){
        return String.valueOf(videoStatus);
    }

    /**
     * The message is stored before the post to the UI thread so that onRewarded can return it. If
     * no ad is loaded, a load starts instead and nothing is shown, so the game should check
     * videoAdIsReady first.
     */
    public void showVideo(String message){
        videoMsg = message;
        TrackJustEvent("n9ebyr");
        MainActivity.this.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(mRewardVideoAd.isLoaded()){
                    mRewardVideoAd.show();
                }else{
                    loadRewardVideoAd();
                }
            }
        });
    }

    /**
     * Same pattern as showVideo: when no ad is loaded this call only starts a load, and the ad can
     * be shown on a later call.
     */
    public void showInterstitial(){
        TrackJustEvent("mbdet2");
        MainActivity.this.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }else{
                    loadInterstitialAd();
                }
            }
        });
    }

    private void showToast(String text){
        Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
    }

    public void TrackEvent(String key) {
        UMGameAgent.onEvent(MainActivity.this, key);
    }

    // Parameters are newline-separated "key=value" pairs
    public void TrackEvent(String key, String param) {
        // Example: "level=3\nmode=\nbad" gives {level=3, mode=""}. The -1 limit keeps the empty
        // value, and "bad" has no '=' so it is skipped. A later duplicate key overwrites an
        // earlier one, and "a=b=c" keeps only "b".
        String[] strs = param.split("\n");
        HashMap<String, String> hashMap = new HashMap<>();
        for (String str : strs){
            String[] vals = str.split("=", -1);
            if (vals.length < 2) continue;
            String k = vals[0];
            String v = vals[1];
            hashMap.put(k, v);
        }
        UMGameAgent.onEvent(MainActivity.this, key, hashMap);
    }

    /**
     * value must parse as a double, such as "0.99", or parseDouble throws before any event is
     * sent; revenue is always recorded in USD, as in TrackRemoveAds.
     */
    public void TrackIAB(String value){
        AdjustEvent adEvent = new AdjustEvent("4uxdau");
        adEvent.setRevenue(Double.parseDouble(value), "USD");
        Adjust.trackEvent(adEvent);
    }

    public void TrackRemoveAds(String value){
        AdjustEvent adEvent = new AdjustEvent("i989r5");
        adEvent.setRevenue(Double.parseDouble(value), "USD");
        Adjust.trackEvent(adEvent);
    }

    /**
     * Throws like TrackIAB when value is not numeric; the remaining arguments are fixed.
     */
    public void TrackPayment(String value, String id){
        UMGameAgent.pay(Double.parseDouble(value), id, 0, 0.0, 1);
    }

    public void TrackJustEvent(String eventToken) {
        AdjustEvent adEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adEvent);
    }

    /**
     * Posting to tipsHandler instead of touching pd directly lets Unity call these from its own
     * thread.
     */
    public void ShowProgressDialog() {
        tipsHandler.sendEmptyMessage(0);
    }
    public void CloseProgressDialog() {
        tipsHandler.sendEmptyMessage(1);
    }

    /**
     * Starts the billing chain: the dialog goes up, msg is kept for PaymentCallback, and the flow
     * is launched with request code 1. Its result comes back through onActivityResult to
     * iabHelper. If another async operation is running, the exception is only logged and Unity
     * gets no callback.
     */
    public void pay(String productId, String msg){
        ShowProgressDialog();
        paymentMsg = msg;
        try {
            iabHelper.launchPurchaseFlow(this, productId, 1, m_PurchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG,"IabResult===>6666666");
            e.printStackTrace();
        }
    }

    // 处理activityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is shared by the leaderboard screen and the sign-in resolution, so an OK result
        // from either one reconnects the client.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            mGoogleApiClient.connect();
        }
        // Billing results have to reach iabHelper, or the purchase listener never fires; anything
        // it does not claim goes to the superclass.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}
