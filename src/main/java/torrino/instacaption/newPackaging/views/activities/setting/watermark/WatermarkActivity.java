/*
 * Lets the user switch a watermark on or off, type its text and pick one of four positions. Each
 * change is saved to PrefsHelper as soon as it happens, under the keys isActiveWatermark,
 * watermarkText and watermarkDirection. onCreate first loads the saved values into the views and
 * then attaches listeners that write changes back. The on/off flag enables or disables the text
 * field and the direction chooser when the screen loads and on each toggle, and the chooser checks
 * the saved flag again before it opens.
 */
package torrino.instacaption.newPackaging.views.activities.setting.watermark;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alirezaafkar.toolbar.RtlToolbar;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.base.BaseActivity;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.PrefsHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class WatermarkActivity extends BaseActivity {

    RtlToolbar toolbar;
    EditText watermarkTextInput;
    Switch watermarkSwitch;
    TextView chooseDirectionView, watermarkDirectionView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with CalligraphyContextWrapper lets the Calligraphy library
        // apply its configured fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_mark);

        AppConfig.getInstance();

        toolbar = findViewById(R.id.toolbar);
        //set font for toolbar ---------------------
        toolbar.setTitle(CalligraphyUtils.applyTypefaceSpan(toolbar.getTitle(),
                TypefaceUtils.load(getResources().getAssets(), getResources()
                        .getString(R.string.font_path_fa))));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chooseDirectionView = findViewById(R.id.txtChoseWatermarDirection);
        watermarkDirectionView = findViewById(R.id.txtWatermarkDirection);
        watermarkSwitch = findViewById(R.id.switchWatermark);
        watermarkTextInput = findViewById(R.id.etWatermark);

        // The saved flag defaults to off, so on first launch the field and chooser start disabled
        // and the watermark cannot be edited until it is switched on.
        if (PrefsHelper.getBoolean("isActiveWatermark", false)) {
            watermarkSwitch.setChecked(true);
            watermarkTextInput.setEnabled(true);
            chooseDirectionView.setEnabled(true);
        } else {
            watermarkSwitch.setChecked(false);
            watermarkTextInput.setEnabled(false);
            chooseDirectionView.setEnabled(false);
        }

        // A click on a Switch toggles it before this listener runs, so isChecked already gives the
        // new state, which is applied to both controls and saved at once.
        watermarkSwitch.setOnClickListener(v -> {
            watermarkTextInput.setEnabled(watermarkSwitch.isChecked());
            chooseDirectionView.setEnabled(watermarkSwitch.isChecked());

            PrefsHelper.putBoolean("isActiveWatermark", watermarkSwitch.isChecked());
        });

        // With nothing saved, the label shows the fixed default direction string, which is also
        // the fallback when the label is refreshed after a choice.
        watermarkDirectionView.setText(PrefsHelper.getString("watermarkDirection", "پایین راست"));
        // The saved text is set before the watcher is attached, so loading it does not write it
        // back to preferences.
        watermarkTextInput.setText(PrefsHelper.getString("watermarkText", ""));

        watermarkTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                /* unused */
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit rewrites watermarkText with the field's whole current content, so the
                // stored value stays equal to the field, including an empty string when the field
                // is cleared.
                PrefsHelper.putString("watermarkText", charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                /* unused */
            }
        });

        chooseDirectionView.setOnClickListener(v -> {
            // This reads the saved flag, not the switch; the two agree because the switch listener
            // saves on every toggle.
            if (PrefsHelper.getBoolean("isActiveWatermark", false)) {
                // The order of the four resource strings fixes the index passed as which: 0
                // bottom-left, 1 bottom-right, 2 top-left, 3 top-right.
                final CharSequence[] items = {getResources().getString(R.string.watermark_direction_bottom_left),
                        getResources().getString(R.string.watermark_direction_bottom_right),
                        getResources().getString(R.string.watermark_direction_top_left),
                        getResources().getString(R.string.watermark_direction_top_right)};
                AlertDialog.Builder directionChooser = new AlertDialog.Builder(WatermarkActivity.this);
                directionChooser.setTitle(getResources().getString(R.string.watermark_direction_dialog_title));
                directionChooser.setItems(items, (dialog, which) -> {

                    // The chosen item's display text is stored, not its index, and the label is
                    // then reloaded from preferences so it shows exactly what was saved.
                    PrefsHelper.putString("watermarkDirection", items[which] + "");
                    watermarkDirectionView.setText(PrefsHelper.getString("watermarkDirection", "پایین راست"));
                });
                AlertDialog directionDialog = directionChooser.create();
                directionDialog.show();
            }
        });
        watermarkDirectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the direction label are forwarded to the chooser's listener, so both
                // views open the same dialog under the same flag check.
                chooseDirectionView.performClick();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed, and false is returned for every key, so the
        // event is always reported as not consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
        }

        return false;
    }
}
