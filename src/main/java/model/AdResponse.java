package model;

/**
 * An ad loaded from the ad server.
 */
public class AdResponse {

    private final AdSettings content;

    public AdResponse(AdSettings content) {
        this.content = content;
    }

    public AdSettings getContent() {
        return content;
    }
}
