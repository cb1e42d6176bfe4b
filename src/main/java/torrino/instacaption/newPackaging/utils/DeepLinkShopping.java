/*
 * Asks the backend whether the stored user's purchase is recorded, then restarts the app. onCreate
 * reads user_id from the instacaption preferences, and verifyUser posts it with Volley. A purchase
 * flag of 100 leads to onPurchaseSuccess, which sets isShare; any other flag or a network error
 * shows a toast instead. Every path ends in restartApp, so the new process rereads the stored
 * flags.
 */
package torrino.instacaption.newPackaging.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.GsonBuilder;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.data.models.paypal.UserInfo;

import network.remote.instagram.api.client.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkShopping extends BaseActivity {
    RequestQueue requestQueue;
    private SharedPreferences.Editor editor;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink_shopping);
        editor = getSharedPreferences("instacaption", Context.MODE_PRIVATE).edit();
        prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);

        requestQueue = Volley.newRequestQueue(this);

        // When no id is stored, the string 0 is sent as the user_id.
        verifyUser(prefs.getString("user_id", "0"));
    }

    private void verifyUser(String user_id) {
        // Method 1 is Volley's POST, so the map from getParams below is sent form-encoded in the
        // body.
        StringRequest stringRequest = new StringRequest(1, RetrofitClient.rewrite("http://backend.example/instacaption/international/users/api/getUser"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UserInfo model = new GsonBuilder().create().fromJson(response, UserInfo.class);
                        Log.wtf(DeepLinkShopping.class.getSimpleName(), model.getUser().toString());
                        // Only purchaseFlag 100 counts as success; 0 or any other value shows a
                        // failure toast and restarts.
                        if (model.getUser().getPurchaseFlag() == 100)
                            onPurchaseSuccess("");
                        else {
                            Toast.makeText(DeepLinkShopping.this, "پرداخت ناموفق", Toast.LENGTH_SHORT).show();
                            restartApp();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(DeepLinkShopping.this, "خطایی رخ داد", Toast.LENGTH_SHORT).show();
                        restartApp();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Waits 1500 ms so the toast can appear, then starts the launcher activity in a new cleared
     * task and ends the process with exit code 0.
     */
    void restartApp() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
                Intent mainIntent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
                startActivity(mainIntent);
                Runtime.getRuntime().exit(0);
            }
        }, 1500);
    }

    private void onPurchaseSuccess(String orderId) {
        editor.putBoolean("isShare", true);
        // commit rather than apply, so isShare is on disk before restartApp ends the process.
        editor.commit();
        Toast.makeText(DeepLinkShopping.this, getResources().getString(R.string.shopping_purchase_suc), Toast.LENGTH_SHORT).show();
        Bundle bundle = new Bundle();
        bundle.putString("Status", "successful");
        bundle.putString("Details", orderId);
        // Details carries orderId, which the only caller passes as an empty string.
        FirebaseAnalytics.getInstance(this).logEvent("Purchase", bundle);
        restartApp();
    }

}
