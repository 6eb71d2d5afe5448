/* Replacement for the WTC base services' bill form helpers: a bill's operations need its attendance file. */
package kd.wtc.wtbs.formplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

public final class WTCBaseBillCommon {

    private WTCBaseBillCommon() {
    }

    /** Without an attendance file every operation but close and refresh is cancelled with a tip; false then. */
    public static boolean verifyAttFileExist(BeforeDoOperationEventArgs args, IFormView view) {
        String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("close".equals(opKey) || "refresh".equals(opKey) || view.getModel().getDataEntity().getLong("attfile.id") != 0L) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("请先选择考勤档案。", "WTCBaseBillCommon_1", "wtc-wtbs-formplugin"));
        args.setCancel(true);
        return false;
    }
}
