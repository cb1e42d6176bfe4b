/*
 * Base for Robolectric tests that run the app against two local HTTP servers, InstagramServer and
 * BackendServer, fed from src/test/resources/servers. Before each test the servers start and their
 * URLs go into the app's settings under RetrofitClient's base-URL keys, so the app's requests
 * during the test reach them. Subclasses drive screens with launch and settle, wait on background
 * answers with waitFor, and read what was started with nextStarted. buyFullVersion puts the app in
 * its bought state, and dropRestart removes the restart that purchase screens post before the
 * looper can run it.
 */
package torrino.instacaption;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import billing.market.iab.util.bazaar.BillingHelper;
import network.remote.instagram.api.client.RetrofitClient;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;
import torrino.instacaption.servers.BackendServer;
import torrino.instacaption.servers.InstagramServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the stand-in servers from stubs/servers serving the sample
 * data, and the app's setting pointing at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected InstagramServer instagram;
    protected BackendServer backend;

    /**
     * Servers start fresh for every test, so changes made through backend.set in one test never
     * reach the next. The URLs are written before the test body launches any screen.
     */
    @Before
    public void startServers() throws Exception {
        instagram = InstagramServer.start(Paths.get("src/test/resources/servers"));
        backend = BackendServer.start(Paths.get("src/test/resources/servers"));
        PrefsHelper.putString(RetrofitClient.INSTAGRAM_BASE_URL, instagram.url());
        PrefsHelper.putString(RetrofitClient.BACKEND_BASE_URL, backend.url());
    }

    /**
     * setOwnedForTest is called here with no item, unlike buyFullVersion's call, which names one.
     */
    @After
    public void stopServers() {
        instagram.stop();
        backend.stop();
        BillingHelper.setOwnedForTest();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same preferences file the tests use to read and set the app's state (isFirstStart,
     * isActive, isShare and the ad keys). Mode 0 is Context.MODE_PRIVATE.
     */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("instacaption", 0);
    }

    /** Starts an activity as Android does (create, start, resume) and lets it settle. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order. settle then
        // runs what those callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        settle();
        return controller;
    }

    /** Runs what the main looper has to do, with the clock moved on a little. */
    protected static void settle() {
        // Runs the tasks due within the next 500 ms of looper time, so a post delayed by up to
        // half a second runs. Anything delayed longer stays queued.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Waits for answers from the servers and other threads until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each a real 50 ms sleep followed by 100 ms of looper time. That gives
        // about 5 s of wall time and 10 s of looper time before giving up. The sleep lets server
        // and worker threads answer; the idle then runs what they posted to the main thread.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Checks once more after the loop, so a condition that became true in the last round still
        // passes. Otherwise the test fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Buys the full version as a user who paid before does: Bazaar installed, the item owned
     * (the billing stand-in's test call), then the shop's restore. The shop's restart of the app,
     * which would end this JVM, is taken off the main looper.
     */
    protected static void buyFullVersion() {
        // Registers a package named com.farsitel.bazaar with the shadow package manager, for code
        // that looks that package up.
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(app().getPackageManager()).installPackage(bazaar);
        BillingHelper.setOwnedForTest("instacaptionp");
        ActivityController<ShopBazaarActivity> shop = launch(ShopBazaarActivity.class, new Intent());
        // The restore button opens a confirmation dialog, and its positive button starts the
        // restore. Idling the looper lets the result reach the prefs, where isShare must then be
        // true.
        shop.get().findViewById(R.id.btnRestorePurchase).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getBoolean("isShare", false));
        // The restart has to leave the queue before the shop is torn down and before any later
        // idle of the main looper.
        dropRestart(ShopBazaarActivity.class);
        shop.pause().stop().destroy();
        // Clears the shadow's dialog record, so a later getLatestDialog does not return this
        // shop's dialog.
        ShadowAlertDialog.reset();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        // Each call removes one intent from the shadow application's record of started activities.
        // Calling it repeatedly drains that record in the order the activities were started.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Takes the restart (Runtime.exit) the screen posted off the main looper; false if it posted none. */
    protected static boolean dropRestart(Class<? extends Activity> screen) {
        boolean dropped = false;
        // The queue has no public way to list pending messages, so this walks its private linked
        // list by reflection: mMessages first, then each message's next field.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            Runnable callback = message.getCallback();
            // Runnables declared inside the screen class, named or anonymous, have class names
            // that start with the screen's name followed by $, for example ShopBazaarActivity$1.
            if (callback != null && callback.getClass().getName().startsWith(screen.getName() + "$")) {
                // Removes the callback through the Handler that owns the message. Other messages
                // on the queue stay in place.
                message.getTarget().removeCallbacks(callback);
                dropped = true;
            }
        }
        return dropped;
    }
}
