/* Replacement for the WTC base services' leave field sets: the field names of a leave row on the bill entry and on the leave-entry page. */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {

    VACATION("owndate", "entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryvacationtype"),
    VACATIONFORM("owndate", "startdate", "enddate", "startmethod", "endmethod", "vacationtype");

    private final String owndate;
    private final String startDate;
    private final String endDate;
    private final String startMethod;
    private final String endMethod;
    private final String vaType;

    ApplyBillCheckEnum(String owndate, String startDate, String endDate, String startMethod, String endMethod, String vaType) {
        this.owndate = owndate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
        this.vaType = vaType;
    }

    public String getOwndate() {
        return owndate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public String getVaType() {
        return vaType;
    }
}
