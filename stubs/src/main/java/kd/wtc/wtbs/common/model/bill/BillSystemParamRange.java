/* Replacement for the WTC base services' query range parameter of a bill list: how many units ("year", "month", "day") a date filter may span. */
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParamRange {

    private final Integer range;
    private final String unit;

    public BillSystemParamRange(Integer range, String unit) {
        this.range = range;
        this.unit = unit;
    }

    public Integer getRange() {
        return range;
    }

    public String getUnit() {
        return unit;
    }
}
