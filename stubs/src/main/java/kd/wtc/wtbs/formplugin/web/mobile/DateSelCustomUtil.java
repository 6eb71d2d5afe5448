/* Replacement for the WTC base services' mobile date page helpers: the chosen dates and methods into the opener's row copy and the data handed back, and the checks on them. */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class DateSelCustomUtil {

    private static final String PROJECT = "wtc-wtbs-formplugin";

    private DateSelCustomUtil() {
    }

    /**
     * The page's dates and methods (startdate, enddate, startmethod, endmethod; the whole day by
     * default) into the row and, as "yyyy-MM-dd" ("yyyy-MM-dd HH:mm" for a clock time), into
     * returnData; false with a tip when a date is missing or a clock time is not allowed
     * (APPLY_TIME_TYPE "A": days and half days only).
     */
    public static boolean setEntityReturnData(IDataModel model, IFormView view, Map<String, String> returnData, DynamicObject entryDy,
            String startDateKey, String endDateKey, String startTextKey, String endTextKey, String startMethodKey, String endMethodKey) {
        Date start = (Date) model.getValue("startdate");
        Date end = (Date) model.getValue("enddate");
        String startMethod = method(model.getValue("startmethod"));
        String endMethod = method(model.getValue("endmethod"));
        String tip = start == null || end == null ? ResManager.loadKDString("请选择开始时间和结束时间。", "DateSelCustomUtil_1", PROJECT)
                : "A".equals(view.getFormShowParameter().getCustomParam("APPLY_TIME_TYPE"))
                && (isCustom(startMethod) || isCustom(endMethod)) ? ResManager.loadKDString("该类型只能按天或半天申请。", "DateSelCustomUtil_2", PROJECT) : null;
        if (tip != null) {
            view.showTipNotification(tip);
            return false;
        }
        put(returnData, entryDy, "start", start, startMethod, startDateKey, startTextKey, startMethodKey);
        put(returnData, entryDy, "end", end, endMethod, endDateKey, endTextKey, endMethodKey);
        return true;
    }

    private static String method(Object value) {
        return value == null || value.toString().isEmpty() ? WtcTimeRangeBtnTypeEnum.DAY.value : value.toString();
    }

    private static boolean isCustom(String method) {
        return WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method);
    }

    private static void put(Map<String, String> returnData, DynamicObject entryDy, String side, Date date, String method,
            String dateKey, String textKey, String methodKey) {
        Date value = isCustom(method) ? date : WTCDateUtils.getDayStart(date);
        String text = WTCDateUtils.date2Str(value, isCustom(method) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        entryDy.set(dateKey, value);
        entryDy.set(textKey, text);
        entryDy.set(methodKey, method);
        returnData.put(side + "date", text);
        returnData.put(side + "method", method);
    }

    /** The chosen range runs forward; true (blocked) with a tip when it ends before it starts. */
    public static boolean showTipCheck(IFormView view, Map<String, String> returnData, DynamicObject entryDy, String startDateKey,
            String endDateKey) {
        boolean backwards = entryDy.getDate(endDateKey).before(entryDy.getDate(startDateKey));
        if (backwards) {
            view.showTipNotification(ResManager.loadKDString("结束时间不能早于开始时间。", "DateSelCustomUtil_3", PROJECT));
        }
        return backwards;
    }
}
