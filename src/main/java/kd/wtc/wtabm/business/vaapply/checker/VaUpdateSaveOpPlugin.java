/*
 * Runs during checkBill on a change bill: it fills the bill's originalid from its parent and
 * writes the parent's ishavechange flag, saving the parent at once.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;

/**
 * 休假变更单保存、提交、删除（服务端）：变更单的最初单据（originalid）取原单的最初单据（原单本身为最初单据时取原单）；
 * 检查通过后存储的变更单使原单成为已变更（ishavechange），删除变更单时原单恢复为当前单据。
 */
public class VaUpdateSaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void checkBill(String operateKey, OperateOption option, DynamicObject bill, OperationResult result) {
        long parentId = bill.getLong("parentid");
        DynamicObject parent = parentId == 0L ? null : VaApplyServiceHelper.INSTANCE.loadSingle(parentId);
        // Returns early unless the parent loads, the result is still successful, the bill is a
        // change bill and the key is one of the five listed operations.
        if (parent == null || !result.isSuccess() || !bill.getBoolean("ischange")
                || !StringUtils.equalsAny(operateKey, "save", "submit", "submit-audit", "submiteffect", "delete")) {
            return;
        }
        if (bill.getLong("originalid") == 0L) {
            // Keeps every change bill pointing to one root bill. If the parent's originalid is 0,
            // the root is parentId; if it is 5, the root is 5.
            bill.set("originalid", parent.getLong("originalid") == 0L ? parentId : parent.getLong("originalid"));
        }
        parent.set("ishavechange", !"delete".equals(operateKey));
        VaApplyServiceHelper.INSTANCE.save(parent);
    }
}
