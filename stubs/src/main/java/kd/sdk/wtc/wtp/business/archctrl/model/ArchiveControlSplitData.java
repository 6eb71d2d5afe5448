/* Stand-in for the SDK's archive-control split piece: one part of a bill row (by its index) cut at an archive period boundary. */
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.util.Date;

public class ArchiveControlSplitData {

    private final int dataIndex;
    private final Date startDate;
    private final Date endDate;
    private final String startMethod;
    private final String endMethod;

    public ArchiveControlSplitData(int dataIndex, Date startDate, Date endDate, String startMethod, String endMethod) {
        this.dataIndex = dataIndex;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }
}
