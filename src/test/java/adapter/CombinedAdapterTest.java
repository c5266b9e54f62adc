/*
 * Checks that CombinedAdapter inserts rows from a view factory into a wrapped adapter at the
 * positions an ItemSelectionProvider marks, adds none without slots or a factory, and follows the
 * wrapped adapter's data changes.
 */
package adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import decoration.ItemSelectionProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CombinedAdapterTest {

    /**
     * Minimal wrapped adapter: count can be changed by a test, and every row reports view type 7
     * so wrapped rows differ from inserted ones.
     */
    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        Items(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return 7;
        }
    }

    // Ad rows at 3 and every 13 after, as the news lists place them.
    private static ItemSelectionProvider slots(int adSlots) {
        return new ItemSelectionProvider() {
            @Override
            public int getSelectionType(int position) {
                // Gives 0 below position 3 or when adSlots is not positive, else a group number:
                // position 16 gives (16 - 3) / 13 + 1 = 2.
                return adSlots <= 0 || position < 3 ? 0 : (position - 3) / 13 + 1;
            }

            @Override
            public boolean isAdPosition(int position) {
                // True at 3, 16, 29, 42 and so on, whatever adSlots is.
                return position % 13 == 3;
            }
        };
    }

    @Test
    public void insertsRowsAtTheDecoratorPositions() {
        CombinedAdapter<Items> adapter = new CombinedAdapter<>(new Items(30), slots(1), () -> new View(RuntimeEnvironment.getApplication()), Collections.emptyList());

        // 30 items plus the rows at 3, 16 and 29 make 33; the next slot, 42, lies past the end.
        assertEquals(33, adapter.getItemCount());
        assertEquals(CombinedAdapter.INSERT_VIEW_TYPE, adapter.getItemViewType(3));
        assertEquals(CombinedAdapter.INSERT_VIEW_TYPE, adapter.getItemViewType(16));
        assertEquals(CombinedAdapter.INSERT_VIEW_TYPE, adapter.getItemViewType(29));
        // Position 4 is the wrapped row just after the first insert.
        assertEquals(7, adapter.getItemViewType(4));
    }

    @Test
    public void insertsNothingWithoutSlotsOrFactory() {
        // Neither zero slots nor a null factory may add rows.
        assertEquals(30, new CombinedAdapter<>(new Items(30), slots(0), () -> null, Collections.emptyList()).getItemCount());
        assertEquals(30, new CombinedAdapter<>(new Items(30), slots(1), null, Collections.emptyList()).getItemCount());
    }

    @Test
    public void followsChangesOfTheWrappedAdapter() {
        Items items = new Items(2);
        CombinedAdapter<Items> adapter = new CombinedAdapter<>(items, slots(1), () -> new View(RuntimeEnvironment.getApplication()), Collections.emptyList());
        // With 2 items, position 3 is past the end, so nothing is inserted.
        assertEquals(2, adapter.getItemCount());

        // After growing to 5 and notifying, the count must become 6 with the insert at 3, so the
        // adapter has to listen to the wrapped one.
        items.count = 5;
        items.notifyDataSetChanged();

        assertEquals(6, adapter.getItemCount());
        assertEquals(CombinedAdapter.INSERT_VIEW_TYPE, adapter.getItemViewType(3));
    }
}
