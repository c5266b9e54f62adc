// Stand-in for the in-app ad SDK's AdRequest (not served here): the ad server an AdView would ask.
package ads;

public class AdRequest {
    public final String adsUrl;

    public AdRequest(String adsUrl) {
        this.adsUrl = adsUrl;
    }
}
