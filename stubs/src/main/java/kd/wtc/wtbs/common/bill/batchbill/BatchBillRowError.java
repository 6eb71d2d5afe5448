/* Replacement for the WTC base services' row error of a batch bill check: the entry row that failed, what it is (its title) and why. */
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class BatchBillRowError extends OperateErrorInfo {

    private static final long serialVersionUID = 1L;

    private final int rowIndex;

    public BatchBillRowError(int rowIndex, String title, String message) {
        super(title, message, null);
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
