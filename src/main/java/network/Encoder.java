package network;

/**
 * Encodes the data to the string. For instance, encodes path parameter for the URL.
 *
 * @param <Data> type of the data to be encoded.
 */

public interface Encoder<Data> {

    /**
     * Returns the string form of data.
     */
    String encode(Data data);

}
