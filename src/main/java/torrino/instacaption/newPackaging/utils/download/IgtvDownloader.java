/*
 * Loads one IGTV post's metadata, fills the supplied views with it, and then lets the user copy
 * the caption or start the video download. loadVideo picks the route: URLs longer than 50
 * characters need a stored login and go through fetchWithSession, while shorter ones go through
 * fetchMedia, which sends the session cookie when logged in and a generated user agent otherwise.
 * Every route ends in handleResponse or handleError. handleResponse stores videoUrl,
 * ownerUsername, caption and durationSeconds, which copyCaption and downloadVideo read later, so
 * those two depend on a response having been handled first. The file size is fetched separately on
 * a background thread and posted back through FileSizeUpdater.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.tv.IgtvResponse;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.TapsellAds;
import torrino.instacaption.newPackaging.utils.download2.DownloadHelper;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;

import network.remote.instagram.api.client.RetrofitClient;
import network.remote.instagram.api.client.InstagramApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IgtvDownloader {

    /**
     * Must be an Activity, because handleError, copyCaption and downloadVideo cast it to Activity
     * and finish it.
     */
    private Context context;
    private String postUrl;
    private RelativeLayout infoLayout;
    private TextView dimensionsView;
    private TextView durationView;
    /**
     * Package-private, like fileSize, so that FileSizeUpdater can write the size text from the
     * main thread.
     */
    TextView fileSizeView;
    private ImageView thumbnailView;
    private DownloadManager downloadManager;

    /**
     * These four fields stay null or zero until handleResponse parses a successful response.
     */
    private String videoUrl;
    private String ownerUsername;
    private String caption;
    private int durationSeconds;
    /**
     * Written on the AsyncJob background thread by fetchFileSize and read on the main thread by
     * FileSizeUpdater; null until a lookup succeeds.
     */
    String fileSize;

    public IgtvDownloader(Context context, String postUrl, RelativeLayout infoLayout, TextView dimensionsView,
                          TextView durationView, TextView fileSizeView, ImageView thumbnailView,
                          DownloadManager downloadManager) {
        this.context = context;
        this.postUrl = postUrl;
        this.infoLayout = infoLayout;
        this.dimensionsView = dimensionsView;
        this.durationView = durationView;
        this.fileSizeView = fileSizeView;
        this.thumbnailView = thumbnailView;
        this.downloadManager = downloadManager;
    }

    /**
     * Rounds to whole seconds and formats as mm:ss, and the modulo drops whole hours. For example,
     * 75.4 rounds to 75 and gives "01:15", while 3725 leaves 125 after the hour and gives "02:05".
     */
    private String formatDuration(float seconds) {
        int total = Math.round(seconds);
        int minutes = (total % 3600) / 60;
        int secs = total % 60;
        return twoDigits(minutes) + ":" + twoDigits(secs);
    }

    /**
     * Scales by powers of 1024 and picks the unit from the base-1024 logarithm. For example,
     * 1536000 bytes gives a log ratio of about 2.06, so group 2; 1536000 / 1048576 is about 1.46,
     * which formats with one decimal as "1.5 MB". An int never reaches the TB group. Zero or
     * negative sizes, such as the -1 URLConnection reports for an unknown length, return "0".
     */
    public static String formatFileSize(int sizeBytes) {
        if (sizeBytes <= 0) return "0";
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int groups = (int) (Math.log10(sizeBytes) / Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        return df.format(sizeBytes / Math.pow(1024, groups)) + " " + units[groups];
    }

    /**
     * Maps the failure message to a toast by substring: cancelled, no connection, or anything
     * else. The activity is finished in every case; when the throwable or its message is null, it
     * is finished with no toast.
     */
    private void handleError(Throwable t) {
        if (t != null && t.getMessage() != null) {
            if (t.getMessage().contains("Canceled")) {
                Toast.makeText(context, "درخواست لغو شد", Toast.LENGTH_SHORT).show();
            } else if (t.getMessage().contains("Unable")) {
                Toast.makeText(context, context.getResources().getString(R.string.main_connect_device_to_internet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
            }
        }
        ((Activity) context).finish();
    }

    /**
     * Only a successful response with a body is parsed. A Gson failure shows a toast and returns,
     * leaving infoLayout as it was. Below getGraphql the getters are chained without null checks,
     * so the parsed model must have shortcode media with an owner, caption edges, dimensions, a
     * duration and at least one display resource.
     */
    private void handleResponse(Response<String> response) {
        if (response.isSuccessful() && response.body() != null) {
            IgtvResponse model;
            try {
                model = new GsonBuilder().create().fromJson(response.body(), IgtvResponse.class);
            } catch (Exception e) {
                Toast.makeText(context, "Gson parse error", Toast.LENGTH_SHORT).show();
                return;
            }
            if (model != null && model.getGraphql() != null) {
                videoUrl = model.getGraphql().getShortcodeMedia().getVideoUrl();
                ownerUsername = model.getGraphql().getShortcodeMedia().getOwner().getUsername();
                // Only the first caption edge is kept; when there are no edges, caption keeps its
                // previous value, which is null on first use.
                if (model.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().size() > 0) {
                    caption = model.getGraphql().getShortcodeMedia().getEdgeMediaToCaption()
                            .getEdges().get(0).getNode().getText();
                }
                // Starts the asynchronous size lookup; its result reaches fileSizeView later
                // through FileSizeUpdater, independently of the steps below.
                fetchFileSize(videoUrl);
                // Shown as height, then "x", then width.
                dimensionsView.setText(model.getGraphql().getShortcodeMedia().getDimensions().getHeight() + "x"
                        + model.getGraphql().getShortcodeMedia().getDimensions().getWidth());
                // The duration goes through its string form to a float. For example, 130.6 shows
                // "02:11" and stores 131, which downloadVideo compares against its 120-second
                // limit.
                String durationStr = model.getGraphql().getShortcodeMedia().getVideoDuration() + "";
                durationView.setText(formatDuration(Float.parseFloat(durationStr)));
                durationSeconds = Math.round(Float.parseFloat(durationStr));
                Picasso.with(context)
                        .load(model.getGraphql().getShortcodeMedia().getDisplayResources()
                                .get(0).getSrc())
                        .into(thumbnailView);
                // infoLayout is hidden only on this fully parsed path; the error toasts below
                // leave it visible.
                infoLayout.setVisibility(View.GONE);
                infoLayout.clearAnimation();
            } else {
                Toast.makeText(context, "درخواست موفقیت آمیز نبود، مجددا امتحان کنید", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "درخواست موفقیت آمیز نبود", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left-pads 0 to 9 with one zero; for example, 5 gives "05" and 42 gives "42".
     */
    private String twoDigits(int value) {
        if (value == 0) {
            return "00";
        } else {
            if (value / 10 == 0) {
                return "0" + value;
            } else {
                return String.valueOf(value);
            }
        }
    }

    // Reads the content length in the background, then shows it on the UI thread
    private void fetchFileSize(String url) {
        // The connection runs off the main thread, and the view update is posted back because
        // views may only be touched on the main thread.
        AsyncJob.doInBackground(() -> {
            try {
                URL urlObj = new URL(url);
                URLConnection connection = urlObj.openConnection();
                connection.connect();
                // getContentLength returns -1 when the server sends no length, and formatFileSize
                // turns that into "0".
                int length = connection.getContentLength();
                ((HttpURLConnection) connection).disconnect();
                fileSize = formatFileSize(length);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Posted even after an IOException, in which case fileSizeView shows the previous
            // fileSize value, or the text "null" if none was stored.
            AsyncJob.doOnMainThread(new FileSizeUpdater(IgtvDownloader.this));
        });
    }

    /**
     * Reads the isLoggedIn flag from PrefsHelper, which is false when it was never set.
     */
    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean("isLoggedIn", false);
    }

    /**
     * Length alone decides the route in loadVideo: a URL of 51 or more characters requires a
     * login.
     */
    private boolean isLongPostUrl() {
        return postUrl.length() > 50;
    }

    /**
     * Used only for long URLs when logged in. The stored sessionid ("---" if absent) is sent as a
     * cookie, and ?__a=1 is appended to the post URL. Unlike fetchMedia, it does not check the
     * body for the login page.
     */
    private void fetchWithSession() {
        String cookie = PrefsHelper.getString("sessionid", "---");
        RetrofitClient.getRetrofit()
                .create(InstagramApi.class)
                .getPageWithSession(postUrl + "?__a=1", "sessionid=" + cookie)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        handleError(t);
                    }
                });
    }

    /**
     * When logged in, sends the same session request as fetchWithSession plus a login-page check.
     * When not logged in, requests the plain post URL with a user agent and header from
     * UserAgentProvider.
     */
    private void fetchMedia() {
        if (isLoggedIn()) {
            String cookie = PrefsHelper.getString("sessionid", "---");
            Call<String> call = RetrofitClient.getRetrofit()
                    .create(InstagramApi.class)
                    .getPageWithSession(postUrl + "?__a=1", "sessionid=" + cookie);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A successful body containing the login page title means the stored session
                    // was not accepted. The dialog is shown, but the response is still passed to
                    // handleResponse.
                    if (response.isSuccessful() && response.body() != null && response.body().contains("Login • Instagram")) {
                        showSessionExpiredDialog();
                    }
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    handleError(t);
                }
            });
        } else {
            Call<String> call = RetrofitClient.getRetrofit()
                    .create(InstagramApi.class)
                    .getPage(
                            postUrl,
                            new UserAgentProvider().getUserAgent(),
                            new UserAgentProvider().getHeader()
                    );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    handleError(t);
                }
            });
        }
    }

    /**
     * Stops and hides infoLayout, then shows a non-cancelable dialog whose positive button opens
     * LoginActivity and whose negative button only dismisses it.
     */
    private void showSessionExpiredDialog() {
        infoLayout.clearAnimation();
        infoLayout.setVisibility(View.GONE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.dialog_session_expired_title));
        dialog.setMessage(context.getString(R.string.dialog_session_expired_message));
        dialog.setPositiveButton(context.getString(R.string.dialog_session_expired_action_positive), (dialog1, which) -> {
            context.startActivity(new Intent(context, LoginActivity.class));
        });
        dialog.setNegativeButton(context.getString(R.string.dialog_session_expired_action_negative), (dialog12, which) -> {
            dialog12.dismiss();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Copies the stored caption, which is null when the post had no caption edge or no response
     * was handled. It then logs the copy_tv_caption event, constructs TapsellAds and finishes the
     * activity.
     */
    public void copyCaption() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("tv_caption", caption);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, context.getResources().getString(R.string.main_captions_copied), Toast.LENGTH_SHORT).show();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("copy_tv_caption", bundle);
        new TapsellAds(context);
        ((Activity) context).finish();
    }

    /**
     * Has three outcomes. With isShare set, the download starts for any duration. Without it,
     * videos under 120 seconds download and also construct TapsellAds, while longer ones open the
     * shop instead. Each branch logs download_tv_video_clicked with a status value. If this runs
     * before handleResponse, durationSeconds is 0 and videoUrl null, so the short-video branch is
     * taken.
     */
    public void downloadVideo() {
        if (PrefsHelper.getBoolean("isShare", false)) {
            Bundle bundle = new Bundle();
            bundle.putString("status", "purchased");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent("download_tv_video_clicked", bundle);
            // DownloadHelper is constructed with the video URL and owner username, and the created
            // object is not kept.
            new DownloadHelper(context, downloadManager, videoUrl, ownerUsername, false, false);
            ((Activity) context).finish();
            Toast.makeText(context, context.getResources().getString(R.string.tv_download_video_started), Toast.LENGTH_SHORT).show();
        } else {
            // For example, a 119-second video downloads, while a 120-second one goes to the shop.
            if (durationSeconds < 120) {
                Bundle bundle = new Bundle();
                bundle.putString("status", "not_purchased");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("download_tv_video_clicked", bundle);
                new DownloadHelper(context, downloadManager, videoUrl, ownerUsername, false, false);
                Toast.makeText(context, context.getResources().getString(R.string.tv_download_video_started), Toast.LENGTH_SHORT).show();
                new TapsellAds(context);
                ((Activity) context).finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("status", "not purchased");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("download_tv_video_clicked", bundle);
                Toast.makeText(context, context.getResources().getString(R.string.tv_purchase_error), Toast.LENGTH_SHORT).show();
                // Unlike the two download branches, this branch does not finish the activity.
                Intent intent = new ShopIntentFactory().createShopIntent(context);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Entry point. Long URLs need a login; without one, a sign-in dialog is shown instead of
     * sending any request. Short URLs go to fetchMedia whether or not the user is logged in.
     */
    public void loadVideo() {
        if (isLongPostUrl()) {
            if (!isLoggedIn()) {
                infoLayout.clearAnimation();
                infoLayout.setVisibility(View.GONE);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getString(R.string.profile_signin_title));
                dialog.setMessage(context.getString(R.string.profile_signin_description));
                // The sign-in button leads to LoginActivity only when isShare is set; otherwise it
                // shows a purchase message and opens the shop.
                dialog.setPositiveButton(context.getString(R.string.profile_signin_yes), (dialog1, which) -> {
                    dialog1.dismiss();
                    if (PrefsHelper.getBoolean("isShare", false)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
                        Intent intent = new ShopIntentFactory().createShopIntent(context);
                        context.startActivity(intent);
                    }
                });
                dialog.setNegativeButton(context.getString(R.string.profile_signin_cancel), (dialog12, which) -> {
                    dialog12.dismiss();
                });
                // Not cancelable, so the dialog closes only through one of its two buttons.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                fetchWithSession();
            }
        } else {
            fetchMedia();
        }
    }
}
