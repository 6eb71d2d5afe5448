/* Replacement for the WTC base services' unified bill kinds: the word a bill kind is described with, and its bill and change forms. */
package kd.wtc.wtbs.common.enums.bill.unify;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public enum UnifyBillEnum {

    VA("休假", "UnifyBillEnum_0", "wtabm_vaapply", "wtabm_vaupdate");

    private final String description;
    private final String resKey;
    private final String applyFormId;
    private final String changeFormId;

    UnifyBillEnum(String description, String resKey, String applyFormId, String changeFormId) {
        this.description = description;
        this.resKey = resKey;
        this.applyFormId = applyFormId;
        this.changeFormId = changeFormId;
    }

    public String getDescriptionStr() {
        return ResManager.loadKDString(description, resKey, "wtc-wtbs-common");
    }

    /** The form a stored bill of this kind opens in: its bill or change form, the "self" one for one's own bill. */
    public String getBillFormId(boolean change, boolean self) {
        return (change ? changeFormId : applyFormId) + (self ? "self" : "");
    }

    /** The kind one of whose four forms is formId; null for none. */
    public static UnifyBillEnum getByFormId(String formId) {
        for (UnifyBillEnum kind : values()) {
            if (List.of(kind.applyFormId, kind.applyFormId + "self", kind.changeFormId, kind.changeFormId + "self").contains(formId)) {
                return kind;
            }
        }
        return null;
    }
}
