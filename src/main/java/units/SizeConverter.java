/*
 * Converts dp to pixels with the display density; the cast truncates, so 1 dp at density 1.5 gives
 * 1 px.
 */
package units;

import android.content.Context;
import android.util.TypedValue;

public class SizeConverter {

    private final Context context;

    public SizeConverter(Context context) {
        this.context = context;
    }

    public int convert(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
