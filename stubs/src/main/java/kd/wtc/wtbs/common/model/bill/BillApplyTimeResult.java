/* Replacement for the WTC base services' apply time of a leave: totals in days and hours, the time in the base set's unit and its text, the per-day split. */
package kd.wtc.wtbs.common.model.bill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

public class BillApplyTimeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A result made with no unit is in hours, as the per-day details are counted. */
    private String unit = ApplyBillTimeUnitEnum.HOUR.unit;
    private BigDecimal valDay;
    private BigDecimal valHour;
    private List<BillApplyDayTime> dayTimeDetails = new ArrayList<>();

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = valDay;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = valHour;
    }

    /** The time in the unit: the days for "A", the hours for "B", null without a unit. */
    public BigDecimal getTimeByUnit() {
        return ApplyBillTimeUnitEnum.DAY.unit.equals(unit) ? valDay : ApplyBillTimeUnitEnum.HOUR.unit.equals(unit) ? valHour : null;
    }

    /** The time with the leave scale and the unit word, e.g. "1.50天"; null without a unit. */
    public String getDesc() {
        BigDecimal time = getTimeByUnit();
        return time == null ? null : time.setScale(VaScaleUtils.getScale(), VaScaleUtils.getRoundingMode()).toPlainString()
                + BaseSetTimeUnitEnum.getLocalName(unit);
    }

    public List<BillApplyDayTime> getDayTimeDetails() {
        return dayTimeDetails;
    }

    public void setDayTimeDetails(List<BillApplyDayTime> dayTimeDetails) {
        this.dayTimeDetails = dayTimeDetails;
    }
}
