/* Replacement for the WTC base services' apply types of a bill (applytyperadio): for oneself, for another, batch. */
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {

    SELF("0"),
    OTHER("1"),
    BATCH("2");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
