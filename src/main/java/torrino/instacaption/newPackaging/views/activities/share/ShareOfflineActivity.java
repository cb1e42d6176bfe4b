/*
 * Shows a share dialog over the screen that sends a post's caption, its media, both, or its link
 * to another app through an ACTION_SEND intent. onCreate reads the launching intent's extras and
 * the "instacaption" preferences. initShareDialog then reveals the five option views one after
 * another and attaches a click handler to each. Each option first checks the "isShare" preference,
 * and when it is false the user is sent to the shop instead. For media, images are decoded,
 * optionally stamped by addWatermark (positioned through watermarkOffset), written by
 * saveWatermarkedBitmap to a cache folder, and that cached copy is shared, while videos are shared
 * straight from their stored file. The handlers read shareWithSignator and isActiveWatermark from
 * the AppConfig singleton at click time, so those flags are state shared with the rest of the app.
 */
package torrino.instacaption.newPackaging.views.activities.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity closes itself with finish() after a share starts, on a tap on the surrounding
 * layout, or when the requested media was not downloaded.
 */
public class ShareOfflineActivity extends BaseActivity {
    /**
     * Extras of the launching intent; the handlers read username, caption, posturl, isimage,
     * getisloadedimage, getisloadedvideo and localfilepath from it.
     */
    private Bundle extras;
    /**
     * Loaded once in onCreate and used twice: for the dialog's entry and, after a media share
     * starts, for the wait layout.
     */
    private Animation slideInAnimation;
    private RelativeLayout waitLayout;
    /**
     * Private "instacaption" preferences; the code reads isShare, shareWithSignator,
     * watermarkDirection and watermarkText from them.
     */
    private SharedPreferences prefs;
    /**
     * Index of the next option to reveal in the staggered run started by initShareDialog. It is a
     * field so that its value carries over between runs of the same Runnable; it moves from 0 to 4
     * and ends at 5.
     */
    int step=0;
    /**
     * Created inside initShareDialog while onCreate runs on the main thread, so the reveal
     * Runnable also runs on the UI thread and may touch views.
     */
    Handler h;
    /**
     * Wraps the base context with Calligraphy so that views inflated by this activity get that
     * library's font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_share);

        extras = getIntent().getExtras();
        prefs = getSharedPreferences("instacaption", MODE_PRIVATE);
        // Copies the signature flag (on by default) into the AppConfig singleton, where every
        // share handler reads it when clicked.
        AppConfig.getInstance().shareWithSignator = prefs.getBoolean("shareWithSignator", true);

        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        // Stays hidden until a media share starts, at which point it replaces the options dialog.
        waitLayout = (RelativeLayout)findViewById(R.id.rtl_pleas_wait_repost_share);

        RelativeLayout outsideLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        // A tap on this outer layout closes the activity without sharing anything.
        outsideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CardView cardView2 = (CardView) findViewById(R.id.cardView2);
        // A separate Animation instance is used because an Animation object carries its own start
        // time and state.
        Animation cardSlideIn = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        cardView2.startAnimation(cardSlideIn);
        cardView2.setVisibility(View.VISIBLE);

        // Must run after setContentView, because it looks up the dialog's views by id.
        initShareDialog();
    }

    /**
     * Shows the options panel, reveals its five text views one by one, and attaches one share
     * action to each option view except txtShareType.
     */
    private void initShareDialog() {
        final RelativeLayout rtlShareDialog = (RelativeLayout) findViewById(R.id.rtlShareDialog);
        final TextView txtShareType = (TextView) findViewById(R.id.txtShareType);
        final TextView txtShareOnlyCaption = (TextView) findViewById(R.id.txtShareOnlyCaption);
        final TextView txtShareOnlyMedia = (TextView) findViewById(R.id.txtShareOnlyMedia);
        final TextView txtShareBoth = (TextView) findViewById(R.id.txtShareBoth);
        final TextView txtShareOnlyLink = (TextView) findViewById(R.id.txtShareOnlyLink);

        rtlShareDialog.setVisibility(View.VISIBLE);
        rtlShareDialog.startAnimation(slideInAnimation);
        // Registering even an empty listener makes the panel clickable, so a tap on the panel is
        // taken by it and does not reach views behind it.
        rtlShareDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // One Animation per view, so each view's slide-in keeps its own timing when they start 120
        // ms apart.
        final Animation slideInAnimation_txtShareType = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        final Animation slideInAnimation_txtShareOnlyCaption = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        final Animation slideInAnimation_txtShareOnlyMedia = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        final Animation slideInAnimation_txtShareBoth = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        final Animation slideInAnimation_txtShareOnlyLink = AnimationUtils.loadAnimation(this, R.anim.material_transition_top_to_down);
        h=new Handler();
        // First run after 150 ms, then every 120 ms. Views appear at 150, 270, 390, 510 and 630
        // ms, in the order type, caption, media, both, link.
        h.postDelayed(new Runnable() {

            // Gap between successive reveals. The first reveal uses the separate 150 ms delay
            // passed to postDelayed below.
            int delay = 120; //milliseconds

            public void run() {
                if(step==0){
                    txtShareType.setVisibility(View.VISIBLE);
                    txtShareType.startAnimation(slideInAnimation_txtShareType);
                    // Reposting this same Runnable is what drives the next step. Each of steps 0
                    // to 3 schedules exactly one further run.
                    h.postDelayed(this, delay);
                }  else if(step==1){
                    txtShareOnlyCaption.setVisibility(View.VISIBLE);
                    txtShareOnlyCaption.startAnimation(slideInAnimation_txtShareOnlyCaption);
                    h.postDelayed(this, delay);
                }else if(step==2){
                    txtShareOnlyMedia.setVisibility(View.VISIBLE);
                    txtShareOnlyMedia.startAnimation(slideInAnimation_txtShareOnlyMedia);
                    h.postDelayed(this, delay);
                }else if(step==3){
                    txtShareBoth.setVisibility(View.VISIBLE);
                    txtShareBoth.startAnimation(slideInAnimation_txtShareBoth);
                    h.postDelayed(this, delay);
                }   else if(step==4){
                    txtShareOnlyLink.setVisibility(View.VISIBLE);
                    txtShareOnlyLink.startAnimation(slideInAnimation_txtShareOnlyLink);
                    // The last step posts nothing more, so the sequence stops here. Removing
                    // callbacks only drops a pending post of this Runnable, if one exists.
                    h.removeCallbacks(this);
                }

                // Runs after every branch, so the next run takes the next view; after step 4 it
                // stays at 5 and no run follows.
                step++;
            }

        }, 150);
        // Caption only: sends plain text. If the signature flag is on, a signature line with the
        // profile link comes first, then a blank line, then the caption.
        txtShareOnlyCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (prefs.getBoolean("isShare", false)) {
                    intent = new Intent(Intent.ACTION_SEND);

                    intent.setType("text/plain");
                    // substring(1) drops the first character of username, so a value like
                    // "@someone" gives instagram.com/someone in the signature.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, AppConfig.getInstance().shareWithSignator ? (getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + extras.getString("username").substring(1) + getResources().getString(R.string.share_signature_with) + "@insta_caption" + "\n\n" + extras.getString("caption")) : (extras.getString("caption")));
                    // finish() only marks the activity to close, so the startActivity call below
                    // still runs from this handler.
                    finish();
                } else {
                    Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                    ShopIntentFactory shopIntentFactory = new ShopIntentFactory();
                    intent = shopIntentFactory.createShopIntent(ShareOfflineActivity.this);
                }

                // Either the text share or the shop intent reaches this call, depending on the
                // branch taken.
                startActivity(intent);
            }
        });
        // Media only: hides all options, then shares the image or video file. Text is added only
        // when the signature flag is on, and the caption is never included.
        txtShareOnlyMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("isShare", false)) {
                    // Clearing animations first stops any pending slide-in, so a view that is
                    // still animating does not stay visible after GONE.
                    txtShareType.clearAnimation();
                    txtShareOnlyCaption.clearAnimation();
                    txtShareOnlyMedia.clearAnimation();
                    txtShareBoth.clearAnimation();
                    txtShareOnlyLink.clearAnimation();
                    txtShareType.setVisibility(View.GONE);
                    txtShareOnlyCaption.setVisibility(View.GONE);
                    txtShareOnlyMedia.setVisibility(View.GONE);
                    txtShareBoth.setVisibility(View.GONE);
                    txtShareOnlyLink.setVisibility(View.GONE);
                    // getBoolean returns false when "isimage" is absent, so a missing flag takes
                    // the video path.
                    if (extras.getBoolean("isimage")) {
                        // getInt returns 0 when the key is absent, which leads to the
                        // not-downloaded branch.
                        if (extras.getInt("getisloadedimage") == 1) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            Uri uri;

                            // Source image: "<localfilepath>.jpg" under the InstaCaption images
                            // folder on external storage.
                            final File imageFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/" + extras.getString("localfilepath") + ".jpg");
                            Bitmap bt;
                            // Either way the image is decoded and re-encoded, so the shared file
                            // is always the cache copy, with or without a watermark.
                            if (AppConfig.getInstance().isActiveWatermark) {
                                bt = addWatermark(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                            } else {
                                bt = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            }
                            // Must finish before the URI is built and sent, because the receiving
                            // app reads the file that this call writes.
                            saveWatermarkedBitmap(bt, extras.getString("localfilepath"));

                            // Same folder and "_watermarked.jpg" suffix that saveWatermarkedBitmap
                            // uses, so this points at the file just written.
                            final File watermarkedFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + extras.getString("localfilepath") + "_watermarked.jpg");

                            // FileProvider gives a content URI that other apps can read.
                            // getUriForFile throws IllegalArgumentException if the file is outside
                            // the paths configured for this authority.
                            uri = FileProvider.getUriForFile(ShareOfflineActivity.this, "torrino.instacaption.provider", watermarkedFile);

                            // A wildcard MIME type, so the chooser lists apps that accept any
                            // content.
                            intent.setType("*/*");
                            if (AppConfig.getInstance().shareWithSignator) {
                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + extras.getString("username").substring(1) + getResources().getString(R.string.share_signature_with) + "@insta_caption");
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                            // The lines after finish() still run in this handler, swapping the
                            // options panel for the wait layout while the activity closes.
                            ShareOfflineActivity.this.finish();
                            rtlShareDialog.clearAnimation();
                            rtlShareDialog.setVisibility(View.GONE);
                            waitLayout.setVisibility(View.VISIBLE);
                            waitLayout.startAnimation(slideInAnimation);

                        } else {
                            // The media was not downloaded, so the activity closes and a toast
                            // explains why.
                            ShareOfflineActivity.this.finish();
                            Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.share_error_image_not_downloaded), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (extras.getInt("getisloadedvideo") == 1) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            Uri uri;
                            // Videos are shared straight from the stored "<localfilepath>.mp4"; no
                            // copy or watermark is made.
                            final File videoFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption videos/" + extras.getString("localfilepath") + ".mp4");
                            uri = FileProvider.getUriForFile(ShareOfflineActivity.this, "torrino.instacaption.provider", videoFile);
                            intent.setType("*/*");
                            if (AppConfig.getInstance().shareWithSignator) {
                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + extras.getString("username").substring(1) + getResources().getString(R.string.share_signature_with) + "@insta_caption");
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                            ShareOfflineActivity.this.finish();
                            rtlShareDialog.clearAnimation();
                            rtlShareDialog.setVisibility(View.GONE);
                            waitLayout.setVisibility(View.VISIBLE);
                            waitLayout.startAnimation(slideInAnimation);

                        } else {
                            ShareOfflineActivity.this.finish();
                            Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.share_error_video_not_downloaded), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                    ShopIntentFactory shopIntentFactory = new ShopIntentFactory();
                    Intent intent = shopIntentFactory.createShopIntent(ShareOfflineActivity.this);
                    startActivity(intent);
                }
            }
        });
        // Both: works like media only, but the caption is always put in EXTRA_TEXT, after the
        // signature when the flag is on and alone otherwise.
        txtShareBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("isShare", false)) {
                    txtShareType.clearAnimation();
                    txtShareOnlyCaption.clearAnimation();
                    txtShareOnlyMedia.clearAnimation();
                    txtShareBoth.clearAnimation();
                    txtShareOnlyLink.clearAnimation();
                    txtShareType.setVisibility(View.GONE);
                    txtShareOnlyCaption.setVisibility(View.GONE);
                    txtShareOnlyMedia.setVisibility(View.GONE);
                    txtShareBoth.setVisibility(View.GONE);
                    txtShareOnlyLink.setVisibility(View.GONE);
                    Toast.makeText(ShareOfflineActivity.this, extras.getBoolean("getisloadedimage") + "", Toast.LENGTH_SHORT).show();
                    if (extras.getBoolean("isimage")) {
                        if (extras.getInt("getisloadedimage") == 1) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            Uri uri;
                            final File imageFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/" + extras.getString("localfilepath") + ".jpg");
                            Bitmap bt;
                            if (AppConfig.getInstance().isActiveWatermark) {
                                bt = addWatermark(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                            } else {
                                bt = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            }
                            saveWatermarkedBitmap(bt, extras.getString("localfilepath"));
                            final File watermarkedFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + extras.getString("localfilepath") + "_watermarked.jpg");
                            uri = FileProvider.getUriForFile(ShareOfflineActivity.this, "torrino.instacaption.provider", watermarkedFile);
                            intent.setType("*/*");
                            if (AppConfig.getInstance().shareWithSignator) {
                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_signature_from_instagram) + "instagram.com/" + extras.getString("username").substring(1) + getResources().getString(R.string.share_signature_with) + "@insta_caption"+"\n\n"+extras.getString("caption"));
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, extras.getString("caption"));
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                            ShareOfflineActivity.this.finish();
                            rtlShareDialog.clearAnimation();
                            rtlShareDialog.setVisibility(View.GONE);
                            waitLayout.setVisibility(View.VISIBLE);
                            waitLayout.startAnimation(slideInAnimation);
                            // After an image share the description below the wait layout is
                            // cleared; after a video share it is set to the
                            // share_telegram_description string.
                            TextView txtDescriptionRepost = (TextView) findViewById(R.id.txtDescriptionRepost);

                            txtDescriptionRepost.setText("");

                        } else {
                            ShareOfflineActivity.this.finish();
                            Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.share_error_image_not_downloaded), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (extras.getInt("getisloadedvideo") == 1) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            Uri uri;
                            final File videoFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption videos/" + extras.getString("localfilepath") + ".mp4");
                            uri = FileProvider.getUriForFile(ShareOfflineActivity.this, "torrino.instacaption.provider", videoFile);
                            intent.setType("*/*");
                            if (AppConfig.getInstance().shareWithSignator) {
                                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_signature_from_instagram) +"instagram.com/"+extras.getString("username").substring(1)+getResources().getString(R.string.share_signature_with)+ "@insta_caption"+"\n\n"+extras.getString("caption"));
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, extras.getString("caption"));
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                            ShareOfflineActivity.this.finish();
                            rtlShareDialog.clearAnimation();
                            rtlShareDialog.setVisibility(View.GONE);
                            waitLayout.setVisibility(View.VISIBLE);
                            waitLayout.startAnimation(slideInAnimation);
                            TextView txtDescriptionRepost = (TextView) findViewById(R.id.txtDescriptionRepost);

                            txtDescriptionRepost.setText(getResources().getString(R.string.share_telegram_description));
                        } else {
                            ShareOfflineActivity.this.finish();
                            Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.share_error_video_not_downloaded), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                    ShopIntentFactory shopIntentFactory = new ShopIntentFactory();
                    Intent intent = shopIntentFactory.createShopIntent(ShareOfflineActivity.this);
                    startActivity(intent);
                }
            }
        });
        // Link only: sends "posturl" as plain text. The signature here leaves out the
        // instagram.com profile link that the other options include.
        txtShareOnlyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (prefs.getBoolean("isShare", false)) {
                    intent = new Intent(Intent.ACTION_SEND);

                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, AppConfig.getInstance().shareWithSignator ? (getResources().getString(R.string.share_signature_from_instagram) + getResources().getString(R.string.share_signature_with) + "@insta_caption" + "\n\n" + extras.getString("posturl")) : (extras.getString("posturl")));
                    finish();
                } else {
                    Toast.makeText(ShareOfflineActivity.this, getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                    ShopIntentFactory shopIntentFactory = new ShopIntentFactory();
                    intent = shopIntentFactory.createShopIntent(ShareOfflineActivity.this);
                }

                startActivity(intent);
            }
        });

    }
    /**
     * Writes the bitmap as JPEG at quality 100 to "<shortcode>_watermarked.jpg" in the cache
     * folder, replacing any earlier file of that name.
     */
    private void saveWatermarkedBitmap(Bitmap imageToSave, String shortcode) {

        File file = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/", shortcode + "_watermarked" + ".jpg");
        // try-with-resources closes the stream even when compress or flush throws.
        try (OutputStream fOut = new FileOutputStream(file)) {
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            Log.e(ShareOfflineActivity.class.getSimpleName(), "Error writing bitmap", e);
        }
    }
    /**
     * Returns the x coordinate for mode 0 or the y baseline for mode 1, based on the stored
     * watermarkDirection. wh is the image width in mode 0 and its height in mode 1.
     */
    private int watermarkOffset(int mode, int textWidth, int textHeight, int wh) {

        final CharSequence[] items = {
                getResources().getString(R.string.watermark_direction_bottom_right),
                getResources().getString(R.string.watermark_direction_bottom_left),
                getResources().getString(R.string.watermark_direction_top_left),
                getResources().getString(R.string.watermark_direction_top_right)};
        // In mode 0 the first and fourth choices align to the right edge and the second and third
        // to the left edge, inset by a third of the text height.
        if (mode == 0) {
            if (prefs.getString("watermarkDirection", "پایین راست").equals(items[0])) {
                // Example: width 1080, text width 300, text height 30 gives 1080 − 300 − 10 = 770,
                // so the text ends 10 px from the right edge.
                wh = wh - textWidth;//bottom right
                wh -= textHeight / 3;
                return wh;
            } else if (prefs.getString("watermarkDirection", "پایین راست").equals(items[1])) {
                return textHeight / 3;
            } else if (prefs.getString("watermarkDirection", "پایین راست").equals(items[3])) {
                wh = wh - textWidth;
                wh -= textHeight / 3;
                return wh;
            } else if (prefs.getString("watermarkDirection", "پایین راست").equals(items[2])) {
                return textHeight / 3;
            }
            // A stored value, or the fixed default, that matches none of the four resource strings
            // puts the text at x = 0.
            return 0;
        } else {
            // Mode 1 gives a drawText baseline. The first two choices sit near the bottom: height
            // 1080 with text height 30 gives 1080 − 15 = 1065.
            if (prefs.getString("watermarkDirection", "پایین راست").equals(items[0])) {
                wh -= textHeight / 2;
                return wh;
            } else if (prefs.getString("watermarkDirection", "پایین راست").equals(items[1])) {
                wh -= textHeight / 2;
                return wh;
            } else if (prefs.getString("watermarkDirection", "پایین راست").equals(items[2])) {
                // For the two top choices the baseline is one text height down, so the glyphs fall
                // just inside the top edge.
                return textHeight;
            } else if (prefs.getString("watermarkDirection", "پایین راست").equals(items[3])) {
                return textHeight;
            }
            return 0;
        }
    }
    /**
     * Returns a new bitmap and leaves src unchanged. The text is drawn twice, first as a
     * translucent dark stroke and then as a white fill on top, which gives an outline. If
     * isActiveWatermark is false, this returns a plain copy.
     */
    public Bitmap addWatermark(Bitmap src) {
        // The sum of both sides sets the text size, so the watermark scales with the image.
        int w = src.getWidth();
        int h = src.getHeight();
        int wh = w + h;

        // Drawing onto a new bitmap with the source's config keeps src untouched.
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, new Matrix(), null);

        Paint paint = new Paint();
        if (AppConfig.getInstance().isActiveWatermark) {
            // Integer division happens before the float conversion: for 1080×1080, 2160 / 55 gives
            // 39, not 39.27.
            paint.setTextSize(wh / 55);
            Typeface fontFace = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_path_fa));
            paint.setTypeface(fontFace);
            paint.setAntiAlias(true);
            // First pass: a 5 px stroke in black at alpha 0x99 (about 60 % opacity) traces the
            // outline behind the fill drawn next.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10);
            paint.setStrokeWidth(5);
            paint.setColor(Color.parseColor("#99000000"));
            Rect bounds = new Rect();
            // Measures the stored text with this paint; its width and height feed the offsets
            // below.
            paint.getTextBounds(prefs.getString("watermarkText", "متن پیش فرض"), 0, prefs.getString("watermarkText", "متن پیش فرض").length(), bounds);

            // x comes from mode 0 with the width and the y baseline from mode 1 with the height,
            // so both passes land on the same spot.
            canvas.drawText(prefs.getString("watermarkText", "متن پیش فرض"), watermarkOffset(0, bounds.width(), bounds.height(), w), watermarkOffset(1, bounds.width(), bounds.height(), h), paint);
            // reset() clears the stroke settings, so the second pass uses the default fill style;
            // text size, typeface and antialiasing must be set again.
            paint.reset();
            paint.setTextSize(wh / 55);
            fontFace = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_path_fa));
            paint.setTypeface(fontFace);
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#ffffff"));
            Rect bounds2 = new Rect();
            // Measured again with the reset paint, so the fill pass computes its own position
            // instead of reusing the stroke pass's bounds.
            paint.getTextBounds(prefs.getString("watermarkText", "متن پیش فرض"), 0, prefs.getString("watermarkText", "متن پیش فرض").length(), bounds2);

            canvas.drawText(prefs.getString("watermarkText", "متن پیش فرض"), watermarkOffset(0, bounds2.width(), bounds2.height(), w), watermarkOffset(1, bounds2.width(), bounds2.height(), h), paint);
        }
        return result;
    }
}
