/*
 * Reads this build's version code, sends it to the backend's update endpoint and acts on the
 * answer in a callback that Retrofit delivers on the main thread. The body is parsed with Gson
 * into an update response, and its expired flag takes precedence over its update flag.
 */
package torrino.instacaption.newPackaging.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.update.UdpateResponse;
import torrino.instacaption.newPackaging.views.activities.newversion.NewVersionBazaar;

/**
 * Asks the app's backend whether this version has an update or has expired. An expired version
 * closes the screen and opens NewVersionBazaar; an update is told in a toast. A failed check
 * changes nothing.
 */
public class VersionChecker {

    public void checkVersion(Activity activity) {
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info there is no version code to send, so the check is skipped.
            return;
        }
        RetrofitClient.getRetrofit().create(InstagramApi.class)
                .get("http://backend.example/instacaption/update?&app_version_code=" + versionCode)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        UdpateResponse update;
                        try {
                            // A null body makes Gson return null and malformed JSON throws; either
                            // way the check ends quietly.
                            update = new GsonBuilder().create().fromJson(response.body(), UdpateResponse.class);
                        } catch (Exception e) {
                            return;
                        }
                        // The screen may have closed while the request was out; in that case no
                        // activity is started and no toast is shown from it.
                        if (update == null || activity.isFinishing()) {
                            return;
                        }
                        if (update.isExpired()) {
                            activity.startActivity(new Intent(activity, NewVersionBazaar.class));
                            // Finishing the screen keeps the user from going back to the expired
                            // one.
                            activity.finish();
                        } else if (update.isUpdate()) {
                            // A message from the backend is shown in place of the built-in text.
                            String message = update.getMessage() != null ? update.getMessage()
                                    : activity.getString(R.string.update_available);
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
}
