/* Replacement for the WTC base services' arguments of the time-range control: the methods, the apply time type, the minute step and the default times. */
package kd.wtc.wtbs.common.model.wtctimerange;

import java.util.Date;

public class WtcTimeRangeArgsModel {

    private String startMethod;
    private String endMethod;
    private String applyTimeType;
    private int minuteStep;
    private Date defaultStartTime;
    private Date defaultEndTime;

    /** The start method's control code (WtcTimeRangeBtnTypeEnum.code). */
    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public String getApplyTimeType() {
        return applyTimeType;
    }

    public void setApplyTimeType(String applyTimeType) {
        this.applyTimeType = applyTimeType;
    }

    public int getMinuteStep() {
        return minuteStep;
    }

    public void setMinuteStep(int minuteStep) {
        this.minuteStep = minuteStep;
    }

    public Date getDefaultStartTime() {
        return defaultStartTime;
    }

    public void setDefaultStartTime(Date defaultStartTime) {
        this.defaultStartTime = defaultStartTime;
    }

    public Date getDefaultEndTime() {
        return defaultEndTime;
    }

    public void setDefaultEndTime(Date defaultEndTime) {
        this.defaultEndTime = defaultEndTime;
    }
}
