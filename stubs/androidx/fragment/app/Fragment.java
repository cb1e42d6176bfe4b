// Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment): a piece of UI whose lifecycle its FragmentManager drives.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only the attach, create, create-view, activity-created, start, resume and destroy-view callbacks
 * exist here. AndroidX also calls onPause, onStop, onDestroy and onDetach.
 */
public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    Activity host;
    int containerId;
    View view;
    private Bundle arguments;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** The activity this fragment is attached to, or null before attach and after detach. */
    public final Activity getActivity() {
        return host;
    }

    public final Resources getResources() {
        return requireActivity().getResources();
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    /** The view onCreateView returned, while it exists. */
    public View getView() {
        return view;
    }

    /** Told by the pager whether this is its current page. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroyView() {
    }

    private Activity requireActivity() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }
}
