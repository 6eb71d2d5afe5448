/* Replacement for the WTC base services' usable quota of a leave type for a bill: usable now, what the source bill already holds, the overdraft allowed, the unit. */
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;

public class UsableQuotaQueryResult {

    private final BigDecimal usable;
    private final BigDecimal srcBillUsed;
    private final BigDecimal srcBillFrozen;
    private final BigDecimal canBeOverdraft;
    private final String unit;

    /** @param srcBillUsed / srcBillFrozen what the bill being changed holds of the quota (it returns when the change replaces it) */
    public UsableQuotaQueryResult(BigDecimal usable, BigDecimal srcBillUsed, BigDecimal srcBillFrozen, BigDecimal canBeOverdraft, String unit) {
        this.usable = usable;
        this.srcBillUsed = srcBillUsed;
        this.srcBillFrozen = srcBillFrozen;
        this.canBeOverdraft = canBeOverdraft;
        this.unit = unit;
    }

    public BigDecimal getUsable() {
        return usable;
    }

    public BigDecimal getSrcBillUsed() {
        return srcBillUsed;
    }

    public BigDecimal getSrcBillFrozen() {
        return srcBillFrozen;
    }

    public BigDecimal getCanBeOverdraft() {
        return canBeOverdraft;
    }

    public String getUnit() {
        return unit;
    }
}
