/*
 * Shows the post tutorial from dialog_tut_post_new; TutorialsDialog picks it on Android Q and
 * later, and RestrictionDialog opens it directly. Every Okay click stores isOkayFirstTut, the same
 * key that PostTutorialDialog writes. The click then advances a scroll target by the ScrollView's
 * bottom offset until the target reaches a threshold measured on the first click, and dismisses on
 * the click after that. A touch on the scroll area sets the fields so that the next click
 * dismisses at once.
 */
package app.ui.tutorial;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;

import torrino.instacaption.R;

public class PostTutorialNewDialog extends DialogFragment {

    private ScrollView scrollView;
    /**
     * Distance from the visible bottom to the end of the content; it stays 0 when a touch happens
     * before the first click.
     */
    private int scrollThreshold;
    /**
     * Accumulated target; each click adds scrollView.getBottom().
     */
    private int scrollTarget = 0;
    private SharedPreferences.Editor editor;
    private boolean needsScrollCheck = true;
    /**
     * True after a touch or after the end-reaching click; from then on, a click at or beyond the
     * threshold dismisses.
     */
    private boolean userScrolled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tut_post_new, container, false);

        scrollView = view.findViewById(R.id.myScrollView);
        // A touch turns off the measurement and sets a very large target. The next click's sum
        // then passes the threshold, and userScrolled sends it to dismiss. Returning false keeps
        // normal scrolling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //user scrolls
                scrollTarget = 999999;
                needsScrollCheck = false;
                userScrolled = true;
                return false;
            }
        });
        Button btnOkay = view.findViewById(R.id.btnOkay);
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1. Save user's preference
                editor = getActivity().getSharedPreferences("instacaption", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isOkayFirstTut", true);
                // Synchronous write, so the preference is saved before any dismissal in this
                // click.
                editor.commit();

                //Find view size (only once)
                if (needsScrollCheck) {
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Example: content bottom 3000, padding 0, scrollY 0, height 1000 gives 2000
                    // left to scroll.
                    scrollThreshold = (view.getBottom() + scrollView.getPaddingBottom()) - (scrollView.getScrollY() + scrollView.getHeight());
                    needsScrollCheck = false;
                }

                //Calculate where to go
                scrollTarget = scrollTarget + scrollView.getBottom();

                //Scroll down
                if (scrollTarget < scrollThreshold) {
                    // Posting runs the scroll on a later UI pass. Trace with threshold 2000 and
                    // getBottom 1000: 1000 scrolls here, 2000 scrolls in the else branch, and 3000
                    // dismisses.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, scrollTarget);
                        }
                    });
                } else {
                    if (userScrolled)
                    {
                        try
                        {
                            //close dialog if user already scrolled
                            PostTutorialNewDialog.this.dismiss();
                        }
                        catch (Exception e)
                        {
                            PostTutorialNewDialog.this.dismiss();
                        }
                    }
                    else
                    {
                        scrollView.smoothScrollTo(0, scrollTarget);
                    }
                    // Makes the following click dismiss once the target stays at or over the
                    // threshold.
                    userScrolled = true;
                }

            }
        });

        // Must come before the dialog window gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps and back presses do not close it.
        setCancelable(false);
        return view;

    }
}
