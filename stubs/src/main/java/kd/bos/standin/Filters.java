/*
 * Stand-in host internals: evaluates QFilters on objects. A path may read through basedata
 * ("org.id") and into an entry ("entryentity.entrystartdate"); the conditions of one filter that
 * name the same entry are tested on the same row, as a join would, and the filter holds when some
 * row holds it.
 */
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

/**
 * Evaluates QFilters against one DynamicObject in memory. test gathers the entry names that head
 * each filter's property or any nested filter's property. anyBinding then tries every combination
 * of one row per entry, using a single null row for an empty entry, and stops at the first
 * combination under which every filter holds. eval folds each nested filter into the running
 * result strictly left to right with no precedence, so a OR b AND c is taken as (a OR b) AND c.
 * Values are compared through plain, which reduces basedata to its primary key, dates to
 * milliseconds and booleans to 1 or 0.
 */
public final class Filters {

    private Filters() {
    }

    public static boolean test(DynamicObject obj, QFilter... filters) {
        if (filters == null || filters.length == 0) {
            return true;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (QFilter f : filters) {
            if (f != null) {
                collectEntries(obj, f, entries);
            }
        }
        return anyBinding(obj, new ArrayList<>(entries), 0, new HashMap<>(), filters);
    }

    private static boolean anyBinding(DynamicObject obj, List<String> entries, int at, Map<String, DynamicObject> rows,
            QFilter[] filters) {
        if (at == entries.size()) {
            for (QFilter f : filters) {
                if (f != null && !eval(obj, f, rows)) {
                    return false;
                }
            }
            return true;
        }
        String entry = entries.get(at);
        DynamicObjectCollection coll = obj.getDynamicObjectCollection(entry);
        List<DynamicObject> candidates = coll.isEmpty() ? Collections.singletonList(null) : coll;
        for (DynamicObject row : candidates) {
            rows.put(entry, row);
            if (anyBinding(obj, entries, at + 1, rows, filters)) {
                return true;
            }
        }
        return false;
    }

    private static void collectEntries(DynamicObject obj, QFilter f, Set<String> entries) {
        String head = f.getProperty().split("\\.")[0];
        if (obj.getDynamicObjectType().getProperty(head) instanceof EntryProp) {
            entries.add(head);
        }
        f.getNests(false).forEach(n -> collectEntries(obj, n.getFilter(), entries));
    }

    private static boolean eval(DynamicObject obj, QFilter f, Map<String, DynamicObject> rows) {
        boolean result = compare(read(obj, f.getProperty(), rows), f.getCP(), f.getValue());
        for (QFilter.QFilterNest nest : f.getNests(false)) {
            boolean next = eval(obj, nest.getFilter(), rows);
            result = "OR".equalsIgnoreCase(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    /** Reads a path of the object, with entry rows taken from the binding. */
    public static Object read(DynamicObject obj, String path, Map<String, DynamicObject> rows) {
        if (path.matches("-?\\d+")) {
            return Long.parseLong(path);
        }
        String[] parts = path.split("\\.", 2);
        if (obj.getDynamicObjectType().getProperty(parts[0]) instanceof EntryProp) {
            DynamicObject row = rows.get(parts[0]);
            if (parts.length == 1 || row == null) {
                return null;
            }
            return row.get(parts[1]);
        }
        if (!obj.containsProperty(parts[0])) {
            throw new KDException("过滤条件的字段不存在：" + obj.getDynamicObjectType().getName() + "." + path);
        }
        return obj.get(path);
    }

    static boolean compare(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case "in":
                return values(right).stream().anyMatch(v -> same(left, v));
            case "not in":
                return values(right).stream().noneMatch(v -> same(left, v));
            case "is null":
                return left == null || "".equals(left) || (left instanceof Number && ((Number) left).longValue() == 0);
            case "is not null":
                return !compare(left, "is null", null);
            case "like":
            case "ftlike":
                return left != null && right != null && plain(left).toString().toLowerCase()
                        .matches(plain(right).toString().toLowerCase().replace("%", ".*").replace("_", "."));
            case ">":
            case ">=":
            case "<":
            case "<=":
                return ordered(left, cp, right);
            default:
                throw new KDException("不支持的比较符：" + cp);
        }
    }

    private static boolean ordered(Object left, String cp, Object right) {
        if (plain(left) == null || plain(right) == null) {
            return false;
        }
        switch (cp) {
            case ">":
                return order(left, right) > 0;
            case ">=":
                return order(left, right) >= 0;
            case "<":
                return order(left, right) < 0;
            default:
                return order(left, right) <= 0;
        }
    }

    private static Collection<?> values(Object right) {
        if (right instanceof Collection) {
            return (Collection<?>) right;
        }
        if (right instanceof Object[]) {
            return Arrays.asList((Object[]) right);
        }
        if (right instanceof long[]) {
            return Arrays.stream((long[]) right).boxed().collect(java.util.stream.Collectors.toList());
        }
        return Collections.singletonList(right);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return v;
    }

    static boolean same(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        if (a == null || b == null) {
            return a == null && b == null || isZero(a) && isZero(b);
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            return x != null && y != null ? x.compareTo(y) == 0 : a.toString().equals(b.toString());
        }
        return a.toString().equals(b.toString());
    }

    private static boolean isZero(Object v) {
        return v == null || "".equals(v) || v instanceof Number && ((Number) v).doubleValue() == 0;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString();
        if ("true".equals(s) || "false".equals(s)) {
            return "true".equals(s) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }

    private static int order(Object left, Object right) {
        Object a = plain(left);
        Object b = plain(right);
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }
}
