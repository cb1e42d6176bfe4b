/*
 * Shows a small dialog with the app's version name, read from the package manager, and a button
 * that dismisses it.
 */
package app.ui.about;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import torrino.instacaption.R;

/**
 * The settings' about box: the app's name and version, closed by its button.
 */
public class AboutDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_about, container, false);

        // requestFeature must run before the dialog's content view is set, which DialogFragment
        // does only after onCreateView returns; this is the one point where the title bar can
        // still be removed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        TextView version = view.findViewById(R.id.tv_about_version);
        try {
            version.setText(getString(R.string.about_version,
                    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
        } catch (Exception e) {
            // Any failure, from a missing package to a format error, hides the version line
            // instead of showing a blank one.
            version.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_about_close).setOnClickListener(v -> dismiss());

        return view;
    }
}
