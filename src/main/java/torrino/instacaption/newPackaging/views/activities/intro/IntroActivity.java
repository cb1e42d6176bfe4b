/*
 * Runs a seven-page onboarding pager with a row of page indicators and a background colour that
 * blends between pages as the user swipes. SectionsPagerAdapter creates one PlaceholderFragment
 * per page and passes it a 1-based section number, which the fragment uses to pick its title,
 * description and image. The page-change listener and the Next button share the currentPage field,
 * and on the last page a Finish button replaces Next. Finish commits an "isEndedIntro" flag to the
 * "instacaption" preferences. After that, on Android 6.0 or later, the storage permission must be
 * granted first; below that it goes straight on to create the app folders on external storage and
 * start MainActivity.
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;

import java.io.File;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends BaseActivity {
    /**
     * Obtained in onCreate and used only by the Finish button to record that the intro was
     * completed.
     */
    private SharedPreferences.Editor prefsEditor;

    SectionsPagerAdapter pagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;

    private TextView nextButton;
    private TextView finishButton;

    private ImageView indicator0;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView indicator3;
    private ImageView indicator4;
    private ImageView indicator5;
    private ImageView indicator6;
    /**
     * Holds the seven indicator views in page order so updateIndicators can address them by pager
     * position.
     */
    private ImageView[] indicators;

    /**
     * Zero-based index of the page on screen; onPageSelected writes it and the Next button
     * increments it, so both work from the same value.
     */
    int currentPage = 0;

    /**
     * Requests WRITE_EXTERNAL_STORAGE through AndPermission. If the library asks for a rationale,
     * a dialog is shown that cannot be cancelled, and its only button resumes the request. On
     * grant, the folders are created and MainActivity replaces this activity. On denial the method
     * calls itself again, so the prompt repeats until the permission is granted or permanently
     * denied.
     */
    private void requestStoragePermission() {
        Rationale rationale = new Rationale() {
            @Override
            public void showRationale(Context context, Object data, final RequestExecutor executor) {
                AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                builder.setMessage("اینستاکپشن برای دانلود و ذخیره عکس ها و ویدیو ها به دسترسی حافظه نیاز داره، برای ادامه باید دسترسی رو تایید کنید.")
                        .setCancelable(false)
                        .setPositiveButton("دسترسی میدم", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Resumes the paused permission request; the dialog has no
                                // negative button and cannot be cancelled, so this is its only
                                // exit.
                                executor.execute();
                            }
                        });
                builder.create().show();
            }
        };

        AndPermission.with(this)
                .runtime()
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .rationale(rationale)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Same sequence as the pre-M branch of the Finish button: folders first,
                        // then MainActivity, then finish so that Back does not return to the
                        // intro.
                        createAppDirectories();
                        Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Once the user has chosen never to be asked again, re-requesting shows no
                        // prompt, so the toast and the app settings screen are the only route; any
                        // other denial goes to the else branch and asks again.
                        if (AndPermission.hasAlwaysDeniedPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            Toast.makeText(IntroActivity.this, "از بخش دسترسی ها، دسترسی حافظه را فعال کنید", Toast.LENGTH_LONG).show();

                            // Open the app's permission settings screen
                            Setting settingRequest = AndPermission.with(getApplicationContext()).runtime().setting();
                            // The comeback callback is empty, so returning from the settings
                            // screen triggers no new request by itself.
                            settingRequest.onComeback(new Setting.Action() {
                                @Override
                                public void onAction() {
                                }
                            });
                            settingRequest.start();
                        } else
                            requestStoragePermission();
                    }
                })
                .start();
    }

    /**
     * Builds an InstaCaption folder under external storage with images, videos and hidden
     * ".InstaCaption cache" subfolders. The subfolders are checked only when the root folder did
     * not exist on entry; if the root already exists, nothing is created. The results of mkdir are
     * not examined.
     */
    private void createAppDirectories() {
        try {
            File f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption");
            if (!f.exists()) {
                f.mkdir();
                f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption images");
                if (!f.exists())
                    f.mkdir();
                f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/InstaCaption videos");
                if (!f.exists())
                    f.mkdir();
                f = new File(Environment.getExternalStorageDirectory() + "/InstaCaption/.InstaCaption cache");
                if (!f.exists())
                    f.mkdir();

            }
        } catch (Exception error) {
        }
    }

    /**
     * Lights exactly one indicator when currentPage is in 0..6. For example, with 2, indicators[2]
     * gets indicator_on and the other six get indicator_off; an index outside that range leaves
     * all seven off.
     */
    void updateIndicators(int currentPage) {
        for (int i = 0; i < indicators.length; i++)
            indicators[i].setBackgroundResource(i == currentPage ? R.drawable.indicator_on : R.drawable.indicator_off);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndPermission.with(this);
        SharedPreferences preferences = getSharedPreferences("instacaption", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // From Lollipop on, content is laid out behind the status bar, so the pager's coloured
        // background reaches the top of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_intro);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        nextButton = findViewById(R.id.intro_btn_next);
        finishButton = findViewById(R.id.intro_btn_finish);

        indicator0 = findViewById(R.id.intro_indicator_0);
        indicator1 = findViewById(R.id.intro_indicator_1);
        indicator2 = findViewById(R.id.intro_indicator_2);
        indicator3 = findViewById(R.id.intro_indicator_3);
        indicator4 = findViewById(R.id.intro_indicator_4);
        indicator5 = findViewById(R.id.intro_indicator_5);
        indicator6 = findViewById(R.id.intro_indicator_6);
        CoordinatorLayout cl = findViewById(R.id.main_content);

        // The order here must match pager positions, because updateIndicators pairs array index
        // with page index.
        indicators = new ImageView[]{indicator0, indicator1, indicator2, indicator3, indicator4, indicator5, indicator6};

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // currentPage is 0 at creation, so the pager opens on the first page. The first indicator
        // is lit by calling updateIndicators directly rather than waiting for the listener.
        viewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);
        final int color1 = ContextCompat.getColor(this, R.color.intro1);
        final int color2 = ContextCompat.getColor(this, R.color.intro2);
        final int color3 = ContextCompat.getColor(this, R.color.intro3);
        final int color4 = ContextCompat.getColor(this, R.color.intro4);
        final int color5 = ContextCompat.getColor(this, R.color.intro5);
        final int color6 = ContextCompat.getColor(this, R.color.intro6);
        final int color7 = ContextCompat.getColor(this, R.color.intro7);

        // Indexed like pages, so colorList[position] is the background colour of that page.
        final int[] colorList = new int[]{color1, color2, color3, color4, color5, color6, color7};
        final ArgbEvaluator evaluator = new ArgbEvaluator();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends from the page being dragged from toward the next one by positionOffset.
                // For example, position 2 with offset 0.25 gives a colour a quarter of the way
                // from intro3 to intro4. On page 6 the end colour is the page's own colour, so
                // colorList[7] is never read.
                int currentColor = (int) evaluator.evaluate(positionOffset, colorList[position], colorList[position == 6 ? position : position + 1]);
                viewPager.setBackgroundColor(currentColor);
            }

            @Override
            public void onPageSelected(int position) {

                // Keeps currentPage in step with swipes so that Next continues from the page now
                // shown.
                currentPage = position;
                updateIndicators(position);
                // Sets the selected page's own colour, the same value as colorList[position], as
                // the background.
                switch (position) {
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
                // Of pages 0 to 6, only page 6 shows Finish; every other page shows Next.
                if (position == 6) {
                    nextButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    finishButton.setVisibility(View.GONE);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with a smooth scroll; onPageSelected then updates the
                // indicators, the colour and the buttons.
                currentPage++;
                viewPager.setCurrentItem(currentPage, true);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, and it runs before any permission request, so the
                // flag is stored even if the permission flow never reaches MainActivity.
                prefsEditor.putBoolean("isEndedIntro", true);
                prefsEditor.commit();
                // Runtime permissions exist only from API 23; below that, manifest permissions are
                // granted at install, so the folders are made at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestStoragePermission();
                else {
                    createAppDirectories();
                    Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        });
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * Bundle key for the 1-based section number; arguments are restored when the framework
         * re-creates the fragment, unlike constructor parameters.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        ImageView sectionImage;
        String[] titles, descriptions;
        /**
         * Seven image ids in page order, indexed by section number minus one.
         */
        int[] sectionImageIds = {R.mipmap.caption, R.mipmap.archive_new, R.mipmap.repost, R.mipmap.share, R.mipmap.save_media, R.mipmap.television, R.mipmap.majic};

        /**
         * The framework needs this no-argument constructor to re-create the fragment; callers
         * should use newInstance so the section number is set.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pager, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            TextView descriptionView = rootView.findViewById(R.id.section_desc);

            // Both arrays are built from string resources each time the view is created and hold
            // seven entries, so section numbers 1..7 map to indexes 0..6.
            titles = new String[]{getActivity().getResources().getString(R.string.intro_title_page_1), getActivity().getResources().getString(R.string.intro_title_page_2), getActivity().getResources().getString(R.string.intro_title_page_3), getActivity().getResources().getString(R.string.intro_title_page_4), getActivity().getResources().getString(R.string.intro_title_page_5), getActivity().getResources().getString(R.string.intro_title_page_7), getActivity().getResources().getString(R.string.intro_title_page_8)};
            descriptions = new String[]{getActivity().getResources().getString(R.string.intro_description_page_1), getActivity().getResources().getString(R.string.intro_description_page_2), getActivity().getResources().getString(R.string.intro_description_page_3), getActivity().getResources().getString(R.string.intro_description_page_4), getActivity().getResources().getString(R.string.intro_description_page_5), getActivity().getResources().getString(R.string.intro_description_page_7), getActivity().getResources().getString(R.string.intro_description_page_8)};
            // For example, section number 3 selects titles[2], descriptions[2] and, below,
            // sectionImageIds[2].
            textView.setText(titles[getArguments().getInt(ARG_SECTION_NUMBER) - 1]);
            descriptionView.setText(descriptions[getArguments().getInt(ARG_SECTION_NUMBER) - 1]);
            sectionImage = (ImageView) rootView.findViewById(R.id.section_img);
            sectionImage.setImageResource(sectionImageIds[getArguments().getInt(ARG_SECTION_NUMBER) - 1]);
            return rootView;
        }
    }

    /**
     * FragmentPagerAdapter keeps each created fragment attached to the FragmentManager, so getItem
     * is called only when a page's fragment does not exist yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pager positions start at 0 while section numbers start at 1, so position 0 becomes
            // section 1.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // The seven indicators, seven colours, seven titles and images, and the position-6
            // checks in the listener all depend on this count.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns "SECTION n" with n equal to position + 1; positions outside 0..6 return
            // null.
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
            return null;
        }
    }
}
