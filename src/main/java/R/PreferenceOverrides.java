package R;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Setting values taken from a map: lookups prefer the map's value, and {@link #c} copies the map into a
 * Properties set, removing the keys whose value is empty.
 */
public final class PreferenceOverrides implements d0.l_2, d0.p_2 {
    public final Map values;

    public PreferenceOverrides(Map values) {
        this.values = values;
    }

    /**
     * An absent key, or a parse that yields null, keeps default_value; min, max and default must
     * be non-null, because they are unboxed.
     */
    public String formatValue(String key, Integer min, Integer max, Integer default_value) {
        String stringOrNull = (String) this.values.get(key);
        if (stringOrNull != null) {
            Integer intOrNull2 = m0.q_2.N(stringOrNull);
            default_value = intOrNull2 == null ? default_value : intOrNull2;
        }
        return String.valueOf(c.a_2.m(default_value.intValue(), min.intValue(), max.intValue()));
    }

    @Override
    public Object b(Object obj, Object obj2) {
        String str = (String) obj;
        List list = (List) obj2;
        e0.f_2.e(str, "name");
        e0.f_2.e(list, "choices");
        String stringOrNull = (String) this.values.get(str);
        if (!list.contains((String) (stringOrNull == null ? null : stringOrNull))) {
            stringOrNull = null;
        }
        return stringOrNull == null ? (String) T.j_2.j0(list) : stringOrNull;
    }

    @Override
    public Object c(Object obj) {
        Properties properties = (Properties) obj;
        e0.f_2.e(properties, "all");
        // An empty value deletes the key from the Properties, and any other value overwrites it; a
        // null value throws on length().
        for (Map.Entry entry : (Set<Map.Entry>) this.values.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value.length() == 0) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
        }
        return S.f_2.c;
    }
}
