/*
 * Receives the integer result of a finished task; this package forwards it over Binder or a
 * Messenger.
 */
package gcmtask;

public interface  ResultCallback {
    void onResult(int taskResult);
}
