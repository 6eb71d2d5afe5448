/* Replacement for the WTC base services' time unit of a bill row: days or hours. */
package kd.wtc.wtbs.common.enums;

public enum ApplyBillTimeUnitEnum {

    DAY("A"),
    HOUR("B");

    public final String unit;

    ApplyBillTimeUnitEnum(String unit) {
        this.unit = unit;
    }
}
