/* Replacement for the WTC base services' context of a bill check: the app, the bill's entity, its attendance file field, the bills, the operation and the row checked. */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String appId;
    private final String attFileField;
    private String entityNumber;
    private List<DynamicObject> billDys;
    private String opKey;
    private UnifyBillEntityCheckContext billEntityCheckContext;

    public UnifyBillApplyAttr(String appId, String entityNumber) {
        this(appId, entityNumber, "attfile");
    }

    /** @param attFileField the bill's field that holds the attendance file ("attfile", or "attfilebasef7" for a version) */
    public UnifyBillApplyAttr(String appId, String entityNumber, String attFileField) {
        this.appId = appId;
        this.entityNumber = entityNumber;
        this.attFileField = attFileField;
    }

    public String getAppId() {
        return appId;
    }

    public String getAttFileField() {
        return attFileField;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<DynamicObject> getBillDys() {
        return billDys;
    }

    public void setBillDys(List<DynamicObject> billDys) {
        this.billDys = billDys;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public UnifyBillEntityCheckContext getBillEntityCheckContext() {
        return billEntityCheckContext;
    }

    public void setBillEntityCheckContext(UnifyBillEntityCheckContext billEntityCheckContext) {
        this.billEntityCheckContext = billEntityCheckContext;
    }
}
