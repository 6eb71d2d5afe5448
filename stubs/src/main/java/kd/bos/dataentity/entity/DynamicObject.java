/*
 * Stand-in for the platform's DynamicObject: a property bag typed by its entity's metadata. Entries
 * are DynamicObjectCollections, basedata fields hold the referenced DynamicObject, and dotted paths
 * ("attfile.id", "attfile.name") read through them. The primary key is "id".
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;

/**
 * The constructor fills every declared field up front: entries get an empty collection and other
 * fields get their default or a zero of their kind. So get knows only declared names, and set
 * marks a field changed when sameValue finds the new value different. The typed getters all go
 * through get and convert its result.
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState(this);
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                values.put(p.getName(), new DynamicObjectCollection(((EntryProp) p).getItemType(), this));
            } else {
                values.put(p.getName(), initialValue((DynamicProperty) p));
            }
        }
    }

    private static Object initialValue(DynamicProperty p) {
        if (p.getDefaultValue() != null) {
            return p.getDefaultValue();
        }
        switch (p.getKind()) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void setPkValue(Object pk) {
        values.put("id", pk);
    }

    /** Reads a field, or a dotted path through basedata fields; an unknown field is an error. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        // A dotted name stored as a key is read directly. Otherwise the head is resolved and the
        // rest is read from the object it refers to. The result is null when the head is empty or
        // not an object, or when the last step names a field the object lacks.
        if (dot > 0 && !values.containsKey(name)) {
            Object head = get(name.substring(0, dot));
            if (head == null) {
                return null;
            }
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) head;
                return ref.containsProperty(rest.split("\\.")[0]) || rest.contains(".") ? ref.get(rest) : null;
            }
            return null;
        }
        if (!values.containsKey(name)) {
            throw new KDException("实体 " + type.getName() + " 没有属性 " + name);
        }
        return values.get(name);
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        if (!values.containsKey(name) && !containsProperty(name)) {
            throw new KDException("实体 " + type.getName() + " 没有属性 " + name);
        }
        Object old = values.put(name, value);
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        if (!sameValue(old, value)) {
            state.setBizChanged(name, true);
        }
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    /** Whether two field values are the same for change tracking: decimals by value, objects by key. */
    public static boolean sameValue(Object a, Object b) {
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v.toString());
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return v == null ? BigDecimal.ZERO : (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A long from a field value: numbers, numeric strings and basedata (its key); 0 for none. */
    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : Long.parseLong(s);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
