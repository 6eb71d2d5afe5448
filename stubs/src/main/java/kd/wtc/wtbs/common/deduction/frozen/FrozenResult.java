/* Replacement for the WTC base services' quota freeze result of a bill: one result per row; it succeeds when every row does. */
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.List;

public class FrozenResult {

    private final List<BillApplyEntryFrozenResult> billFrozenResultList;

    public FrozenResult(List<BillApplyEntryFrozenResult> billFrozenResultList) {
        this.billFrozenResultList = billFrozenResultList;
    }

    public boolean isSuccess() {
        return billFrozenResultList.stream().allMatch(BillApplyEntryFrozenResult::isSuccess);
    }

    public List<BillApplyEntryFrozenResult> getBillFrozenResultList() {
        return billFrozenResultList;
    }
}
