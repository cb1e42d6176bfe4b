/*
 * Follows the app's launch chain. It resolves the launcher activity from the package manager, sets
 * up each activity in turn, and gives the looper and servers time to answer. It then moves on to
 * the next activity of this app that was started, until none is left. Intents that leave the app
 * are only logged, so the chain ends at the first screen that starts nothing of its own. print
 * then lists the visible texts of that screen and of any dialog showing over it, and draws its
 * content view into a PNG.
 */
package torrino.instacaption;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


/**
 * The start command (README): starts the app as the launcher does, under Robolectric, with the
 * stand-in servers running and the app's setting pointing at them (AppTestBase). It follows the activities the
 * app starts, then prints the screen it ends on (activity and visible texts) and writes its
 * picture to target/screens/<Activity>.png. With -Dstart.installed=true the app starts as an
 * install that has been opened before (its prefs file holds isFirstStart=false). Not part of the
 * normal test run: mvn -B test -Dtest=StartApp (add -Drobolectric.graphicsMode=NATIVE for a drawn
 * picture where Robolectric has native graphics: not on Linux Arm).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a JVM system property, so the value comes from
        // -Dstart.installed. commit() writes synchronously, before the launcher activity is built.
        if (Boolean.getBoolean("start.installed")) {
            prefs().edit().putBoolean("isFirstStart", false).commit();
        }

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // Takes the first activity in this package that answers MAIN with the LAUNCHER category.
        // get(0) throws if none is declared.
        ResolveInfo launcher = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        Activity activity = null;
        while (intent != null) {
            // Each activity in the chain is left resumed and never destroyed. Only the last one is
            // kept, for printing.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settleWithServers();
            // A null here ends the loop, so the activity just set up is the one that gets printed.
            intent = nextOwnActivity();
        }
        print(activity);
    }

    // The next activity of this app that was started; others (the system's screens) are only named
    private static Intent nextOwnActivity() {
        Intent next;
        while ((next = nextStarted()) != null) {
            // Intents without a component, such as views of a URL, are printed and skipped. So are
            // explicit intents into other packages.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                return next;
            }
            System.out.println("Also started: " + next);
        }
        return null;
    }

    // Lets the main looper run what the app posted, including answers from the servers
    private static void settleWithServers() throws InterruptedException {
        // A fixed 20 rounds of 100 ms looper time and 50 ms real sleep: 2 s on the looper clock
        // and at least 1 s of wall time. The wait is not tied to a condition, because the chain
        // cannot know what each screen waits for.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) throws Exception {
        // android.R.id.content holds the activity's own layout, so window decorations are left out
        // of both the text list and the picture.
        View content = activity.findViewById(android.R.id.content);
        List<String> texts = new ArrayList<>();
        collectTexts(content, texts);
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The latest dialog is kept even after it is dismissed, so isShowing decides whether it is
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("Dialog over it:");
            for (String text : dialogTexts) {
                System.out.println("  " + text);
            }
        }

        // The content view must already be laid out, because createBitmap rejects a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // target/screens is resolved against the working directory, and mkdirs creates any missing
        // folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown requires this view and all its ancestors to be visible. getGlobalVisibleRect is
        // false when the view is clipped out entirely. A hidden or clipped-out view adds nothing,
        // and neither do its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped. TextView subclasses such as Button and EditText count too.
        // Texts come out depth-first, in child-index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
