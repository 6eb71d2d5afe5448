/* Replacement for the WTC base services' apply time of one day of a leave: the day and its time in days and hours. */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillApplyDayTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date rosterDate;
    private final BigDecimal valDay;
    private final BigDecimal valHour;
    private final boolean satisfyDateRange;

    /** @param satisfyDateRange whether the day lies inside the range asked for */
    public BillApplyDayTime(Date rosterDate, BigDecimal valDay, BigDecimal valHour, boolean satisfyDateRange) {
        this.rosterDate = rosterDate;
        this.valDay = valDay;
        this.valHour = valHour;
        this.satisfyDateRange = satisfyDateRange;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public boolean getSatisfyDateRange() {
        return satisfyDateRange;
    }
}
