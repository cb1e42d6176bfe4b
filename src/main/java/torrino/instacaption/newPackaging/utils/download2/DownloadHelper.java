/*
 * Queues media downloads with Android's DownloadManager, and checks whether the system downloads
 * provider is usable, with a dialog that opens its settings page. The six-argument constructor
 * builds the destination path and enqueues the request at once, and it keeps no state. The
 * Activity constructor only stores the activity, which isDownloadManagerEnabled and
 * showDownloadManagerDialog both need. Those two methods therefore work only on an instance built
 * with the Activity form.
 */
package torrino.instacaption.newPackaging.utils.download2;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import torrino.instacaption.R;

import java.io.File;

/**
 * Media downloads through Android's DownloadManager into the app's folders: images to
 * "InstaCaption/InstaCaption images/<name>.jpg", videos to "InstaCaption/InstaCaption videos/<name>.mp4"
 * (a hidden file, ".<name>", when hidden is set). The download is queued by the constructor.
 * The (Activity) form checks that the system's download manager is enabled.
 */
public class DownloadHelper {
    /**
     * Package of the system downloads provider. The enabled check and the settings intent both use
     * it, so they always refer to the same app.
     */
    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";

    private Activity activity;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
    }

    public DownloadHelper(Context context, DownloadManager downloadManager, String url, String name, boolean isImage, boolean hidden) {
        // The path is joined by string concatenation under the external storage root. For example,
        // name "reel-1" with isImage false and hidden false gives InstaCaption/InstaCaption
        // videos/reel-1.mp4, and with hidden true the file becomes .reel-1.mp4. The folders
        // themselves are not created here.
        File file = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/"
                + (isImage ? "InstaCaption images/" : "InstaCaption videos/")
                + (hidden ? "." : "") + name + (isImage ? ".jpg" : ".mp4"));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A file URI destination makes the download land in the app folder rather than the
        // download manager's default location.
        request.setDestinationUri(Uri.fromFile(file));
        // The id returned by enqueue is discarded, so completion is not tracked here. The
        // completion notification set above is the only sign the user gets.
        downloadManager.enqueue(request);
    }

    public boolean isDownloadManagerEnabled() {
        int state;
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException for an unknown package,
            // which the catch below treats as not installed.
            state = activity.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE);
        } catch (IllegalArgumentException e) {
            // the download manager is not installed
            return false;
        }
        // DEFAULT counts as enabled because a package the user never toggled reports DEFAULT.
        // Every disabled state gives false.
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public void showDownloadManagerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.download_manager_disabled_title));
        builder.setMessage(activity.getString(R.string.download_manager_disabled_message));
        // The positive button opens the system app-details page of the downloads provider so the
        // user can re-enable it. Nothing re-checks the state after the dialog closes.
        builder.setPositiveButton(activity.getString(R.string.download_manager_disabled_action_enable), (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE));
            activity.startActivity(intent);
        });
        builder.setNegativeButton(activity.getString(R.string.download_manager_disabled_action_cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
