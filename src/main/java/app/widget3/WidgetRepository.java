/*
 * Keeps the widget list as a WidgetState read through GsonPreference under the key "serv". The
 * constructor loads it at once, defaulting to an empty state when nothing is stored, so state is
 * non-null after construction. getWidgets and removeWidget work on that in-memory list.
 */
package app.widget3;

import android.content.Context;

import app.prefs2.GsonPreference;

import java.util.Iterator;
import java.util.List;

public class WidgetRepository extends GsonPreference<WidgetState> {
   public WidgetState state;

   public WidgetRepository(Context context) {
      super(context);
      this.loadState();
   }

   @Override
   public String buildKey() {
      return "serv";
   }

   public List<WidgetInfo> getWidgets() {
      return this.state.widgets;
   }

   public WidgetState loadState() {
      this.state = super.load(WidgetState.class);
      WidgetState defaultState;
      if (this.state == null) {
         defaultState = new WidgetState();
         this.state = defaultState;
      }

      return this.state;
   }

   /** Drops the first entry with the given widget id and returns how many remain. */
   public int removeWidget(int widgetId) {
      // Removal goes through the iterator on the list that getWidgets returns. Anyone iterating
      // that list at the same time must use a copy, as WidgetJobs.rescheduleAll does.
      Iterator<WidgetInfo> iterator = this.getWidgets().iterator();

      while(iterator.hasNext()) {
         if (iterator.next().widgetId == widgetId) {
            iterator.remove();
            break;
         }
      }

      return this.getWidgets().size();
   }
}
