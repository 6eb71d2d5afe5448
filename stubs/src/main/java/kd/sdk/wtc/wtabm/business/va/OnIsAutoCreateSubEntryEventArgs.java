/* Stand-in for the SDK's event of the special leave extension point: the leave method asked about, and the answer (null: none). */
package kd.sdk.wtc.wtabm.business.va;

import kd.bos.dataentity.entity.DynamicObject;

public class OnIsAutoCreateSubEntryEventArgs {

    private final DynamicObject vaBaseSet;
    private Boolean autoCreateSubEntry;

    public OnIsAutoCreateSubEntryEventArgs(DynamicObject vaBaseSet) {
        this.vaBaseSet = vaBaseSet;
    }

    public DynamicObject getVaBaseSet() {
        return vaBaseSet;
    }

    public Boolean isAutoCreateSubEntry() {
        return autoCreateSubEntry;
    }

    public void setAutoCreateSubEntry(Boolean autoCreateSubEntry) {
        this.autoCreateSubEntry = autoCreateSubEntry;
    }
}
