/*
 * Explains a restriction and then opens the post tutorial. The checkbox state is saved under
 * showRestrictionTut before PostTutorialNewDialog is shown.
 */
package app.ui.tutorial;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import torrino.instacaption.R;
import torrino.instacaption.newPackaging.utils.PrefsHelper;

public class RestrictionDialog extends DialogFragment {

    private CheckBox dontShowAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_q_restriction, container,
                false);

        dontShowAgain = rootView.findViewById(R.id.chk_dont_show);

        final Button okButton = rootView.findViewById(R.id.btn_show_tut);
        // The dialog is dismissed first, then the preference is written and the next tutorial is
        // shown through the same fragment manager.
        okButton.setOnClickListener(view -> {
            dismiss();

            // Stores the checkbox value exactly as checked.
            PrefsHelper.putBoolean("showRestrictionTut", dontShowAgain.isChecked());
            FragmentManager manager = getFragmentManager();
            PostTutorialNewDialog newDialog = new PostTutorialNewDialog();
            // An empty tag is used; nothing here looks the dialog up by tag.
            newDialog.show(manager,"");
        });

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Only the button closes this dialog.
        setCancelable(false);

        return rootView;
    }
}
