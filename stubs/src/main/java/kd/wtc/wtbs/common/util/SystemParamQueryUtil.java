/* Replacement for the WTC base services' system parameter query: parameters are rows of wtbs_sysparam (number, value). */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;

public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    /** A parameter's value, or the default when it is not set. */
    public static String getParam(String number, String defaultValue) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtbs_sysparam").loadDynamicObjectArray(new QFilter[] {new QFilter("number", "=", number)});
        return rows.length == 0 || rows[0].getString("value") == null ? defaultValue : rows[0].getString("value");
    }

    /**
     * How far a bill list's date filter may reach: parameters "<prefix>.range" (a count, 3 when unset) and
     * "<prefix>.unit" ("year", "month" or "day"; "month" when unset).
     */
    public static BillSystemParamRange getBillSystemParamRange(BillSystemParamConfigEnum configEnum) {
        String prefix = configEnum.getParamPrefix();
        return new BillSystemParamRange(Integer.valueOf(getParam(prefix + ".range", "3")), getParam(prefix + ".unit", "month"));
    }
}
