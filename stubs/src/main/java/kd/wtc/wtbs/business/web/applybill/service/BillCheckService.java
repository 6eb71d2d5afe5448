/* Replacement for the WTC base services' whole-bill check: each row of each bill checked again and its times regenerated. */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public abstract class BillCheckService {

    protected final ApplyBillCheckEnum checkEnum;
    protected final UnifyBillEnum unifyBillEnum;
    protected final List<DynamicObject> billDys;
    protected final UnifyBillApplyAttr applyAttr;

    protected BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> billDys,
            UnifyBillApplyAttr applyAttr) {
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
        this.billDys = billDys;
        this.applyAttr = applyAttr;
    }

    /** Checks one row again and writes its regenerated times; the failure messages, if any. */
    public abstract List<String> refreshEntry(DynamicObject billDy, DynamicObject entryDy, int rowIndex);

    /** Every row of every bill, checked again; fails with the rows' messages. */
    public BillResponse refresh() {
        List<String> messages = new ArrayList<>();
        for (DynamicObject billDy : billDys) {
            DynamicObjectCollection rows = billDy.getDynamicObjectCollection("entryentity");
            for (int i = 0; i < rows.size(); i++) {
                messages.addAll(refreshEntry(billDy, rows.get(i), i));
            }
        }
        return messages.isEmpty() ? BillResponse.success() : BillResponse.error(null, messages);
    }
}
