/* Replacement for the WTC base services' start/end methods of a leave time: stored value and the time-range control's code. */
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeBtnTypeEnum {

    /** A clock time. */
    CUSTOM("1", "custom"),
    /** The whole day. */
    DAY("2", "day"),
    /** The first half of the day. */
    AM("3", "am"),
    /** The second half of the day. */
    PM("4", "pm");

    public final String value;
    public final String code;

    WtcTimeRangeBtnTypeEnum(String value, String code) {
        this.value = value;
        this.code = code;
    }

    /** The method stored as this value; null for an empty or unknown one. */
    public static WtcTimeRangeBtnTypeEnum getEnumByValue(String value) {
        for (WtcTimeRangeBtnTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    /** The stored value of the control's code; null for an unknown code. */
    public static String getValueByCode(String code) {
        for (WtcTimeRangeBtnTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type.value;
            }
        }
        return null;
    }
}
