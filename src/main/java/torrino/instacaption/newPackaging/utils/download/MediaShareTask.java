/*
 * Reads an Instagram post's JSON and shares it in one of three ways chosen by shareType. Type 1
 * sends the caption as text; an image or video is downloaded into the cache folder, images get an
 * optional watermark, and the file goes out through a FileProvider share intent; a multi-item post
 * goes to SliderActivity. Control runs from startShare to fetchPage or fetchWithSession (or a
 * sign-in dialog), then to handleResponse, then to downloadMedia and its download listener.
 * handleResponse fills username, caption, isImage and mediaUrl before downloadMedia and the
 * listener read them.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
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

import androidx.appcompat.app.AlertDialog;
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
import torrino.instacaption.newPackaging.views.activities.login.instagram.LoginActivity;
import torrino.instacaption.newPackaging.views.activities.slide.SliderActivity;

import network.remote.instagram.api.client.InstagramApi;
import network.remote.instagram.api.client.RetrofitClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaShareTask
{
    private Activity activity;
    /**
     * Set by handleResponse before downloadMedia runs. It picks the .jpg or .mp4 name, the status
     * and error strings, and whether the watermark pass runs.
     */
    private boolean isImage;
    /**
     * Holds the post page URL from the constructor, which the fetch methods and hasLongUrl read.
     * handleResponse then replaces it with the direct image or video URL for downloadMedia.
     */
    private String mediaUrl;
    private int shareType; //1 = caption 2 = media 3 = media+caption
    /**
     * Stays empty until handleResponse finds at least one caption edge; type 2 sliders clear it
     * again.
     */
    private String caption = "";
    /**
     * Filled from the post owner in handleResponse and used to build the instagram.com/<username>
     * part of every signature.
     */
    private String username = "";
    private ProgressWheel progressWheel;
    private ThinDownloadManager downloader;
    private TextView statusText;
    private ProgressWheel loadingWheel;

    /**
     * Only stores the widgets and downloader and prepares the cache folder; no network work starts
     * until startShare is called.
     */
    public MediaShareTask(Activity activity, String url, int onClickType, TextView statusText, ProgressWheel loadingWheel, ProgressWheel progressWheel, ThinDownloadManager downloader)
    {
        this.activity = activity;
        this.shareType = onClickType;
        this.statusText = statusText;
        this.loadingWheel = loadingWheel;
        this.progressWheel = progressWheel;
        this.downloader = downloader;
        this.mediaUrl = url;
        // mkdir makes one level per call. On a fresh device this makes /InstaCaption, and the same
        // check repeated in downloadMedia then makes the hidden cache folder inside it.
        File f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");
        if (f.exists())
        {
            f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");
            if (!f.exists())
                f.mkdir();
        } else
            f.mkdir();
    }


    /**
     * Returns the x coordinate when XorY is 0 and the baseline y otherwise, from the text box size
     * and the image width or height. The stored watermarkDirection string is compared with four
     * localized direction strings; a value matching none of them puts the text at 0.
     */
    private int getWatermarkPosition(int XorY, int width, int height, int imageDimension)
    {
        // The array order fixes the meaning of each index below: 0 bottom right, 1 bottom left, 2
        // top left, 3 top right.
        CharSequence[] directions = new CharSequence[]{
                activity.getResources().getString(R.string.watermark_direction_bottom_right),
                activity.getResources().getString(R.string.watermark_direction_bottom_left),
                activity.getResources().getString(R.string.watermark_direction_top_left),
                activity.getResources().getString(R.string.watermark_direction_top_right)};
        if (XorY == 0)
        {
            // For directions 0 and 3 the text ends height/3 from the right edge; for 1 and 2 it
            // starts height/3 from the left. With a 1080-wide image, a 300x30 text box gives 1080
            // - 300 - 10 = 770.
            if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[0]))
                return imageDimension - width - height / 3;
            else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[1]))
                return height / 3;
            else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[2]))
                return height / 3;
            else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[3]))
                return imageDimension - width - height / 3;
            else
                return 0;
        }
        else
        {
            // canvas.drawText treats y as the text baseline. Bottom directions sit half the text
            // height above the bottom edge: 1080 tall with 30 high text gives 1065. Top directions
            // use the text height itself, 30, so the glyphs clear the top.
            if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[0]))
                return imageDimension - height / 2;
            else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[1]))
                return imageDimension - height / 2;
            else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[2]))
                return height;
            else if (PrefsHelper.getString("watermarkDirection", "پایین راست").contentEquals(directions[3]))
                return height;
            else
                return 0;
        }

    }

    /**
     * Returns a new bitmap of the same size and config with the source drawn at the origin. It
     * then draws the watermark text twice at the same spot: first a thick, semi-transparent dark
     * outline, then a white fill, so the text stays readable on light and dark photos.
     */
    private Bitmap addWatermark(Bitmap image)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        // The font scales with the image: a 1080x1080 image gives 2160 / 55 = 39 px.
        int fontSize = (w + h) / 55;

        Bitmap result = Bitmap.createBitmap(w, h, image.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint;
        Rect bounds;

        canvas.drawBitmap(image, new Matrix(), null);
        paint = new Paint();
        // The caller already checks isActiveWatermark. When it is false here, the copy comes back with
        // no text.
        if (AppConfig.getInstance().isActiveWatermark)
        {
            paint.setTextSize(fontSize);
            paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_path_fa)));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10f);
            paint.setStrokeWidth(5f);
            paint.setColor(Color.parseColor("#99000000"));
            // The text box is measured with the stroke paint, and getWatermarkPosition turns it
            // into the outline's position.
            bounds = new Rect();
            paint.getTextBounds(PrefsHelper.getString("watermarkText", "متن پیش فرض"), 0, PrefsHelper.getString("watermarkText", "متن پیش فرض").length(), bounds);

            canvas.drawText(PrefsHelper.getString("watermarkText", "متن پیش فرض"),
                    getWatermarkPosition(0, bounds.width(), bounds.height(), w),
                    getWatermarkPosition(1, bounds.width(), bounds.height(), h), paint);


            // reset drops the stroke style, join, miter and width, so the second pass fills the
            // glyphs. The size and typeface must be set again, and the bounds are measured again
            // for this paint.
            paint.reset();
            paint.setTextSize(fontSize);
            paint.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.font_path_fa)));
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#ffffff"));
            bounds = new Rect();
            paint.getTextBounds(PrefsHelper.getString("watermarkText", "متن پیش فرض"), 0, PrefsHelper.getString("watermarkText", "متن پیش فرض").length(), bounds);
            canvas.drawText(PrefsHelper.getString("watermarkText", "متن پیش فرض"),
                    getWatermarkPosition(0, bounds.width(), bounds.height(), w),
                    getWatermarkPosition(1, bounds.width(), bounds.height(), h), paint);
        }

        return result;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named <fileId>_watermarked.jpg in the cache folder.
     * Any exception is caught and ignored, so the caller gets no signal and builds the share path
     * either way.
     */
    private void saveWatermarkedImage(Bitmap image, int fileId)
    {
        File watermarkFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/", fileId + "_watermarked.jpg");
        try
        {
            OutputStream outStream = new FileOutputStream(watermarkFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e)
        {
        }
    }

    /**
     * Chooses a toast by searching the throwable's message: "Canceled", then "Unable" (shown as a
     * no-internet hint), else a general error. With a null throwable or message no toast appears,
     * but the activity still finishes.
     */
    private void handleError(Throwable t)
    {
        if (t != null && t.getMessage() != null)
        {
            if (t.getMessage().contains("Canceled"))
            {
                Toast.makeText(activity, "درخواست لغو شد", Toast.LENGTH_SHORT).show();
            } else if (t.getMessage().contains("Unable"))
            {
                Toast.makeText(activity, activity.getResources().getString(R.string.main_connect_device_to_internet), Toast.LENGTH_SHORT).show();
            } else
            {
                Toast.makeText(activity, activity.getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
            }
        }
        activity.finish();
    }

    /**
     * Parses the raw body with Gson into PostResponse and goes on only when graphql and its
     * shortcode media are both present. Otherwise it shows a failure toast and leaves the activity
     * open. Username and the first caption edge are read before the share type is checked, because
     * every branch below may use them.
     */
    private void handleResponse(Response<String> response)
    {
        if (response.isSuccessful() && response.body() != null)
        {
            PostResponse postResponse = new GsonBuilder().create().fromJson(response.body(), PostResponse.class);
            if (postResponse != null && postResponse.getGraphql() != null && postResponse.getGraphql().getShortcodeMedia() != null)
            {
                username = postResponse.getGraphql().getShortcodeMedia().getOwner().getUsername();
                if (postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().size() > 0)
                    caption = postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().get(0).getNode().getText();

                // Type 1 shares only the text. The signature is prepended only while shareWithSignator
                // is set.
                if (shareType == 1)
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String signature = AppConfig.getInstance().shareWithSignator ? (activity.getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + username + activity.getResources().getString(R.string.share_signature_with) + "@example_app\n\n") : "";
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, signature + caption);
                    activity.startActivity(intent);
                    activity.finish();
                    return;
                }
                else
                {
                    // Swaps the indeterminate wheel for the progress wheel. The tiny starting
                    // value shows the download has begun before onProgress first fires.
                    loadingWheel.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setProgress(0.01f);
                }

                // Any typename other than these three cases does nothing and returns without a
                // toast, leaving the progress wheel on screen.
                switch (postResponse.getGraphql().getShortcodeMedia().getTypename())
                {
                    case "GraphImage":
                        isImage = true;
                        // Replaces the page URL with the direct image URL that downloadMedia
                        // fetches.
                        mediaUrl = postResponse.getGraphql().getShortcodeMedia().getDisplayUrl();
                        downloadMedia();
                        break;
                    case "GraphVideo":
                        isImage = false;
                        // For videos the URL comes from the video field, and the download is saved
                        // as .mp4.
                        mediaUrl = postResponse.getGraphql().getShortcodeMedia().getVideUrl();
                        downloadMedia();
                        break;
                    case "GraphSidecar":
                        if (postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().size() > 0)
                            caption = postResponse.getGraphql().getShortcodeMedia().getEdgeMediaToCaption().getEdges().get(0).getNode().getText();
                        // Type 2 sends the slider no text. Type 3 gets the signature and a blank
                        // line before the caption when shareWithSignator is set.
                        if (shareType == 2)
                        {
                            caption = "";
                        } else if (shareType == 3 && AppConfig.getInstance().shareWithSignator)
                        {
                            caption = activity.getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + username + activity.getResources().getString(R.string.share_signature_with) + "@example_app\n\n" + caption;
                        }
                        // The sidecar children are serialized back to JSON for SliderActivity,
                        // together with the owner, a fixed type of 2, the share type and the
                        // prepared text. The activity is started for result with request code 1
                        // and is not finished here.
                        Intent intent = new Intent(activity, SliderActivity.class);
                        intent.putExtra("json", new Gson().toJson(postResponse.getGraphql().getShortcodeMedia().getEdgeSidecarToChildren()));
                        intent.putExtra("username", postResponse.getGraphql().getShortcodeMedia().getOwner().getUsername());
                        intent.putExtra("type", 2);
                        intent.putExtra("typeShare", shareType);
                        intent.putExtra("text", caption);
                        activity.startActivityForResult(intent, 1);
                        break;
                }
                return;
            }
        }
        Toast.makeText(activity, "درخواست موفقیت آمیز نبود", Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads the current mediaUrl into the cache folder under a random id. The listener then
     * either builds and starts the share intent or reports failure; both paths finish the
     * activity.
     */
    private void downloadMedia()
    {
        statusText.setText(isImage ? activity.getResources().getString(R.string.share_error_downloading_image) : activity.getResources().getString(R.string.share_error_downloading_video));
        File f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");
        if (f.exists())
        {
            f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");
            if (!f.exists())
                f.mkdir();
        } else
            f.mkdir();

        // The id in 0..9999 names both the download and, for images, the _watermarked copy. The
        // same id can come up again in a later share, which writes over the earlier file.
        final int fileId = new Random().nextInt(10000);
        Uri downloadUri = Uri.parse(mediaUrl);
        // The destination is a plain filesystem path parsed as a Uri. onDownloadComplete rebuilds
        // the same path from fileId to find the file.
        Uri destinationUri = isImage ? Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".jpg") : Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".mp4");
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setRetryPolicy(new DefaultRetryPolicy(10000, 10, 2f));

        downloadRequest.setDownloadListener(new DownloadStatusListener()
        {
            // Kept as a field of the listener so onProgress can reuse it on each callback.
            int digits;

            @Override
            public void onDownloadComplete(int id)
            {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                File savedFile = null;
                if (isImage)
                {
                    File f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".jpg");
                    // The same isActiveWatermark flag is checked here and inside addWatermark;
                    // here it decides whether the bitmap passes through addWatermark at all.
                    Bitmap image = AppConfig.getInstance().isActiveWatermark ? addWatermark(BitmapFactory.decodeFile(f.getAbsolutePath())) : BitmapFactory.decodeFile(f.getAbsolutePath());
                    saveWatermarkedImage(image, fileId);

                    savedFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + "_watermarked.jpg");
                } else
                {
                    savedFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + fileId + ".mp4");
                }
                // The authority string must match a FileProvider declared in the manifest with
                // that authority. getUriForFile throws if it does not, or if the file lies outside
                // that provider's configured paths.
                Uri imageUri = FileProvider.getUriForFile(activity, "torrino.instacaption.provider", savedFile);
                // A wildcard type covers both JPEG and MP4, so the chooser offers any app that
                // accepts a stream.
                shareIntent.setType("*/*");
                // Type 2 adds text only while shareWithSignator is set; otherwise the media goes out
                // alone.
                if (shareType == 2)
                {
                    if (AppConfig.getInstance().shareWithSignator)
                    {
                        String signature = activity.getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + username + activity.getResources().getString(R.string.share_signature_with) + "@example_app";
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, signature);
                    }
                } else if (shareType == 3)
                {
                    String signature = "";
                    if (!AppConfig.getInstance().shareWithSignator)
                        signature = caption;
                    else
                        signature = activity.getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + username + activity.getResources().getString(R.string.share_signature_with) + "@example_app\n\n" + caption;
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, signature);

                }
                // The content Uri is attached for every type; the text extras above are optional.
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                activity.startActivity(shareIntent);
                // Finishing right after the share starts leaves the chooser as the only screen of
                // this flow.
                activity.finish();
            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage)
            {
                int errorString = isImage ? R.string.share_error_downloading_image_try_again : R.string.share_error_downloading_video_try_again;
                Toast.makeText(activity, activity.getResources().getString(errorString), Toast.LENGTH_SHORT).show();
                Toast.makeText(activity, activity.getResources().getString(R.string.share_error_downloading_media_try_again), Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress)
            {
                // turns the percentage into the 0..1 range by its number of digits
                digits = (int) (Math.log10(progress) + 1);
                switch (digits)
                {
                    case 1:
                        progressWheel.setInstantProgress(Float.parseFloat("0.0" + progress));
                        break;
                    case 2:
                        progressWheel.setInstantProgress(Float.parseFloat("0." + progress));
                        break;
                    case 3:
                        progressWheel.setInstantProgress(1f);
                        break;
                }
            }
        });
        downloader.add(downloadRequest);
    }

    /**
     * Reads the stored login flag; it is false when never set.
     */
    private boolean isLoggedIn()
    {
        return PrefsHelper.getBoolean("isLoggedIn", false);
    }

    /**
     * A page URL longer than 50 characters makes startShare take the session-only path.
     */
    private boolean hasLongUrl()
    {
        return mediaUrl.length() > 50;
    }

    /**
     * Requests the page with ?__a=1 and a sessionid cookie taken from preferences. If none is
     * stored, the value defaults to "---". A successful reply holding the login page title opens
     * the session-expired dialog and goes no further.
     */
    private void fetchWithSession()
    {
        Callback<String> handler = new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                handleError(t);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                if (response.isSuccessful() && response.body() != null && response.body().contains("Login • Instagram"))
                    showSessionExpiredDialog();
                else
                    handleResponse(response);
            }
        };
        // The call is enqueued asynchronously, and both callbacks route back into handleError,
        // showSessionExpiredDialog or handleResponse.
        Call<String> call = RetrofitClient.getRetrofit().create(InstagramApi.class).getPageWithSession(mediaUrl + "?__a=1", "sessionid=" + PrefsHelper.getString("sessionid", "---"));
        call.enqueue(handler);
    }

    /**
     * Logged-in users get the same session request and login-page check as fetchWithSession.
     * Others request the plain URL with a user agent and a header from UserAgentProvider, and the
     * reply goes straight to handleResponse with no login-page check.
     */
    private void fetchPage()
    {
        Callback<String> handler;
        Call<String> call;
        if (isLoggedIn())
        {
            call = RetrofitClient.getRetrofit().create(InstagramApi.class)
                    .getPageWithSession(mediaUrl + "?__a=1", "sessionid=" + PrefsHelper.getString("sessionid", "---"));
            handler = new Callback<String>()
            {
                @Override
                public void onFailure(Call<String> call, Throwable t)
                {
                    handleError(t);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response)
                {
                    // A successful reply carrying the login page title means the session no longer
                    // works. The dialog is shown, and only another body goes to handleResponse.
                    if (response.isSuccessful() && response.body() != null && response.body().contains("Login • Instagram"))
                    {
                        showSessionExpiredDialog();
                    } else
                        handleResponse(response);
                }
            };
        } else
        {
            call = RetrofitClient.getRetrofit().create(InstagramApi.class)
                    .getPage(mediaUrl, new UserAgentProvider().getUserAgent(), new UserAgentProvider().getHeader());
            handler = new Callback<String>()
            {
                @Override
                public void onFailure(Call<String> call, Throwable t)
                {
                    handleError(t);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response)
                {
                    handleResponse(response);
                }
            };
        }

        call.enqueue(handler);
    }

    /**
     * Cannot be dismissed by touching outside. The positive button opens LoginActivity without
     * finishing this activity. The negative button only closes the dialog, so the activity stays
     * as it is.
     */
    private void showSessionExpiredDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(activity.getString(R.string.dialog_session_expired_title));
        adb.setMessage(activity.getString(R.string.dialog_session_expired_message));
        adb.setPositiveButton(activity.getString(R.string.dialog_session_expired_action_positive), (dialog, which) ->
        {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        });
        adb.setNegativeButton(activity.getString(R.string.dialog_session_expired_action_negative), (d, button) -> d.dismiss());
        adb.setCancelable(false);
        adb.show();
    }

    /**
     * The only public entry point, called once the task is built. Short URLs go to fetchPage. Long
     * URLs need a login: logged-in users go to fetchWithSession, and others see a sign-in dialog.
     */
    public void startShare()
    {
        if (hasLongUrl())
        {
            if (!isLoggedIn())
            {
                AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                adb.setTitle(activity.getString(R.string.profile_signin_title));
                adb.setMessage(activity.getString(R.string.profile_signin_description));
                adb.setPositiveButton(activity.getString(R.string.profile_signin_yes), (dialog, which) -> {
                    dialog.dismiss();
                    // The sign-in button opens LoginActivity only when the isShare flag is set.
                    // Otherwise it shows a purchase hint and opens the shop screen; the activity
                    // stays open in both cases.
                    if (PrefsHelper.getBoolean("isShare", false))
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    else
                    {
                        Toast.makeText(activity, activity.getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
                        Intent intent = new ShopIntentFactory().createShopIntent(activity);
                        activity.startActivity(intent);
                    }
                });
                // Declining to sign in closes the dialog and the activity, so no fetch starts.
                adb.setNegativeButton(activity.getString(R.string.profile_signin_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                });
                adb.setCancelable(false);
                adb.show();
            } else
            {
                fetchWithSession();
            }
        } else
        {
            fetchPage();
        }

    }
}
