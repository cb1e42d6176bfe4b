// Stand-in for Calligraphy 2 (uk.co.chrisjenx.calligraphy.CalligraphyUtils): sets a font on a piece of text.
package uk.co.chrisjenx.calligraphy;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

public final class CalligraphyUtils {
    private CalligraphyUtils() {
    }

    /** The text with the typeface spanned over all of it; empty text or a null typeface leave it as it is. */
    public static CharSequence applyTypefaceSpan(CharSequence s, Typeface typeface) {
        if (s != null && s.length() > 0 && typeface != null) {
            if (!(s instanceof Spannable)) {
                s = new SpannableString(s);
            }
            ((Spannable) s).setSpan(new TypefaceSpan(typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
