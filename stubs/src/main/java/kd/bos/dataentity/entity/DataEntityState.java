/* Stand-in for the platform's data entity state: which fields of one object the user or code changed. */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Tracks changed field names in an ordered set; getBizChangedProperties maps each name back
 * through the owner's type and drops names the type lacks.
 */
public class DataEntityState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObject owner;
    private final Set<String> changed = new LinkedHashSet<>();
    private boolean fromDatabase;

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public void setBizChanged(String propertyName, boolean isChanged) {
        if (isChanged) {
            changed.add(propertyName);
        } else {
            changed.remove(propertyName);
        }
    }

    public boolean isBizChanged(String propertyName) {
        return changed.contains(propertyName);
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> props = new ArrayList<>();
        for (String name : changed) {
            IDataEntityProperty p = owner.getDynamicObjectType().getProperty(name);
            if (p != null) {
                props.add(p);
            }
        }
        return props;
    }

    public void clearBizChanged() {
        changed.clear();
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
