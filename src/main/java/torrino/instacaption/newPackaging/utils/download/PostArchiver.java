/*
 * Fetches an Instagram post from its link and saves its owner, media links, caption and timestamps
 * as a ModelPost row in the default category through AppDatabase, then finishes the hosting
 * Activity. processPost is the entry point. Based on the link length and the stored login flag, it
 * shows a sign-in dialog, sends a session request, or sends an anonymous-or-session request, and
 * the callbacks lead into handleResponse or handleError. The fields are set once by the
 * constructor and shared by all paths. The context must be an Activity, because both saving and
 * request failure cast it in order to finish it.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.GsonBuilder;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.model.PostResponse;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.TimeHelper;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;

import storage.db.AppDatabase;
import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;

import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostArchiver {

    /**
     * Loading overlay that is stopped and hidden whenever this class stops waiting without
     * finishing the Activity.
     */
    private RelativeLayout loadingView;
    private Context context;
    private String postUrl;

    public PostArchiver(Context context, String postUrl, RelativeLayout loadingView) {
        this.context = context;
        this.postUrl = postUrl;
        this.loadingView = loadingView;
    }

    /**
     * A toast needs a non-null message. "Canceled" is checked before "Unable", so a message
     * containing both shows the cancellation text, "Unable" alone shows the connect-to-internet
     * string, and anything else shows the generic error. The Activity is finished whether or not a
     * toast appears.
     */
    private void handleError(Throwable throwable) {

        if (throwable != null && null != throwable.getMessage()) {

            Toast.makeText(context, throwable.getMessage().contains("Canceled") ?
                    "درخواست لغو شد" : throwable.getMessage().contains("Unable") ?
                    context.getResources().getString(R.string.main_connect_device_to_internet)
                    : context.getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();

        }
        ((Activity) context).finish();
    }

    /**
     * On a successful, non-empty response, parses the body into PostResponse, copies its fields
     * into a new ModelPost and inserts that row. A save finishes the Activity. Parse errors, a
     * result without graphql, and unsuccessful responses show a toast and hide the loading view
     * but leave the Activity open.
     */
    private void handleResponse(Response<String> response) {
        if (response.isSuccessful() && response.body() != null) {

            // Constructed before parsing, so it is created even when parsing fails below.
            AppDatabase database = new AppDatabase(context);

            ModelPost modelPost = new ModelPost();

            PostResponse postResponse;

            try {
                postResponse = (new GsonBuilder().create().fromJson(response.body(),
                        PostResponse.class));
            } catch (Exception e) {
                Toast.makeText(context, "Gson parse error", Toast.LENGTH_SHORT).show();
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                return;
            }

            if (postResponse != null && postResponse.getGraphql() != null) {

                // The username is stored with a leading "@", while the local media name below uses
                // the bare username.
                String username = "@" + postResponse.getGraphql().getShortcodeMedia().getOwner().getUsername();
                String postPicUrl = postResponse.getGraphql().getShortcodeMedia().getDisplayUrl();
                // Non-video posts store the literal text "null" rather than a Java null, so code
                // reading postVideoUrl has to compare against that string.
                String postVideoUrl = postResponse.getGraphql().getShortcodeMedia().isVideo() ?
                        postResponse.getGraphql().getShortcodeMedia().getVideUrl() : "null";

                modelPost.setUser(username);
                modelPost.setPostPicUrl(postPicUrl);
                modelPost.setPostVideoUrl(postVideoUrl);

                // Caption text is set only when at least one caption edge exists; otherwise the
                // field keeps ModelPost's default.
                if (postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().size() > 0) {
                    modelPost.setText(postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().get(0).getNode().getText());
                }

                modelPost.setPostUrl(postUrl);

                String time = new TimeHelper().getCurrentTime();
                String date = new TimeHelper().getCurrentDate();

                modelPost.setTime(time);
                modelPost.setDate(date);

                // Every archived post is built with id 1 and category id "1" with a fixed label,
                // whichever post it is.
                modelPost.setId(1);

                String profilePic = postResponse.getGraphql().getShortcodeMedia().getOwner().getProfilePicUrl();

                modelPost.setProfilePicUrl(profilePic);

                modelPost.setCatId("1");
                modelPost.setCatLable("پیش فرض");


                // Builds the local media name from the owner's username, a dash and a random
                // number from 0 to 9999. For example, username x and a draw of 4821 give "x-4821".
                // Two posts from the same owner can draw the same number.
                modelPost.setLocalMediaPath(postResponse.getGraphql().getShortcodeMedia().getOwner().getUsername() +
                        "-" +
                        new Random().nextInt(10000));

                // A new row starts with both loaded flags at 0.
                modelPost.setIsLoadedVideo(0);
                modelPost.setIsLoadedImage(0);

                database.insertCaption(modelPost);


                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);

                Toast.makeText(context, "پست با موفقیت در دسته پیشفرض آرشیو شد.", Toast.LENGTH_SHORT).show();


                ((Activity) context).finish();
            } else {
                // No graphql in the parsed body is treated as a private page the current account
                // does not follow. The Activity stays open so the user can switch accounts.
                Toast.makeText(context, "این صفحه شخصی است و با این حساب فالو نشده است.\n" +
                        " حساب خود را تغییر دهید یا حساب جدید اضافه کنید", Toast.LENGTH_LONG).show();
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(context, "درخواست موفقیت آمیز نبود", Toast.LENGTH_SHORT).show();
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean("isLoggedIn", false);
    }

    // Links longer than 50 characters can only be fetched with a logged-in session
    private boolean hasLongUrl() {
        return postUrl.length() > 50;
    }

    /**
     * Used only for long links when logged in. It appends "?__a=1" and sends "sessionid=" plus the
     * stored id, or "---" when none is stored. Every response goes straight to handleResponse,
     * with no login-page check.
     */
    private void requestWithSession() {
        InstagramApi instagramApi = RetrofitClient.getRetrofit().create(InstagramApi.class);

        String finalPostUrl = postUrl + "?__a=1";
        String sessionId = "sessionid="
                + PrefsHelper.getString("sessionid", "---");

        instagramApi.getPageWithSession(finalPostUrl, sessionId)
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
     * Path for short links. Logged-in users get the session request with an expired-session check,
     * and others get getPage with the bare link, a user agent and a header from UserAgentProvider.
     * Only the call and callback are chosen in the branches; one enqueue at the end sends the
     * request.
     */
    private void requestPost() {

        Call<String> call;
        Callback<String> callback;

        if (isLoggedIn()) {

            InstagramApi instagramApi = RetrofitClient.getRetrofit().create(InstagramApi.class);

            String finalPostUrl = postUrl + "?__a=1";
            String sessionId = "sessionid="
                    + PrefsHelper.getString("sessionid", "---");

            call = instagramApi.getPageWithSession(finalPostUrl, sessionId);

            callback = new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // A login page in the body means the stored session has expired
                    if (response.isSuccessful() && response.body() != null &&
                            response.body().contains("Login • Instagram")) {
                        // An expired-session page here shows only the dialog; handleResponse is
                        // skipped, so nothing is parsed or saved.
                        showSessionExpiredDialog();
                    } else {
                        handleResponse(response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    handleError(t);

                }
            };

        } else {

            InstagramApi instagramApi =
                    RetrofitClient.getRetrofit().create(InstagramApi.class);

            call = instagramApi.getPage(postUrl,
                    new UserAgentProvider().getUserAgent(),
                    new UserAgentProvider().getHeader());

            callback = new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    handleError(t);

                }
            };
        }

        call.enqueue(callback);

    }

    /**
     * Hides the loading view and offers a fresh login through LoginActivity, or a plain dismiss.
     * Because it is not cancelable, the user must pick a button.
     */
    private void showSessionExpiredDialog() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(R.string.dialog_session_expired_title));
        builder.setMessage(context.getString(R.string.dialog_session_expired_message));

        builder.setPositiveButton(context.getString(R.string.dialog_session_expired_action_positive), (dialog, which) -> {
            context.startActivity(new Intent(context, LoginActivity.class));
        });

        builder.setNegativeButton(context.getString(R.string.dialog_session_expired_action_negative), (dialog, which) -> {
            dialog.dismiss();
        });

        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Entry point. A link longer than 50 characters needs a login: a 60-character link from a
     * logged-out user shows the sign-in dialog and sends nothing, while a logged-in user gets
     * requestWithSession. Links of 50 characters or fewer go through requestPost.
     */
    public void processPost() {

        if (hasLongUrl()) {
            if (!isLoggedIn()) {

                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(context.getString(R.string.profile_signin_title));
                builder.setMessage(context.getString(R.string.profile_signin_description));
                builder.setPositiveButton(context.getString(R.string.profile_signin_yes), (dialog, which) -> {
                    dialog.dismiss();

                    // When "isShare" is false, the user is sent to the shop screen with a purchase
                    // toast instead of LoginActivity.
                    if (PrefsHelper.getBoolean("isShare", false)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
                        Intent intent = new ShopIntentFactory().createShopIntent(context);
                        context.startActivity(intent);

                    }
                });

                builder.setNegativeButton(context.getString(R.string.profile_signin_cancel), (dialog, which) -> {
                    dialog.dismiss();
                });

                builder.setCancelable(false);

                builder.show();

            } else {
                requestWithSession();
            }
        } else {
            requestPost();
        }
    }
}
