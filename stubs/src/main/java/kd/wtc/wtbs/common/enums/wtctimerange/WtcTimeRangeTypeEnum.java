/* Replacement for the WTC base services' modes of the time-range control. */
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeTypeEnum {

    EDIT
}
