// Stand-in for Glide 4 (com.bumptech.glide.Glide): with, get and clearMemory; the loading is handed on to Picasso 2.5.2.
package com.bumptech.glide;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class Glide {
    private static Glide glide;
    private final LruCache memoryCache;
    final Picasso picasso;

    private Glide(Context context) {
        memoryCache = new LruCache(context);
        picasso = new Picasso.Builder(context).memoryCache(memoryCache).build();
    }

    public static synchronized Glide get(Context context) {
        if (glide == null) {
            glide = new Glide(context.getApplicationContext());
        }
        return glide;
    }

    public static RequestManager with(Context context) {
        return new RequestManager(get(context));
    }

    /**
     * Any thread may call this here; Glide throws unless it runs on the main thread.
     */
    public void clearMemory() {
        memoryCache.clear();
    }
}
