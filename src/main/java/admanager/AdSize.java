package admanager;

/**
 * An ad unit with the size of its slot in dp.
 */
public class AdSize {
	public final String adUnitId;
	public final int width;
	public final int height;

	public AdSize(String adUnitId, int width, int height) {
		this.adUnitId = adUnitId;
		this.width = width;
		this.height = height;
	}
}
