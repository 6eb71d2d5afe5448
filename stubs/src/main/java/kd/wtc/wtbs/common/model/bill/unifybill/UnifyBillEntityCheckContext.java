/* Replacement for the WTC base services' row under check: the bill, the row (null: the bill's row at rowIndex), its index and the entry. */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillEntityCheckContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObject billDy;
    private final DynamicObject entryDy;
    private final int rowIndex;
    private final String entryKey;

    public UnifyBillEntityCheckContext(DynamicObject billDy, DynamicObject entryDy, int rowIndex, String entryKey) {
        this.billDy = billDy;
        this.entryDy = entryDy;
        this.rowIndex = rowIndex;
        this.entryKey = entryKey;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }
}
