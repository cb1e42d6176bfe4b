/*
 * Shows a seven-page swipeable introduction, then records that it was completed and moves on to
 * MainActivity. The ViewPager's adapter builds one SectionFragment per page and passes it a
 * 1-based section number, which the fragment uses to pick its title, description and image. A
 * page-change listener keeps currentPage, the indicator dots, the background color and the
 * next/finish button visibility in step with the page on screen, and the next button advances from
 * currentPage. The finish button saves an isEndedIntro flag. On Android 6.0 and later it then asks
 * for storage write permission before creating the app's folders on external storage and opening
 * MainActivity; on older versions it does both directly.
 */
package torrino.instacaption.newPackaging.views.activities.intro;

import android.animation.ArgbEvaluator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;

import java.io.File;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroGoogleplayActivity extends BaseActivity {

    SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private TextView nextButton ;
    private TextView finishButton;

    /**
     * One dot per page; onCreate puts them into the indicators array in page order, so array index
     * equals ViewPager position.
     */
    private ImageView indicator0 , indicator1 , indicator2 , indicator3 , indicator4 , indicator5 , indicator6;
    private ImageView[] indicators;

    /**
     * Kept as a field so the finish button's listener can write the completion flag through it.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Shared by the page-change listener, which sets it on every settled page, and the next
     * button, which increments it; a swipe followed by a tap therefore continues from the swiped
     * page.
     */
    int currentPage = 0;





    /**
     * Runtime request for storage write access; only the granted callback creates folders and
     * leaves this activity, so MainActivity is never opened while permission is still pending.
     */
    private void requestStoragePermission() {
        // When the permission library decides a rationale is due, a non-cancelable dialog is
        // shown, and the request continues only once its single button runs executor.execute().
        com.yanzhenjie.permission.Rationale rationale = new com.yanzhenjie.permission.Rationale() {
            @Override
            public void showRationale(Context context, Object data, final com.yanzhenjie.permission.RequestExecutor executor) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IntroGoogleplayActivity.this);
                builder.setMessage("اینستاکپشن برای دانلود و ذخیره عکس ها و ویدیو ها به دسترسی حافظه نیاز داره، برای ادامه باید دسترسی رو تایید کنید.").setCancelable(false).setPositiveButton("دسترسی میدم", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        executor.execute();
                    }
                });
                builder.create().show();
            }
        };
        // On grant, the app folders are created before MainActivity starts, and this activity is
        // finished so Back does not return to the intro.
        com.yanzhenjie.permission.AndPermission.with(this).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE").rationale(rationale).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> list) {

                createAppDirectories();
                Intent intent = new Intent(IntroGoogleplayActivity.this,MainActivity.class);
                startActivity(intent);
                IntroGoogleplayActivity.this.finish();

            }
        }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> list) {
                // On denial there are two paths: a toast plus a settings request, or
                // requestStoragePermission() again, which restarts the whole request including the
                // rationale dialog.
                if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(IntroGoogleplayActivity.this, "از بخش دسترسی ها، دسترسی حافظه را فعال کنید" , Toast.LENGTH_LONG).show();
                    com.yanzhenjie.permission.Setting settingRequest = com.yanzhenjie.permission.AndPermission.with(getApplicationContext()).runtime().setting();
                    settingRequest.onComeback(new com.yanzhenjie.permission.Setting.Action() {
                        @Override
                        public void onAction() {

                        }
                    });
                    // Opens the system settings for this app, since a permanently denied
                    // permission can no longer be requested through a dialog.
                    settingRequest.start();
                } else {
                    requestStoragePermission();
                }
            }
        }).start();

    }


    /**
     * Creates the app's root folder on external storage and, only in the same call that created
     * it, three subfolders for images, videos and a dot-prefixed cache folder. If the root already
     * exists, the subfolders are neither checked nor created. Any exception is caught here, so the
     * caller proceeds to MainActivity whatever the outcome.
     */
    private void createAppDirectories(){

        try {

            File f1 = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");
            boolean isMainFileCreated = false;

            if (!f1.exists()) {
                f1.mkdir();
                isMainFileCreated = true;
            }

            if(isMainFileCreated){
                File f2 = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images");
                if (!f2.exists()) {
                    f2.mkdir();
                }

                File f3 = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption videos");
                if (!f3.exists()) {
                    f3.mkdir();
                }

                File f4 = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");
                if (!f4.exists()) {
                    f4.mkdir();
                }
            }

        }catch (Exception e){

        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated in this activity go
        // through that library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Turns on exactly the dot at position and turns off the rest; for example,
     * updateIndicators(3) gives indicator3 the on drawable and the other six the off drawable.
     */
    void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_on : R.drawable.indicator_off
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        com.yanzhenjie.permission.AndPermission.with(this);

        SharedPreferences prefs = getSharedPreferences("instacaption",Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        // Layout-stable plus layout-fullscreen lets the content draw behind the status bar; these
        // flags are applied only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        setContentView(R.layout.activity_intro);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());


        nextButton = (TextView)findViewById(R.id.intro_btn_next);
        finishButton = (TextView)findViewById(R.id.intro_btn_finish);

        indicator0 = (ImageView)findViewById(R.id.intro_indicator_0);
        indicator1 = (ImageView)findViewById(R.id.intro_indicator_1);
        indicator2 = (ImageView)findViewById(R.id.intro_indicator_2);
        indicator3 = (ImageView)findViewById(R.id.intro_indicator_3);
        indicator4 = (ImageView)findViewById(R.id.intro_indicator_4);
        indicator5 = (ImageView)findViewById(R.id.intro_indicator_5);
        indicator6 = (ImageView)findViewById(R.id.intro_indicator_6);

        CoordinatorLayout mainContent = (CoordinatorLayout)findViewById(R.id.main_content);


        indicators = new ImageView[]{indicator0 , indicator1 , indicator2 , indicator3 , indicator4 , indicator5 , indicator6};

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        // On a fresh create currentPage is 0, so the first page is shown.
        viewPager.setCurrentItem(currentPage);

        // The page-change listener is attached only further down, so the dot state for the initial
        // page has to be set here directly.
        updateIndicators(currentPage);


        final int color1 = androidx.core.content.ContextCompat.getColor(this , R.color.intro1);
        final int color2 = androidx.core.content.ContextCompat.getColor(this , R.color.intro2);
        final int color3 = androidx.core.content.ContextCompat.getColor(this  , R.color.intro3);
        final int color4 = androidx.core.content.ContextCompat.getColor(this  , R.color.intro4);
        final int color5 = androidx.core.content.ContextCompat.getColor(this , R.color.intro5);
        final int color6 = androidx.core.content.ContextCompat.getColor(this , R.color.intro6);
        final int color7 = androidx.core.content.ContextCompat.getColor(this , R.color.intro7);

        // Seven colors indexed by page position, matching the adapter's count of 7 and the seven
        // indicators.
        final int colors[] = {color1 , color2 , color3 , color4 , color5 , color6 , color7};

        ArgbEvaluator evaluator = new ArgbEvaluator();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // blend the background between the current and the next page color while scrolling
                int colorUpdate = (Integer) evaluator.evaluate(positionOffset, colors[position], colors[position == 6 ? position : position + 1]);
                viewPager.setBackgroundColor(colorUpdate);

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the next button's counter in sync with swipes, not only with taps.
                currentPage = position;

                updateIndicators(position);
                // Once a page settles, the background is set to its exact color, so it does not
                // stay at a blended value from the last scroll callback.
                switch (position){
                    case 0:
                        viewPager.setBackgroundColor(color1);
                        break;
                    case 1:
                        viewPager.setBackgroundColor(color2);
                        break;
                    case 2:
                        viewPager.setBackgroundColor(color3);
                        break;
                    case 3:
                        viewPager.setBackgroundColor(color4);
                        break;
                    case 4:
                        viewPager.setBackgroundColor(color5);
                        break;
                    case 5:
                        viewPager.setBackgroundColor(color6);
                        break;
                    case 6:
                        viewPager.setBackgroundColor(color7);
                        break;

                }

                // Only the last of the seven pages shows the finish button; every other page shows
                // next instead.
                if(position ==6) {
                    //end
                    nextButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                }else{
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                }

            }
        });



        //Create an onclick listener for the next button.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is incremented before setCurrentItem, and the change is also
                // reported back through onPageSelected, which sets currentPage to the same value.
                currentPage++;
                viewPager.setCurrentItem(currentPage , true);
            }
        });

        //Create an onclick listener for the finish button.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the flag synchronously, so it is stored before this activity
                // finishes.
                prefsEditor.putBoolean("isEndedIntro" , true);
                prefsEditor.commit();

                // Runtime permission requests exist only from Android 6.0 (API 23); below that,
                // storage access is granted at install time, so the folders are created and
                // MainActivity is opened right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                }else {
                    createAppDirectories();
                    Intent intent = new Intent(IntroGoogleplayActivity.this, MainActivity.class);
                    startActivity(intent);
                    IntroGoogleplayActivity.this.finish();
                }
            }
        });


    }


    /**
     * Supplies seven pages, each a new SectionFragment built from its position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            // Converts the 0-based pager position to the 1-based section number the fragment
            // expects; for example, position 0 becomes section 1, which the fragment maps back to
            // index 0.
            return SectionFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
                case 4:
                    return "SECTION 5";
                case 5:
                    return "SECTION 6";
                case 6:
                    return "SECTION 7";
            }
            // Any position outside 0 to 6 has no title.
            return null;
        }
    }


    /**
     * Static, so the fragment manager can re-create it without an outer activity instance; its
     * page is carried only in the arguments bundle set by newInstance.
     */
    public static class SectionFragment extends Fragment {

        ImageView sectionImage;
        String[] titles;
        String[] descriptions;

        /**
         * Seven images in page order; entry i belongs to section number i + 1.
         */
        int[] imageResIds = new int[]{R.mipmap.caption , R.mipmap.save_media , R.mipmap.repost , R.mipmap.save_profile_compressed , R.mipmap.story , R.mipmap.lock , R.mipmap.majic};

        /**
         * The section number is stored in the arguments bundle rather than in a field, so it
         * survives the fragment being re-created.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            TextView secondTextView = (TextView) rootView.findViewById(R.id.section_desc);

            // Both arrays are rebuilt from resources on each view creation and must stay seven
            // entries long and in page order, because they are indexed by section number minus 1.
            titles = new String[]{getActivity().getResources().getString(R.string.intro_title_page_googleplay_1) ,getActivity().getResources().getString(R.string.intro_title_page_googleplay_2) , getActivity().getResources().getString(R.string.intro_title_page_googleplay_3), getActivity().getResources().getString(R.string.intro_title_page_googleplay_4) , getActivity().getResources().getString(R.string.intro_title_page_googleplay_5) , getActivity().getResources().getString(R.string.intro_title_page_googleplay_6) , getActivity().getResources().getString(R.string.intro_title_page_googleplay_7)};
            descriptions = new String[]{getActivity().getResources().getString(R.string.intro_description_page_googleplay_1) , getActivity().getResources().getString(R.string.intro_description_page_googleplay_2) , getActivity().getResources().getString(R.string.intro_description_page_googleplay_3) , getActivity().getResources().getString(R.string.intro_description_page_googleplay_4), getActivity().getResources().getString(R.string.intro_description_page_googleplay_5), getActivity().getResources().getString(R.string.intro_description_page_googleplay_6), getActivity().getResources().getString(R.string.intro_description_page_googleplay_7)};

            // Section number 1 to 7 becomes array index 0 to 6; a number outside that range would
            // throw ArrayIndexOutOfBoundsException here.
            textView.setText(titles[getArguments().getInt("section_number") - 1]);
            secondTextView.setText(descriptions[getArguments().getInt("section_number") - 1]);

            sectionImage = (ImageView) rootView.findViewById(R.id.section_img);
            sectionImage.setImageResource(imageResIds[getArguments().getInt("section_number") - 1]);

            return rootView;
        }
    }

}
