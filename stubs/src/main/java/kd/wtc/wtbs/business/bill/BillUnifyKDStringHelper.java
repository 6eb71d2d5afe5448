/* Replacement for the WTC base services' bill texts: messages shared by the bills of every kind. */
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public final class BillUnifyKDStringHelper {

    private static final String PROJECT = "wtc-wtbs-business";

    private BillUnifyKDStringHelper() {
    }

    public static String attErrorByPersonNum(String personNumber) {
        return ResManager.loadKDString("工号%s在该日期没有生效的考勤档案。", "BillUnifyKDStringHelper_1", PROJECT, personNumber);
    }

    public static String attFileNotEmpty(String billName) {
        return ResManager.loadKDString("%s的考勤档案不能为空。", "BillUnifyKDStringHelper_2", PROJECT, billName);
    }

    public static String personNumForAttError(String billName) {
        return ResManager.loadKDString("您没有该工号考勤档案的%s代申请权限。", "BillUnifyKDStringHelper_3", PROJECT, billName);
    }

    public static String repeat(String billNo) {
        return ResManager.loadKDString("单据%s已在当前页面打开。", "BillUnifyKDStringHelper_4", PROJECT, billNo);
    }
}
