/*
 * Sends one request for the post, parses the JSON body into a PostResponse and acts on the media
 * type it names. requestPost and parsePost are package-level helpers that ProfileOpener also uses.
 * The host activity is finished once any answer is handled, whether a download started, a carousel
 * opened or an error was shown; only a cancelled request leaves it open. The call is kept in a
 * field so that cancel can reach it after download has started.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.model.PostResponse;
import torrino.instacaption.newPackaging.model.ShortcodeMedia;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.download2.DownloadHelper;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;
import torrino.instacaption.newPackaging.views.activities.slide.SliderActivity;

import java.util.Random;

/**
 * Downloads a post's media: fetches the post as PostArchiver does, then queues its image
 * (GraphImage) or video (GraphVideo) with DownloadHelper, or opens SliderActivity to pick from a
 * carousel (GraphSidecar). cancel() stops the request while it is under way.
 */
public class PostDownloader {

    private Context context;
    private DownloadManager downloadManager;
    private String postUrl;
    private RelativeLayout loadingView;
    /**
     * Null until download runs, which is why cancel checks it first.
     */
    private Call<String> call;

    public PostDownloader(Context context, DownloadManager downloadManager, String postUrl, RelativeLayout loadingView) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.postUrl = postUrl;
        this.loadingView = loadingView;
    }

    /**
     * The post's request: with the stored session when logged in, else the public page.
     */
    static Call<String> requestPost(String postUrl) {
        InstagramApi instagramApi = RetrofitClient.getRetrofit().create(InstagramApi.class);
        // When logged in, the JSON form of the page is requested by appending ?__a=1, and the
        // session id goes in the cookie; a missing session id is sent as "---".
        if (PrefsHelper.getBoolean("isLoggedIn", false)) {
            return instagramApi.getPageWithSession(postUrl + "?__a=1",
                    "sessionid=" + PrefsHelper.getString("sessionid", "---"));
        }
        // Without a session, the plain page is fetched with a user agent and a CSRF header, each
        // taken from a fresh UserAgentProvider.
        return instagramApi.getPage(postUrl, new UserAgentProvider().getUserAgent(),
                new UserAgentProvider().getHeader());
    }

    /**
     * The parsed post, or null when the answer is no post (an error, a private page).
     */
    static PostResponse parsePost(Response<String> response) {
        PostResponse postResponse = null;
        // An error status, an empty body, JSON that does not parse or a body without graphql all
        // end in null.
        if (response.isSuccessful() && response.body() != null) {
            try {
                postResponse = new GsonBuilder().create().fromJson(response.body(), PostResponse.class);
            } catch (Exception ignored) {
            }
        }
        return postResponse == null || postResponse.getGraphql() == null ? null : postResponse;
    }

    public void download() {
        call = requestPost(postUrl);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call stopped by cancel also arrives here; it is skipped so that a cancelled
                // download neither shows a toast nor closes the screen.
                if (!call.isCanceled()) {
                    Toast.makeText(context, context.getResources().getString(R.string.main_connect_device_to_internet), Toast.LENGTH_SHORT).show();
                    ((Activity) context).finish();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void handleResponse(Response<String> response) {
        // The spinner is stopped before any outcome is handled, so it never stays up after an
        // answer.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        PostResponse postResponse = parsePost(response);
        if (postResponse == null) {
            Toast.makeText(context, context.getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
            return;
        }

        ShortcodeMedia media = postResponse.getGraphql().getShortcodeMedia();
        String username = media.getOwner().getUsername();
        // Gives a name such as "someuser-4821": the owner's username and a random number from 0 to
        // 9999, so repeated downloads from one account rarely share a name.
        String fileName = username + "-" + new Random().nextInt(10000);
        try {
            // A type other than these three queues nothing and shows nothing, but the activity is
            // still finished below.
            switch (media.getTypename()) {
                case "GraphImage":
                    new DownloadHelper(context, downloadManager, media.getDisplayUrl(), fileName, true, false);
                    Toast.makeText(context, context.getResources().getString(R.string.main_download_image_started), Toast.LENGTH_SHORT).show();
                    break;
                case "GraphVideo":
                    new DownloadHelper(context, downloadManager, media.getVideUrl(), fileName, false, false);
                    Toast.makeText(context, context.getResources().getString(R.string.main_download_video_started), Toast.LENGTH_SHORT).show();
                    break;
                case "GraphSidecar":
                    Intent intent = new Intent(context, SliderActivity.class);
                    // The carousel children are passed as JSON, together with the username, type 1
                    // and an empty text.
                    intent.putExtra("json", new GsonBuilder().create().toJson(media.getEdgeSidecarToChildren()));
                    intent.putExtra("username", username);
                    intent.putExtra("type", 1);
                    intent.putExtra("text", "");
                    context.startActivity(intent);
                    break;
            }
        } catch (SecurityException e) {
            Toast.makeText(context, context.getResources().getString(R.string.main_error_permission_denied), Toast.LENGTH_LONG).show();
        }
        ((Activity) context).finish();
    }
}
