/*
 * Gives, for each adapter position, its selection type and whether it holds an ad.
 */
package decoration;

public interface ItemSelectionProvider {
    int getSelectionType(int position);

    boolean isAdPosition(int position);
}
