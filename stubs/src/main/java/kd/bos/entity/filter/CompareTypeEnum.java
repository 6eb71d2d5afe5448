/* Stand-in for the platform's filter compare types (date presets and ranges), identified by their lower-case names. */
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    TODAY, YESTERDAY, THISWEEK, LASTWEEK, THISMONTH, LASTMONTH, LASTONEMONTH, LASTTHREEMONTH, THISQUARTER,
    LASTQUARTER, THISYEAR, LASTYEAR, TOMORROW, NEXTWEEK, NEXTMONTH, FUTUREONEMONTH, FUTURETHREEMONTH, NEXTYEAR,
    NEXTQUARTER, BETWEEN;

    /** The compare type of this id; null for an unknown one. */
    public static CompareTypeEnum createCompareTypeEnum(String compareTypeId) {
        for (CompareTypeEnum type : values()) {
            if (type.name().equalsIgnoreCase(compareTypeId)) {
                return type;
            }
        }
        return null;
    }
}
