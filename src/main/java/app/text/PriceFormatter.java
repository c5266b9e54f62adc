/*
 * Formats prices with a DecimalFormat chosen by currency code. BYR shows up to two decimals and
 * BYN exactly four, and both group thousands with a space. Unknown currency codes fall back to
 * BYR. The format instances sit in static maps and are shared by every call.
 */
package app.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Map;

import androidx.core.util.Pair;

public class PriceFormatter {
    public static Format defaultFormat = new DecimalFormat("#.##");
    public static final Map<String, DecimalFormat> formatsByCurrency = MapUtils.mapOf(new Pair<>("BYR", createRoundFormat()), new Pair<>("BYN", createPreciseFormat()));
    /**
     * These are separate instances from formatsByCurrency because withPlusPrefix changes the
     * format passed to it.
     */
    public static final Map<String, DecimalFormat> signedFormatsByCurrency = MapUtils.mapOf(new Pair<>("BYR", withPlusPrefix(createRoundFormat())), new Pair<>("BYN", withPlusPrefix(createPreciseFormat())));

    public static DecimalFormat createPreciseFormat() {
        // With grouping turned on, 1234.5 prints as "1 234.5000". The decimal separator comes from
        // the default locale.
        DecimalFormat format = new DecimalFormat("0.0000");
        format.setGroupingSize(3);
        format.setGroupingUsed(true);
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        // getDecimalFormatSymbols returns a copy, so the space separator only takes effect once
        // the copy is set back.
        format.setDecimalFormatSymbols(symbols);
        return format;
    }

    public static DecimalFormat createRoundFormat() {
        // For example, 1234 prints "1 234" and 1234.567 prints "1 234.57"; trailing zero decimals
        // are dropped.
        DecimalFormat format = new DecimalFormat("0.##");
        format.setGroupingSize(3);
        format.setGroupingUsed(true);
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(symbols);
        return format;
    }

    public static String formatPrice(double price, String currency) {
        return formatPriceScaled(price, currency, 1.0f);
    }

    public static String formatPriceScaled(double price, String currency, float scale) {
        // zero and 9999999999 are printed as an empty string
        if (Double.compare(price, 0.0d) == 0 || Double.compare(price, 9999999999.0d) == 0) {
            return "";
        }
        // The scale divides the price before formatting. For example, 25000 with scale 10000 in
        // BYN gives "2.5000".
        return getFormatFor(currency).format(price / ((double) scale));
    }

    public static DecimalFormat getFormatFor(String currency) {
        // A null or unknown code is not among the keys, so it falls back to the BYR format.
        if (formatsByCurrency.containsKey(currency)) {
            return formatsByCurrency.get(currency);
        }
        return formatsByCurrency.get("BYR");
    }

    public static DecimalFormat withPlusPrefix(DecimalFormat format) {
        // Mutates the given format and returns that same instance.
        format.setPositivePrefix("+");
        return format;
    }
}
