/* Replacement for the WTC base services' field names of a leave bill for the archive-period split: its entry and the row's dates and methods. */
package kd.wtc.wtbs.common.archctrl;

import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;

public class VaBillEntityProp {

    private static final ApplyBillCheckEnum FIELDS = ApplyBillCheckEnum.VACATION;

    public String getEntryKey() {
        return "entryentity";
    }

    public String getOwnDate() {
        return FIELDS.getOwndate();
    }

    public String getStartDate() {
        return FIELDS.getStartDate();
    }

    public String getEndDate() {
        return FIELDS.getEndDate();
    }

    public String getStartMethod() {
        return FIELDS.getStartMethod();
    }

    public String getEndMethod() {
        return FIELDS.getEndMethod();
    }
}
