/*
 * Immutable record of a date with a rate and its change, all fixed in the constructor.
 */
package app.channel;

import java.util.Date;

public class ChannelHandler {
    public final Date date;
    public final double rate;
    public final double change;

    public ChannelHandler(Date date, double rate, double change) {
        this.date = date;
        this.rate = rate;
        this.change = change;
    }
}
