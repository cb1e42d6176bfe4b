/*
 * Shows local media files from a list of GalleryModel entries. Each row loads the file at the
 * entry's path through Glide, centre-cropped with a cross-fade, and shows the play and highlight
 * icons only for videos. Tapping a video hands it to an external player through a FileProvider
 * content URI. Tapping an image opens DetailsGalleryActivity with the file path. The list given to
 * the constructor is stored by reference and read on every count and bind.
 */
package app.gallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.gallery.GalleryModel;
import torrino.instacaption.newPackaging.views.activities.Main.DetailsGalleryActivity;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private Context context;
    private List<GalleryModel> galleries;

    public GalleryAdapter(Context context,List<GalleryModel> galleries){
        this.context=context;
        this.galleries=galleries;
    }

    @Override
    public int getItemCount() {
        return galleries.size();
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        final GalleryModel gallery=galleries.get(position);
        // The same File is used for the thumbnail load and, for videos, for the content URI built
        // on click.
        File file=new File(gallery.getPath());

        // Both branches set the icon visibility because holders are recycled: a holder that last
        // showed a video would otherwise keep its play icons over an image.
        if (gallery.isVideo()){
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.videoHighlightIcon.setVisibility(View.VISIBLE);
            // Videos are loaded from a file URI and images from the File itself. Both are
            // centre-cropped and cross-faded into imageView, and Glide.with ties the load to the
            // context's lifecycle.
            RequestBuilder requestBuilder = Glide
                    .with(context)
                    .load(Uri.fromFile(file))
                    .apply(new RequestOptions().centerCrop());
            requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(holder.imageView);
        }else {
            RequestBuilder thumbnailRequest = Glide
                    .with(context)
                    .load(file)
                    .apply(new RequestOptions().centerCrop());
            thumbnailRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            thumbnailRequest.into(holder.imageView);
            holder.playIcon.setVisibility(View.GONE);
            holder.videoHighlightIcon.setVisibility(View.GONE);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice uses the model captured at bind time, and the listener is replaced on
                // each bind, so the action matches the item this holder currently shows.
                if (gallery.isVideo()){
                    /*
                    Here I open default video player to watch the video!
*/
                    try {
                        // The player gets a content URI from the app's FileProvider, with read access.
                        Uri videoUri = FileProvider.getUriForFile(context, "torrino.instacaption.provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                        // setDataAndType sets the URI again together with the video MIME type,
                        // which lets apps that handle that type match the intent.
                        intent.setDataAndType(videoUri, "video/mp4");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // Shown when no installed app can handle the view intent; apart from this
                        // toast the tap has no effect.
                        Toast.makeText(context,context.getResources().getString(R.string.main_error_occurred),Toast.LENGTH_SHORT).show();
                    }

                }else {
                    /*
                    Here, I send the image path to preview it in another activity!
                     */
                    Intent intent = new Intent(context, DetailsGalleryActivity.class);
                    // The receiving activity must read the path under this same key.
                    intent.putExtra("image_path",gallery.getPath());
                    context.startActivity(intent);
                }
            }
        });

    }


    /**
     * Caches the three views of one item_gallery row so binding does not look them up again.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView,playIcon,videoHighlightIcon;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.iv_gallery);
            // The play and highlight icons are shown or hidden together in onBindViewHolder,
            // depending on whether the item is a video.
            playIcon=itemView.findViewById(R.id.iv_paly);
            videoHighlightIcon=itemView.findViewById(R.id.iv_video_highlight);
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_gallery, viewGroup, false);
        return new GalleryViewHolder(view);
    }
}
