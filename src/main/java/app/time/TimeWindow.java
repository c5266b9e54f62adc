package app.time;

import java.util.concurrent.TimeUnit;

public class TimeWindow {

    /**
     * True once a day or more has passed since storedTime.
     */
    public static boolean isExpired(Long now, long storedTime) {
        return now - storedTime >= TimeUnit.DAYS.toMillis(1);
    }
}
