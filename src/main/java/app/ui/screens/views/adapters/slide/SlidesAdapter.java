/*
 * Binds a list of carousel items to thumbnail rows and turns a tap into one of two actions chosen
 * by the type passed at construction. With type 1 every tap flips the item's checked flag and
 * updates checkedCount and checkedSlides, which the owning screen reads later. With any other type
 * the tap hands the item back through the activity's result and ends the activity. The item
 * objects belong to the caller's list, so flags set here stay on them after the rows are rebound.
 */
package app.ui.screens.views.adapters.slide;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.slide.ModelSlides;

import java.util.ArrayList;

/**
 * The carousel's items as thumbnails. Type 1 (download) checks and unchecks an item on a tap and
 * keeps checkedCount and checkedSlides in step; types 2 (share) and 3 (repost) return the tapped
 * item to the caller as the result "urlMedia", "isImage" and "text", and close the screen.
 */
public class SlidesAdapter extends RecyclerView.Adapter<SlidesAdapter.SlideViewHolder> {

    /**
     * The click listener changes this and checkedSlides together, so the two agree as long as no
     * caller edits only one of them.
     */
    public int checkedCount;
    /**
     * Items sit in the order they were checked; unchecking removes that same object by equals.
     */
    public ArrayList<ModelSlides> checkedSlides = new ArrayList<>();

    private Activity activity;
    private ArrayList<ModelSlides> slides;
    private int type;
    private String text;

    public SlidesAdapter(Activity activity, ArrayList<ModelSlides> slides, int type, String text, String profileImageUrl, DownloadManager downloadManager) {
        this.activity = activity;
        this.slides = slides;
        this.type = type;
        this.text = text;
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_slide, viewGroup, false);
        return new SlideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SlideViewHolder holder, final int position) {
        final ModelSlides slide = slides.get(position);
        Glide.with(activity).load(slide.getImageUrlTiny()).into(holder.thumbnailView);
        holder.videoIcon.setVisibility(slide.isVideo() ? View.VISIBLE : View.GONE);
        holder.checkBox.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Holders are recycled, so the box is set from the model on every bind; otherwise a row
        // would keep the state of the item it showed before.
        holder.checkBox.setChecked(slide.isChecked());

        holder.itemView.setOnClickListener(view -> {
            if (type == 1) {
                slide.setChecked(!slide.isChecked());
                if (slide.isChecked()) {
                    checkedCount++;
                    checkedSlides.add(slide);
                } else {
                    checkedCount--;
                    checkedSlides.remove(slide);
                }
                holder.checkBox.setChecked(slide.isChecked());
            } else {
                // Every type other than 1 takes this branch, not only 2 and 3.
                Intent result = new Intent();
                // A video returns its video URL and an image its large image URL; the tiny URL is
                // used only for the thumbnail.
                result.putExtra("urlMedia", slide.isVideo() ? slide.getVideoUrl() : slide.getImageUrlBig());
                result.putExtra("isImage", !slide.isVideo());
                result.putExtra("text", text);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    public static class SlideViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView, videoIcon;
        CheckBox checkBox;

        public SlideViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_slide);
            videoIcon = itemView.findViewById(R.id.iv_slide_video);
            checkBox = itemView.findViewById(R.id.cb_slide);
        }
    }
}
