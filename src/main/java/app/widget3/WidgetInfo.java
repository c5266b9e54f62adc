/*
 * Stored record of one widget: its id, provider class name and the update interval in hours used
 * for scheduling.
 */
package app.widget3;

public class WidgetInfo {
   public int widgetId;
   public String providerClass;
   public int updateIntervalHours;
}
