/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a row's property ("=", "!=" or "in" a list of values) with the conditions joined to it
 * by and(). 1, 1L and "1" compare equal.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        Object rowValue = row.get(property);
        boolean result;
        if (QCP.in.equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            result = values.stream().anyMatch(v -> same(rowValue, v));
        } else if (QCP.equals.equals(cp)) {
            result = same(rowValue, value);
        } else if (QCP.not_equals.equals(cp)) {
            result = !same(rowValue, value);
        } else {
            // This stub handles only "=", "!=" and "in" and throws on any other comparison, unlike
            // the platform's QFilter, which also accepts comparisons such as greater-than and
            // like.
            throw new IllegalArgumentException("unsupported comparison " + cp);
        }
        return result && ands.stream().allMatch(filter -> filter.test(row));
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return text(a).equals(text(b));
    }

    private static String text(Object o) {
        return o instanceof Number ? new BigDecimal(o.toString()).stripTrailingZeros().toPlainString() : o.toString();
    }
}
