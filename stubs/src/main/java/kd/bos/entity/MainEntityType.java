/* Stand-in for the platform's main entity type: a form's entity, as read from its metadata file. */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    private final String table;

    public MainEntityType(String name, String table) {
        super(name);
        this.table = table;
    }

    /** The stored table this entity lives in; entities that share one say so in their metadata. */
    public String getAlias() {
        return table;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
