/*
 * Reuses PostDownloader's request and parser, then finishes the host activity after every outcome:
 * ProfileActivity is started on success and a toast is shown otherwise. The context must be an
 * Activity, because it is cast to one to finish it.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.model.PostResponse;
import torrino.instacaption.newPackaging.views.activities.profile.ProfileActivity;

/**
 * Opens the profile of a post's owner: fetches the post as PostDownloader does and starts
 * ProfileActivity with the owner's username.
 */
public class ProfileOpener {

    private Context context;
    private String postUrl;
    private RelativeLayout loadingView;

    public ProfileOpener(Context context, String postUrl, RelativeLayout loadingView) {
        this.context = context;
        this.postUrl = postUrl;
        this.loadingView = loadingView;
    }

    public void openProfile() {
        PostDownloader.requestPost(postUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The loading view is hidden before the answer is read, so it never stays up after
                // the request.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                // Any answer that parsePost rejects, an error status included, leads to the error
                // toast.
                PostResponse postResponse = PostDownloader.parsePost(response);
                if (postResponse != null) {
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("username", postResponse.getGraphql().getShortcodeMedia().getOwner().getUsername());
                    intent.putExtra("open_stories", false);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
                }
                ((Activity) context).finish();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // There is no cancel here, so every failure shows the offline toast and closes the
                // screen.
                Toast.makeText(context, context.getResources().getString(R.string.main_connect_device_to_internet), Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            }
        });
    }
}
