/*
 * Signs in to Instagram from a username and password form, then stores the account and makes it
 * the active one. A click validates the fields and shows the wait layout before login posts the
 * credentials. Its callback takes the session from the Set-Cookie headers and the user id from the
 * JSON body, and only when both are present does it call fetchAccount for the profile.
 * fetchAccount always ends in saveAccount, even when the profile cannot be parsed. Transport
 * failures at either step go to showError, which hides the wait layout so the form can be tried
 * again.
 */
package torrino.instacaption.newPackaging.views.activities.login.instagram;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import storage.db.AppDatabase;
import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.data.models.account.Account;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;

/**
 * Signs in to Instagram with a username and password. On success the account is stored with
 * AppDatabase.insertAccount and becomes the active one through the same prefs the accounts sheet
 * writes (account_*, sessionid, isLoggedIn); its name and picture come from the profile.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Bound in onCreate. pleaseWaitLayout is shown when a request starts and is hidden again only
     * by showError, because success finishes the activity instead.
     */
    private EditText usernameInput;
    private EditText passwordInput;
    private RelativeLayout pleaseWaitLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        pleaseWaitLayout = findViewById(R.id.rtlPleasWait);
        Button loginButton = findViewById(R.id.btn_login);

        loginButton.setOnClickListener(v -> {
            // Only the username is trimmed. The password is sent exactly as typed, so leading or
            // trailing spaces stay part of it.
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            // Empty fields stop here with a toast, before the wait layout shows or any request is
            // made.
            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, getString(R.string.login_error_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            pleaseWaitLayout.setVisibility(View.VISIBLE);
            login(username, password);
        });
    }

    private void login(String username, String password) {
        // The full sign-in URL is passed into the call itself, together with a user agent from
        // UserAgentProvider.
        InstagramApi instagramApi = RetrofitClient.getRetrofit().create(InstagramApi.class);
        instagramApi.login("https://www.instagram.com/accounts/login/ajax/",
                new UserAgentProvider().getUserAgent(), username, password)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The cookie is read from the headers before the body is parsed. A body
                        // that says authenticated but comes without the sessionid cookie still
                        // counts as a failure.
                        String sessionId = sessionCookie(response);
                        try {
                            // A null body, as with an error status, fails in the parse, and a
                            // missing userId throws JSONException. Both are caught and fall
                            // through to the wrong-credentials message.
                            JSONObject body = new JSONObject(response.body());
                            if (body.optBoolean("authenticated") && sessionId != null) {
                                fetchAccount(body.getString("userId"), username, sessionId);
                                return;
                            }
                        } catch (JSONException | NullPointerException ignored) {
                        }
                        // Reached whenever sign-in did not lead to fetchAccount: wrong
                        // credentials, a missing cookie or an unparsable body all end here.
                        showError(getString(R.string.login_error_wrong));
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // onFailure covers transport errors only. HTTP error statuses still arrive
                        // in onResponse.
                        showError(getString(R.string.main_connect_device_to_internet));
                    }
                });
    }

    // The session is the value of the sessionid cookie that the sign-in answer sets
    private static String sessionCookie(Response<String> response) {
        // Only the first sessionid cookie is used. For example, the header "sessionid=abc; Path=/"
        // has its prefix cut off and everything from the first semicolon dropped, giving "abc".
        // With no such header the result is null, which the caller treats as failed sign-in.
        for (String cookie : response.headers().values("Set-Cookie")) {
            if (cookie.startsWith("sessionid=")) {
                return cookie.substring("sessionid=".length()).split(";")[0];
            }
        }
        return null;
    }

    /**
     * Sends the new session as a cookie header to load the profile. It then builds the Account
     * from pk (the userId of the sign-in answer), the username and the session, plus the profile's
     * name and picture.
     */
    private void fetchAccount(String pk, String username, String sessionId) {
        RetrofitClient.getRetrofit().create(InstagramApi.class)
                .getProfile(username, new UserAgentProvider().getUserAgent(), "sessionid=" + sessionId)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Account account = new Account();
                        account.setPk(pk);
                        account.setUsername(username);
                        account.setSessionid(sessionId);
                        try {
                            // The first entry of hd_profile_pic_versions is taken as the picture.
                            // An empty array makes getJSONObject(0) throw JSONException, which
                            // lands in the fallback.
                            JSONObject user = new JSONObject(response.body()).getJSONObject("user");
                            account.setFullname(user.getString("full_name"));
                            account.setProfile_image(user.getJSONArray("hd_profile_pic_versions")
                                    .getJSONObject(0).getString("url"));
                        } catch (JSONException | NullPointerException e) {
                            // Any parse failure, including a null body, still saves the account,
                            // with the username as the display name and an empty picture. A
                            // profile error therefore never blocks sign-in once the session
                            // exists.
                            account.setFullname(username);
                            account.setProfile_image("");
                        }
                        saveAccount(account);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        showError(getString(R.string.main_connect_device_to_internet));
                    }
                });
    }

    /**
     * The account row is written to the database first, then the prefs switch the active account.
     * finish then closes this screen.
     */
    private void saveAccount(Account account) {
        new AppDatabase(this).insertAccount(account);

        PrefsHelper.putString("account_pk", account.getPk());
        PrefsHelper.putString("sessionid", account.getSessionid());
        PrefsHelper.putString("account_fullname", account.getFullname());
        PrefsHelper.putString("account_username", account.getUsername());
        PrefsHelper.putString("account_profile_image", account.getProfile_image());
        // isLoggedIn is written after all the account fields it refers to.
        PrefsHelper.putBoolean("isLoggedIn", true);

        Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void showError(String message) {
        // Hides the wait layout so the form can be used again for another try.
        pleaseWaitLayout.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
