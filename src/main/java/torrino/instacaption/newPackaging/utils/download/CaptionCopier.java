/*
 * Fetches an Instagram post's data from its link and copies its first caption to the clipboard,
 * then finishes the hosting Activity. copyCaption is the entry point. It checks the link length
 * and the stored login flag, then either shows a sign-in dialog or starts an asynchronous Retrofit
 * request whose callbacks lead into handleResponse or handleError. All three fields are set once
 * by the constructor and shared by every path. The context must be an Activity, because several
 * outcomes cast it in order to finish it.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.GsonBuilder;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.model.PostResponse;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.TapsellAds;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptionCopier {


    /**
     * Loading overlay that this class stops with clearAnimation and hides with GONE on every path
     * that leaves the Activity open.
     */
    private RelativeLayout loadingView;
    private Context context;
    private String postUrl;

    public CaptionCopier(Context context, String postUrl, RelativeLayout loadingView) {
        this.context = context;
        this.postUrl = postUrl;
        this.loadingView = loadingView;
    }

    private void copyToClipboard(String caption) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = android.content.ClipData.newPlainText("instacaption", caption);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Called from onFailure of every request. The toast appears only when the throwable has a
     * message: a message containing "Canceled" picks the fixed cancellation text, and anything
     * else picks the generic error string. The Activity is finished in every case, even when no
     * toast is shown.
     */
    private void handleError(Throwable throwable) {

        if (throwable != null && null != throwable.getMessage()) {

            Toast.makeText(context, throwable.getMessage().contains("Canceled") ?
                    "درخواست لغو شد" : context.getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();

        }
        ((Activity) context).finish();
    }

    /**
     * Parses the String body with Gson into PostResponse and branches on the result. If a caption
     * is present it is copied and the Activity finishes. If there are no caption edges, a message
     * is shown and the Activity finishes. A null or graphql-less result gets the private-page
     * message, and an unsuccessful or empty response gets the request-failed message; these last
     * two keep the Activity open and only hide the loading view.
     */
    private void handleResponse(Response<String> response) {

        // Assigned in both outer else branches and shown once below; the returns in the caption
        // branches skip it.
        Toast toast;

        if (response.isSuccessful() && response.body() != null) {

            PostResponse postResponse;

            try {

                // Any parse exception, for example from a body that is not JSON, ends here with
                // the Activity left open and the loading view hidden.
                postResponse = (new GsonBuilder().create().fromJson(response.body(),
                        PostResponse.class));

            } catch (Exception e) {
                Toast.makeText(context, "Gson parse error", Toast.LENGTH_SHORT).show();
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                return;
            }

            if (postResponse != null && postResponse.getGraphql() != null) {

                // Only the first caption edge is read; an empty edge list goes to the no-caption
                // branch.
                if (postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().size() > 0) {

                    String caption = postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().get(0).getNode().getText();

                    copyToClipboard(caption);

                    Toast.makeText(context, context.getResources().getString(R.string.main_captions_copied), Toast.LENGTH_SHORT).show();
                    ((Activity) context).finish();
                    // finish() does not stop this method, so the ad object is still created with
                    // the finishing Activity as its context.
                    new TapsellAds(context);
                    return;

                } else {
                    Toast.makeText(context, "پست مورد نظر کپشن ندارد", Toast.LENGTH_SHORT).show();
                    ((Activity) context).finish();
                    return;
                }
            } else {
                toast = Toast.makeText(context, "این صفحه شخصی است و با این حساب فالو نشده است.\n" +
                        " حساب خود را تغییر دهید یا حساب جدید اضافه کنید", Toast.LENGTH_LONG);
            }
        } else {
            toast = Toast.makeText(context, "درخواست موفقیت آمیز نبود", Toast.LENGTH_SHORT);
        }
        toast.show();
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Defaults to false when the flag was never stored, which sends short links down the anonymous
     * request.
     */
    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean("isLoggedIn", false);
    }

    // Links longer than 50 characters can only be fetched with a logged-in session
    private boolean hasLongUrl() {
        return postUrl.length() > 50;
    }

    /**
     * Used only for long links when logged in. It appends "?__a=1" to the link and sends the
     * stored session id as "sessionid=<value>", falling back to "---" when none is stored. This
     * callback passes every response straight to handleResponse without looking for a login page.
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
     * Path for short links. When logged in it builds the same session request as
     * requestWithSession but also detects an expired session. Otherwise it calls getPage with the
     * bare link plus a user agent and header from UserAgentProvider. Both branches only build the
     * call and callback; the single enqueue at the end starts the request.
     */
    private void requestCaption() {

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
                        // After the dialog is shown, handleResponse still runs on the same body,
                        // so its toast and hiding of the loading view follow.
                        showSessionExpiredDialog();
                    }

                    handleResponse(response);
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
     * Hides the loading view and asks the user to log in again. The positive button opens
     * LoginActivity and the negative button only dismisses. Because it is not cancelable, back
     * presses and outside taps cannot close it.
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
     * Entry point. Links over 50 characters need a session: without a login, a sign-in dialog
     * replaces the request; with a login, requestWithSession runs. Shorter links go through
     * requestCaption, which picks the session or anonymous call itself. For example, a
     * 40-character link opened by a logged-out user goes anonymously through getPage.
     */
    public void copyCaption() {

        if (hasLongUrl()) {
            if (!isLoggedIn()) {

                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle(context.getString(R.string.profile_signin_title));
                builder.setMessage(context.getString(R.string.profile_signin_description));
                builder.setPositiveButton(context.getString(R.string.profile_signin_yes), (dialog, which) -> {
                    dialog.dismiss();

                    // The "isShare" flag decides whether the user goes straight to LoginActivity.
                    // When it is false, a purchase toast and the shop screen from
                    // ShopIntentFactory are shown instead.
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
            requestCaption();
        }
    }
}
