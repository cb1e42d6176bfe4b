/*
 * Builds the settings screen: a toolbar whose title is drawn in the typeface at the font_path_fa
 * asset path and whose navigation icon closes the screen, above a RecyclerView fed a fixed list of
 * SettingModel rows. onCreate makes the rows by walking indices 1 to 24 and keeping only those
 * with a matching branch. Each kept row gets a label, an optional description and a type code.
 * SettingsAdapter receives the list along with the platform fragment manager. The back key is sent
 * straight to onBackPressed from onKeyDown.
 */
package torrino.instacaption.newPackaging.views.activities.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alirezaafkar.toolbar.RtlToolbar;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.data.models.setting.SettingModel;
import torrino.instacaption.newPackaging.utils.AppConfig;

import app.settings.SettingsAdapter;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SettingActivity extends BaseActivity {
    RtlToolbar toolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply custom fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        AppConfig.getInstance();

        toolbar = (RtlToolbar) findViewById(R.id.toolbar);

        // Rewraps the current title in a span that uses the typeface loaded from the asset path
        // stored in font_path_fa, so the title renders in that font.
        toolbar.setTitle(CalligraphyUtils.applyTypefaceSpan(toolbar.getTitle(),
                TypefaceUtils.load(getResources().getAssets(), getResources().getString(R.string.font_path_fa))));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        // Each kept index adds one row in ascending order, so list positions do not match indices.
        // 18 of the 24 indices are kept (2, 3, 8, 17, 21 and 23 are skipped), which puts index 4
        // at position 1 and index 24 at position 17.
        ArrayList<SettingModel> settingModelList = new ArrayList<>();

        // Item types: 1 = section title, 2 = plain item, 3 = item with description, 5 = language item
        for (int index = 1; index <= 24; index++) {
            // A fresh model is made on each pass. A model made for a skipped index is dropped by
            // continue before it can be added.
            SettingModel settingModel = new SettingModel();

            if (index == 1) {
                settingModel.setLable(getResources().getString(R.string.settings_item_general_title));
                settingModel.setType(1);
            } else if (index == 4) {
                settingModel.setLable(getResources().getString(R.string.settings_item2_remove_archives_title));
                settingModel.setType(2);
            } else if (index == 5) {
                settingModel.setLable(getResources().getString(R.string.settings_item_watermark_title));
                settingModel.setType(2);
            } else if (index == 6) {
                // The language row is the only one with type 5, and its description is always the
                // settings_item_language_persian string here.
                settingModel.setLable(getResources().getString(R.string.settings_item_language));
                settingModel.setDescription(getResources().getString(R.string.settings_item_language_persian));
                settingModel.setType(5);
            } else if (index == 7) {
                settingModel.setLable(getResources().getString(R.string.settings_item_media_and_store_title));
                settingModel.setType(1);
            } else if (index == 9) {
                settingModel.setLable(getResources().getString(R.string.settings_item3_load_automatically_images_title));
                settingModel.setDescription(getResources().getString(R.string.settings_item3_load_automatically_images_description));
                settingModel.setType(3);
            } else if (index == 10) {
                settingModel.setLable(getResources().getString(R.string.settings_item_repost_title));
                settingModel.setType(1);
            } else if (index == 11) {
                settingModel.setLable(getResources().getString(R.string.settings_item3_repost_with_caption_title));
                settingModel.setDescription(getResources().getString(R.string.settings_item3_repost_caption_description));
                settingModel.setType(3);
            } else if (index == 12) {
                settingModel.setLable(getResources().getString(R.string.settings_item3_repost_with_signature_in_caption_title));
                settingModel.setDescription(getResources().getString(R.string.settings_item3_repost_with_signature_in_caption_description));
                settingModel.setType(3);
            } else if (index == 13) {
                settingModel.setLable(getResources().getString(R.string.settings_item3_repost_with_watermark_in_image_title));
                settingModel.setDescription(getResources().getString(R.string.settings_item3_repost_with_watermark_in_image_description));
                settingModel.setType(3);
            } else if (index == 14) {
                settingModel.setLable(getResources().getString(R.string.settings_item_share_title));
                settingModel.setType(1);
            } else if (index == 15) {
                settingModel.setLable(getResources().getString(R.string.settings_item3_share_with_signature_in_caption_title));
                settingModel.setDescription(getResources().getString(R.string.settings_item3_share_with_signature_in_caption_description));
                settingModel.setType(3);
            } else if (index == 16) {
                settingModel.setLable(getResources().getString(R.string.settings_item_other_title));
                settingModel.setType(1);
            } else if (index == 18) {
                settingModel.setLable(getResources().getString(R.string.settings_item2_share_with_friends));
                settingModel.setType(2);
            } else if (index == 19) {
                settingModel.setLable(getResources().getString(R.string.settings_item2_changelog));
                settingModel.setType(2);
            } else if (index == 20) {
                settingModel.setLable(getResources().getString(R.string.settings_item2_use_post_tut));
                settingModel.setType(2);
            } else if (index == 22) {
                settingModel.setLable(getResources().getString(R.string.settings_item2_use_tv_tut));
                settingModel.setType(2);
            } else if (index == 24) {
                settingModel.setLable(getResources().getString(R.string.settings_item2_about));
                settingModel.setType(2);
            } else {
                // Unmatched indices leave gaps. Giving one of them a row shifts the list position
                // of every row after it.
                continue;
            }

            settingModelList.add(settingModel);
        }


        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerViewSettings);
        // The adapter gets the platform getFragmentManager, not a support fragment manager.
        SettingsAdapter adapter = new SettingsAdapter(this, settingModelList, getFragmentManager());
        rv.setAdapter(adapter);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // A LinearLayoutManager built this way lays the rows out as a vertical list.
        rv.setLayoutManager(llm);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so no key gets the default Activity handling. Back
        // reaches onBackPressed on key down, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
