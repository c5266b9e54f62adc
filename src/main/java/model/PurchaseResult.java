/*
 * Mutable pair of public strings, both null until assigned directly.
 */
package model;

public class PurchaseResult {

    public String first,second;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
