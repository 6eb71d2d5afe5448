package kd.wtc.wtabm.business.vaapply.checker;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 休假单保存、提交（服务端）：没有按日拆分的分录（如导入的，或重新打开单据时被清空拆分的）按休假引擎重新计算时长与按日拆分，
 * 单头汇总类型、时长与起止，与PC单据一致；计算不通过时单据不保存。
 */
public class VaApplySaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void checkBill(String operateKey, OperateOption option, DynamicObject bill, OperationResult result) {
        if (!StringUtils.equalsAny(operateKey, "save", "submit", "submit-audit", "submiteffect")) {
            return;
        }
        VaBillCheckService checker = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                Collections.singletonList(bill), new UnifyBillApplyAttr(null, bill.getDynamicObjectType().getName()));
        checker.setCheckApplySpan(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        boolean computed = false;
        for (int i = 0; i < rows.size(); i++) {
            long rowId = rows.get(i).getLong("id");
            if (bill.getDynamicObjectCollection("datesplitentry").stream().anyMatch(split -> split.getLong("vaentryid") == rowId)) {
                continue;
            }
            List<String> messages = checker.refreshEntry(bill, rows.get(i), i);
            if (!messages.isEmpty()) {
                result.addErrorInfo(new OperateErrorInfo(null, messages.get(0), bill.getPkValue()));
                return;
            }
            computed = true;
        }
        if (computed) {
            VaApplyService.summaryVaTypeTime(bill, bill::set);
        }
    }
}
