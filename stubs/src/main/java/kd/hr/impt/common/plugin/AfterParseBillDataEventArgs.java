/* Stand-in for the HR import framework's event after the file is parsed: the bills read. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;

public class AfterParseBillDataEventArgs {

    private final List<ImportBillData> billDatas;

    public AfterParseBillDataEventArgs(List<ImportBillData> billDatas) {
        this.billDatas = billDatas;
    }

    public List<ImportBillData> getBillDatas() {
        return billDatas;
    }
}
