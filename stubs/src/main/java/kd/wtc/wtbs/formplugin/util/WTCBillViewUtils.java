/* Replacement for the WTC base services' bill page helpers: the data lock an operation (a change) takes on a bill. */
package kd.wtc.wtbs.formplugin.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mutex.DataMutex;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCBillViewUtils {

    private WTCBillViewUtils() {
    }

    /**
     * Takes the lock of the operation on the bill; false, with the reason in errMsg, while anyone
     * holds it already (the bill has another change open).
     */
    public static boolean requireMutex(String dataId, String entityNumber, String opKey, StringBuilder errMsg) {
        DataMutex mutex = DataMutex.create();
        Long holder = mutex.getHolder(dataId, entityNumber, opKey);
        if (holder == null && mutex.requireMutex(dataId, entityNumber, opKey)) {
            return true;
        }
        DynamicObject user = holder == null ? null : new HRBaseServiceHelper("bos_user").loadSingle(holder);
        errMsg.append(String.format(ResManager.loadKDString("单据正在被%s变更，请稍后再试。", "WTCBillViewUtils_0",
                "wtc-wtbs-formplugin"), user == null ? "" : user.getString("name")));
        return false;
    }
}
