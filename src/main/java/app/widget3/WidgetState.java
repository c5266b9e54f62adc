/*
 * Gson-loaded container for the stored widget list, starting empty so a fresh state has no
 * widgets.
 */
package app.widget3;

import java.util.ArrayList;
import java.util.List;

public class WidgetState {
   public List<WidgetInfo> widgets = new ArrayList();
}
