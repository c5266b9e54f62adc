package app.text;

import java.util.Calendar;

public class ApiDefaults {

    /**
     * The start of today, the date the rates are asked for.
     */
    public static long getDefaults() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
