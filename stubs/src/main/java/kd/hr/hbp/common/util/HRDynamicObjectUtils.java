/* Stand-in for the HR base platform's data object helpers: copies the same-named fields and entry rows (not the ids). */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /** Copies the source's fields that the target has, entries row by row; the copy keeps its own ids. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty p : target.getDynamicObjectType().getProperties()) {
            String name = p.getName();
            if ("id".equals(name) || !source.containsProperty(name)) {
                continue;
            }
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                source.getDynamicObjectCollection(name).forEach(row -> copy(row, rows.addNew()));
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
