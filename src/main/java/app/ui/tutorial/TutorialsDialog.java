/*
 * Offers a cancellable menu of five tutorial buttons; each opens its tutorial dialog on top
 * through the same fragment manager, creating a new instance on every tap.
 */
package app.ui.tutorial;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import torrino.instacaption.R;

public class TutorialsDialog extends DialogFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tuts,container,false);

        Button postTut = view.findViewById(R.id.btn_tut_post);
        Button profileTut = view.findViewById(R.id.btn_tut_profile);
        Button storyTut = view.findViewById(R.id.btn_tut_story);
        Button igtvTut = view.findViewById(R.id.btn_tut_igtv);
        Button prvPostTut = view.findViewById(R.id.btn_tut_prv_post);

        postTut.setOnClickListener(v -> {

            // On Android Q (API 29) and later, the dialog_tut_post_new variant is chosen; older
            // versions get the old one. Both write the same preference key.
            DialogFragment postTutDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new PostTutorialNewDialog() : new PostTutorialDialog();

            // All five buttons use an empty tag, so the tag does not tell the dialogs apart.
            postTutDialog.show(getFragmentManager(),"");

        });

        profileTut.setOnClickListener(v -> {
            DialogFragment profileDialog = new ProfileTutorialDialog();
            profileDialog.show(getFragmentManager(),"");
        });

        storyTut.setOnClickListener(v -> {
            DialogFragment storyDialog = new StoryTutorialDialog();
            storyDialog.show(getFragmentManager(),"");
        });

        igtvTut.setOnClickListener(v -> {
            DialogFragment tvDialog = new TvTutorialDialog();
            tvDialog.show(getFragmentManager(),"");
        });

        prvPostTut.setOnClickListener(v -> {
            DialogFragment previewDialog = new PreviewPostTutorialDialog();
            previewDialog.show(getFragmentManager(),"");
        });


        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Unlike the tutorials it opens, this menu closes on back press or an outside tap.
        setCancelable(true);
        return view;

    }
}
