/* Replacement for the WTC base services' leave-apply constants: the ids of the leave pages that no plugin names. */
package kd.wtc.wtbs.wtabm.common.constants;

public interface VaApplyConstants {

    /** The quota popup (VaQuotaInfoEdit): the quotas passed as QUOTA_INFO, one row each. */
    String FORM_VA_QUOTA_INFO = "wtabm_vaquotainfo";

    /** The leave-entry page (VaInfoEdit) where one leave row of a bill is added or edited. */
    String FORM_VA_INFO = "wtabm_vainfo";
}
