/* Replacement for the WTC base services' bill styles (billstyle): several leave rows or a single one. */
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {

    MULTI("0"),
    SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
