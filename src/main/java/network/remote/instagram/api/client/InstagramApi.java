/*
 * Declares the Retrofit calls the app makes, each returning the raw response body as a String
 * through the scalars converter that RetrofitClient installs. Methods with @Url take a full
 * address from the caller, and the others carry a full address in their annotation, so none of
 * them rely on the client's base URL. RetrofitClient's interceptor can still move any of them to
 * another host. Retrofit leaves out a header whose value is passed as null.
 */
package network.remote.instagram.api.client;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Instagram's web and mobile endpoints and the app's backend. Every body comes back as a String
 * that the caller parses.
 */
public interface InstagramApi {

    /** A post or IGTV page with the session cookie, e.g. "sessionid=...". */
    @GET
    Call<String> getPageWithSession(@Url String url, @Header("Cookie") String cookie);

    /** A post or IGTV page without a session. */
    @GET
    Call<String> getPage(@Url String url, @Header("User-Agent") String userAgent, @Header("X-CSRFToken") String header);

    /**
     * Looks up a profile by username on the mobile API host, sent with a user agent and the
     * session cookie.
     */
    @GET("https://i.instagram.com/api/v1/users/{username}/usernameinfo/")
    Call<String> getProfile(@Path("username") String username, @Header("User-Agent") String userAgent, @Header("Cookie") String cookie);

    /** The logged-in story feed, https://i.instagram.com/api/v1/feed/user/<pk>/story. */
    @GET
    Call<String> getStoryFeed(@Url String url, @Header("User-Agent") String userAgent, @Header("Cookie") String cookie);

    /** The public story path, without a session. */
    @GET("https://www.instagram.com/api/v1/feed/user/{pk}/story/")
    Call<String> getStory(@Path("pk") String pk, @Header("User-Agent") String userAgent, @Header("X-CSRFToken") String header);

    /** Sign-in at https://www.instagram.com/accounts/login/ajax/; the session comes back as a sessionid cookie. */
    @FormUrlEncoded
    @POST
    Call<String> login(@Url String url, @Header("User-Agent") String userAgent, @Field("username") String username, @Field("password") String password);

    /** A GET by full URL, used for the app's backend. */
    @GET
    Call<String> get(@Url String url);
}
