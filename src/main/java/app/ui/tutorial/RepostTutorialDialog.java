package app.ui.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.utils.download.RepostManager;

/**
 * Asks whether to open Instagram, and hands the choice on to RepostManager.
 */
public class RepostTutorialDialog extends DialogFragment {

    private Activity activity;
    private Uri uri;
    private Boolean isImage;

    /** Android recreates the dialog (rotation, process restore) through this constructor. */
    public RepostTutorialDialog() {
    }

    /**
     * uri and isImage are kept in the arguments, which Android restores with the dialog; the
     * activity is the one the dialog is shown in, read when its view is made.
     */
    @SuppressLint("ValidFragment")
    public RepostTutorialDialog(Activity activity, Uri uri, Boolean isImage) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putBoolean("isImage", isImage);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_repost_tut,container,false);
        activity = getActivity();
        uri = getArguments().getParcelable("uri");
        isImage = getArguments().getBoolean("isImage");


        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView btnOpenInstagram = view.findViewById(R.id.txtOpenInstagram);
        TextView btnCancel = view.findViewById(R.id.txtCancle);

        // Both buttons call shareToInstagram with the same activity, uri and flag. Only the
        // leading boolean differs: true here, false for cancel.
        btnOpenInstagram.setOnClickListener(v -> {

            new RepostManager().shareToInstagram(true,activity,uri,isImage);
            dismiss();

        });

        // Cancel does more than close the dialog: it still calls the share manager, with false as
        // the choice.
        btnCancel.setOnClickListener(v -> {

            new RepostManager().shareToInstagram(false,activity,uri,isImage);
            dismiss();

        });


        return view;
    }




}
