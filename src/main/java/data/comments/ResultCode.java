/*
 * Two outcome values: success or failure.
 */
package data.comments;

public enum ResultCode {
    SUCCESS, FAIL
}
