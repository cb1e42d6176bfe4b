/*
 * Runs a repost of one Instagram post: startRepost checks the stored login state and URL length,
 * then fetches the post page as JSON, either with the stored session cookie or with a generated
 * user agent. handleResponse reads the caption, owner and media type from that JSON. It copies the
 * caption to the clipboard and either opens the slider screen for multi-item posts or hands a
 * single image or video URL to downloadMedia. downloadMedia queues the file into the cache folder
 * once storage permission is granted, stamps images with a text watermark, and shows a tutorial
 * dialog with a FileProvider URI. shareToInstagram then sends that URI to the Instagram app, and
 * most failure paths finish the host activity.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pnikosis.materialishprogress.ProgressWheel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.model.PostResponse;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.useragent.UserAgentProvider;
import torrino.instacaption.newPackaging.views.activities.dialogactivity.DialogActivity;
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;
import torrino.instacaption.newPackaging.views.activities.slide.SliderActivity;

import network.remote.instagram.api.client.RetrofitClient;
import network.remote.instagram.api.client.InstagramApi;
import app.ui.tutorial.RepostTutorialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepostManager {

    /**
     * Determinate wheel that replaces loadingWheel once a response arrives, and is then driven by
     * download progress.
     */
    private ProgressWheel progressWheel;
    private TextView statusText;
    private FragmentManager fragmentManager;
    private Activity activity;
    /**
     * Indeterminate wheel, hidden as soon as a successful response body comes back.
     */
    private ProgressWheel loadingWheel;
    /**
     * Shared download queue; requests are added to it only after storage permission is granted.
     */
    private ThinDownloadManager downloadQueue;
    /**
     * Starts empty so that a post with no caption edge still copies an empty string, or only the
     * signature, to the clipboard.
     */
    private String caption = "";
    private boolean isImage;
    /**
     * Set to "@" plus the owner's username; drawWatermark uses it as the watermark text when no
     * custom text is active.
     */
    private String ownerUsername = "";
    private String profilePicUrl;
    private String mediaUrl;
    /**
     * Both watermark flags are read from preferences only when an image download completes, and
     * drawWatermark reads them right after that.
     */
    private boolean repostWithWatermark;
    /**
     * When true, the custom watermark text is drawn instead of the owner's username, because
     * drawWatermark checks this flag first.
     */
    private boolean activeWatermark;

    /**
     * Leaves every field null, so the only member that can be used on an instance made this way is
     * shareToInstagram, which sets the activity itself.
     */
    public RepostManager() {
    }

    /**
     * Keeps the views and queue for later callbacks and initialises PrefsHelper with the activity.
     * Every later preference read depends on that initialisation, so instances used for
     * startRepost must come from this constructor.
     */
    public RepostManager(Activity activity, String mediaUrl, TextView statusText, FragmentManager fragmentManager, ProgressWheel loadingWheel, ProgressWheel progressWheel, ThinDownloadManager downloadQueue) {
        this.activity = activity;
        this.statusText = statusText;
        this.fragmentManager = fragmentManager;
        this.loadingWheel = loadingWheel;
        this.progressWheel = progressWheel;
        this.downloadQueue = downloadQueue;

        // creates the app folder, or its cache folder once the app folder exists
        File folder = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");
        if (!folder.exists()) {
            folder.mkdir();
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");
            if (!folder.exists())
                folder.mkdir();
        }

        this.mediaUrl = mediaUrl;
        PrefsHelper.init(this.activity);


    }

    /**
     * axis 0 returns the x position and any other axis returns the baseline y, both chosen by
     * matching the saved direction preference against the four localized direction strings. For
     * example, bottom-right on a 1080-wide image with text 200 wide and 30 tall gives x = 1080 -
     * 200 - 10 = 870 and y = 1080 - 15 = 1065. The top directions use y = textHeight so the
     * glyphs, drawn above the baseline, stay inside the top edge. A preference matching none of
     * the four strings gives 0 for both axes.
     */
    private int computeWatermarkOffset(int axis, int textWidth, int textHeight, int imageSize) {
        CharSequence[] directions = {activity.getResources().getString(R.string.watermark_direction_bottom_right),
                activity.getResources().getString(R.string.watermark_direction_bottom_left),
                activity.getResources().getString(R.string.watermark_direction_top_left),
                activity.getResources().getString(R.string.watermark_direction_top_right)};

        if (axis == 0) {//x
            if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[0])) {
                return imageSize - textWidth - textHeight / 3;
            } else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[1])) {
                return textHeight / 3;
            } else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[2])) {
                return textHeight / 3;
            } else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[3])) {
                return imageSize - textWidth - textHeight / 3;
            } else {
                return 0;
            }
        } else {//y
            if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[0])) {
                return imageSize - (textHeight / 2);
            } else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[1])) {
                return imageSize - (textHeight / 2);
            } else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[2])) {
                return textHeight;
            } else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[3])) {
                return textHeight;
            } else {
                return 0;
            }
        }
    }

    /**
     * Copies src onto a new bitmap of the same size and config, then draws the chosen text twice
     * at the same spot. The first pass is a 5px stroke in black at alpha 0x99 and the second is
     * solid white fill, giving outlined text. The text size scales with the image: a 1080x1080
     * image gives (1080 + 1080) / 55 = 39.
     */
    private Bitmap drawWatermark(Bitmap src) {

        int w = src.getWidth();
        int h = src.getHeight();

        int textSize = (w + h) / 55;
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());

        Canvas canvas = new Canvas(result);
        // The original pixels go down first so the text passes are drawn over them.
        canvas.drawBitmap(src, new Matrix(), null);

        Paint strokePaint = new Paint();
        strokePaint.setTextSize(textSize);
        strokePaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_path_fa)));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeMiter(10);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.parseColor("#99" + "000000"));

        Rect textBounds;
        // The custom watermark text takes priority over the username, and with both flags false
        // the copy is returned without text.
        if (activeWatermark) {
            textBounds = new Rect();
            strokePaint.getTextBounds(PrefsHelper.getString("watermarkText", "متن پیش فرض"), 0, PrefsHelper.getString("watermarkText", "متن پیش فرض").length(), textBounds);
            canvas.drawText(PrefsHelper.getString("watermarkText", "متن پیش فرض"), computeWatermarkOffset(0, textBounds.width(), textBounds.height(), w), computeWatermarkOffset(1, textBounds.width(), textBounds.height(), h), strokePaint);

            // reset() clears the stroke style and colour, so size, typeface and antialiasing must
            // be set again before the fill pass. Bounds are measured again so the fill lines up
            // with the stroke.
            strokePaint.reset();
            strokePaint.setTextSize(textSize);
            strokePaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_path_fa)));
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(Color.parseColor("#" + "ffffff"));
            textBounds = new Rect();
            strokePaint.getTextBounds(PrefsHelper.getString("watermarkText", "متن پیش فرض"), 0, PrefsHelper.getString("watermarkText", "متن پیش فرض").length(), textBounds);
            canvas.drawText(PrefsHelper.getString("watermarkText", "متن پیش فرض"), computeWatermarkOffset(0, textBounds.width(), textBounds.height(), w), computeWatermarkOffset(1, textBounds.width(), textBounds.height(), h), strokePaint);
        } else if (repostWithWatermark) {
            textBounds = new Rect();
            strokePaint.getTextBounds(ownerUsername, 0, ownerUsername.length(), textBounds);
            canvas.drawText(ownerUsername, computeWatermarkOffset(0, textBounds.width(), textBounds.height(), w), computeWatermarkOffset(1, textBounds.width(), textBounds.height(), h), strokePaint);

            //draw watermark

            strokePaint.reset();
            strokePaint.setTextSize(textSize);
            strokePaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_path_fa)));
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(Color.parseColor("#" + "ffffff"));
            textBounds = new Rect();
            strokePaint.getTextBounds(ownerUsername, 0, ownerUsername.length(), textBounds);
            canvas.drawText(ownerUsername, computeWatermarkOffset(0, textBounds.width(), textBounds.height(), w), computeWatermarkOffset(1, textBounds.width(), textBounds.height(), h), strokePaint);
        }

        return result;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named "<fileId>_watermarked.jpg" next to the
     * downloaded file, which is the name onDownloadComplete shares. Exceptions are swallowed, so a
     * failed write is not reported from here.
     */
    private void saveWatermarkedImage(Bitmap watermarkedImage, int fileId) {
        final File dest = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/", fileId + "_watermarked.jpg");

        try (FileOutputStream out = new FileOutputStream(dest)) {
            watermarkedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);       //write data into it
            out.flush();
            out.close();

        } catch (Exception e) {

        }
    }

    /**
     * Chooses the toast by substrings of the failure message: "Canceled" gives the cancel notice,
     * "Unable" gives the connect-to-internet message, and anything else gives the generic error. A
     * null throwable or message shows no toast, but the activity is still finished.
     */
    private void handleError(Throwable t) {

        if (t != null && t.getMessage() != null) {
            if (t.getMessage().contains("Canceled"))
                Toast.makeText(activity, "درخواست لغو شد", Toast.LENGTH_SHORT).show();
            else if (t.getMessage().contains("Unable"))
                Toast.makeText(activity, activity.getResources().getString(R.string.main_connect_device_to_internet), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity, activity.getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
        }

        activity.finish();
    }

    //retrofit
    private void handleResponse(Response<String> response) {
        // A successful call with a body first swaps the indeterminate wheel for the progress wheel
        // at a small non-zero value. Any other response falls to the private-page toast and finish
        // at the bottom.
        if (response.isSuccessful() && response.body() != null) {
            loadingWheel.setVisibility(View.INVISIBLE);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.setProgress(0.01F);

            // The body is parsed as the post JSON. A missing graphql or shortcode_media object is
            // treated as a private or unfollowed page.
            PostResponse postResponse = new GsonBuilder().create().fromJson(response.body(), PostResponse.class);
            if (postResponse != null && postResponse.getGraphql() != null && postResponse.getGraphql().getShortcodeMedia() != null) {
                if (postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().size() > 0) {
                    caption = postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().get(0).getNode().getText();
                }
                // The "@" prefix here is kept both in the watermark text and in the clipboard
                // signature.
                ownerUsername = "@" + postResponse.getGraphql().getShortcodeMedia().getOwner().getUsername();
                profilePicUrl = postResponse.getGraphql().getShortcodeMedia().getOwner().getProfilePicUrl();
                // Single images and videos go straight to downloadMedia. A sidecar post passes its
                // children, serialized back to JSON, along with the owner details to
                // SliderActivity under request code 1. Any other type name downloads nothing but
                // still copies the caption.
                switch (postResponse.getGraphql().getShortcodeMedia().getTypename()) {
                    case "GraphImage":
                        isImage = true;
                        mediaUrl = postResponse.getGraphql().getShortcodeMedia().getDisplayUrl();
                        downloadMedia(mediaUrl, isImage);
                        break;

                    case "GraphVideo":
                        isImage = false;
                        mediaUrl = postResponse.getGraphql().getShortcodeMedia().getVideUrl();
                        downloadMedia(mediaUrl, isImage);
                        break;

                    case "GraphSidecar":

                        if (postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().size() > 0) {
                            caption = postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().get(0).getNode().getText();
                        }
                        Intent mIntent = new Intent(activity, SliderActivity.class);
                        String result = new Gson().toJson(postResponse.getGraphql().getShortcodeMedia().getEdgeSidecarToChildren());
                        mIntent.putExtra("json", result);
                        mIntent.putExtra("username", postResponse.getGraphql().getShortcodeMedia().getOwner().getUsername());
                        mIntent.putExtra("urlProfileImage", profilePicUrl);
                        mIntent.putExtra("type", 3);
                        activity.startActivityForResult(mIntent, 1);
                        break;

                }
                // With the signature option on, a line holding "." and the localized signature
                // with the owner's handle is placed before the caption. For example, a caption
                // "hi" from owner "x" becomes ".\n" + repost text + "@x" + with text + "hi".
                if (AppConfig.getInstance().shareWithSignator) {
                    caption = ".\n" + activity.getResources().getString(R.string.repost_signature_repost) + ownerUsername + activity.getResources().getString(R.string.repost_signature_with) + caption;
                }
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("instacaption", caption);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, activity.getResources().getString(R.string.repost_caption_copied), Toast.LENGTH_SHORT).show();
                // Returning here skips the finish() at the end, so the activity stays alive for
                // the download callbacks, the tutorial dialog and the slider result.
                return;
            } else {
                Toast.makeText(activity, "این صفحه شخصی است و با این حساب فالو نشده است.\n حساب خود را تغییر دهید یا حساب جدید اضافه کنید", Toast.LENGTH_LONG).show();
                // The original link is handed to DialogActivity in a fresh task, which clears the
                // current one, so the user can retry with another account.
                Intent mIntent = new Intent(activity, DialogActivity.class);
                mIntent.putExtra("link", mediaUrl);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(mIntent);
            }
        } else {
            Toast.makeText(activity, "این صفحه شخصی است و با این حساب فالو نشده است.\n حساب خود را تغییر دهید یا حساب جدید اضافه کنید", Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }

    private boolean isLoggedIn() {
        return PrefsHelper.getBoolean("isLoggedIn", false);
    }

    /**
     * Uses the same 50-character threshold as the first block of startRepost; URLs longer than
     * that are treated as needing a logged-in session.
     */
    private boolean hasLongMediaUrl() {
        return mediaUrl.length() > 50;
    }

    /**
     * Requests the JSON form of the page by appending "?__a=1" and sends the stored session id as
     * a cookie header value. If none is stored, "---" is sent.
     */
    private void fetchWithSession() {
        RetrofitClient.getRetrofit().create(InstagramApi.class).getPageWithSession(mediaUrl + "?__a=1", "sessionid=" + PrefsHelper.getString("sessionid", "---")).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                handleError(t);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                handleResponse(response);
            }
        });

    }

    /**
     * Logged-in users fetch the JSON form with their session cookie. Others fetch the plain page
     * URL with headers from UserAgentProvider. Both paths share handleError and handleResponse.
     */
    private void fetchPage() {
        if (isLoggedIn()) {
            RetrofitClient.getRetrofit().create(InstagramApi.class).getPageWithSession(mediaUrl + "?__a=1", "sessionid=" + PrefsHelper.getString("sessionid", "---")).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    handleError(t);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A successful body containing the login page title means the stored session
                    // no longer works. handleResponse runs only for another body.
                    if (response.isSuccessful() && response.body() != null && response.body().contains("Login • Instagram")) showSessionExpiredDialog();
                    else handleResponse(response);
                }
            });
        } else {
            RetrofitClient.getRetrofit().create(InstagramApi.class).getPage(mediaUrl, new UserAgentProvider().getUserAgent(), new UserAgentProvider().getHeader()).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    handleError(t);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    handleResponse(response);
                }
            });
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. The login button opens
     * LoginActivity without finishing this activity, while the cancel button finishes it.
     */
    private void showSessionExpiredDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_session_expired_title));
        builder.setMessage(activity.getString(R.string.dialog_session_expired_message));
        builder.setPositiveButton(activity.getString(R.string.dialog_session_expired_action_positive), (dialog, which) -> {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        });
        builder.setNegativeButton(activity.getString(R.string.dialog_session_expired_action_negative), (dialog, which) -> {
            dialog.dismiss();
            activity.finish();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Gates long URLs behind login and usage rules, then routes the request. Long URLs go to
     * fetchWithSession and shorter ones to fetchPage.
     */
    public void startRepost() {

        if (mediaUrl.length() > 50) {
            // Without a login, a non-cancelable prompt is shown and nothing is fetched. Accepting
            // opens login when "isShare" is set and the shop otherwise, and declining finishes the
            // activity.
            if (!PrefsHelper.getBoolean("isLoggedIn", false)) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.profile_signin_title));
                builder.setMessage(activity.getString(R.string.profile_signin_description));

                builder.setPositiveButton(activity.getString(R.string.profile_signin_yes), (dialog, which) -> {
                    dialog.dismiss();
                    if (PrefsHelper.getBoolean("isShare", false)) {
                        Intent mIntent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(mIntent);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();

                        Intent mIntent = new ShopIntentFactory().createShopIntent(activity);
                        activity.startActivity(mIntent);
                    }
                });

                builder.setNegativeButton(activity.getString(R.string.profile_signin_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                });
                builder.setCancelable(false);
                builder.show();
                return;
            } else {
                if (PrefsHelper.getBoolean("isShare", false)) {
                    // Appending the session id also keeps the URL over 50 characters, so the
                    // routing below still takes the session path.
                    mediaUrl = mediaUrl + "&sid=" + PrefsHelper.getString("sessionid", "");
                } else {
                    // The counter is increased before it is checked, so with the default 0 the
                    // first and second uses pass with counts 1 and 2. The third use, at count 3,
                    // sends the user to the shop and fetches nothing.
                    PrefsHelper.putInt("prvCount", PrefsHelper.getInt("prvCount", 0) + 1);
                    if (PrefsHelper.getInt("prvCount", 0) >= 0 && PrefsHelper.getInt("prvCount", 0) <= 2) {
                        mediaUrl = mediaUrl + "&sid=" + PrefsHelper.getString("sessionid", "");
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.profile_signin_title), Toast.LENGTH_SHORT).show();

                        Toast.makeText(activity, activity.getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
                        Intent mIntent = new ShopIntentFactory().createShopIntent(activity);
                        activity.startActivity(mIntent);
                        return;
                    }
                }
            }
        }

        // Runs after the first block, so the length check here also counts any "&sid=" suffix
        // added above.
        if (hasLongMediaUrl()) {
            if (!isLoggedIn()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.profile_signin_title));
                builder.setMessage(activity.getString(R.string.profile_signin_description));

                builder.setPositiveButton(activity.getString(R.string.profile_signin_yes), (dialog, which) -> {
                    dialog.dismiss();
                    if (PrefsHelper.getBoolean("isShare", false)) {
                        Intent mIntent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(mIntent);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();

                        Intent mIntent = new ShopIntentFactory().createShopIntent(activity);
                        activity.startActivity(mIntent);
                    }
                });

                builder.setNegativeButton(activity.getString(R.string.profile_signin_cancel), (dialog, which) -> dialog.dismiss());
                builder.setCancelable(false);
                builder.show();
                return;
            }
            fetchWithSession();
        } else {
            fetchPage();
        }
    }

    /**
     * Replaces the stored activity with the one passed in. When openInstagram is true, it sends
     * the URI through ACTION_SEND aimed at the Instagram package, with an image or video MIME
     * type. openInstagram and isImage are unboxed, so neither may be null when activity is
     * non-null.
     */
    public void shareToInstagram(Boolean openInstagram, Activity activity, Uri imageUri, Boolean isImage) {
        this.activity = activity;
        if (activity != null) {
            if (openInstagram) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType(isImage ? "image/*" : "video/*");
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.setPackage("com.instagram.android");
                    share.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    // If the Instagram app is absent, startActivity throws, and the catch shows
                    // the not-installed toast without finishing.
                    this.activity.startActivity(share);
                    this.activity.finish();

                } catch (Exception e) {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.repost_instagram_not_installed), Toast.LENGTH_SHORT).show();
                }
            } else {
                this.activity.finish();
            }
        }
    }

    public void downloadMedia(String url, boolean isImage) {
        // Picks a file id in 0..9999. The same id names the download, the watermarked copy and the
        // file given to FileProvider, so all three must use it unchanged.
        int fileId = new Random().nextInt(10000);
        Uri downloadUri = Uri.parse(url);//url of media from Instagram
        Uri destinationUri;
        if (!isImage) {
            destinationUri = Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".mp4");
            // Status text updates are posted to the UI thread, and the null check allows callers
            // that pass no status view.
            activity.runOnUiThread(() -> {
                if (statusText != null)
                    statusText.setText(activity.getResources().getString(R.string.repost_preparation_video));
            });
        } else {
            destinationUri = Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".jpg");
            activity.runOnUiThread(() -> {
                if (statusText != null)
                    statusText.setText(activity.getResources().getString(R.string.repost_preparation_image));
            });
        }

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri);
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy());
        downloadRequest.setDestinationURI(destinationUri);
        downloadRequest.setPriority(DownloadRequest.Priority.HIGH);
        // This replaces the default policy set just above, so the 10000 ms timeout, 10 retries and
        // backoff factor 2 are the values that apply.
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 10, 2f));
        downloadRequest.setDownloadListener(new DownloadStatusListener() {
            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

                // progress is a percentage; its digit count picks how it becomes a 0..1 fraction
                int digits = (int) (Math.log10(progress) + 1);
                if (digits == 1) {
                    progressWheel.setInstantProgress(Float.valueOf("0.0" + progress));

                } else if (digits == 2) {
                    progressWheel.setInstantProgress(Float.valueOf("0." + progress));

                } else if (digits == 3) {
                    progressWheel.setInstantProgress(1);
                }
            }

            @Override
            public void onDownloadComplete(int id) {
                File file;
                // Images are always re-encoded into the "_watermarked" file, even with both
                // watermark options off. That file, not the raw download, is the one shared.
                // Videos are shared as downloaded.
                if (isImage) {
                    final File dest = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/", fileId + ".jpg");
                    repostWithWatermark = PrefsHelper.getBoolean("repostWithWatermark", true);
                    activeWatermark = PrefsHelper.getBoolean("isActiveWatermark", false);

                    Bitmap watermarkedImage;
                    if (repostWithWatermark || activeWatermark) {
                        watermarkedImage = drawWatermark(BitmapFactory.decodeFile(dest.getAbsolutePath()));
                    } else {
                        watermarkedImage = BitmapFactory.decodeFile(dest.getAbsolutePath());
                    }
                    saveWatermarkedImage(watermarkedImage, fileId);

                    file = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/", fileId + "_watermarked.jpg");
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/", fileId + ".mp4");
                }

                // The URI uses the "torrino.instacaption.provider" authority, which must match a
                // FileProvider entry whose paths cover the cache folder, or getUriForFile throws.
                Uri imageUri = FileProvider.getUriForFile(activity, "torrino.instacaption.provider", file);

                // The tutorial dialog is shown only while the activity is still alive. If the
                // activity is finishing, it is finished again and the user is asked to retry.
                if (!activity.isFinishing()) {
                    DialogFragment dialogFragment = new RepostTutorialDialog(activity, imageUri, isImage);
                    dialogFragment.setCancelable(false);
                    dialogFragment.show(fragmentManager, "");
                } else {
                    activity.finish();
                    Toast.makeText(activity, activity.getResources().getString(R.string.repost_error_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                // Both branches show the same image-download error before finishing the activity.
                if (isImage) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.repost_error_downloading_image), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.repost_error_downloading_image), Toast.LENGTH_SHORT).show();
                }
                activity.finish();
            }
        });
        // The request joins the queue only after runtime storage permission is granted. On denial,
        // a permanently denied permission only shows a toast, while an ordinary denial also
        // finishes the activity.
        com.yanzhenjie.permission.AndPermission.with(activity).runtime().permission(com.yanzhenjie.permission.Permission.Group.STORAGE).onGranted(data -> {
            downloadQueue.add(downloadRequest);
        }).onDenied(data -> {
            if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(activity, data)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.main_error_permission_denied), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.main_error_permission_denied), Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }).start();
    }
}
