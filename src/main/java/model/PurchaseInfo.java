/*
 * Immutable holder of a single token string set at construction.
 */
package model;

public class PurchaseInfo {

    public final String token;

    public PurchaseInfo(String token) {
        this.token = token;
    }
}
