// Stand-in for AndroidX Fragment (androidx.fragment.app.FragmentManager): holds an activity's fragments, puts their views in containers by id and moves them through the activity's lifecycle.
package androidx.fragment.app;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final Activity host;
    private final List<Fragment> added = new ArrayList<>();
    private int state = Fragment.INITIALIZING;

    /** The manager of host's fragments; the host calls the dispatch methods from its lifecycle. */
    public FragmentManager(Activity host) {
        this.host = host;
    }

    /** Adds the fragment, its view into the host's view with containerViewId (0: none), and brings it to the host's state. */
    void add(Fragment fragment, int containerViewId) {
        fragment.containerId = containerViewId;
        added.add(fragment);
        moveToState(fragment, state);
    }

    void remove(Fragment fragment) {
        if (added.remove(fragment)) {
            moveToState(fragment, Fragment.INITIALIZING);
        }
    }

    public void dispatchCreate() {
        moveAll(Fragment.CREATED);
    }

    public void dispatchStart() {
        moveAll(Fragment.STARTED);
    }

    public void dispatchResume() {
        moveAll(Fragment.RESUMED);
    }

    public void dispatchPause() {
        moveAll(Fragment.STARTED);
    }

    public void dispatchStop() {
        moveAll(Fragment.ACTIVITY_CREATED);
    }

    public void dispatchDestroy() {
        moveAll(Fragment.INITIALIZING);
        added.clear();
    }

    private void moveAll(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(added)) {
            moveToState(fragment, newState);
        }
    }

    private void moveToState(Fragment f, int newState) {
        if (f.state < Fragment.CREATED && newState >= Fragment.CREATED) {
            f.host = host;
            f.onAttach(host);
            // The saved state passed here is always null, where AndroidX passes the fragment's
            // saved state when the activity is recreated.
            f.onCreate(null);
            f.state = Fragment.CREATED;
        }
        if (f.state < Fragment.ACTIVITY_CREATED && newState >= Fragment.ACTIVITY_CREATED) {
            // A container id with no matching view gives a null container, and the view is then
            // not attached. AndroidX throws IllegalArgumentException in that case.
            ViewGroup container = f.containerId != 0 ? (ViewGroup) host.findViewById(f.containerId) : null;
            f.view = f.onCreateView(host.getLayoutInflater(), container, null);
            if (f.view != null && container != null) {
                container.addView(f.view);
            }
            f.state = Fragment.ACTIVITY_CREATED;
            f.onActivityCreated(null);
        }
        if (f.state < Fragment.STARTED && newState >= Fragment.STARTED) {
            f.state = Fragment.STARTED;
            f.onStart();
        }
        if (f.state < Fragment.RESUMED && newState >= Fragment.RESUMED) {
            f.state = Fragment.RESUMED;
            f.onResume();
        }
        if (f.state > newState) {
            if (f.state >= Fragment.ACTIVITY_CREATED && newState < Fragment.ACTIVITY_CREATED) {
                f.onDestroyView();
                if (f.view != null && f.view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) f.view.getParent()).removeView(f.view);
                }
                f.view = null;
            }
            if (newState < Fragment.CREATED) {
                f.host = null;
            }
            f.state = newState;
        }
    }
}
