/*
 * Drives FirebaseService with the intents the messaging library delivers, a RECEIVE message or a
 * NEW_TOKEN, and waits until the service stops itself. push then checks the notification posted
 * under id 119 and returns the intent its PendingIntent wraps. The test compares that intent
 * against each message type's target. The backend server records the tokens sent to it, which the
 * token test reads back.
 */
package torrino.instacaption.newPackaging.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import torrino.instacaption.AppTestBase;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.shop.ShopBazaarActivity;

public class FirebaseServiceTest extends AppTestBase {

    /** Starts the service with the intent Firebase starts it with, and waits until it has handled it. */
    private static void deliver(Intent intent) throws InterruptedException {
        // startCommand(0, 1) passes flags 0 and start id 1. waitFor polls until stopSelf has been
        // called, because the handling may finish after startCommand returns.
        ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Pushes a message of the type and gives what its notification opens. */
    private static Intent push(String type) throws InterruptedException {
        // pname names another package, which shows up only in type 5's target below.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type)
                .putExtra("title", "Title " + type).putExtra("message", "Text " + type).putExtra("pname", "org.example.other"));
        // Every message is expected under the same id, 119. cancelAll afterwards lets the next
        // push start from an empty manager.
        Notification notification = shadowOf(manager()).getNotification(119);
        assertEquals("Title " + type, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text " + type, notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        manager().cancelAll();
        // getSavedIntent returns the Intent inside the notification's PendingIntent, which is what
        // a tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachMessageTypeShowsANotificationOpeningItsTargetAndTheShopOnlyForANonBuyer() throws Exception {
        // Each row holds a type, the package its view intent is pinned to, and the URI it opens.
        // Null means no package is set, so any app may answer. The package is passed as the
        // assertion message.
        String[][] targets = {
                {"1", "com.farsitel.bazaar", "bazaar://details?id=com.example.captionapp"},
                {"2", null, "tg://resolve?domain=sample_channel"},
                {"3", "com.instagram.android", "http://instagram.com/_u/sample_channel"},
                {"5", "com.farsitel.bazaar", "bazaar://details?id=org.example.other"},
        };
        for (String[] target : targets) {
            Intent opens = push(target[0]);
            assertEquals(Intent.ACTION_VIEW, opens.getAction());
            assertEquals(target[0], target[1], opens.getPackage());
            assertEquals(target[0], target[2], opens.getDataString());
        }
        // Type 4 opens the shop. Type 0 and a missing type both fall back to the main screen.
        assertEquals(ShopBazaarActivity.class.getName(), push("4").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), push("0").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), push(null).getComponent().getClassName());

        // After buying, a type 4 push posts no notification at all, so the manager stays empty.
        buyFullVersion();
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "4").putExtra("title", "Shop").putExtra("message", "Buy"));
        assertEquals(0, shadowOf(manager()).size());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheBackend() throws Exception {
        // tokens() lists, in order, the tokens the backend received.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        assertEquals(List.of("token-1"), backend.tokens());
    }
}
