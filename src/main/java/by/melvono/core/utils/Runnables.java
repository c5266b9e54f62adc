/*
 * Provides a Runnable whose run method does nothing.
 */
package by.melvono.core.utils;

public class Runnables {

  public static Runnable empty() {
    return () -> {};
  }
}
