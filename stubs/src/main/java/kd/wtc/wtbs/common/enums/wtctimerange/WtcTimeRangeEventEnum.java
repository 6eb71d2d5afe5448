/* Replacement for the WTC base services' events pushed to the time-range control. */
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeEventEnum {

    /** The leave type changed: the control takes the type's apply time type and step. */
    CHANGE_TYPE("changetype");

    public final String value;

    WtcTimeRangeEventEnum(String value) {
        this.value = value;
    }
}
