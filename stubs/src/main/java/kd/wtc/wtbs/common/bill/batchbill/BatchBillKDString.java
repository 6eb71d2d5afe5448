/* Replacement for the WTC base services' texts of batch bills. */
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public final class BatchBillKDString {

    private static final String PROJECT = "wtc-wtbs-common";

    private BatchBillKDString() {
    }

    public static String batchVa() {
        return ResManager.loadKDString("批量休假", "BatchBillKDString_0", PROJECT);
    }

    public static String batchVaChange() {
        return ResManager.loadKDString("批量休假变更", "BatchBillKDString_1", PROJECT);
    }

    public static String batchBillCannotViewFLowChart() {
        return ResManager.loadKDString("批量单据不支持查看流程图。", "BatchBillKDString_2", PROJECT);
    }

    public static String vaUpdateBillCaption() {
        return ResManager.loadKDString("休假变更单", "BatchBillKDString_3", PROJECT);
    }
}
