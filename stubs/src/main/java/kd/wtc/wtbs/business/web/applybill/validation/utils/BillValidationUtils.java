/* Replacement for the WTC base services' validation helpers: the entity a bill page checks rights for. */
package kd.wtc.wtbs.business.web.applybill.validation.utils;

import kd.bos.form.IFormView;

public final class BillValidationUtils {

    private BillValidationUtils() {
    }

    /** The page's entity, or with fromParent its parent page's (when it has one). */
    public static String getEntityNumber(IFormView view, boolean fromParent) {
        IFormView parent = fromParent ? view.getParentView() : null;
        return parent != null ? parent.getEntityId() : view.getEntityId();
    }
}
