/* Replacement for the WTC base services' special leave types (base set specialdaytype): lactation leave. */
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {

    LACTATION_TYPE("1");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }

    /** The special type of this code; null for an empty or unknown one. */
    public static SpecialVaTypeEnum getByType(String vaType) {
        for (SpecialVaTypeEnum type : values()) {
            if (type.vaType.equals(vaType)) {
                return type;
            }
        }
        return null;
    }
}
