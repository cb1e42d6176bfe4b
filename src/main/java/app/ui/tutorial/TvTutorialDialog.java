/*
 * Shows the TV tutorial from dialog_tut_tv and pages it down with the Okay button. Each click
 * stores isOkayFirstTutTv as true, then adds the ScrollView's bottom offset to a target. While the
 * target is below a threshold measured on the first click, the view scrolls; the click that
 * reaches it scrolls once more, and the next dismisses. A touch on the scroll area makes the next
 * click dismiss.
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

public class TvTutorialDialog extends DialogFragment {

    private ScrollView scrollView;
    /**
     * Remaining scroll distance, or 0 if a touch came before the first click.
     */
    private int scrollThreshold;
    /**
     * Grows by scrollView.getBottom() each click.
     */
    private int scrollTarget = 0;
    private SharedPreferences.Editor editor;
    private boolean needsScrollCheck = true;
    /**
     * True after a touch or after the end-reaching click; it makes the next click at or past the
     * threshold dismiss.
     */
    private boolean userScrolled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tut_tv, container, false);

        scrollView = view.findViewById(R.id.myScrollView);
        //user scrolls

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
                editor.putBoolean("isOkayFirstTutTv", true);
                // Synchronous write, so the key is saved before any dismissal.
                editor.commit();

                //Find view size (only once)
                if (needsScrollCheck) {
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Content bottom 3000, padding 0, scrollY 0 and height 1000 give 2000.
                    scrollThreshold = (view.getBottom() + scrollView.getPaddingBottom()) - (scrollView.getScrollY() + scrollView.getHeight());
                    needsScrollCheck = false;
                }

                //Calculate where to go
                scrollTarget = scrollTarget + scrollView.getBottom();

                //Scroll down
                if (scrollTarget < scrollThreshold) {
                    // With threshold 2000 and getBottom 1000: 1000 scrolls here, 2000 scrolls in
                    // the else branch, and 3000 dismisses.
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
                            TvTutorialDialog.this.dismiss();
                        }
                        catch (Exception e)
                        {
                            TvTutorialDialog.this.dismiss();
                        }
                    }
                    else
                    {
                        scrollView.smoothScrollTo(0, scrollTarget);
                    }
                    // The following click at or over the threshold will close the dialog.
                    userScrolled = true;
                }

            }
        });

        // Window features must be requested before the content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps are ignored.
        setCancelable(false);
        return view;

    }
}
