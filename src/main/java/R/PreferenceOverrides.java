/*
 * Wraps a String-to-String map of stored values and answers three kinds of request from it. An
 * integer lookup clamps the value into a range, a choice lookup falls back to the last option, and
 * a copy writes the map into Properties.
 */
package R;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Setting values taken from a map: lookups prefer the map's value, and {@link #invoke(Object)} copies the map into a
 * Properties set, removing the keys whose value is empty.
 */
public final class PreferenceOverrides implements kotlin.jvm.functions.Function1, kotlin.jvm.functions.Function2 {
    public final Map values;

    public PreferenceOverrides(Map values) {
        this.values = values;
    }

    /**
     * Parses the stored value as an int, uses default_value when the value is missing or not a
     * number, then clamps it into min..max. For example, "250" with 0..100 gives "100", and "abc"
     * with default 7 gives "7". min must not exceed max, or coerceIn throws.
     */
    public String formatValue(String key, Integer min, Integer max, Integer default_value) {
        String stringOrNull = (String) this.values.get(key);
        if (stringOrNull != null) {
            Integer parsed = kotlin.text.StringsKt.toIntOrNull(stringOrNull);
            default_value = parsed == null ? default_value : parsed;
        }
        return String.valueOf(kotlin.ranges.RangesKt.coerceIn(default_value.intValue(), min.intValue(), max.intValue()));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        String name = (String) obj;
        List choices = (List) obj2;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(choices, "choices");
        String stringOrNull = (String) this.values.get(name);
        // A missing value, or one not among the choices, yields the last choice; an empty choices
        // list makes last() throw.
        if (!choices.contains(stringOrNull == null ? null : stringOrNull)) {
            stringOrNull = null;
        }
        return stringOrNull == null ? (String) kotlin.collections.CollectionsKt.last(choices) : stringOrNull;
    }

    @Override
    public Object invoke(Object obj) {
        Properties properties = (Properties) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(properties, "all");
        // Values from the map replace existing entries with the same key; keys absent from the map
        // are left as they were.
        for (Map.Entry entry : (Set<Map.Entry>) this.values.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value.length() == 0) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
