// Stand-in for Glide 4's RequestBuilder (com.bumptech.glide.RequestBuilder): apply, transition and into, run by Picasso.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.RequestCreator;

public class RequestBuilder<TranscodeType> {
    private final RequestCreator creator;
    private RequestOptions options = new RequestOptions();
    private boolean fade;

    RequestBuilder(RequestCreator creator) {
        this.creator = creator;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        options = options.apply(requestOptions);
        return this;
    }

    public RequestBuilder<TranscodeType> transition(DrawableTransitionOptions transitionOptions) {
        // Null turns fading off here, whereas Glide throws on null; any options give Picasso's own
        // fade.
        fade = transitionOptions != null;
        return this;
    }

    public void into(ImageView view) {
        // Glide draws without a transition unless one is set; Picasso fades unless told not to.
        if (!fade) {
            creator.noFade();
        }
        options.applyTo(creator).into(view);
    }
}
