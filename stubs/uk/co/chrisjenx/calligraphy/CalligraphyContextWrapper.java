// Stand-in for Calligraphy 2 (uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper): views inflated through the wrapped context get their fonts from assets.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CalligraphyContextWrapper extends ContextWrapper {
    private LayoutInflater inflater;

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    /** Wrap an activity's base context with this in attachBaseContext. */
    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // Clones (the activity's, its window's) keep this factory.
                inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                // Calligraphy's own inflater wraps any factory set on it later, so the views those
                // factories create still get fonts; this stub installs only FontFactory and wraps
                // nothing else.
                inflater.setFactory2(new FontFactory(inflater));
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    /** Creates each view itself and gives a TextView the font its attribute, style or theme names, else the default. */
    private static final class FontFactory implements LayoutInflater.Factory2 {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

        private final LayoutInflater inflater;

        FontFactory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = createView(name, context, attrs);
            if (view instanceof TextView) {
                String fontPath = fontPath(context, attrs);
                Typeface typeface = fontPath == null ? null : TypefaceUtils.load(context.getAssets(), fontPath);
                if (typeface != null) {
                    ((TextView) view).setTypeface(typeface);
                }
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        /** The view, or null so that the inflater's own factories and lookup take the tag. */
        private View createView(String name, Context context, AttributeSet attrs) {
            String[] prefixes = name.indexOf('.') == -1 ? PREFIXES : new String[]{null};
            for (String prefix : prefixes) {
                try {
                    return inflater.createView(context, name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            return null;
        }

        private static String fontPath(Context context, AttributeSet attrs) {
            CalligraphyConfig config = CalligraphyConfig.get();
            String fontPath = null;
            if (config.getAttrId() != CalligraphyConfig.Builder.INVALID_ATTR_ID) {
                // Calligraphy also looks for the font in the view's android:textAppearance style;
                // this stub reads only the view's attributes, its style and the theme.
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{config.getAttrId()});
                fontPath = a.getString(0);
                a.recycle();
            }
            return fontPath != null ? fontPath : config.getFontPath();
        }
    }
}
