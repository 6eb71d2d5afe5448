/* Stand-in host internals: field values converted to a field's kind, and shown as text. */
package kd.bos.standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDException;

public final class Values {

    private Values() {
    }

    /** A value converted to a plain field kind (not basedata or entries). */
    public static Object convert(String kind, Object value) {
        switch (kind) {
            case "long":
                return DynamicObject.toLong(value);
            case "int":
                return (int) DynamicObject.toLong(value);
            case "decimal":
                if (value == null || "".equals(value)) {
                    return BigDecimal.ZERO;
                }
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : value != null
                        && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
            case "date":
                return toDate(value);
            case "mtext":
                return value == null || value instanceof LocaleString ? value : new LocaleString(value.toString());
            default:
                return value == null ? null : value instanceof LocaleString
                        ? ((LocaleString) value).getLocaleValue() : value.toString();
        }
    }

    /** A date from a Date, epoch millis, or "yyyy-MM-dd[ HH:mm[:ss]]". */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String s = value.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        String pattern = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            throw new KDException("不是日期：" + s);
        }
    }

    /** A value as the console shows it. */
    public static String show(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s.endsWith(":00") ? s.substring(0, 16) : s;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) value;
            String name = d.containsProperty("name") ? d.getString("name") : null;
            return (name == null ? "" : name) + "#" + d.getPkValue();
        }
        if (value instanceof Object[]) {
            return show(java.util.Arrays.asList((Object[]) value));
        }
        if (value instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (Collection<?>) value) {
                sb.append(sb.length() > 1 ? ", " : "").append(show(o));
            }
            return sb.append(']').toString();
        }
        return value.toString();
    }
}
