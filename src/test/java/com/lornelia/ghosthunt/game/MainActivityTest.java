/*
 * Robolectric tests that launch MainActivity and drive its ad, purchase, leaderboard and analytics
 * entry points. They check the outcome in what the app leaves behind: messages to the game logged
 * under "Unity", app logs under "Ghost Hunt", Adjust records, toasts, dialogs and UMeng's local
 * database. Purchases go through IabHelper, whose static paid flag and owned map keep state
 * between calls, and paid is reset after every test. Work posted to the main thread runs when the
 * tests idle the main looper. Adjust and UMeng work on their own threads, so the tests poll for
 * their results.
 */
package com.lornelia.ghosthunt.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.common.util.IabHelper;
import com.common.util.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every purchase test uses this sku, and IabHelper tracks what is owned by sku.
     */
    private static final String GEM = "com.lornelia.ghosthunt.game.gem001";

    @Before
    public void setUp() {
        // as the device's installer would
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Set to verbose so Adjust logs the event and session records that awaitAdjust looks for;
        // locking keeps later setLogLevel calls from lowering the level.
        AdjustFactory.getLogger().setLogLevel(LogLevel.VERBOSE, false);
        AdjustFactory.getLogger().lockLogLevel();
    }

    @After
    public void unpaid() {
        // paid is static, so resetting it here makes the next test start with a store that answers
        // unpaid.
        IabHelper.paid = false;
    }

    private static ActivityController<MainActivity> launch() {
        // setup() runs create, start and resume and makes the activity visible. The idle that
        // follows runs the tasks posted during launch, such as the ad loads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long logged(String tag, String text) {
        // Counts the entries of one tag whose message contains text; the count covers everything
        // logged so far in the test, not only the last call.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private static boolean sentToGame(String method, String message) {
        // UnityPlayer logs gameObject.method(message), so sentToGame("VideoCallback", "gems:50")
        // matches a line such as EventListener.VideoCallback(gems:50).
        return logged("Unity", "EventListener." + method + "(" + message + ")") > 0;
    }

    // Adjust records on its own threads
    private static void awaitAdjust(String record) throws InterruptedException {
        // Checks up to 100 times, 100 ms apart (about 10 s), before the assertion fails with the
        // record as its message.
        for (int i = 0; i < 100 && logged("Adjust", record) == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(record, logged("Adjust", record) > 0);
    }

    // The game's scripts reach private methods through the engine
    private static Object call(MainActivity activity, String name, String... args) throws Exception {
        // Only methods that take nothing or one String can be found: no args picks the empty
        // parameter list, and any args pick a single String parameter.
        Method method = MainActivity.class.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
        method.setAccessible(true);
        // The cast passes each element of args as its own argument instead of passing the whole
        // array as one argument.
        return method.invoke(activity, (Object[]) args);
    }

    // What a purchase outside the game leaves owned in the store
    private static Purchase own(Activity activity) throws Exception {
        // Stays true until the @After reset, so any later purchase in the same test is paid too.
        IabHelper.paid = true;
        Purchase[] bought = new Purchase[1];
        // IabHelper answers before launchPurchaseFlow returns, so bought[0] is already set on the
        // next line; it stays null if the sku is already owned.
        new IabHelper(activity, "").launchPurchaseFlow(activity, GEM, 1, (result, purchase) -> bought[0] = purchase);
        return bought[0];
    }

    @Test
    public void startsFromLauncherAndPassesLifecycleOn() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lornelia.ghosthunt.game");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        // Confirms that the manifest's launcher entry resolves to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
        // Drives every lifecycle step, pausing and resuming twice, to show that none of them
        // throws.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void rewardedVideoRewardsTheGameAndLoadsTheNext() {
        MainActivity activity = launch().get();
        // Ready because the ad's load runs as a posted task, which the idle in launch() ran.
        assertEquals("true", activity.videoAdIsReady());
        // RewardedVideoAd plays through inside show(), so the reward message is already logged.
        activity.showVideo("gems:50");
        assertTrue(sentToGame("VideoCallback", "gems:50"));
        assertEquals("false", activity.videoAdIsReady());
        // The next load has not run yet, so show() returns without playing and nothing reaches the
        // game.
        activity.showVideo("again");
        assertFalse(sentToGame("VideoCallback", "again"));
        // Runs the load requested after the first video, which makes the next ad ready.
        idle();
        assertEquals("true", activity.videoAdIsReady());
    }

    @Test
    public void interstitialOpensTracksAndLoadsTheNext() throws Exception {
        MainActivity activity = launch().get();
        // The ad opens and closes inside show(); the idle then runs the load that follows.
        activity.showInterstitial();
        idle();
        awaitAdjust("'2vxk3f'");
        // Two loads are expected: the one at launch and the one after the ad closed.
        assertEquals(2, logged("Ghost Hunt", "LoadInterstitial"));
    }

    @Test
    public void leaderboardKeepsTheBestScoreAndOpensItsScreen() throws Exception {
        MainActivity activity = launch().get();
        // Scores arrive as strings. Leaderboards keeps the highest score for each id, so 1200
        // followed by 300 leaves 1200.
        call(activity, "SumbitScore", "1200");
        call(activity, "SumbitScore", "300");
        Field score = MainActivity.class.getDeclaredField("score");
        score.setAccessible(true);
        // Read from a second, newly launched activity, so the 1200 reaches it through the
        // Leaderboards held in the static Games field for the whole process, not through the first
        // activity's field.
        assertEquals(1200L, score.getLong(launch().get()));

        call(activity, "ShowLeaderboards");
        // ShowLeaderboards starts the leaderboard screen for a result, and the intent carries the
        // id as an extra.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("YOUR_LEADERBOARD_ID", screen.getStringExtra("leaderboardId"));
        // Hands a result back to the activity. IabHelper.handleActivityResult always returns
        // false, so the result must not be logged as handled by it.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, null);
        assertEquals(0, logged("Ghost Hunt", "handled by IABUtil"));
    }

    @Test
    public void progressDialogShowsAndAnUnpaidPurchaseClosesIt() {
        MainActivity activity = launch().get();
        // The idle comes before the dialog is looked up, so a show posted to the main thread has
        // already run.
        activity.ShowProgressDialog();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With paid false, IabHelper answers "User canceled." with response 1, so the dialog must
        // close and no payment may reach the game.
        activity.pay(GEM, "gem001");
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(sentToGame("PaymentCallback", "gem001"));
    }

    @Test
    public void paidPurchaseIsConsumedAndCanBeBoughtAgain() {
        MainActivity activity = launch().get();
        IabHelper.paid = true;
        activity.pay(GEM, "gem001");
        assertEquals("Buy Success!", ShadowToast.getTextOfLatestToast());
        assertTrue(sentToGame("PaymentCallback", "gem001"));
        // This succeeds only because the first purchase was consumed; otherwise IabHelper would
        // answer "Item Already Owned".
        activity.pay(GEM, "again");
        assertTrue(sentToGame("PaymentCallback", "again"));
    }

    @Test
    public void ownedItemAsksForRestoreAndQueryOrderConsumesIt() throws Exception {
        MainActivity activity = launch().get();
        // Nothing is owned yet, so the query sends no payment message at all.
        activity.queryOrder();
        assertEquals(0, logged("Unity", "PaymentCallback"));
        own(activity);
        // The sku is owned, so IabHelper answers with response 7 and the activity shows the
        // restore toast instead of paying.
        activity.pay(GEM, "gem001");
        assertEquals("Item Already Owned, please click 'Restore Order' Restore.", ShadowToast.getTextOfLatestToast());
        assertFalse(sentToGame("PaymentCallback", "gem001"));
        // The query finds GEM owned, and the activity consumes it and sends the purchase to the
        // game.
        activity.queryOrder();
        assertTrue(sentToGame("PaymentCallback", "gem001"));
    }

    @Test
    public void failedConsumeTellsTheGame() throws Exception {
        MainActivity activity = launch().get();
        Purchase purchase = own(activity);
        IabHelper store = new IabHelper(activity, "");
        // This first consume removes GEM from the owned map.
        store.consumeAsync(purchase, (p, result) -> {});
        // Nothing is owned now, so IabHelper answers response 8, "Item not owned", and the
        // activity's listener sends "Failed" to the game.
        store.consumeAsync(purchase, activity.m_ConsumeFinishedListener);
        assertTrue(sentToGame("PaymentCallback", "Failed"));
    }

    // UMeng keeps the events that it could not send yet in its own database, from its own threads
    private static Map<String, JSONObject> umengEventsSince(long since) throws Exception {
        Map<String, JSONObject> events = new HashMap<>();
        File file = new File("/data/data/com.lornelia.ghosthunt.game/databases/ua.db");
        // Tries up to 100 times, 100 ms apart, until four distinct event ids are found: the four
        // that analyticsReachUmengAndAdjust checks.
        for (int i = 0; i < 100 && events.size() < 4; i++) {
            Thread.sleep(100);
            if (file.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Each row's __s column holds one event as JSON, with at least an id and a ts.
                try (Cursor c = db.rawQuery("select __s from __et", null)) {
                    while (c.moveToNext()) {
                        JSONObject event = new JSONObject(c.getString(0));
                        // Events older than since come from earlier runs on the same database and
                        // are skipped. For two events with the same id, the one read last is kept.
                        if (event.getLong("ts") >= since) {
                            events.put(event.getString("id"), event);
                        }
                    }
                }
                // Closed on every pass and reopened on the next one, so rows written in between
                // are seen.
                db.close();
            }
        }
        return events;
    }

    @Test
    public void analyticsReachUmengAndAdjust() throws Exception {
        // Taken before launch, so every event of this test passes the ts filter.
        long since = System.currentTimeMillis();
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.TrackEvent("Level_start");
        // Parameters are given as key=value lines: level=3 and mode=hard come back as the event's
        // "level" and "mode" values.
        activity.TrackEvent("Level_end", "level=3\nmode=hard");
        activity.TrackPayment("0.99", "gem001");
        activity.TrackIAB("0.99");
        activity.TrackRemoveAds("1.99");
        activity.TrackJustEvent("n9ebyr");
        // The pause is what the "Subsession end" record awaited below depends on.
        controller.pause();

        // Adjust logs revenue with five decimals, so 0.99 appears as 0.99000 USD next to the event
        // token.
        awaitAdjust("event(0.99000 USD, '4uxdau')");
        awaitAdjust("event(1.99000 USD, 'i989r5')");
        awaitAdjust("event'n9ebyr'");
        awaitAdjust("Subsession end");
        Map<String, JSONObject> events = umengEventsSince(since);
        assertTrue(events.containsKey("Level_start"));
        assertEquals("3", events.get("Level_end").getString("level"));
        assertEquals("hard", events.get("Level_end").getString("mode"));
        // cash is the price in hundredths: "0.99" gives 99.
        assertEquals(99, events.get("pay").getInt("cash"));
        assertEquals("gem001", events.get("buy").getString("item"));
    }
}
