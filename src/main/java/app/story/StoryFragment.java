/*
 * Shows one story item, an image or a video chosen by mediaType, and lets the user download or
 * share it. newInstance packs the values into the arguments that onCreate reads back, so the
 * fragment has to be built through it. onCreateView loads the preview with Glide and wires the
 * play, download and share buttons. Download and share run only when the isShare flag in the
 * instacaption shared preferences is set, and otherwise open the shop. Sharing downloads the media
 * into a hidden cache folder with ThinDownloadManager and sends it through a FileProvider URI, and
 * setUserVisibleHint stops video playback when the page is hidden.
 */
package app.story;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.ShopIntentFactory;
import torrino.instacaption.newPackaging.utils.download2.DownloadHelper;

import java.io.File;
import java.util.Random;

public class StoryFragment extends Fragment {
    String username;
    String imageUrl;
    String videoUrl;
    /**
     * Stays null when mediaType is neither 1 nor 2; setUserVisibleHint checks for null before
     * reading it.
     */
    Boolean isImage;
    /**
     * 1 means image and 2 means video, as onCreate and onCreateView read it.
     */
    int mediaType;
    ImageView imageView;
    ImageView playButton;
    ProgressWheel progressView;
    VideoView videoView;
    Uri videoUri;
    TextView downloadButton, shareButton;
    RelativeLayout progressLayout;
    ProgressWheel downloadProgress;
    /**
     * System download service, handed to DownloadHelper by the download button; sharing uses
     * downloader instead.
     */
    DownloadManager downloadManager;
    private ThinDownloadManager downloader;

    /**
     * The argument keys here must match those read in onCreate; the story pk and page position are
     * stored along with the media values.
     */
    public static StoryFragment newInstance(int page, String storyPk, int storyMediaType, String imageUrl, String videoUrl, String username) {

        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        args.putString("storyPk", storyPk);
        args.putInt("storyMediaType", storyMediaType);
        args.putString("imageUrl", imageUrl);
        args.putString("videoUrl", videoUrl);
        args.putInt("pagePosition", page);
        args.putString("username", username);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Downloads the current image or video into the hidden cache folder under a random name while
     * showing progressLayout, and on success starts an ACTION_SEND intent that carries the file.
     */
    private void shareMedia() {
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.material_transition_top_to_down));
        Uri mediaUri;
        Uri mediaSavePath;
        File mediaDir = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");

        // mkdir makes only the last folder level, so it is used only when the base folder already
        // exists.
        if (mediaDir.exists()) {
            mediaDir = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");
            if (!mediaDir.exists())
                mediaDir.mkdir();
        } else {
            // The download goes into the cache folder, so it is made together with the base folder.
            new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache").mkdirs();
        }

        Random random = new Random();
        // A number from 0 to 9999 names the file; the completion listener rebuilds the same path
        // from it, so both places must use the same folder and extension.
        int randomNumber = random.nextInt(10000);
        if (isImage)
        {
            mediaUri = Uri.parse(imageUrl);
            mediaSavePath = Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + randomNumber + ".jpg");
        }
        else
        {
            mediaUri = Uri.parse(videoUrl);
            mediaSavePath = Uri.parse(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + randomNumber + ".mp4");
        }
        DownloadRequest downloadRequest = new DownloadRequest(mediaUri);
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy());
        downloadRequest.setDestinationURI(mediaSavePath);
        downloadRequest.setPriority(DownloadRequest.Priority.HIGH);
        // Sets the retry policy again, this time with explicit values, after the default one set
        // just before.
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 10, 2.0f));

        downloadRequest.setDownloadListener(new DownloadStatusListener() {
            @Override
            public void onDownloadComplete(int id) {
                try {
                    // The progress UI is hidden first so it goes away even when the activity is
                    // gone or the share below fails.
                    progressLayout.clearAnimation();
                    progressLayout.setVisibility(View.GONE);
                    // The user has left the page and its activity: there is nothing to share from.
                    if (getActivity() == null)
                        return;

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File shareFile;
                    if (isImage)
                        shareFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + randomNumber + ".jpg");
                    else
                        shareFile = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache/" + randomNumber + ".mp4");
                    // The authority must match a FileProvider declared in the app manifest;
                    // otherwise getUriForFile throws and the catch below shows the error toast.
                    Uri shareUri = FileProvider.getUriForFile(getActivity(), "sampleuser" +
                            ".instacaption.provider", shareFile);
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                    // The signature text is attached only when the AppConfig flag shareWithSignator is
                    // set.
                    if (AppConfig.getInstance().shareWithSignator)
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.story_signature_from) + "captionsite.example/u/" + username + getResources().getString(R.string.story_signature_with) + "@sample_account");

                    getActivity().startActivity(shareIntent);

                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putString("message", e.getMessage() + "*" + String.valueOf(e.getCause()));
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("errorr", bundle);
                    Toast.makeText(getActivity(), getResources().getString(R.string.main_error_occurred), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                progressLayout.clearAnimation();
                progressLayout.setVisibility(View.GONE);
                // The user has left the page and its activity: there is nothing to tell or close.
                if (getActivity() == null)
                    return;
                if (isImage)
                    Toast.makeText(getActivity(), getResources().getString(R.string.share_error_downloading_image_try_again), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.share_error_downloading_video_try_again), Toast.LENGTH_SHORT).show();
                // A failed download closes the hosting activity after the toast.
                getActivity().finish();
            }

            // Kept in the listener and overwritten on every progress call.
            int digits;
            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                // Turns the 0-100 percentage into a 0..1 fraction by its digit count
                digits = (int) (Math.log10(progress) + 1);

                // Example: progress 7 has 1 digit and becomes 0.07, 45 has 2 digits and becomes
                // 0.45, and 100 has 3 and sets 1. For progress 0, log10 gives negative infinity,
                // the cast yields Integer.MIN_VALUE, no case matches and the wheel keeps its last
                // value.
                switch (digits) {
                    case 1:
                        downloadProgress.setInstantProgress(Float.valueOf("0.0" + progress));
                        break;
                    case 2:
                        downloadProgress.setInstantProgress(Float.valueOf("0." + progress));
                        break;
                    case 3:
                        downloadProgress.setInstantProgress(1);
                        break;
                }
            }
        });
        // The request starts only when it is added to downloader, which then reports through the
        // listener callbacks above.
        downloader.add(downloadRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media_story, container, false);
        imageView = view.findViewById(R.id.imgStory);
        playButton = view.findViewById(R.id.imgStoryPlayVideo);
        progressView = view.findViewById(R.id.progressStory);
        downloadButton = view.findViewById(R.id.txtStoryDownload);
        shareButton = view.findViewById(R.id.txtStoryShare);
        videoView = view.findViewById(R.id.videoView);
        downloadProgress = view.findViewById(R.id.progressDownloadStory);
        progressLayout = view.findViewById(R.id.rtlProgressDownloadStory);

        // Both media types show the imageUrl preview; an image also shows progressView, and a
        // video shows the play button and keeps videoUri for the tap.
        if (mediaType == 1) {
            com.bumptech.glide.Glide.with(getActivity()).load(imageUrl).into(imageView);
            progressView.setVisibility(View.VISIBLE);
        } else if (mediaType == 2) {
            videoUri = Uri.parse(videoUrl);
            com.bumptech.glide.Glide.with(getActivity()).load(imageUrl).into(imageView);
            playButton.setVisibility(View.VISIBLE);
        }

        playButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("story_video_played", new Bundle());
            playButton.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            // The video source is set only on tap, and the prepared listener keeps it looping
            // until stopPlayback.
            videoView.setVideoURI(videoUri);
            videoView.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
            videoView.start();
        });

        downloadButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("story_download", new Bundle());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("instacaption", Context.MODE_PRIVATE);
            // isShare defaults to false, so without the stored flag the user is sent to the shop
            // instead of downloading.
            if (sharedPreferences.getBoolean("isShare", false)) {
                if (isImage) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.main_download_image_started), Toast.LENGTH_SHORT).show();
                    // The fifth argument is true for an image and false for a video; the sixth is
                    // false in both cases.
                    new DownloadHelper(getActivity(), downloadManager, imageUrl, username, true, false);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.main_download_video_started), Toast.LENGTH_SHORT).show();
                    new DownloadHelper(getActivity(), downloadManager, videoUrl, username, false, false);
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                startActivity(new ShopIntentFactory().createShopIntent(getActivity()));
            }
        });

        shareButton.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(getActivity()).logEvent("story_share", new Bundle());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("instacaption", Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("isShare", false)) {
                shareMedia();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.main_purchase_to_continue), Toast.LENGTH_SHORT).show();
                startActivity(new ShopIntentFactory().createShopIntent(getActivity()));
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to "0" for the pk and URLs, 0 for mediaType and "username"
        // for the name; a mediaType of 0 leaves isImage null.
        String storyPk = getArguments().getString("storyPk", "0");
        mediaType = getArguments().getInt("storyMediaType", 0);
        imageUrl = getArguments().getString("imageUrl", "0");
        videoUrl = getArguments().getString("videoUrl", "0");
        int pagePosition = getArguments().getInt("pagePosition", 0);
        username = getArguments().getString("username", "username");
        if (mediaType == 1)
            isImage = true;
        else if (mediaType == 2)
            isImage = false;

        // Both download paths are prepared here, before onCreateView wires the buttons that use
        // them.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloader = new ThinDownloadManager();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, a video item stops playback and shows the play button again for
        // the next visit; the null check covers items whose mediaType was neither 1 nor 2.
        if (!isVisibleToUser && isImage != null && !isImage) {
            videoView.stopPlayback();
            playButton.setVisibility(View.VISIBLE);
        }
    }
}
