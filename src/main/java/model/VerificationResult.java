/*
 * Immutable holder of one int value set at construction.
 */
package model;

public class VerificationResult {

    public final int value;

    public VerificationResult(int value) {
        this.value = value;
    }
}
