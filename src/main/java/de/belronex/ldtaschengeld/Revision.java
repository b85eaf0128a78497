/*
 * Turns the build timestamp from BuildConfig into a "Build: date - time" label, with both parts
 * shown in Berlin time and the default locale.
 */
package de.belronex.ldtaschengeld;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Revision {
    public String getRevision() {
        Date date = new Date(BuildConfig.TIMESTAMP);
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        dateInstance.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        String format = dateInstance.format(date);
        // This formatter has its own time zone, so it needs the Berlin zone set again; otherwise
        // the time would follow the device zone while the date does not.
        DateFormat timeInstance = SimpleDateFormat.getTimeInstance();
        timeInstance.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return "Build: " + format + " - " + timeInstance.format(date);
    }
}
