// Stand-in for RtlToolbar (com.alirezaafkar.toolbar.RtlToolbar): a toolbar laid out right to left.
package com.alirezaafkar.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class RtlToolbar extends Toolbar {
    public RtlToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutDirection(LAYOUT_DIRECTION_RTL);
    }
}
