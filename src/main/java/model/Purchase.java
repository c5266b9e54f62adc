/*
 * Immutable record of one purchase: five final fields set once by the constructor, with the
 * timestamp kept as a long.
 */
package model;

public class Purchase {

    public final String name;

    public final String url;

    public final long timestamp;

    public final String type;

    public final String value;

    public Purchase(String name, String url, long timestamp, String type, String value) {
        this.name = name;
        this.url = url;
        this.timestamp = timestamp;
        this.type = type;
        this.value = value;
    }
}
