/* Replacement for the WTC base services' unified bill kinds: the word a bill kind is described with. */
package kd.wtc.wtbs.common.enums.bill.unify;

import kd.bos.dataentity.resource.ResManager;

public enum UnifyBillEnum {

    VA("休假", "UnifyBillEnum_0");

    private final String description;
    private final String resKey;

    UnifyBillEnum(String description, String resKey) {
        this.description = description;
        this.resKey = resKey;
    }

    public String getDescriptionStr() {
        return ResManager.loadKDString(description, resKey, "wtc-wtbs-common");
    }
}
