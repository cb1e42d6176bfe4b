// Stand-in for Glide 4's DrawableTransitionOptions (com.bumptech.glide.load.resource.drawable): withCrossFade.
package com.bumptech.glide.load.resource.drawable;

public class DrawableTransitionOptions {
    public static DrawableTransitionOptions withCrossFade() {
        // Holds no duration or factory here; only a non-null instance matters.
        return new DrawableTransitionOptions();
    }
}
