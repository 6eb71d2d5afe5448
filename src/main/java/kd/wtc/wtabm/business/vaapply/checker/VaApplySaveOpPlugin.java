package kd.wtc.wtabm.business.vaapply.checker;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 休假单保存（服务端）：没有时长的分录（如导入的）按休假引擎计算时长与按日拆分，单头汇总类型、时长与起止，与PC单据一致；
 * 计算不通过时单据不保存。
 */
public class VaApplySaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void checkBill(String operateKey, OperateOption option, DynamicObject bill, OperationResult result) {
        if (!"save".equals(operateKey)) {
            return;
        }
        boolean computed = false;
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            if (WTCStringUtils.isNotEmpty(row.getString("entryunit"))) {
                continue;
            }
            VaEntityCheckService service = VaEntityCheckService.createService(bill.getLong("attfile.id"), ApplyBillCheckEnum.VACATION,
                    row, false, new UnifyBillApplyAttr(null, bill.getDynamicObjectType().getName()));
            service.setCheckApplySpan(true);
            BillResponse response = service.checkBaseSet();
            if (!response.isSuccess()) {
                result.addErrorInfo(new OperateErrorInfo(null, response.getMessage().get(0), bill.getPkValue()));
                return;
            }
            VaBillCheckService.writeEntryTime(bill, row, (BillApplyTimeResult) response.getData());
            computed = true;
        }
        if (computed) {
            VaApplyService.summaryVaTypeTime(bill, bill::set);
        }
    }
}
