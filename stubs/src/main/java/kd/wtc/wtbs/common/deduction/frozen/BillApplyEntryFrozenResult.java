/* Replacement for the WTC base services' quota freeze result of one bill row: the row, whether its quota sufficed, and why not. */
package kd.wtc.wtbs.common.deduction.frozen;

import java.math.BigDecimal;

public class BillApplyEntryFrozenResult {

    private final long entryId;
    private final boolean success;
    private final String msg;
    private String qtTypeName;
    private String unit;
    private BigDecimal needValue = BigDecimal.ZERO;
    private BigDecimal usableValue = BigDecimal.ZERO;
    private BigDecimal canBeOdValue = BigDecimal.ZERO;

    public BillApplyEntryFrozenResult(long entryId, boolean success, String msg) {
        this.entryId = entryId;
        this.success = success;
        this.msg = msg;
    }

    /** A row that could draw on its quota type: what it needs, what is usable and the overdraft, in the quota's unit. */
    public BillApplyEntryFrozenResult(long entryId, String qtTypeName, String unit, BigDecimal needValue, BigDecimal usableValue,
            BigDecimal canBeOdValue) {
        this(entryId, true, null);
        this.qtTypeName = qtTypeName;
        this.unit = unit;
        this.needValue = needValue;
        this.usableValue = usableValue;
        this.canBeOdValue = canBeOdValue;
    }

    public String getQtTypeName() {
        return qtTypeName;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getNeedValue() {
        return needValue;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public long getEntryId() {
        return entryId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
