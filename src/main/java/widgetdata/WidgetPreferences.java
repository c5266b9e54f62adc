package widgetdata;

import android.content.Context;

import app.prefs2.IndexedGsonPreference;

/**
 * The stored state of one home-screen widget, keyed by its widget id. getInfo loads it once and
 * never returns null; commit saves the loaded state.
 */
public class WidgetPreferences extends IndexedGsonPreference<WidgetInfo> {
    public WidgetInfo info;

    public WidgetPreferences(Context context, int widgetId) {
        super(context, widgetId);
    }

    @Override
    public String getKeyPrefix() {
        return "widget";
    }

    public WidgetInfo getInfo() {
        if (info == null) {
            info = load(WidgetInfo.class);
        }
        if (info == null) {
            info = new WidgetInfo();
        }
        return info;
    }

    public void commit() {
        save(getInfo());
    }
}
