/* Stand-in for the platform's dynamic property: one field of an entity as the stand-in's metadata declares it. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * getValue and setValue call the object's get and set by name, so writes get change tracking; a
 * null display name stays null.
 */
public class DynamicProperty implements IDataEntityProperty, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String kind;
    private final String refEntity;
    private final Object defaultValue;
    private final LocaleString displayName;

    public DynamicProperty(String name, String kind, String refEntity, Object defaultValue, String displayName) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.defaultValue = defaultValue;
        this.displayName = displayName == null ? null : new LocaleString(displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getKind() {
        return kind;
    }

    /** The entity a basedata field refers to, or null. */
    public String getRefEntity() {
        return refEntity;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
