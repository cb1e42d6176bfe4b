/*
 * Shows the repost tutorial layout with two choices, each passing the constructor's values on to
 * ImageSharer.shareToInstagram and then closing the dialog. Both buttons hand over the same
 * context, path and media type; only the final flag differs.
 */
package app.ui.tutorial;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.utils.download.ImageSharer;

/**
 * Its values come only through the constructor, which keeps them in fields.
 */
public class RepostTutorialLegacyDialog extends DialogFragment {

    private Context context;
    private String localMediaPath;
    private boolean isImage;

    /**
     * The constructor takes arguments, which the ValidFragment lint check flags for fragments; the
     * annotation silences that check.
     */
    @SuppressLint("ValidFragment")
    public RepostTutorialLegacyDialog(Context context ,String localMediaPath ,boolean isImage) {
        this.context = context;
        this.localMediaPath = localMediaPath;
        this.isImage = isImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_repost_tut,container,false);

        // Requested before the dialog receives its content view, as window features require.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView btnOpenInstagram = view.findViewById(R.id.txtOpenInstagram);
        TextView btnCancel = view.findViewById(R.id.txtCancle);

        // The final true marks the open-Instagram choice. Context, localMediaPath and isImage are
        // passed unchanged.
        btnOpenInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a fresh ImageSharer.
                new ImageSharer().shareToInstagram(context,localMediaPath, isImage,true);
                // Dismisses right after the share call returns.
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call with false for the cancel choice.
                new ImageSharer().shareToInstagram(context,localMediaPath, isImage,false);
                dismiss();
            }
        });

        return view;
    }


}
