// Stand-in for ExpandableTextView (com.ms.square.android.expandabletextview): text cut to a few lines, opened and closed through its expand_collapse child.
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout {
    /**
     * Fixed here: the layout attribute that sets the collapsed line count in the library is
     * ignored, as is its animation duration.
     */
    private static final int MAX_COLLAPSED_LINES = 8;

    private TextView textView;
    private View toggleView;
    private boolean collapsed = true;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children carry the ids expandable_text and expand_collapse from the layout.
        textView = findViewById(getResources().getIdentifier("expandable_text", "id", getContext().getPackageName()));
        toggleView = findViewById(getResources().getIdentifier("expand_collapse", "id", getContext().getPackageName()));
        if (toggleView != null) {
            toggleView.setOnClickListener(v -> {
                // Switches at once here, with no expand or collapse animation and no state-change
                // listener to tell.
                collapsed = !collapsed;
                if (collapsedStatus != null) {
                    collapsedStatus.put(position, collapsed);
                }
                show();
            });
        }
    }

    /** Shows text collapsed or expanded as collapsedStatus holds for position (collapsed when unknown). */
    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        collapsed = collapsedStatus.get(position, true);
        textView.setText(text);
        show();
    }

    private void show() {
        textView.setMaxLines(collapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        if (toggleView instanceof ImageView) {
            ((ImageView) toggleView).setImageResource(collapsed ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
        }
        if (toggleView != null) {
            // The toggle is needed only when the text runs past the collapsed lines.
            textView.post(() -> toggleView.setVisibility(
                    textView.getLineCount() > MAX_COLLAPSED_LINES || !collapsed ? VISIBLE : GONE));
        }
    }
}
