/* Stand-in for the HR export framework's plugin: it may rewrite the queried rows before they are written. */
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    default void afterQueryData(AfterQueryDataEventArgs args) {
    }
}
