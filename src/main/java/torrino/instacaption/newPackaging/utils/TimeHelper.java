/*
 * Formats the present moment as two strings with fixed patterns.
 */
package torrino.instacaption.newPackaging.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current local time and date as the archive stores and shows them ("date  time").
 */
public class TimeHelper {

    public String getCurrentTime() {
        // Locale.US keeps the digits Western whatever language the app is set to, for example
        // "14:05".
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    public String getCurrentDate() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }
}
