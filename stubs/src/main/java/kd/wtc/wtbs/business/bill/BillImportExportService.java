/* Replacement for the WTC base services' import and export helpers: the rows an import has already failed. */
package kd.wtc.wtbs.business.bill;

import java.util.HashSet;
import java.util.Set;

import kd.hr.impt.common.dto.ImportLog;

public final class BillImportExportService {

    private BillImportExportService() {
    }

    /** The numbers of the rows the log has a failure for. */
    public static Set<Integer> getImportErrorRowNumber(ImportLog importLog) {
        return new HashSet<>(importLog.getErrorRows());
    }
}
