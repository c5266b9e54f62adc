package resources;

public class ResourceHelper {

    /**
     * Picks the string for count by the Russian plural rules: none, one (1, 21, ...), few (2-4, 22-24, ...) or many.
     */
    public static int getStringResId(int count, int noneRes, int oneRes, int fewRes, int manyRes) {
        if (count == 0) {
            return noneRes;
        }
        int lastTwo = Math.abs(count) % 100;
        int last = lastTwo % 10;
        if (lastTwo >= 11 && lastTwo <= 14) {
            return manyRes;
        } else if (last == 1) {
            return oneRes;
        } else if (last >= 2 && last <= 4) {
            return fewRes;
        }
        return manyRes;
    }
}
