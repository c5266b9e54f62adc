/*
 * Deprecated contract for anything that can supply a token string.
 */
package app.token;

@Deprecated
public interface TokenSource {
    String getToken();
}
