// Stand-in for ImageSource (com.davemorrissey.labs.subscaleview.ImageSource): an image file named by a path or URI.
package com.davemorrissey.labs.subscaleview;

import android.net.Uri;

import java.io.File;

public final class ImageSource {
    final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    /** A string with no scheme is taken as a file path. */
    public static ImageSource uri(String uri) {
        return new ImageSource(uri.contains("://") ? Uri.parse(uri) : Uri.fromFile(new File(uri)));
    }
}
