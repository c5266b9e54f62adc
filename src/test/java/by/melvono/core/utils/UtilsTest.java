/*
 * A timestamp one year before now must be formatted by Utils.getNewsDate exactly as Utils.getDate
 * formats it with the full "dd.MM.yyyy, HH:mm" pattern. So a date that shares today's day and
 * month but is from last year is not shown as today.
 */
package by.melvono.core.utils;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void newsOfTheSameDayLastYearIsNotToday() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        long date = lastYear.getTimeInMillis();

        assertEquals(Utils.getDate("dd.MM.yyyy, HH:mm", date), Utils.getNewsDate(date, resources));
    }
}
