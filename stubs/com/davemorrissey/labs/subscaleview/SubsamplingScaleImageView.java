// Stand-in for SubsamplingScaleImageView (com.davemorrissey.labs.subscaleview): shows the image of an ImageSource, scaled down to fit.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends ImageView {
    private static final int MAX_SIDE = 2048;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Decodes on the calling thread into one downsampled bitmap with no zoom or pan, whereas the
     * library decodes tiles in the background.
     */
    public void setImage(ImageSource imageSource) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(imageSource, options);
            // Decode at the largest power-of-two reduction that keeps both sides within MAX_SIDE.
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            setImageBitmap(decode(imageSource, options));
        } catch (IOException e) {
            setImageBitmap(null);
        }
    }

    private Bitmap decode(ImageSource imageSource, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(imageSource.uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
