// Stand-in for AndroidX Fragment (androidx.fragment.app.DialogFragment): a fragment whose view is shown in its own dialog.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private FragmentManager manager;
    private Dialog dialog;

    /** Adds the fragment to the manager; its dialog shows once the fragment is started. */
    public void show(FragmentManager manager, String tag) {
        // The tag is ignored, unlike AndroidX, which records it for findFragmentByTag. The
        // fragment is also added at once rather than through an asynchronous transaction commit.
        this.manager = manager;
        manager.add(this, 0);
    }

    /** Closes the dialog and removes the fragment (onDismiss is called). */
    public void dismiss() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            onDismiss(dialog);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /** The dialog was closed: the fragment is removed. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            this.dialog = null;
            manager.remove(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dialog = onCreateDialog(savedInstanceState);
        if (getView() != null) {
            dialog.setContentView(getView());
        }
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            Dialog closing = dialog;
            dialog = null;
            closing.setOnDismissListener(null);
            closing.dismiss();
        }
    }
}
