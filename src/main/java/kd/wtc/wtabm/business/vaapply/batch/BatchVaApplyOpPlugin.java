/*
 * Sends each operation's bill check by its operate key to the batch leave services, which add
 * their failures to the operation result; any other key gets no check.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * 批量休假单与批量休假信息页的操作校验：保存、提交、提交并生效前校验单据规则与每一行；恢复休假前校验恢复的那一行；
 * 确定前校验页面的每个考勤档案。
 */
public class BatchVaApplyOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void checkBill(String operateKey, OperateOption option, DynamicObject bill, OperationResult result) {
        if ("ensure".equals(operateKey)) {
            WTCAppContextHelper.getBean(BatchVaInfoService.class).checkEnsure(bill, option, result);
        } else if (List.of("save", "submit", "submiteffect").contains(operateKey)) {
            BatchVaApplyService.getInstance().checkBillRows(bill, result);
        } else if ("uncancelentry".equals(operateKey) && option.containsVariable("entryCurrentRowIndex")) {
            // The restored row's index comes from the option as text; a non-numeric value throws
            // NumberFormatException before any check runs.
            BatchVaApplyService.getInstance().checkBillRow(bill, Integer.parseInt(option.getVariableValue("entryCurrentRowIndex")), result);
        }
    }
}
