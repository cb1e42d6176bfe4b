/*
 * Keeps a long-running service that watches the clipboard and, when copied plain text holds an
 * Instagram link, opens the matching in-app screen for a post, reel, TV video, profile or story.
 * onCreate promotes the service to foreground on API 26 and later, and onStartCommand registers
 * the shared clipListener. The listener calls checkClipboard while the isActive preference is
 * true, and otherwise stops the service. onTaskRemoved and onDestroy start it again while isActive
 * still holds, so only clearing that flag ends the cycle.
 */
package torrino.instacaption.newPackaging.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;
import torrino.instacaption.newPackaging.views.activities.tv.TvDialogActivity;

public class instacaptionService extends Service {
    /**
     * Reloaded from the instacaption file on each use instead of being read once, so a changed
     * isActive is seen on the next event.
     */
    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 26 the service runs as a plain background service with no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "channel1";
            // The channel gets the lowest importance, so the ongoing notification makes no sound
            // and does not interrupt the user.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Run on background", NotificationManager.IMPORTANCE_MIN);
            // This will ensure that we don't display our notification on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel id that already exists does not change its importance, so doing
            // this on every onCreate has no further effect.
            manager.createNotificationChannel(channel);

            // This will set what activity will be opened when the user selected our app notification.
            Intent mainIntent = new Intent(this.getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, mainIntent, 0);
            // We need RemoteViews since our notification will be a custom view.
            RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_oreo);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("InstaCaption is running")
                    .setContentText("Tap to open").setSmallIcon(R.mipmap.tricker)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setColor(Color.WHITE)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(remote)
                    .setPriority(Notification.PRIORITY_MIN);

            // This must follow soon after startForegroundService from AutoStartOnBoot or the
            // restart paths below, or the system stops the app; id 1 binds this notification to
            // the service.
            startForeground(1, notification.build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start request, so removing before adding keeps exactly one
        // registration of clipListener rather than one per start.
        ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipBoard.removePrimaryClipChangedListener(clipListener);
        clipBoard.addPrimaryClipChangedListener(clipListener);

        // START_STICKY has the system recreate the service after killing it, calling
        // onStartCommand again with a null intent; this method does not use the intent.
        return START_STICKY;
    }


    /**
     * A single listener instance is held in a field so the very same object can be removed again
     * here and in onDestroy.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            // isActive is read on every clipboard change, so switching it off elsewhere takes
            // effect at the next copy, when the service stops itself.
            prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
            if (prefs.getBoolean("isActive", true))
                checkClipboard();
            else
                stopSelf();
        }
    };

    /**
     * Examines only the first item of a plain-text clip. Any exception while reading or parsing
     * it, such as an item with no text, shows a short error toast.
     */
    private void checkClipboard() {

        ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipBoard.hasPrimaryClip()) {
            ClipData clip = clipBoard.getPrimaryClip();

            ClipDescription description = clip.getDescription();
            if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Extract data from clipboard
                if (clip.getItemAt(0) != null) {
                    try {
                        String text = clip.getItemAt(0).getText().toString();
                        // Text without one of these Instagram markers is ignored without feedback.
                        if (text.contains("https://www.instagram.com/") || text.contains("https://instagram.com/") || text.contains("ig.me")) {
                            Intent intent = null;
                            if (text.contains("/p/") || text.contains("/reel/")) {
                                if (text.contains("/?")) text = text.split("\\?")[0];
                                intent = new Intent(this, DialogActivity.class);
                                intent.putExtra("link", text);
                            } else if (text.contains("/tv/")) {
                                // TV links are passed on with any query string kept.
                                intent = new Intent(this, TvDialogActivity.class);
                                intent.putExtra("link", text);
                            } else if (!text.contains("/stories/") && (text.contains("?") || text.length() - (text.replaceAll("\\/", "")).length() == 4)) {
                                intent = new Intent(this, ProfileActivity.class);
                                // The profile link loses its query string, and open_story is
                                // passed as false.
                                intent.putExtra("link", text.split("\\?")[0]);
                                intent.putExtra("open_story", false);
                            } else if (text.contains("/stories/")) {
                                if (text.contains("/?"))
                                    text = text.split("\\?")[0];
                                String username = text.split("/")[4];
                                intent = new Intent(this, ProfileActivity.class);
                                intent.putExtra("username", username);
                                intent.putExtra("open_stories", true);
                            }

                            if (intent != null) {
                                // NEW_TASK is required to start an activity from a service
                                // context; CLEAR_TASK empties that task first, so each copied link
                                // opens a fresh stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                    }catch (Exception e){
                        Toast.makeText(this,"خطایی رخ داد، دوباره امتحان کنید",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the app is swiped out of recents; the service starts itself again if
        // isActive still holds.
        prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        if (prefs.getBoolean("isActive", true)) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(restartServiceIntent);
            else
                startService(restartServiceIntent);
        }
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        // After the listener is unregistered, a restart follows only while isActive is true, so
        // the stopSelf from clipListener, which runs only when the flag is false, ends the service
        // for good.
        prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        if (prefs.getBoolean("isActive", true)) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(restartServiceIntent);
            else
                startService(restartServiceIntent);
        }
    }

}
