/* Stand-in for the SDK's special leave extension point. */
package kd.sdk.wtc.wtabm.business.va;

public interface SpecialVaExtPlugin {

    /** Lets an extension decide whether a special leave's detail rows are made automatically. */
    default void onIsAutoCreateSubEntry(OnIsAutoCreateSubEntryEventArgs args) {
    }
}
