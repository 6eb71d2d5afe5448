/* Replacement for the WTC base services' change of one field of a bill row between a bill and its change bill. */
package kd.wtc.wtbs.common.model.bill;

public class BillEntryChgDetailVo {

    private final String fieldKey;
    private final Object oldValue;
    private final Object newValue;

    public BillEntryChgDetailVo(String fieldKey, Object oldValue, Object newValue) {
        this.fieldKey = fieldKey;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
