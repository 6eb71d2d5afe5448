/* Replacement for the WTC base services' result of a batch bill check: whether every row passed, and the data it produced. */
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;

public class BatchBillCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean allSuccess;
    private Object data;

    public boolean isAllSuccess() {
        return allSuccess;
    }

    public void setAllSuccess(boolean allSuccess) {
        this.allSuccess = allSuccess;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
