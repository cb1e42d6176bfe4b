// Stand-in for Glide 4's RequestManager (com.bumptech.glide.RequestManager): load from a String, Uri or File.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

public class RequestManager {
    private final Glide glide;

    RequestManager(Glide glide) {
        this.glide = glide;
    }

    public RequestBuilder<Drawable> load(String string) {
        // Glide shows the placeholder for an empty model; Picasso does so for a null path only.
        return new RequestBuilder<>(glide.picasso.load(string == null || string.trim().isEmpty() ? null : string));
    }

    public RequestBuilder<Drawable> load(Uri uri) {
        return new RequestBuilder<>(glide.picasso.load(uri));
    }

    public RequestBuilder<Drawable> load(File file) {
        return new RequestBuilder<>(glide.picasso.load(file));
    }
}
