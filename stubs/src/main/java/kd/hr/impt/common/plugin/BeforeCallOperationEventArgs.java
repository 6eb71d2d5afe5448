/* Stand-in for the HR import framework's event before the bills are saved: the bills that passed validation. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeCallOperationEventArgs {

    private final List<DynamicObject> dynamicObjects;

    public BeforeCallOperationEventArgs(List<DynamicObject> dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public List<DynamicObject> getDynamicObjects() {
        return dynamicObjects;
    }
}
