/* Replacement for the WTC base services' form helpers: which fields of a bill count as changed by the user. */
package kd.wtc.wtbs.business.bill;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public final class BillFormInteractiveService {

    private BillFormInteractiveService() {
    }

    /**
     * Marks fields of the bill and of its entry rows as unchanged: the fields in props, or with
     * include every field but those.
     */
    public static void setDataChangeFalse(DynamicObject dataEntity, Set<String> props, boolean include) {
        for (IDataEntityProperty p : dataEntity.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                dataEntity.getDynamicObjectCollection(p.getName()).forEach(row -> setDataChangeFalse(row, props, include));
            } else if (props.contains(p.getName()) != include) {
                dataEntity.getDataEntityState().setBizChanged(p.getName(), false);
            }
        }
    }
}
