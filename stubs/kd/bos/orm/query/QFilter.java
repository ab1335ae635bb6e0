/* Stand-in of the host platform: a query condition, chained with and/or left to right, that really tests rows. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Whether the row meets this condition and its chained ones. */
    public boolean matches(DynamicObject row) {
        boolean result = test(row.get(property));
        for (int i = 0; i < nests.size(); i++) {
            boolean next = nests.get(i).matches(row);
            result = nestIsAnd.get(i) ? result && next : result || next;
        }
        return result;
    }

    private boolean test(Object v) {
        switch (cp) {
            case "=":
                return same(v, value);
            case "in":
                return values().stream().anyMatch(x -> same(v, x));
            default:
                // Only = and in are supported here; the platform's QFilter also accepts operators
                // such as >, <, != and like, which throw in this stub.
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        List<Object> list = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    /** Orders two values: nulls first, numbers by value, same-class comparables naturally, else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        Object v = "in".equals(cp) ? values() : value;
        StringBuilder s = new StringBuilder("(" + property + " " + cp + " " + v);
        for (int i = 0; i < nests.size(); i++) {
            s.append(nestIsAnd.get(i) ? " and " : " or ").append(nests.get(i));
        }
        return s.append(")").toString();
    }
}
