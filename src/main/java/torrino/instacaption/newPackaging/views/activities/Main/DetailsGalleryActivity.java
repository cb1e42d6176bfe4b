/*
 * Shows one saved image full-screen with zoom, taken from the "image_path" intent extra, and
 * offers share and delete. onCreate stores the path before setupViews runs. setupViews uses it for
 * the image, the toolbar title and both click handlers. Share and delete each turn the path into a
 * FileProvider content URI. Delete asks for confirmation first.
 */
package torrino.instacaption.newPackaging.views.activities.Main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alirezaafkar.toolbar.RtlToolbar;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class DetailsGalleryActivity extends BaseActivity {

    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_gallery);
        // Must be set before setupViews, which reads imagePath with no null check.
        imagePath = getIntent().getStringExtra("image_path");
        setupViews();
    }

    private void setupViews() {
        RtlToolbar toolbar = findViewById(R.id.toolbar);
        SubsamplingScaleImageView image = findViewById(R.id.iv_Image_gallery);
        TextView tv_delete = findViewById(R.id.tv_delete);
        TextView tv_share = findViewById(R.id.tv_share);
        image.setImage(ImageSource.uri(imagePath));

        tv_delete.setOnClickListener(view -> {
            deleteImage();
        });

        tv_share.setOnClickListener(view -> {
            shareImage(imagePath);
        });

        // Applies the typeface named by R.string.font_path_fa to the default title. The title may
        // be replaced below when the path has a folder part.
        toolbar.setTitle(CalligraphyUtils.applyTypefaceSpan(toolbar.getTitle(), TypefaceUtils.load(getResources().getAssets(), getResources().getString(R.string.font_path_fa))));
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        if (imagePath.contains("/")) {
            String[] split = imagePath.split("/");
            // Keeps only the file name. For example, "/sdcard/Pictures/cap_12.jpg" becomes "cap_12
            // ", because ".jpg" is replaced by a space.
            toolbar.setTitle(split[split.length - 1].replace(".jpg", " "));
        }
    }

    void shareImage(String path) {
        File file = new File(path);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus ".provider" and must match a declared provider.
        // getUriForFile throws if the file lies outside the provider's configured paths. The URI
        // is built before the existence check, so a missing file simply skips startActivity.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
        share.setType("image/jpeg");
        // Lets the receiving app read the content URI without file permissions.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (file.exists()) {
            startActivity(share);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    void deleteImage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.gallery_delete_message));
        dialog.setPositiveButton(getResources().getString(R.string.categories_delete_yes), (dialog1, which) -> {
            File file = new File(imagePath);
            // This matches the authority used in shareImage only while the package name is
            // torrino.instacaption.
            Uri contentUri = FileProvider.getUriForFile(this, "torrino.instacaption.provider", file);
            // delete returns the number of rows removed. Only exactly one closes the screen;
            // otherwise the dialog closes and the image stays shown.
            if (getContentResolver().delete(contentUri, null, null) == 1)
                finish();
        });


        // The empty listener just lets the button dismiss the dialog.
        dialog.setNegativeButton(getResources().getString(R.string.categories_delete_no), (dialog1, which) -> {

        });
        dialog.show();
    }
}
