/* Replacement for the WTC base services' leave scale helper: the decimal places leave times are shown with. */
package kd.wtc.wtbs.wtabm.common.utils;

import java.math.RoundingMode;

import kd.bos.form.IFormView;
import kd.bos.form.field.DecimalEdit;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

public final class VaScaleUtils {

    /** System parameter that sets the decimal places of leave times; 2 when unset. */
    private static final String PARAM_SCALE = "vascale";

    private VaScaleUtils() {
    }

    public static int getScale() {
        return Integer.parseInt(SystemParamQueryUtil.getParam(PARAM_SCALE, "2"));
    }

    public static RoundingMode getRoundingMode() {
        return RoundingMode.HALF_UP;
    }

    /** Shows a decimal column of an entry with the leave scale. */
    public static void setFieldScale(IFormView view, String entryKey, String fieldKey) {
        DecimalEdit edit = view.getControl(fieldKey);
        edit.setScale(getScale());
    }
}
