/*
 * Lists archived posts in a RecyclerView: each row shows the user, time, category, an expandable
 * caption, a profile picture and the post image or a video thumbnail, and a dialog menu offers
 * actions on the post. Binding fills the views through populateViews and attaches click handlers
 * that capture the bind-time position into the shared posts list. Images and videos download
 * through two separate ThinDownloadManager queues. Each queued post id is appended to
 * imageRequestIds or videoRequestIds, and the listeners use those lists to find the post again,
 * update its loading flags in the list and in archiveStore, and call refreshSettings to rebind.
 * currentPost is a shared field that most methods overwrite before reading it, while downloadImage
 * and downloadVideo read it without setting it.
 */
package app.archive.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import com.bumptech.glide.request.RequestOptions;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.ThinDownloadManager;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.download.ImageSharer;
import torrino.instacaption.newPackaging.views.activities.Main.DetailsGalleryActivity;
import torrino.instacaption.newPackaging.views.activities.share.ShareOfflineActivity;
import storage.db.AppDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter {

/**
 * Database helper used to deactivate removed posts and to persist the image and video loaded
 * flags, which it keys by the post's local media path.
 */
private AppDatabase archiveStore;
/**
 * Expanded or collapsed caption state per position, handed to ExpandableTextView.setText so a
 * recycled row shows the state its position last had.
 */
private final SparseBooleanArray expandedStates;
private Activity activity = null;
/**
 * The same list object the caller passed in; this adapter changes it in place through set and
 * remove, so the caller sees those changes.
 */
private List<ModelPost> posts;
/**
 * Scratch reference to one post, overwritten by most methods. downloadImage and downloadVideo
 * fetch whatever post it holds, so callers must point it at posts.get(position) first.
 */
private ModelPost currentPost;
/**
 * Mirrors the "isShare" preference; while false, binding any position from 7 up shows the purchase
 * toast and the repost menu item sends the user to the shop.
 */
private boolean shareEnabled;
/**
 * One spinner animation shared by every row's loading icon; starting it on one icon and clearing
 * it on another affect the same Animation object.
 */
private Animation rotateAnimation;
/**
 * When true, populateViews downloads missing images as rows bind; when false, an image is fetched
 * only when its row is tapped.
 */
private boolean autoLoadImages;
private SharedPreferences preferences;
/**
 * Image and video downloads use separate managers, so each request id sequence pairs with its own
 * list below.
 */
private ThinDownloadManager imageQueue;
private ThinDownloadManager videoQueue;
/**
 * Post ids in the order their requests entered videoQueue; VideoDownloadListener reads index
 * downloadId - 1.
 */
private List<Integer> videoRequestIds;
/**
 * Post ids in the order their requests entered imageQueue; ImageDownloadListener reads index
 * downloadId - 1.
 */
private List<Integer> imageRequestIds;

/**
 * Reads the two settings once here; refreshSettings re-reads them later. The database helper and
 * both queues live as long as the adapter.
 */
public ArchiveAdapter(final Activity activity, final List<ModelPost> posts) {
    videoRequestIds = new ArrayList<>();
    imageRequestIds = new ArrayList<>();
    this.activity = activity;
    this.posts = posts;
    this.archiveStore = new AppDatabase(activity);
    expandedStates = new SparseBooleanArray();
    rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.animrotate);
    rotateAnimation.setDuration(800);
    imageQueue = new ThinDownloadManager();
    videoQueue = new ThinDownloadManager();
    preferences = activity.getSharedPreferences("instacaption", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = activity.getSharedPreferences("instacaption", Context.MODE_PRIVATE).edit();
    autoLoadImages = preferences.getBoolean("autoLoadImages", true);
    shareEnabled = preferences.getBoolean("isShare", false);
  }

  @Override
  public int getItemCount() {
    // An empty list gives zero rows, so bindViewHolder never runs and never indexes an empty list.
    if (this.posts.size() > 0) {
      return this.posts.size();
    } else {
      return 0;
    }
  }

  /**
   * Inflates item_archive without attaching it, since RecyclerView adds the row itself; every
   * holder is this file's ViewHolder.
   */
  @Override
  public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
    View v =
        LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_archive, viewGroup, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // The cast holds because onCreateViewHolder creates only ViewHolder instances.
    bindViewHolder((ViewHolder) holder, position);
  }

  /**
   * Every listener set here captures the position argument and indexes posts by it when clicked,
   * so a row's handlers stay correct only until the list shifts and the row is rebound.
   */
  public void bindViewHolder(final ViewHolder holder, final int position) {
    if (this.posts.size() > 0) {
      if (shareEnabled == false) {
        // Without sharing enabled, every bind of the eighth row or later shows the long purchase
        // toast, so scrolling back and forth over those rows repeats it.
        if (position >= 7) {
          Toast.makeText(activity, activity.getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_LONG).show();
        }
      }
      populateViews(position, holder);
      currentPost = posts.get(position);
      holder.menuButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              showItemMenu(position);
            }
          });
      holder.profileImage.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              openUserProfile(position);
            }
          });
      holder.userName.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              openUserProfile(position);
            }
          });

      // A tap on the image opens it in the gallery when it is on disk, or queues its download when
      // it is not.
      holder.postImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onImageClick(position, holder);
        }
      });
      // The play button first makes sure the thumbnail is there, then plays or downloads the
      // video.
      holder.playVideoButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              onMediaClick(position, holder);
            }
          });
      // Card, caption text and image all open the same menu on long press. The caption text and
      // the image consume it, so no click follows on release: a click would toggle the caption
      // (the library's text click) or run onImageClick behind the menu.
      holder.cardView.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
              showItemMenu(position);
              return false;
            }
          });
      holder.expandableText.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
              showItemMenu(position);
              return true;
            }
          });
      holder.postImage.setOnLongClickListener(
          new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
              showItemMenu(position);
              return true;
            }
          });
    }
  }

  private void showItemMenu(final int position) {
    // The order of these strings sets the which index in the switch below, so reordering items
    // means reordering the cases too.
    String[] choises = {
      activity.getResources().getString(R.string.main_items_dialog_copy_caption),
      activity.getResources().getString(R.string.main_items_dialog_repost),
      activity.getResources().getString(R.string.main_items_dialog_share),
      activity.getResources().getString(R.string.main_items_dialog_copy_url),
      activity.getResources().getString(R.string.main_items_dialog_view_in_instagram),
      activity.getResources().getString(R.string.main_items_dialog_remove),
    };
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setItems(
        choises,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Re-read when an item is clicked, because currentPost may have been overwritten by
            // other rows while the dialog was open.
            currentPost = posts.get(position);
            switch (which) {
              case 0:
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                // Copies the caption as plain text labelled "instacaption".
                ClipData clipData = ClipData.newPlainText("instacaption", currentPost.getText());
                clip.setPrimaryClip(clipData);
                Toast.makeText(
                    activity,
                    activity.getResources().getString(R.string.main_captions_copied),
                    Toast.LENGTH_SHORT)
                    .show();
                break;
              case 1:
                // Read fresh from preferences instead of shareEnabled, so a purchase made since
                // the last rebind takes effect here.
                boolean isShared = preferences.getBoolean("isShare", false);
                if (isShared) {
                    if (currentPost.getPostVideoUrl().equals("null")) {
                      // The clipboard is written only while AppConfig.repostWithCaption is set. With
                      // repostWithSignator also set, the caption is prefixed by ".", a newline, the repost
                      // string, the user and the "with" string.
                      if (AppConfig.getInstance().repostWithCaption) {
                        if (!AppConfig.getInstance().repostWithSignator) {
                            ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                            ClipData clipboardClip = ClipData.newPlainText("instacaption", currentPost.getText());
                            clipboard.setPrimaryClip(clipboardClip);
                        } else {
                            ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                            ClipData clipboardClip = ClipData.newPlainText("instacaption",  "." + "\n" + activity.getResources().getString(R.string.repost_signature_repost) + currentPost.getUser() + activity.getResources().getString(R.string.repost_signature_with) + currentPost.getText());
                            clipboard.setPrimaryClip(clipboardClip);
                        }
                      }
                    } else {
                      if (AppConfig.getInstance().repostWithCaption) {
                        if (!AppConfig.getInstance().repostWithSignator) {
                          ClipboardManager clipboard =  (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                          ClipData clipboardClip =ClipData.newPlainText("instacaption", currentPost.getText());
                          clipboard.setPrimaryClip(clipboardClip);
                        } else {
                          ClipboardManager clipboard =   (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                          ClipData clipboardClip = ClipData.newPlainText("instacaption", "." + "\n" + activity.getResources().getString(R.string.repost_signature_repost) + currentPost.getUser() + activity.getResources().getString(R.string.repost_signature_with) + currentPost.getText());
                          clipboard.setPrimaryClip(clipboardClip);
                        }
                      }
                    }
                    // The sharer needs the media on disk: image posts need the loaded flag at 1,
                    // and video posts also need the mp4 to exist under the videos folder.
                    currentPost = posts.get(position);
                    ImageSharer imageSharer;
                    if (currentPost.getPostVideoUrl().equals("null")) {
                      if ((currentPost.getIsLoadedImage() == 1)) {
                        try {
                          FragmentManager fragmentManager = activity.getFragmentManager();
                          // The last argument is true for an image; the video branch below passes
                          // false for the same path.
                          imageSharer =new ImageSharer(activity, fragmentManager, currentPost.getText(),currentPost.getUser(), currentPost.getLocalMediaPath(), true);
                        } catch (ClassCastException e) {
                          Toast.makeText(
                                  activity,
                                  activity.getResources().getString(R.string.main_error_occurred),
                                  Toast.LENGTH_SHORT)
                                  .show();
                          dialog.dismiss();
                          return;
                        }
                      } else {
                        Toast.makeText(
                            activity,
                            activity.getResources().getString(R.string.main_error_image_not_downloaded),
                                Toast.LENGTH_SHORT)
                            .show();
                        return;
                      }
                    } else {
                      // Video files live at InstaCaption/InstaCaption videos/<local path>.mp4 on
                      // external storage; downloadVideo writes to this path.
                      File videoFile =new File(
                          Environment.getExternalStorageDirectory()
                              + "/InstaCaption/InstaCaption videos/"
                              + currentPost.getLocalMediaPath()
                              + ".mp4");
                      if ((currentPost.getIsLoadedImage() == 1 && videoFile.exists()) ) {
                        try {
                          FragmentManager fragmentManager = activity.getFragmentManager();
                          imageSharer =
                            new ImageSharer(
                                activity,
                                fragmentManager,
                                currentPost.getText(),
                                currentPost.getUser(),
                                currentPost.getLocalMediaPath(), false);
                          } catch (ClassCastException e) {
                          Toast.makeText( activity, activity.getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
                          dialog.dismiss();
                          return;
                        }
                      } else {
                        Toast.makeText(
                            activity,
                            activity.getResources().getString(R.string.main_error_video_not_downloaded),
                            Toast.LENGTH_SHORT)
                            .show();
                        return;
                      }
                    }
                    // imageSharer is assigned on every path that reaches here, because each branch
                    // that fails to build it returns first.
                    try {
                      imageSharer.copyCaptionAndShow();
                    } catch (ClassCastException e) {
                      Toast.makeText(activity, activity.getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
                      dialog.dismiss();
                    }
                } else {
                    // Without the purchase, the user gets a toast and the shop activity and
                    // nothing is copied or shared.
                    Toast.makeText(
                        activity,
                        activity.getResources().getString(R.string.main_error_purchase_to_use_this_item),
                        Toast.LENGTH_SHORT)
                        .show();

                    Intent shopIntent = new ShopIntentFactory().createShopIntent(activity);
                    activity.startActivity(shopIntent);
                    return;
                }
                break;
              case 2:
                  currentPost = posts.get(position);
                  // ShareOfflineActivity gets "isimage", then the image or video loaded flag
                  // depending on the post type, followed by the caption, local path, user and post
                  // URL.
                  Intent repostIntent = new Intent(activity, ShareOfflineActivity.class);
                  if (currentPost.getPostVideoUrl().equals("null")) {
                      repostIntent.putExtra("isimage", true);
                      repostIntent.putExtra("getisloadedimage",currentPost.getIsLoadedImage());
                  } else {
                      repostIntent.putExtra("isimage", false);
                      repostIntent.putExtra("getisloadedvideo",currentPost.getIsLoadedVideo());
                  }
                      repostIntent.putExtra("caption", currentPost.getText());
                  repostIntent.putExtra("localfilepath", currentPost.getLocalMediaPath());
                  repostIntent.putExtra("username", currentPost.getUser());
                  repostIntent.putExtra("posturl", currentPost.getPostUrl());
                  activity.startActivity(repostIntent);
                  break;
              case 3:
                ClipboardManager postUrlClip = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                ClipData postUrlClipData =  ClipData.newPlainText("instacaption", currentPost.getPostUrl().substring(8));
                postUrlClip.setPrimaryClip(postUrlClipData);
                Toast.makeText(activity, activity.getResources().getString(R.string.main_url_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                break;
              case 4:
                try {
                  // setPackage limits the view intent to the Instagram app; if it is not
                  // installed, the exception is swallowed and the click does nothing.
                  Uri uri = Uri.parse(currentPost.getPostUrl());
                  Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
                  instagramIntent.setPackage("com.instagram.android");
                  activity.startActivity(instagramIntent);
                } catch (ActivityNotFoundException ignored) {

                }
                break;
              case 5:
                archiveStore.deactivateCaption(currentPost.getId());
                posts.remove(position);
                // The row is removed before refreshSettings rebinds every row. Each click listener
                // captured position at bind time, so that rebind is what hands the remaining rows
                // their shifted positions. archiveStore.deactivateCaption gets the id while currentPost still
                // refers to the removed post.
                refreshSettings();
                Toast.makeText(
                        activity, activity.getResources().getString(R.string.main_post_removed), Toast.LENGTH_SHORT)
                    .show();
                break;
              default:
                break;
            }
          }
        });
    // create alert dialog
    AlertDialog alertDialog = builder.create();
    // show alert dialog
    alertDialog.show();
  }

  private void openUserProfile(final int position) {
    currentPost = posts.get(position);
    Uri uri = Uri.parse("http://instagram.com/_u/" + currentPost.getUser().substring(1));
    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
    instagramIntent.setPackage("com.instagram.android");
    try {
      activity.startActivity(instagramIntent);
    } catch (ActivityNotFoundException ignored) {
      // Without the app, the plain profile URL goes to any handler for view intents; an
      // ActivityNotFoundException here is not caught.
      activity.startActivity(
          new Intent(
              Intent.ACTION_VIEW,
              Uri.parse(
                  "http://instagram.com/" + currentPost.getUser().substring(1))));
    }
  }

  /**
   * Fills the row from posts.get(position) and decides, from the video URL, the loaded and
   * in-progress flags and autoLoadImages, whether to show a stored image, a spinner or the play
   * button, or to start a download.
   */
  private void populateViews(final int position, final ViewHolder holder) {
    currentPost = posts.get(position);
    Log.w("ArchiveAdapter", "isAutoLoadImages : " + autoLoadImages);
    File imageFile;
    // An image post is one whose video URL is the literal string "null". A video post keeps its
    // thumbnail in the same folder under a dot-prefixed name, so path "abc" gives "abc.jpg" for an
    // image and ".abc.jpg" for a video.
    if (currentPost.getPostVideoUrl().equals("null")) {
      imageFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/" + currentPost.getLocalMediaPath() + ".jpg");
    } else {
      imageFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/." + currentPost.getLocalMediaPath() + ".jpg");
    }
    holder.userName.setText(currentPost.getUser());
    holder.time.setText(currentPost.getDate() + "  " + currentPost.getTime());
    holder.category.setText(currentPost.getCatLable());
    // Passing expandedStates and the position lets the caption restore this position's expanded
    // state.
    holder.caption.setText(currentPost.getText(),expandedStates,position);
    // The profile picture loads from its URL, center-cropped with a cross-fade.
    com.bumptech.glide.RequestBuilder postProfile = com.bumptech.glide.Glide.with(this.activity).load(currentPost.getProfilePicUrl()).apply(new RequestOptions().centerCrop());
    postProfile.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
    postProfile.into(holder.profileImage);
    // Clears the image left by the previous post this recycled row showed, so it does not flash
    // before the new one loads.
    holder.postImage.setImageResource(0);
    // Image posts hide the play controls. Video posts show the background and either the spinner
    // while downloading or the play button.
    if (currentPost.getPostVideoUrl().equals("null")) {
      holder.playVideoButton.setVisibility(View.GONE);
      holder.playVideoBackground.setVisibility(View.GONE);
    } else {
      if (currentPost.getIsLoadingVideoInAdapter()) {
        holder.playVideoButton.setVisibility(View.GONE);
        holder.playVideoBackground.setVisibility(View.VISIBLE);
        holder.loadingIcon.setVisibility(View.VISIBLE);
        holder.loadingIcon.startAnimation(rotateAnimation);
      } else {
        holder.playVideoButton.setVisibility(View.VISIBLE);
        holder.playVideoBackground.setVisibility(View.VISIBLE);
        holder.loadingIcon.setVisibility(View.GONE);
      }
    }

    // Manual mode only shows what is already marked loaded; nothing is downloaded from here.
    if (!autoLoadImages) {
      if (currentPost.getPostVideoUrl().equals("null")) {
        if (currentPost.getIsLoadedImage() == 1) {
            holder.loadingIcon.setVisibility(View.GONE);
            holder.loadingIcon.clearAnimation();
              // Manual mode loads through a FileProvider content URI built from imageFile, whereas
              // the auto branch below hands Glide the File itself.
              Uri fileUri = FileProvider.getUriForFile(activity,"torrino.instacaption.provider",imageFile);

              com.bumptech.glide.RequestBuilder postRequest = com.bumptech.glide.Glide.with(this.activity).load(fileUri).apply(new RequestOptions().centerCrop());
              postRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
              postRequest.into(holder.postImage);
              holder.loadingIcon.setVisibility(View.GONE);
        } else {
            // The icon stays visible as a tap-to-load hint and spins only while a download for
            // this post is running.
            holder.loadingIcon.setVisibility(View.VISIBLE);
            if (!currentPost.getIsLoadingImageInAdapter()) {
              holder.loadingIcon.clearAnimation();
            } else {
              holder.loadingIcon.startAnimation(rotateAnimation);
            }
        }
      } else {
          // A video thumbnail shows only when already loaded; the spinner and play button then
          // follow the video's in-progress flag.
          if (currentPost.getIsLoadedImage() == 1) {
              Uri fileUri = FileProvider.getUriForFile(activity,"torrino.instacaption.provider",imageFile);
                    com.bumptech.glide.RequestBuilder postRequest =
                          com.bumptech.glide.Glide.with(this.activity)
                              .load(fileUri)
                              .apply(new RequestOptions().centerCrop());
            postRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            postRequest.into(holder.postImage);
          }
        if (currentPost.getIsLoadingVideoInAdapter()) {
            holder.loadingIcon.setVisibility(View.VISIBLE);
            holder.loadingIcon.startAnimation(rotateAnimation);
        } else {
            holder.loadingIcon.setVisibility(View.GONE);
            holder.loadingIcon.clearAnimation();
            holder.playVideoButton.setVisibility(View.VISIBLE);
        }
      }
    } else {
      // Auto mode: a loaded post is checked against the disk, because the flag can outlive the
      // file.
      if (currentPost.getIsLoadedImage() == 1) {
          holder.loadingIcon.setVisibility(View.GONE);
          holder.loadingIcon.clearAnimation();
          if (imageFile.exists()) {
               com.bumptech.glide.RequestBuilder postRequest = com.bumptech.glide.Glide.with(this.activity).load(imageFile).apply(new RequestOptions().centerCrop());
              postRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
              postRequest.into(holder.postImage);
          } else {
              // The post is flagged as loaded but its file is gone. The in-progress flag is
              // cleared first, or downloadImage would skip the request. The loaded flag goes back
              // to 0 in the list, and archiveStore.setImageLoaded gets the path with 0.
              currentPost.setIsLoadingImageInAdapter(false);
              currentPost.setIsLoadedImage(0);
              posts.set(position, currentPost);
              archiveStore.setImageLoaded(currentPost.getLocalMediaPath(), 0);
              downloadImage(holder,position);
          }
      } else {
          // An unloaded post downloads only while a network is connected; offline it stays blank
          // until a later rebind.
          if (isNetworkAvailable()) {
              downloadImage(holder, position);
          }
      }
      // Same spinner or play-button choice as the manual branch, for video posts only.
      if (!currentPost.getPostVideoUrl().equals("null")) {
          if (currentPost.getIsLoadingVideoInAdapter()) {
              holder.loadingIcon.setVisibility(View.VISIBLE);
              holder.loadingIcon.startAnimation(rotateAnimation);
          } else {
              holder.loadingIcon.setVisibility(View.GONE);
              holder.loadingIcon.clearAnimation();
              holder.playVideoButton.setVisibility(View.VISIBLE);
          }
      }
    }
  }
  /**
   * A loaded image post opens in DetailsGalleryActivity with its file path. An unloaded post of
   * either type queues its image download and rebinds. A loaded video post does nothing here.
   */
  private void onImageClick(final int position, final ViewHolder holder) {
    currentPost = posts.get(position);
    if (currentPost.getIsLoadedImage() == 1) {
        // only image posts open in the gallery, and only if the file is still there
        if (currentPost.getPostVideoUrl().equals("null")
            && new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/" + currentPost.getLocalMediaPath() + ".jpg").exists()) {
          Intent intent = new Intent(activity,DetailsGalleryActivity.class);
          intent.putExtra("image_path",Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/" + currentPost.getLocalMediaPath() + ".jpg");
          activity.startActivity(intent);
        }
    } else {
        if (isNetworkAvailable()) {
          Uri picUri = Uri.parse(currentPost.getPostPicUrl());
          Uri filePath;
          if (currentPost.getPostVideoUrl().equals("null")) {
            // Destination follows the same image and dot-prefixed thumbnail naming that
            // populateViews reads.
            filePath = Uri.parse(Environment.getExternalStorageDirectory()+ "/InstaCaption/InstaCaption images/" + currentPost.getLocalMediaPath() + ".jpg");
          } else {
            filePath = Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/." + currentPost.getLocalMediaPath() + ".jpg");
          }
          // Starts the spinner on the tapped row at once, before the rebind below redraws it.
          holder.loadingIcon.startAnimation(rotateAnimation);

          DownloadRequest imageRequest = new DownloadRequest(picUri);
          imageRequest.setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy());
          imageRequest.setDestinationURI(filePath);
          imageRequest.setPriority(DownloadRequest.Priority.NORMAL);
          imageRequest.setStatusListener(new ImageDownloadListener());
          // The flag is set before refreshSettings rebinds, so populateViews shows the spinner,
          // and in auto mode its downloadImage call sees the flag and skips a second request.
          currentPost.setIsLoadingImageInAdapter(true);
          posts.set(position, currentPost);
          // Appended right before imageQueue.add so the list positions stay aligned with queue
          // order, which the listener relies on.
          imageRequestIds.add(currentPost.getId());
          imageQueue.add(imageRequest);

          // Rebinds all rows so they pick up the new in-progress state and the current settings.
          refreshSettings();
        } else {
          Toast.makeText(
                  activity,
                  activity.getResources().getString(R.string.main_connect_device_to_internet),
                  Toast.LENGTH_SHORT)
              .show();
        }
    }
  }
  /**
   * True only when an active network exists and reports itself connected; no active network gives
   * null and so false.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
  /**
   * Always shows the spinning icon, but queues a request only when currentPost has no download in
   * progress, so repeated binds of a row do not pile up requests. It reads currentPost, not
   * position, for the post to fetch, and uses position only to write it back.
   */
  private void downloadImage(final ViewHolder holder, final int position) {
    holder.loadingIcon.setVisibility(View.VISIBLE);
    holder.loadingIcon.startAnimation(rotateAnimation);
    if (!currentPost.getIsLoadingImageInAdapter()) {
      Uri picUri = Uri.parse(currentPost.getPostPicUrl());
      Uri filePath;
      if (currentPost.getPostVideoUrl().equals("null")) {
        filePath = Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/" + currentPost.getLocalMediaPath() + ".jpg");
      } else {
        filePath = Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images/." + currentPost.getLocalMediaPath() + ".jpg");
      }

      DownloadRequest imageRequest = new DownloadRequest(picUri);
      imageRequest.setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy());
      imageRequest.setDestinationURI(filePath);
      imageRequest.setPriority(DownloadRequest.Priority.NORMAL);
      imageRequest.setStatusListener(new ImageDownloadListener());

      // The flag is cleared again by ImageDownloadListener when the download completes or fails.
      currentPost.setIsLoadingImageInAdapter(true);
      posts.set(position, currentPost);
      // The id goes in just before the request, keeping list order aligned with queue order.
      imageRequestIds.add(currentPost.getId());
      imageQueue.add(imageRequest);
    }
  }
  /**
   * First handles the thumbnail as the auto-load branch of populateViews does, redownloading it if
   * its file is gone, then plays the video when it is marked loaded and on disk, or else downloads
   * it.
   */
  private void onMediaClick(final int position, final ViewHolder holder) {
      currentPost = posts.get(position);
      if (currentPost.getIsLoadedImage() == 1) {
        holder.loadingIcon.setVisibility(View.GONE);
        holder.loadingIcon.clearAnimation();
        File imageFile;
        if (currentPost.getPostVideoUrl().equals("null")) {
          imageFile =
              new File(
                  Environment.getExternalStorageDirectory()
                      + "/InstaCaption/InstaCaption images/"
                      + currentPost.getLocalMediaPath()
                      + ".jpg");
        } else {
          imageFile =
              new File(
                  Environment.getExternalStorageDirectory()
                      + "/InstaCaption/InstaCaption images/."
                      + currentPost.getLocalMediaPath()
                      + ".jpg");
        }
        if (imageFile.exists()) {
            com.bumptech.glide.RequestBuilder postRequest =
                com.bumptech.glide.Glide.with(activity)
                    .load(imageFile)
                    .apply(new RequestOptions().centerCrop());
            postRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            postRequest.into(holder.postImage);
        } else {
          // The thumbnail is flagged loaded but missing, so its flags are reset in the list and
          // the database before downloadImage queues it again.
          currentPost.setIsLoadingImageInAdapter(false);
          currentPost.setIsLoadedImage(0);
          posts.set(position, currentPost);
          archiveStore.setImageLoaded(currentPost.getLocalMediaPath(), 0);
          downloadImage(holder, position);
        }
      } else {
        if (isNetworkAvailable()) {
          downloadImage(holder, position);
        }
      }

      // The video flag is checked separately from the image flag, so a post can have its thumbnail
      // and still need the video.
      if (currentPost.getIsLoadedVideo() == 1) {

          File videoFile =
              new File(
                  Environment.getExternalStorageDirectory()
                      + "/InstaCaption/InstaCaption videos/"
                      + currentPost.getLocalMediaPath()
                      + ".mp4");
          if (videoFile.exists()) {
            try {
              // The player gets a content URI from the app's FileProvider, with read access.
              Uri videoUri = FileProvider.getUriForFile(activity, "torrino.instacaption.provider", videoFile);
              Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
              intent.setDataAndType(videoUri, "video/mp4");
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
              Toast.makeText(
                      activity,
                      activity.getResources().getString(R.string.main_error_video_not_downloaded),
                      Toast.LENGTH_LONG)
                  .show();
            }
          } else {
            // The flag says loaded but the file is gone, so the video downloads again.
            downloadVideo(holder, position);
          }
      } else {
        downloadVideo(holder, position);
      }
    }
    private void downloadVideo(final ViewHolder holder, final int position) {
    // The post is marked in progress and not loaded, in the list and through archiveStore.setVideoLoaded with
    // 0, before the request is queued. The single-argument listener later sets both to 1. This
    // method also reads currentPost, so callers set it first.
    holder.playVideoButton.setVisibility(View.GONE);
    holder.loadingIcon.setVisibility(View.VISIBLE);
    holder.loadingIcon.startAnimation(rotateAnimation);
    currentPost.setIsLoadingVideoInAdapter(true);
    currentPost.setIsLoadedVideo(0);
    archiveStore.setVideoLoaded(currentPost.getLocalMediaPath(), 0);
    posts.set(position, currentPost);
    // Downloads from the post's video URL into the same videos-folder path that onMediaClick and
    // VideoDownloadListener read.
    Uri videoUri = Uri.parse(currentPost.getPostVideoUrl());
    Uri filePath =
        Uri.parse(
            Environment.getExternalStorageDirectory()
                + "/InstaCaption/InstaCaption videos/"
                + currentPost.getLocalMediaPath()
                + ".mp4");

    DownloadRequest videoRequest = new DownloadRequest(videoUri);
    videoRequest.setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy());
    videoRequest.setDestinationURI(filePath);
    videoRequest.setPriority(DownloadRequest.Priority.NORMAL);
    videoRequest.setStatusListener(new VideoDownloadListener());
    // Appended right before videoQueue.add, keeping the list in step with that queue's request
    // ids.
    videoRequestIds.add(currentPost.getId());
    videoQueue.add(videoRequest);
  }

  /**
   * Reloads "isShare" from preferences, then rebinds every row. From here on, autoLoadImages
   * follows AppConfig.autoLoadImages, not the "autoLoadImages" preference read in the
   * constructor.
   */
  private void refreshSettings() {
    shareEnabled = preferences.getBoolean("isShare", false);
    autoLoadImages = AppConfig.getInstance().autoLoadImages;
    // Rebinds all rows, which reruns populateViews and, in auto mode, may queue downloads for any
    // visible rows still missing images.
    notifyDataSetChanged();
  }


  /**
   * Looks up each row's views once per inflated layout so binding only sets their contents.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder  {
    TextView userName;
    TextView time;
    TextView category;
    ExpandableTextView caption;
    TextView expandableText;
    ImageView profileImage;
    ImageView postImage;
    ImageView playVideoButton;
    ImageView loadingIcon;
    ImageView playVideoBackground;
    ImageButton menuButton;
    CardView cardView;
    ViewHolder(final View v) {
      super(v);
      userName = (TextView) v.findViewById(R.id.txtFullName);
      time = (TextView) v.findViewById(R.id.txtTime);
      caption = (ExpandableTextView) v.findViewById(R.id.txtCaption);
      category = (TextView) v.findViewById(R.id.txtCatItem);
      // The caption's inner text view, kept so it can carry its own long-press handler.
      expandableText = (TextView) v.findViewById(R.id.expandable_text);
      playVideoButton = (ImageView) v.findViewById(R.id.playVideo);
      playVideoBackground = (ImageView) v.findViewById(R.id.playVideoBg);
      loadingIcon = (ImageView) v.findViewById(R.id.imgLoadImage);

      profileImage = (ImageView) v.findViewById(R.id.imgProfile);
      postImage = (ImageView) v.findViewById(R.id.imgPost);
      RelativeLayout rtlContent = (RelativeLayout) v.findViewById(R.id.rtlContent);

      menuButton = (ImageButton) v.findViewById(R.id.imgBtnDots);

      cardView = (CardView) v.findViewById(R.id.cardViewPost);
    }
  }

  /**
   * Maps finished image downloads back to posts through imageRequestIds and updates their flags in
   * the list and the database.
   */
  private class ImageDownloadListener implements com.thin.downloadmanager.DownloadStatusListenerV1 {

    @Override
    public void onDownloadComplete(DownloadRequest download) {
      // The id comes from the request, not a row, so the post is found by id even if the list has
      // shifted since the request was queued.
      int downloadId = download.getDownloadId();
      for (int i = 0; i < posts.size(); i++) {
        ModelPost currentPost = posts.get(i);
        // download.getDownloadId() minus one is read as a position in imageRequestIds, so ids must be appended
        // in the same order requests enter imageQueue; the third queued image maps to index 2.
        // Only the first post with a matching id is updated, then the loop stops.
        if (currentPost.getId() == imageRequestIds.get(downloadId - 1)) {
          currentPost.setIsLoadingImageInAdapter(false);
          currentPost.setIsLoadedImage(1);
          posts.set(i, currentPost);
          // Rebinds so the row swaps its spinner for the image, then persists the loaded flag.
          refreshSettings();
          archiveStore.setImageLoaded(currentPost.getLocalMediaPath(), 1);
          return;
        }
      }
    }

    @Override
    public void onDownloadFailed(
        DownloadRequest download, int errorCode, String errorMessage) {
      int downloadId = download.getDownloadId();
      for (int i = 0; i < posts.size(); i++) {
        ModelPost currentPost = posts.get(i);
        if (currentPost.getId() == imageRequestIds.get(downloadId - 1)) {
          currentPost.setIsLoadingImageInAdapter(false);
          currentPost.setIsLoadedImage(0);
          posts.set(i, currentPost);
          archiveStore.setImageLoaded(currentPost.getLocalMediaPath(), 0);
        }
      }
    }

    @Override
    public void onProgress(
        DownloadRequest download, long totalBytes, long downloadedBytes, int progress) {
    }
  }

    /**
     * Maps finished video downloads back to posts through videoRequestIds; a completed download is
     * played at once.
     */
    private class VideoDownloadListener implements com.thin.downloadmanager.DownloadStatusListenerV1 {
      @Override
      public void onDownloadComplete(DownloadRequest download) {
          int downloadId = download.getDownloadId();
          for (int i = 0; i < posts.size(); i++) {
            ModelPost currentPost = posts.get(i);
            // The request id minus one indexes videoRequestIds, paired with queue order the same
            // way as for images.
            if (currentPost.getId() == videoRequestIds.get(downloadId - 1)) {
                currentPost.setIsLoadingVideoInAdapter(false);
                currentPost.setIsLoadedVideo(1);
                posts.set(i, currentPost);
                // Rebinds so the row drops its spinner, then persists the loaded flag before
                // playback starts.
                refreshSettings();
                archiveStore.setVideoLoaded(currentPost.getLocalMediaPath(), 1);

                try {
                    // The player gets a content URI from the app's FileProvider with read access,
                    // the same way onMediaClick does.
                    Uri videoUri = FileProvider.getUriForFile(activity, "torrino.instacaption.provider",
                        new File(Environment.getExternalStorageDirectory()
                                + "/InstaCaption/InstaCaption videos/"
                                + currentPost.getLocalMediaPath()
                                + ".mp4"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                    intent.setDataAndType(videoUri, "video/mp4");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(
                        activity,
                        activity
                            .getResources()
                            .getString(R.string.main_error_video_not_downloaded),
                        Toast.LENGTH_LONG)
                        .show();
                }

                return;
            }
          }
      }

      @Override
      public void onDownloadFailed(
          DownloadRequest download, int errorCode, String errorMessage) {
          int downloadId = download.getDownloadId();
          Toast.makeText(activity, activity.getResources().getString(R.string.main_error_download_video), Toast.LENGTH_SHORT).show();
          for (int i = 0; i < posts.size(); i++) {
            ModelPost currentPost = posts.get(i);
            if (currentPost.getId() == videoRequestIds.get(downloadId - 1)) {
              currentPost.setIsLoadingVideoInAdapter(false);
              currentPost.setIsLoadedVideo(0);
              posts.set(i, currentPost);
              refreshSettings();
              archiveStore.setVideoLoaded(currentPost.getLocalMediaPath(), 0);
            }
          }
      }

      @Override
      public void onProgress(
          DownloadRequest download, long totalBytes, long downloadedBytes, int progress) {
          Log.wtf("onProgress video", "progress : " + progress);
      }
    }
}
