/*
 * Shows one user's stories in a swipeable pager, with one StoryFragment per item. onCreate first
 * uses the stored view count to decide whether to show the ghost mode dialog. It then parses the
 * stories JSON from the intent into StoryModel objects, builds the pager and page indicator, and
 * finally raises the count. onDestroy creates TapsellAds when the activity closes.
 */
package torrino.instacaption.newPackaging.views.activities.story;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.story.StoryFragment;

import com.rd.PageIndicatorView;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.data.models.story.StoryModel;
import torrino.instacaption.newPackaging.utils.TapsellAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoryActivity extends BaseActivity {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Filled by parseStories and read by position in the pager adapter.
     */
    ArrayList<StoryModel> stories;
    FragmentPagerAdapter pagerAdapter;
    /**
     * Taken from reel.user and passed to every fragment.
     */
    String ownerUsername;

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(baseContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        prefs = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        prefsEditor = getSharedPreferences("instacaption", Context.MODE_PRIVATE).edit();


        Bundle extras = getIntent().getExtras();
        stories = new ArrayList<>();

        // Runs before the counter is raised below, so the first opening sees 0.
        showGhostModeDialog();
        parseStories(extras.getString("stories"));


        prefsEditor.putInt("storyViewCount", prefs.getInt("storyViewCount", 0) + 1);
        prefsEditor.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new TapsellAds(this);
    }

    /**
     * Expects reel.items and reel.user.username. Each item needs pk, media_type and
     * image_versions2.candidates, while video_versions is optional. Any error is printed, and the
     * items parsed before it stay in the list and in the pager.
     */
    private void parseStories(String storiesJsonString) {
        try {
            JSONObject mainJsonObject = new JSONObject(storiesJsonString);

            if (!mainJsonObject.isNull("reel")) {


                JSONArray jsonArrayOfStories = mainJsonObject.getJSONObject("reel")
                        .getJSONArray("items");

                ownerUsername = mainJsonObject.getJSONObject("reel")
                        .getJSONObject("user")
                        .getString("username");


                for (int i = 0; i < jsonArrayOfStories.length(); i++) {

                    JSONObject storyObject = jsonArrayOfStories.getJSONObject(i);

                    StoryModel storyModel = new StoryModel();

                    storyModel.setStoryPk(storyObject.getString("pk"));
                    storyModel.setStoryMediaType(storyObject.getInt("media_type"));
                    storyModel.setImageUrl(storyObject
                            .getJSONObject("image_versions2")
                            .getJSONArray("candidates")
                            .getJSONObject(0)
                            .getString("url")
                    );
                    // Image-only items are left without a video URL.
                    if (!storyObject.isNull("video_versions")) {
                        storyModel.setVideoUrl(storyObject
                                .getJSONArray("video_versions")
                                .getJSONObject(0)
                                .getString("url")
                        );
                    }

                    stories.add(storyModel);

                    // The pager, adapter and indicator are set up again on each pass. Because
                    // StoryPagerAdapter fixes its page count when it is built, the adapter from
                    // the last pass covers all items; with an empty items array, no adapter is
                    // set.
                    ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);

                    mViewPager.setOffscreenPageLimit(1);


                    pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager());
                    // Each page turns about its vertical axis by -15 degrees per page of offset,
                    // so a page one step to the right leans at -15 and one step to the left at 15.
                    mViewPager.setPageTransformer(false, (view, position) -> view.setRotationY(position * -15f));

                    mViewPager.setAdapter(pagerAdapter);

                    PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
                    pageIndicatorView.setViewPager(mViewPager);

                }
            } else {
                // Without a reel, an empty toast is shown and the activity closes.
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class StoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * The count is copied when the adapter is created, so items added to stories later do not
         * change it.
         */
        private int pageCount = stories.size();

        StoryPagerAdapter(FragmentManager currentFragmentManager) {
            super(currentFragmentManager);
        }


        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int postion) {
            return "Page " + postion;
        }

        @Override
        public Fragment getItem(int position) {
            StoryModel currentModel = stories.get(position);
            return StoryFragment.newInstance(
                    position,
                    currentModel.getStoryPk(),
                    currentModel.getStoryMediaType(),
                    currentModel.getImageUrl(),
                    currentModel.getVideoUrl(),
                    ownerUsername);
        }
    }

    // Shown on the first story view and again at a few later view counts
    private void showGhostModeDialog() {
        int storyViewCount = prefs.getInt("storyViewCount", 0);
        // The count is read before onCreate raises it, so the dialog appears on the 1st, 9th, 17th
        // and 36th opening.
        if (storyViewCount == 0
                || storyViewCount == 8
                || storyViewCount == 16
                || storyViewCount == 35) {

            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getResources().getString(R.string.story_ghost_mode_title));
            dialog.setMessage(getResources().getString(R.string.story_ghost_mode_description));

            // The single neutral button only dismisses the dialog.
            dialog.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    getResources().getString(R.string.story_ghost_mode_ok_button),
                    (DialogInterface dialogInterface, int i) -> dialogInterface.dismiss());

            dialog.show();

        }
    }
}
