/*
 * Converts between an array of network constraint flags and one bit mask: combine ORs the flags
 * together, and decompose splits a mask back into the known flag values.
 */
package gcmtask;

public final class NetworkFlags {
    public static final int[] FLAG_VALUES = {2, 1, 4, 8};

    public static int combine(int[] flags) {
        // A null array yields 0, the same as an empty one.
        if (flags == null) {
            return 0;
        }

        int networkState = 0;

        for (int flag : flags) {
            networkState = networkState | flag;
        }

        return networkState;
    }

    /**
     * Output order follows FLAG_VALUES, not bit order: mask 7 gives {2, 1, 4}, and bits outside
     * the four known values are dropped.
     */
    public static int[] decompose(int states) {
        // Counting first sizes the array exactly, so both loops must test flags the same way or
        // the index overruns or leaves zeros.
        final int count = countFlags(states);
        final int[] result = new int[count];
        int i = 0;
        for (int flag : FLAG_VALUES) {
            if ((states & flag) == flag) {
                result[i++] = flag;
            }
        }
        return result;
    }

    private static int countFlags(int states) {
        int count = 0;
        for (int flag : FLAG_VALUES) {
            count += ((states & flag) == flag ? 1 : 0);
        }
        return count;
    }
}
