/* Replacement for the WTC base services' result of a bill validation: success with its data, or the errors. */
package kd.wtc.wtbs.common.bill.validation;

import java.util.List;

public class BillValidationResult {

    private final List<String> errorMsgs;
    private final Object customData;

    private BillValidationResult(List<String> errorMsgs, Object customData) {
        this.errorMsgs = errorMsgs;
        this.customData = customData;
    }

    public static BillValidationResult success(Object customData) {
        return new BillValidationResult(List.of(), customData);
    }

    public static BillValidationResult error(String... errorMsgs) {
        return new BillValidationResult(List.of(errorMsgs), null);
    }

    public boolean isSuccess() {
        return errorMsgs.isEmpty();
    }

    /** The first error, or null on success. */
    public String getTopErrorMsg() {
        return errorMsgs.isEmpty() ? null : errorMsgs.get(0);
    }

    public Object getCustomData() {
        return customData;
    }
}
