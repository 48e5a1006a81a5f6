/*
 * Stand-in for the host platform's QFilter: "=" or "in" on a property; a dotted path whose first
 * part is an entry collection matches when any row matches. Numbers compare by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        int dot = property.indexOf('.');
        if (dot > 0) {
            Object head = row.get(property.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                QFilter rowFilter = new QFilter(property.substring(dot + 1), cp, value);
                return ((DynamicObjectCollection) head).stream().anyMatch(rowFilter::test);
            }
        }
        Object actual = row.get(property);
        if ("=".equals(cp)) {
            return sameValue(actual, value);
        }
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return values.stream().anyMatch(expected -> sameValue(actual, expected));
        }
        // Compare types other than "=" and "in" throw here, while the platform's QFilter also
        // takes others, such as ">", "<" and "like".
        throw new IllegalArgumentException("unsupported compare type " + cp);
    }

    private static boolean sameValue(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return Objects.equals(actual, expected);
    }
}
