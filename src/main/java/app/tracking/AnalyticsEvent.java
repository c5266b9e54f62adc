/*
 * Holds an analytics event made of a required category and action, a numeric value, and string
 * parameters keyed by name. Every shorter constructor funnels into the varargs one, which rejects
 * a null category or action and fills a fresh HashMap from the pairs. A label is simply the
 * parameter stored under the key "label".
 */
package app.tracking;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import androidx.core.util.Pair;

public class AnalyticsEvent implements Serializable {
    public final String category;
    public final String action;
    public final long value;
    public final Map<String, String> params;

    public AnalyticsEvent(String category, String action) {
        this(category, action, null);
    }

    public AnalyticsEvent(String category, String action, String label) {
        this(category, action, label, 0);
    }

    public AnalyticsEvent(String category, String action, String label, long value) {
        // A null label still becomes an entry, so the map holds "label" mapped to null and
        // getLabel returns null.
        this(category, action, value, new Pair[]{new Pair<>("label", label)});
    }

    @SafeVarargs
    public AnalyticsEvent(String category, String action, long value, Pair<String, String>... parameters) {
        if (category == null) {
            throw new IllegalArgumentException("Category is cannot be null as it is required");
        }

        if (action == null) {
            throw new IllegalArgumentException("Action is cannot be null as it is required");
        }

        this.category = category;
        this.action = action;
        this.params = new HashMap<>();
        if (parameters != null) {
            // Pairs are stored in order, so a repeated key keeps its last value; an explicit null
            // array leaves the map empty.
            for (Pair<String, String> parameter : parameters) {
                params.put(parameter.first, parameter.second);
            }
        }

        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getLabel() {
        return params.get("label");
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example, category "ui", action "tap", label "ok" and value 0 print as
        // ui:tap:{label=ok}:0.
        return category + ":" + action + ":" + params + ":" + value;
    }
}
