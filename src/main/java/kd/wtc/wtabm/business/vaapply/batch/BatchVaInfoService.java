package kd.wtc.wtabm.business.vaapply.batch;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillRowError;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 批量休假信息页服务：修改一行时的初值、日期规则，以及确定时逐个考勤档案经休假引擎的校验。
 */
public class BatchVaInfoService implements BatchVaInfoConstants {

    private static final String PROJECT = "wtc-wtabm-business";
    private static final String ROWS = "entryentity";

    private static BillResponse error(String text, String key) {
        return BillResponse.error(ResManager.loadKDString(text, key, PROJECT));
    }

    /**
     * Editing one row of the bill passed as sourcedataentity (row entryCurrentRowIndex): the page
     * shows its file and the leave of its first detail row, through the property map read backwards.
     */
    public void initEditVaInfoForm(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        DynamicObject bill = (DynamicObject) SerializationUtils.deSerializeFromBase64(parameter.getCustomParam("sourcedataentity"));
        Object rowIndex = parameter.getCustomParam("entryCurrentRowIndex");
        DynamicObject row = bill.getDynamicObjectCollection(ROWS).get(Integer.parseInt(String.valueOf(rowIndex)));
        DynamicObjectCollection subs = row.getDynamicObjectCollection("subentryentity");
        IDataModel model = view.getModel();
        model.beginInit();
        int index = model.createNewEntryRow(ROWS);
        BatchVaPropertyHelper.getBillModelPropertyMap().forEach((source, target) -> {
            String[] to = target.split("\\.");
            Object value = to.length > 2 ? (subs.isEmpty() ? null : subs.get(0).get(to[2])) : row.get(to[1]);
            if (source.contains(".")) {
                model.setValue(source.substring(source.indexOf('.') + 1), value, index);
            } else {
                model.setValue(source, value);
            }
        });
        model.endInit();
    }

    /**
     * The page's dates: both set, the end not before the start, and with the bill's other rows
     * (minvadate, maxvadate, countvaentry) still one batch bill.
     */
    public BillResponse checkDateRule(IDataModel model) {
        DynamicObject info = model.getDataEntity(true);
        Date start = info.getDate("startdate");
        Date end = info.getDate("enddate");
        if (start == null || end == null) {
            return error("请填写开始时间和结束时间。", "BatchVaInfoService_1");
        }
        if (end.before(start)) {
            return error("结束时间不能早于开始时间。", "BatchVaInfoService_2");
        }
        return BatchVaApplyService.getInstance().checkDateSpan(ObjectUtils.min(info.getDate("minvadate"), WTCDateUtils.getZeroDate(start)),
                ObjectUtils.max(info.getDate("maxvadate"), WTCDateUtils.getZeroDate(end)),
                info.getInt("countvaentry") + info.getDynamicObjectCollection(ROWS).size());
    }

    /**
     * The ensure operation: the page's leave is checked for each of its attendance files through the
     * leave engine, with the file's leave in the bill (parentbillmodel, but the edited row) drawn
     * first; failures name their rows. The page's time text then shows its leave timed anew (a date
     * change runs ensure and keeps the page open).
     */
    public void checkEnsure(DynamicObject info, OperateOption option, OperationResult result) {
        DynamicObjectCollection rows = info.getDynamicObjectCollection(ROWS);
        BillResponse missing = info.getDynamicObject("vacationtype") == null ? error("请选择休假类型。", "BatchVaInfoService_3")
                : rows.isEmpty() ? error("请选择考勤档案。", "BatchVaInfoService_4") : BillResponse.success();
        if (!missing.isSuccess()) {
            result.addErrorInfo(new OperateErrorInfo(null, missing.topErrMsg(), null));
            return;
        }
        DynamicObject bill = (DynamicObject) SerializationUtils.deSerializeFromBase64(option.getVariableValue("parentbillmodel"));
        int editIndex = Integer.parseInt(option.getVariableValue("entryCurrentRowIndex", "-1"));
        BatchVaApplyService service = BatchVaApplyService.getInstance();
        DynamicObject leave = service.leaveOf(info);
        for (int i = 0; i < rows.size(); i++) {
            List<DynamicObject> leaves = service.leavesOfFile(bill, rows.get(i).getLong("attfile.id"), Integer.MAX_VALUE, editIndex);
            leaves.add(leave);
            String message = service.checkLeave(bill, rows.get(i).getDynamicObject("attfilebasef7"), leaves);
            if (message != null) {
                result.addErrorInfo(new BatchBillRowError(i, service.title(rows.get(i)), message));
            }
        }
        info.set("applytimetxt", service.vaTimeText(info));
    }
}
