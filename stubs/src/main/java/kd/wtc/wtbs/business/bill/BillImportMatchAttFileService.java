/* Replacement for the WTC base services' attendance file matching of imported bills: file numbers into the source data, bills without a date logged. */
package kd.wtc.wtbs.business.bill;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.wtc.wtbs.business.attfile.AbstractMatchAttFileService;

public class BillImportMatchAttFileService extends AbstractMatchAttFileService {

    private final String billName;

    public BillImportMatchAttFileService(String personNumberKey, String dateKey, String attFileKey, String billName) {
        super(personNumberKey, dateKey, attFileKey);
        this.billName = billName;
    }

    /** Matches each bill's file; with a log, each bill that has no date to match on and is not already failed is logged. */
    public void setSourceDataAttFileNum(List<ImportBillData> billDataList, ImportLog importLog) {
        matchAttFile(billDataList);
        if (importLog == null) {
            return;
        }
        for (ImportBillData bill : billDataList) {
            if (getEntryDate(bill).isEmpty() && !importLog.getErrorRows().contains(bill.getStartIndex())) {
                importLog.writeRowLog(bill.getSheetName(), bill.getStartIndex(), bill.getEndIndex(), ResManager.loadKDString(
                        "%s没有填写日期，无法匹配考勤档案。", "BillImportMatchAttFileService_1", "wtc-wtbs-business", billName));
            }
        }
    }
}
