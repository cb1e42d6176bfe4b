/*
 * Keeps the screen, fragment manager and archived file details given at construction, and shows
 * RepostTutorialLegacyDialog with them. shareToInstagram is called separately with its own
 * arguments. It builds the file path, a content URI and a send intent aimed only at the Instagram
 * app.
 */
package torrino.instacaption.newPackaging.utils.download;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.tutorial.RepostTutorialLegacyDialog;
import torrino.instacaption.R;

import java.io.File;

/**
 * Reposts an archived post: the archive has already put the caption on the clipboard, so this
 * shows the repost prompt and, when the user opens Instagram, sends it the archived file
 * ("InstaCaption images/<path>.jpg" for an image, "InstaCaption videos/<path>.mp4" for a video).
 */
public class ImageSharer {

    private Activity activity;
    private FragmentManager fragmentManager;
    private String localMediaPath;
    private boolean isImage;

    /**
     * Leaves every field null, so on such an instance only shareToInstagram, which takes
     * everything it needs as arguments, can be used.
     */
    public ImageSharer() {
    }

    public ImageSharer(Activity activity, FragmentManager fragmentManager, String caption, String user, String localMediaPath, boolean isImage) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.localMediaPath = localMediaPath;
        this.isImage = isImage;
    }

    public void copyCaptionAndShow() {
        DialogFragment dialogFragment = new RepostTutorialLegacyDialog(activity, localMediaPath, isImage);
        // Not cancelable, so the dialog closes only through its own controls.
        dialogFragment.setCancelable(false);
        dialogFragment.show(fragmentManager, "");
    }

    /**
     * Nothing is sent unless openInstagram is set.
     */
    public void shareToInstagram(Context context, String localMediaPath, boolean isImage, boolean openInstagram) {
        if (!openInstagram) {
            return;
        }
        // For an image path "p1" this gives the external storage root followed by
        // /InstaCaption/InstaCaption images/p1.jpg.
        File file = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/"
                + (isImage ? "InstaCaption images/" + localMediaPath + ".jpg" : "InstaCaption videos/" + localMediaPath + ".mp4"));
        try {
            // The authority must match the provider the app declares; a file outside its
            // configured paths throws, which lands in the catch below.
            Uri uri = FileProvider.getUriForFile(context, "torrino.instacaption.provider", file);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(isImage ? "image/*" : "video/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Because of the package restriction, a missing Instagram app makes startActivity
            // throw, and the not-installed toast is shown.
            share.setPackage("com.instagram.android");
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.repost_instagram_not_installed), Toast.LENGTH_SHORT).show();
        }
    }
}
