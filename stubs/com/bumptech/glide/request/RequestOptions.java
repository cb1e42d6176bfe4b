// Stand-in for Glide 4's RequestOptions (com.bumptech.glide.request.RequestOptions): placeholder, centerCrop, circleCropTransform.
package com.bumptech.glide.request;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class RequestOptions {
    private int placeholderId;
    private boolean centerCrop;
    private boolean circleCrop;

    public static RequestOptions circleCropTransform() {
        RequestOptions options = new RequestOptions();
        options.circleCrop = true;
        return options;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Merges other into a copy of these options, as Glide does when options are applied twice. */
    public RequestOptions apply(RequestOptions other) {
        RequestOptions merged = new RequestOptions();
        // A zero placeholder keeps the earlier one here, whereas Glide lets an explicitly set 0
        // override it.
        merged.placeholderId = other.placeholderId != 0 ? other.placeholderId : placeholderId;
        merged.centerCrop = centerCrop || other.centerCrop;
        merged.circleCrop = circleCrop || other.circleCrop;
        return merged;
    }

    /** Stand-in only: hands these options to the Picasso request that does the loading. */
    public RequestCreator applyTo(RequestCreator creator) {
        if (placeholderId != 0) {
            creator.placeholder(placeholderId);
        }
        if (centerCrop) {
            // Picasso crops only to a known size; fit() waits for the view's.
            creator.fit().centerCrop();
        }
        // With centerCrop and circle crop both set, both run here in turn; in Glide the later
        // transformation replaces the earlier one.
        if (circleCrop) {
            creator.transform(new CircleCrop());
        }
        return creator;
    }

    /** Cuts the centred square of the bitmap to a circle. */
    private static class CircleCrop implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            if (square != source) {
                square.recycle();
            }
            source.recycle();
            return circle;
        }

        @Override
        public String key() {
            return "circleCrop";
        }
    }
}
