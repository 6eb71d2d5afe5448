/* Replacement for the WTC base services' leave scale helper: the decimal places leave times are shown with. */
package kd.wtc.wtbs.wtabm.common.utils;

import java.math.RoundingMode;

import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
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

    /** Shows a list column of this field (a header field, or an entry field "entry.field") with the leave scale. */
    public static void setFieldScale(BeforeCreateListColumnsArgs args, String fieldKey) {
        for (AbstractColumnDesc column : args.getListColumns()) {
            if (fieldKey.equals(column.getFieldKey()) || column.getFieldKey().endsWith("." + fieldKey)) {
                column.setScale(getScale());
            }
        }
    }

    /** Shows a decimal field of a mobile card entry with the leave scale. */
    public static void setMobEntryFieldScale(IFormView view, String fieldKey) {
        view.<DecimalEdit>getControl(fieldKey).setScale(getScale());
    }
}
