/* Stand-in for the HR import framework's log: the failure messages of rows, and which rows failed. */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImportLog {

    private final List<String> rowLogs = new ArrayList<>();
    private final Set<Integer> errorRows = new TreeSet<>();

    /** Records a failure of the rows startIndex..endIndex of a sheet. */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowLogs.add(sheetName + " 第" + (startIndex == endIndex ? startIndex + "" : startIndex + "-" + endIndex) + "行：" + message);
        for (int i = startIndex; i <= endIndex; i++) {
            errorRows.add(i);
        }
    }

    public List<String> getRowLogs() {
        return rowLogs;
    }

    /** The numbers of the rows that failed. */
    public Set<Integer> getErrorRows() {
        return errorRows;
    }
}
