/*
 * Contract for setting and reading the current locale and a right-to-left flag.
 */
package app.locale;

import java.util.Locale;

public interface LocaleSettings {
    void setLocale(Locale locale);

    void setRtl(boolean rtl);

    boolean isRtl();

    Locale getLocale();
}
