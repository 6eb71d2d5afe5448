/* Replacement for the WTC base services' roster day of an attendance file: the day and whether it is a rest day. */
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

public class DutyShift {

    private final Date rosterDate;
    private final boolean restDay;

    public DutyShift(Date rosterDate, boolean restDay) {
        this.rosterDate = rosterDate;
        this.restDay = restDay;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public boolean isRestDay() {
        return restDay;
    }
}
