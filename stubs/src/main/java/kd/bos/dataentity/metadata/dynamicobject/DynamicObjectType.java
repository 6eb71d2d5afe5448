/* Stand-in for the platform's dynamic object type: the fields and entries of an entity or an entry row. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public void addProperty(IDataEntityProperty property) {
        properties.add(property);
        if (property instanceof EntryProp) {
            ((EntryProp) property).getItemType().parent = this;
        }
    }

    /** The type whose entry holds rows of this type, or null for a main entity. */
    public DynamicObjectType getParent() {
        return parent;
    }

    public IDataEntityProperty getPrimaryKey() {
        return properties.get("id");
    }

    @Override
    public String toString() {
        return name;
    }
}
