/*
 * Requests a profile's story feed and then either opens StoryActivity with the raw JSON or steers
 * the user to log in or buy. loadStories routes by the privateAccount flag and login state.
 * Private profiles need a stored login and use fetchStoriesWithSession; public ones use
 * fetchStories, which sends the session cookie when logged in and a generated user agent
 * otherwise. Both paths end in handleStoryResponse or handleError. handleStoryResponse reads the
 * status and reel fields to choose between StoryActivity, a no-story message and
 * promptLoginOrPurchase.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;
import torrino.instacaption.newPackaging.views.activities.story.StoryActivity;

import network.remote.instagram.api.client.RetrofitClient;
import network.remote.instagram.api.client.InstagramApi;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryFetcher {

    /**
     * Must be an Activity, because handleError casts it and finishes it.
     */
    private Context context;
    private RelativeLayout storyLayout;
    private String profileUserId;
    /**
     * Set once by the caller. It decides both the routing in loadStories and whether a missing
     * reel means "no story" or a login prompt.
     */
    private boolean privateAccount;

    public StoryFetcher(Context context, RelativeLayout storyLayout, String profileUserId, boolean privateAccount) {
        this.context = context;
        this.storyLayout = storyLayout;
        this.profileUserId = profileUserId;
        this.privateAccount = privateAccount;

    }

    /**
     * Uses the same message-to-toast mapping as IgtvDownloader.handleError. The activity is
     * finished after every network failure, with no toast when the throwable or its message is
     * null.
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
     * Outcomes by status. "ok" with a reel starts StoryActivity with the whole body as the stories
     * extra. "ok" without a reel ends with a no-story message for a public profile. Any status
     * other than "ok" or "fail" returns silently. A missing status field or invalid JSON lands in
     * the catch and shows a story error toast.
     */
    private void handleStoryResponse(Response<String> response) {
        if (!response.isSuccessful() || response.body() == null) {
            Toast.makeText(context, "درخواست موفقیت آمیز نبود", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(response.body());
            String status = json.getString("status");
            if (status.equals("ok")) {
                // isNull is true both for an absent reel key and for an explicit JSON null.
                if (!json.isNull("reel")) {
                    Intent intent = new Intent(context, StoryActivity.class);
                    intent.putExtra("stories", response.body());
                    context.startActivity(intent);
                    return;
                } else if (!isPrivateAccount()) {
                    storyLayout.clearAnimation();
                    storyLayout.setVisibility(View.GONE);
                    Toast.makeText(context, context.getResources().getString(R.string.profile_story_not_exist), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (!status.equals("fail")) {
                return;
            }
            // A failed request, or no reel for a private account, needs a login
            promptLoginOrPurchase();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.profile_error_getting_story), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean("isLoggedIn", false);
    }

    private boolean isPrivateAccount() {
        return privateAccount;
    }

    /**
     * ds_user_id takes the text before the first '%' of the stored sessionid, or is empty when
     * there is none; for example, "123%abc" gives "123". The request goes to the user story feed
     * for profileUserId with a fixed app user agent.
     */
    private void fetchStoriesWithSession() {
        String cookie = PrefsHelper.getString("sessionid", "---");
        String userId = cookie.contains("%") ? cookie.split("%")[0] : "";
        String userAgent = "Instagram 9.5.1 (Android 4.1; Linux; Opera Mobi/ADR-1111101157; U; en-US) Presto/2.9.201 Version/12.02";
        String singleCookie = "sessionid=" + cookie + "; ds_user_id=" + userId + ";";
        Call<String> call = RetrofitClient.getRetrofit()
                .create(InstagramApi.class)
                .getStoryFeed("https://i.instagram.com/api/v1/feed/user/" + profileUserId + "/story", userAgent, singleCookie);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                handleStoryResponse(response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handleError(t);
            }
        });
    }

    /**
     * When logged in, sends the same cookie request as fetchStoriesWithSession. When not logged
     * in, calls getStory with the profile id and a generated user agent and header.
     */
    private void fetchStories() {
        String cookie = PrefsHelper.getString("sessionid", "---");
        String userId = cookie.contains("%") ? cookie.split("%")[0] : "";
        String userAgent = "Instagram 9.5.1 (Android 4.1; Linux; Opera Mobi/ADR-1111101157; U; en-US) Presto/2.9.201 Version/12.02";
        String singleCookie = "sessionid=" + cookie + "; ds_user_id=" + userId + ";";

        if (isLoggedIn()) {
            Call<String> call = RetrofitClient.getRetrofit()
                    .create(InstagramApi.class)
                    .getStoryFeed("https://i.instagram.com/api/v1/feed/user/" + profileUserId + "/story", userAgent, singleCookie);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    handleStoryResponse(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    handleError(t);
                }
            });
        } else {
            Call<String> call = RetrofitClient.getRetrofit()
                    .create(InstagramApi.class)
                    .getStory(
                            profileUserId,
                            new UserAgentProvider().getUserAgent(),
                            new UserAgentProvider().getHeader()
                    );
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    handleStoryResponse(response);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    handleError(t);
                }
            });
        }
    }

    /**
     * With isShare set, offers a non-cancelable sign-in-again dialog whose positive button opens
     * LoginActivity. The inner isShare check repeats the outer one, so its shop branch runs only
     * if the preference changes while the dialog is open. Without isShare, shows a purchase
     * message and opens the shop directly.
     */
    private void promptLoginOrPurchase() {
        if (PrefsHelper.getBoolean("isShare", false)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(context.getString(R.string.profile_signin_again_title));
            dialog.setMessage(context.getString(R.string.profile_signin_again_message));
            dialog.setPositiveButton(context.getString(R.string.profile_signin_yes), (dialog1, which) -> {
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
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.main_error_purchase_to_use_this_item), Toast.LENGTH_SHORT).show();
            Intent intent = new ShopIntentFactory().createShopIntent(context);
            context.startActivity(intent);
        }
    }

    /**
     * Entry point. A private profile without a login gets a sign-in dialog and no request. A
     * private profile with a login uses fetchStoriesWithSession. A public profile uses
     * fetchStories regardless of login.
     */
    public void loadStories() {
        if (isPrivateAccount()) {
            if (!isLoggedIn()) {
                storyLayout.clearAnimation();
                storyLayout.setVisibility(View.GONE);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getString(R.string.profile_signin_title));
                dialog.setMessage(context.getString(R.string.profile_signin_description));
                // The sign-in button opens LoginActivity only when isShare is set; otherwise it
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
                dialog.setCancelable(false);
                dialog.show();
            } else {
                fetchStoriesWithSession();
            }
        } else {
            fetchStories();
        }
    }
}
