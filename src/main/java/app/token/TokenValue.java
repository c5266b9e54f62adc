/*
 * Immutable key and token pair; getToken returns the token, while the key is read only through its
 * field.
 */
package app.token;

public final class TokenValue implements TokenSource {
    public final String key;
    public final String token;

    public TokenValue(String key, String token) {
        this.key = key;
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }
}
