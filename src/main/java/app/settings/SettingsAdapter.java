/*
 * Builds the settings screen from a list of SettingModel rows, where each row's type number from 1
 * to 5 picks its layout: header, tappable title, checkbox toggle, title with description, or
 * language row. What a tap does depends on the row's position in the list, not on its content, so
 * the list must keep the order this code expects. The five toggles are read from PrefsHelper once
 * in the constructor and held in fields. Each tap flips the field, PrefsHelper and the AppConfig
 * singleton together. Other rows open dialogs, share text, start WatermarkActivity or switch the
 * app language.
 */
package app.settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yariksoffice.lingver.Lingver;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.data.models.setting.SettingModel;
import torrino.instacaption.newPackaging.utils.AppConfig;
import torrino.instacaption.newPackaging.utils.PrefsHelper;
import torrino.instacaption.newPackaging.views.activities.Main.MainActivity;
import torrino.instacaption.newPackaging.views.activities.setting.watermark.WatermarkActivity;

import app.ui.about.AboutDialog;
import app.ui.tutorial.PostTutorialDialog;
import app.ui.tutorial.TvTutorialDialog;

import storage.db.AppDatabase;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Serves as the Context for dialogs, resources, preferences, analytics and every intent
     * started here.
     */
    private Activity activity;
    private ArrayList<SettingModel> settings;
    /**
     * Scratch field that both getItemViewType and onBindViewHolder overwrite. The click listeners
     * never read it; they use the position captured at bind time instead.
     */
    private SettingModel currentSetting;
    /**
     * Current values of the five toggles, loaded once in the constructor. After that only the
     * checkbox listener changes them, and it writes each new value to PrefsHelper and AppConfig at
     * the same moment.
     */
    private Boolean autoLoadImages,repostWithCaption,shareWithSignator,repostWithSignator,repostWithWatermark;
    /**
     * Used to show the about and tutorial dialog fragments.
     */
    private FragmentManager fragmentManager;

    /**
     * The raw ArrayList is stored by reference and read as SettingModel items, so an element of
     * any other type fails with a ClassCastException when its row is looked up.
     */
    public SettingsAdapter(Activity activity, ArrayList settings, FragmentManager fragmentManager) {
        this.activity=activity;
        this.settings=settings;
        // PrefsHelper is initialised before the reads below, and each toggle falls back to false
        // when its key has never been saved.
        PrefsHelper.init(activity);
        autoLoadImages=PrefsHelper.getBoolean("autoLoadImages",false);
        repostWithCaption=PrefsHelper.getBoolean("repostWithCaption",false);
        shareWithSignator=PrefsHelper.getBoolean("shareWithSignator",false);
        repostWithSignator=PrefsHelper.getBoolean("repostWithSignator",false);
        repostWithWatermark=PrefsHelper.getBoolean("repostWithWatermark",false);
        this.fragmentManager = fragmentManager;
    }


    private void showAboutDialog() {
        AboutDialog dialog = new AboutDialog();
        dialog.show(fragmentManager,"");
    }


    /**
     * Inflates the changelog layout without a parent and fills its text view from the change_log
     * string. The dialog has no buttons, so the user leaves it by dismissing it.
     */
    private void showChangelog(){
        AlertDialog.Builder mBuilder=new AlertDialog.Builder(activity);
        LayoutInflater layoutInflaterChangelog = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View userViewChangelog = layoutInflaterChangelog.inflate(R.layout.header_doalog_changelog,null);

        String text=activity.getResources().getString(R.string.change_log);
        TextView txtChangeLog=(TextView) userViewChangelog.findViewById(R.id.txtChangeLog);
        txtChangeLog.setText(text);

        mBuilder.setView(userViewChangelog);
        mBuilder.show();
    }

    private void showDeleteArchiveDialog(){
        /*
        Ask before deleting the posts which were archived before
         */
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons, but only the positive button does anything;
                // the negative button just lets the dialog close.
                if (which==DialogInterface.BUTTON_POSITIVE){
                    // Runs deactivateAllCaptions on a new AppDatabase inside the click callback,
                    // on the main thread, and then confirms with a toast.
                    new AppDatabase(activity).deactivateAllCaptions();

                    Toast.makeText(activity,activity.getResources().getString(R.string.settings_delete_archive_done),Toast.LENGTH_SHORT).show();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setPositiveButton(activity.getResources().getString(R.string.settings_delete_archive_yes_button), dialogClickListener);
        builder.setNegativeButton(activity.getResources().getString(R.string.settings_delete_archive_no_button), dialogClickListener);

        TextView titleDialog=new TextView(activity);
        titleDialog.setText(activity.getResources().getString(R.string.settings_delete_archive_title));
        titleDialog.setBackgroundColor(Color.WHITE);
        titleDialog.setPadding(10,10,10,10);
        titleDialog.setGravity(Gravity.RIGHT);
        titleDialog.setTextColor(Color.DKGRAY);
        titleDialog.setTextSize(20);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This inflated header layout becomes the dialog's title through setCustomTitle below.
        View userView = layoutInflater.inflate(R.layout.header_doalog_deletehistory,null);

        String message=activity.getResources().getString(R.string.settings_delete_archive_message);
        // The message sits in a ScrollView so that long text can scroll inside the dialog.
        ScrollView scrollView=new ScrollView(activity);
        TextView messageText=new TextView(activity);
        messageText.setText(message);
        messageText.setPadding(50,15,50,0);
        messageText.setTextColor(Color.DKGRAY);
        scrollView.addView(messageText);

        builder.setView(scrollView);
        builder.setCustomTitle(userView);
        builder.show();
    }

    private void showIgtvTutorial(){
        /*
        Show the igtv tutorial dialog
         */
        TvTutorialDialog dialog = new TvTutorialDialog();
        dialog.show(fragmentManager,"");
    }

    private void showTutorial(){
        /*
        Show the tutorial dialog
         */
        PostTutorialDialog dialog = new PostTutorialDialog();
        dialog.show(fragmentManager,"");
    }

    /**
     * Sends plain text made of the share description, a newline and the app link through a
     * chooser. The same string is used as the subject and as the chooser title.
     */
    private void shareApp(){
        String appLinkGooglePlatform="https://cafebazaar.ir/app/com.example.captions/";
        String text = activity.getResources().getString(R.string.settings_share_with_friend_description)+"\n"+appLinkGooglePlatform;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.settings_share_with_friend_chose_contact));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sharingIntent,activity.getResources().getString(R.string.settings_share_with_friend_chose_contact)));
    }

    private void openWatermarkSettings(){
        Intent intent=new Intent(activity, WatermarkActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Leaves currentSetting pointing at this row as a side effect; onBindViewHolder sets it
        // again before reading it.
        currentSetting = settings.get(position);
        /*
        1 show the header view
        2 show title view
        3 show radio view
        4 show decriptionn view
        5 show small description view
         */
        if (currentSetting.getType()==1){
            return 1;
        }else if (currentSetting.getType()==2){
            return 2;
        }
        else if (currentSetting.getType()==3){
            return 3;
        }
        else if (currentSetting.getType()==4){
            return 4;
        }
        else if (currentSetting.getType()==5){
            return 5;
        }
        // Each type from 1 to 5 maps to the view type with the same number, so a row of type 3
        // gets view type 3 and a RadioViewHolder. Any other type gives -1, which reaches the
        // default branch of onCreateViewHolder and no case in onBindViewHolder, so such rows are
        // created but never filled.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        ItemViewHolder itemVH=null;
        HeaderViewHolder headerVH = null;
        RadioViewHolder radioVH = null;
        SmallDescriptionViewHolder smallDescriptionVH=null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // The cases mirror getItemViewType, and every branch assigns a holder, so this method does
        // not return null.
        switch(viewType) {
            case 1:
                v = inflater.inflate(R.layout.item_settings_header, parent, false);
                headerVH = new HeaderViewHolder(v);
                itemViewHolder = headerVH;
                break;
            case 2:
                v = inflater.inflate(R.layout.item_settings, parent, false);
                itemVH = new ItemViewHolder(v);
                itemViewHolder = itemVH;
                break;
            case 3:
                v = inflater.inflate(R.layout.item_settings_radio, parent, false);
                radioVH = new RadioViewHolder(v);
                itemViewHolder = radioVH;
                break;
            case 4:
                v = inflater.inflate(R.layout.item_settings_description, parent, false);
                DescriptionViewHolder descriptionVH = new DescriptionViewHolder(v);
                itemViewHolder = descriptionVH;
                break;
            case 5:
                v = inflater.inflate(R.layout.item_settings_description_small, parent, false);
                smallDescriptionVH = new SmallDescriptionViewHolder(v);
                itemViewHolder = smallDescriptionVH;
                break;
            default:
                // Rows of type -1 use the platform's one-line list item wrapped in a
                // HeaderViewHolder, which onBindViewHolder never fills.
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                headerVH = new HeaderViewHolder(v);
                itemViewHolder = headerVH;
                break;
        }

        return itemViewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        currentSetting = settings.get(position);
        // The holder's own view type is the one it was created with, so each cast below matches
        // the holder class built in onCreateViewHolder.
        int type = holder.getItemViewType();

        switch (type){
            case 1:
                //Bind Header Items
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.getHeaderView().setText(currentSetting.getLable());
                break;
            case 2:
                // Bind Items
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.getTitleView().setText(currentSetting.getLable());
                // The listener goes on the title view rather than the whole row. It is replaced on
                // every bind, so a recycled holder acts for its new position.
                itemViewHolder.getTitleView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 1 asks before clearing the archive, 2 opens the watermark
                        // settings, and 13 to 17 open sharing, the changelog, the two tutorials
                        // and the about dialog. Every action except position 1 then logs an
                        // analytics event with an empty Bundle. Taps at any other position do
                        // nothing.
                        if (position==1){
                            showDeleteArchiveDialog();
                        }
                        else if (position==2){
                            openWatermarkSettings();
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("watermark_setting",params );
                        }
                        else if (position==13){
                            shareApp();
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("share_with_friend",params );
                        }
                        else if (position==14){
                            showChangelog();
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("changelog",params );
                        }
                        else if (position==15){
                            showTutorial();
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("tutorial",params );
                        }
                        else if (position==16){
                            showIgtvTutorial();
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("tutorial_igtv",params );
                        }
                        else if (position==17){
                            showAboutDialog();
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("about_me",params );

                        }
                    }
                });
                break;
            case 3:
                RadioViewHolder radioViewHolder = (RadioViewHolder) holder;
                radioViewHolder.getTitleView().setText(currentSetting.getLable());
                radioViewHolder.getDescriptionView().setText(currentSetting.getDescription());
                // Only positions 5, 7, 8, 9 and 11 get a checked state from the toggle fields.
                // This mapping must match the same positions in the click listener below, or a box
                // would show one setting and change another.
                if (position==5)
                    radioViewHolder.getCheckBox().setChecked(autoLoadImages);
                else if (position==7)
                    radioViewHolder.getCheckBox().setChecked(repostWithCaption);
                else if (position==8)
                    radioViewHolder.getCheckBox().setChecked(repostWithSignator);
                else if (position==9)
                    radioViewHolder.getCheckBox().setChecked(repostWithWatermark);
                else if (position==11)
                    radioViewHolder.getCheckBox().setChecked(shareWithSignator);
                // The tap flips the field rather than reading the checkbox, then saves the new
                // value to PrefsHelper and AppConfig. For example, with autoLoadImages false, a
                // tap at position 5 sets the field, the autoLoadImages preference and the
                // AppConfig flag all to true; a second tap sets all three back to false.
                radioViewHolder.getCheckBox().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position==5){
                            if (autoLoadImages){
                                autoLoadImages=false;
                                PrefsHelper.putBoolean("autoLoadImages",false);
                                AppConfig.getInstance().autoLoadImages=false;
                            }
                            else {
                                autoLoadImages=true;
                                PrefsHelper.putBoolean("autoLoadImages",true);
                                AppConfig.getInstance().autoLoadImages=true;
                            }
                        }else if (position==7){
                            if (repostWithCaption){
                                repostWithCaption=false;
                                PrefsHelper.putBoolean("repostWithCaption",false);
                                AppConfig.getInstance().repostWithCaption=false;
                            }
                            else {
                                repostWithCaption=true;
                                PrefsHelper.putBoolean("repostWithCaption",true);
                                AppConfig.getInstance().repostWithCaption=true;
                            }
                        }else if (position==8){
                            if (repostWithSignator){
                                repostWithSignator=false;
                                PrefsHelper.putBoolean("repostWithSignator",false);
                                AppConfig.getInstance().repostWithSignator=false;
                            }
                            else {
                                repostWithSignator=true;
                                PrefsHelper.putBoolean("repostWithSignator",true);
                                AppConfig.getInstance().repostWithSignator=true;
                            }
                        }else if (position==9){
                            if (repostWithWatermark){
                                repostWithWatermark=false;
                                PrefsHelper.putBoolean("repostWithWatermark",false);
                                AppConfig.getInstance().repostWithWatermark=false;
                            }
                            else {
                                repostWithWatermark=true;
                                PrefsHelper.putBoolean("repostWithWatermark",true);
                                AppConfig.getInstance().repostWithWatermark=true;
                            }
                        }else if (position==11){
                            if (shareWithSignator){
                                shareWithSignator=false;
                                PrefsHelper.putBoolean("shareWithSignator",false);
                                AppConfig.getInstance().shareWithSignator=false;
                            }
                            else {
                                shareWithSignator=true;
                                PrefsHelper.putBoolean("shareWithSignator",true);
                                AppConfig.getInstance().shareWithSignator=true;
                            }
                        }
                    }
                });
                break;
            case 4:
                DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder) holder;
                // The holder's private fields are read directly, which Java allows from the
                // enclosing class.
                descriptionViewHolder.titleView.setText(currentSetting.getLable());
                descriptionViewHolder.descriptionView.setText(currentSetting.getDescription());
                break;
            case 5:
                SmallDescriptionViewHolder smallDescription=(SmallDescriptionViewHolder)holder;
                smallDescription.getTitleView().setText(currentSetting.getLable());
                // When no language has been saved yet, "fa" is used.
                String language=PrefsHelper.getString("lang", "fa");
                // Any saved value other than "en" shows the Persian label: "fa" gives Persian, and
                // so would "de", while only "en" gives English.
                if (language.equals("fa") || !language.equals("en")){
                    language=activity.getResources().getString(R.string.settings_item_language_persian_2);
                }else {
                    language=activity.getResources().getString(R.string.settings_item_language_english);
                }
                // The label is the current-language prefix string joined directly to the language
                // name; no separator is added here.
                smallDescription.getLanguageView().setText(activity.getResources().getString(R.string.settings_item_language_current)+language);
                smallDescription.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only position 3 opens the language picker, and this listener covers the
                        // whole row.
                        if (position==3) {
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);
                            arrayAdapter.add(activity.getResources().getString(R.string.settings_item_language_english));
                            arrayAdapter.add(activity.getResources().getString(R.string.settings_item_language_persian));
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // Item indexes follow the order in which items were added: 0 is
                            // English and 1 is Persian, which is how "which" is read below.
                            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String lang="";
                                    if (which==0){
                                        PrefsHelper.putString("lang","en");
                                        lang="en";
                                    }else if (which==1){
                                        PrefsHelper.putString("lang","fa");
                                        lang="fa";
                                    }
                                    // The choice is saved to PrefsHelper before the locale
                                    // changes, so the next bind of this row shows the new
                                    // language.
                                    Lingver.getInstance().setLocale(activity,lang);

                                    Intent intent = new Intent(activity, MainActivity.class);
                                    // NEW_TASK combined with CLEAR_TASK ends the current task and
                                    // starts MainActivity fresh, so every screen is rebuilt under
                                    // the new locale.
                                    activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                            builder.show();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Holder for tappable title rows. As an inner non-static class it keeps a reference to the
     * adapter, and so do the other holders here.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.txt_item_settings);
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * Holder for section headers. It is also used for rows with an unknown type, which are never
     * bound.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerView = (TextView)itemView.findViewById(R.id.txt_header_settings);
        }

        public TextView getHeaderView() {
            return headerView;
        }
    }

    /**
     * Holder for toggle rows: a title, a description and the checkbox whose state mirrors one of
     * the five toggle fields.
     */
    public class RadioViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        private CheckBox checkBox;

        public RadioViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.txt_item_settings);
            this.descriptionView = (TextView)itemView.findViewById(R.id.txt_description);
            this.checkBox = (CheckBox)itemView.findViewById(R.id.chkIsActive);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getDescriptionView() {
            return descriptionView;
        }

        public TextView getTitleView() {
            return titleView;
        }
    }

    /**
     * Language row. Its second text view reuses the txt_description id to show the current
     * language.
     */
    public class SmallDescriptionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView languageView;

        public SmallDescriptionViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.txt_item_settings);
            this.languageView = (TextView)itemView.findViewById(R.id.txt_description);
        }

        public TextView getTitleView() {
            return titleView;
        }
        public TextView getLanguageView() {
            return languageView;
        }
    }

    /**
     * Has no getters; onBindViewHolder reads its two fields directly.
     */
    public class DescriptionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descriptionView;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.txt_item_settings);
            this.descriptionView = (TextView)itemView.findViewById(R.id.txt_description);

        }

    }

}
