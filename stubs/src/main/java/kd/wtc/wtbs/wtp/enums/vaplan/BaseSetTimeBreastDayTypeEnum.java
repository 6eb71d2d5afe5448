/* Replacement for the WTC base services' lactation leave methods: the ids of the wtp_breastdaytype rows. */
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeBreastDayTypeEnum {

    /** 晚到: the off time at the start of the work day. */
    COME_LATE(1L),
    /** 早走: the off time at the end of the work day. */
    GO_EARLY(2L),
    /** 自定义时段: the user's own time slots. */
    CUSTOM(3L);

    public final Long id;

    BaseSetTimeBreastDayTypeEnum(Long id) {
        this.id = id;
    }

    /** The method of this id; null for an empty or unknown one. */
    public static BaseSetTimeBreastDayTypeEnum getById(Long id) {
        for (BaseSetTimeBreastDayTypeEnum type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
