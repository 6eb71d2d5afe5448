/* Replacement for the WTC base services' unified bill helpers: the current user's person, a bill's person, the status its rows show, and list operations run on each bill's own form. */
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.util.Tuple;

public class BillUnifyService {

    private static final String PROJECT = "wtc-wtbs-business";

    /** The employee of the current user; 0 when the user has none. */
    public static long getEmployeeBoId() {
        DynamicObject user = new HRBaseServiceHelper("bos_user").loadSingle(RequestContext.get().getCurrUserId());
        return user == null ? 0L : user.getLong("employee.id");
    }

    /**
     * A list operation that changes bills (of type save, submit, unsubmit, audit or delete) runs on
     * each selected bill's own form (bill or change form, for oneself or others) with the operation's
     * option: (true, the result); (false, null) for other operations.
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(BeforeDoOperationEventArgs args, IListView listView, Object extParam) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        UnifyBillEnum kind = UnifyBillEnum.getByFormId(listView.getBillFormId());
        if (kind == null || !StringUtils.equalsAny(operate.getOperateType(), "save", "submit", "unsubmit", "audit", "delete")) {
            return new Tuple<>(false, null);
        }
        if (args.getListSelectedData().isEmpty()) {
            return new Tuple<>(true, OperationResult.fail(ResManager.loadKDString("请选择要操作的单据。", "BillUnifyService_1", PROJECT)));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(listView.getBillFormId());
        Map<String, List<Object>> pksByForm = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getListSelectedData()) {
            DynamicObject bill = helper.queryOne("ischange,applytyperadio", row.getPrimaryKeyValue());
            String formId = bill == null ? listView.getBillFormId() : kind.getBillFormId(bill.getBoolean("ischange"),
                    BillApplyTypeEnum.SELF.getCode().equals(bill.getString("applytyperadio")));
            pksByForm.computeIfAbsent(formId, k -> new ArrayList<>()).add(row.getPrimaryKeyValue());
        }
        OperationResult result = new OperationResult();
        pksByForm.forEach((formId, pks) -> {
            OperationResult one = OperationServiceHelper.executeOperate(operate.getOperateKey(), formId, pks.toArray(), operate.getOption());
            result.getSuccessPkIds().addAll(one.getSuccessPkIds());
            one.getAllErrorOrValidateInfo().forEach(result::addErrorInfo);
        });
        return new Tuple<>(true, result);
    }

    /** The tip after a list operation succeeded, e.g. "休假单提交成功。"; empty for an operation that has none. */
    public static String getOpSuccessTip(String billFormId, String opKey) {
        UnifyBillEnum kind = UnifyBillEnum.getByFormId(billFormId);
        String op = opKey == null ? null : switch (opKey) {
            case "save" -> ResManager.loadKDString("保存", "BillUnifyService_2", PROJECT);
            case "submit" -> ResManager.loadKDString("提交", "BillUnifyService_3", PROJECT);
            case "unsubmit" -> ResManager.loadKDString("撤销", "BillUnifyService_4", PROJECT);
            case "submiteffect" -> ResManager.loadKDString("提交并生效", "BillUnifyService_5", PROJECT);
            case "delete" -> ResManager.loadKDString("删除", "BillUnifyService_6", PROJECT);
            default -> null;
        };
        return kind == null || op == null ? "" : ResManager.loadKDString("%s单%s成功。", "BillUnifyService_7", PROJECT, kind.getDescriptionStr(), op);
    }

    /** The bill's person from its attendance file: the file's employee and org. */
    public static void setPersonInfo(IFormView view) {
        DynamicObject file = view.getModel().getDataEntity().getDynamicObject("attfile");
        if (file != null) {
            view.getModel().setValue("employee", file.getDynamicObject("employee"));
            view.getModel().setValue("org", file.getDynamicObject("org"));
        }
    }

    /**
     * The status each row of the entry shows (entrystatus; rowIndex -1: every row): 已取消 for a
     * cancelled row, 未休假 when the header's flag statusField is set (the leave was not taken).
     */
    public static void setBillEntryStatus(IFormView view, String entryKey, String statusField, int rowIndex) {
        boolean notTaken = view.getModel().getDataEntity().getBoolean(statusField);
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        for (int i = Math.max(rowIndex, 0); i < (rowIndex < 0 ? rows.size() : rowIndex + 1); i++) {
            rows.get(i).set("entrystatus", rows.get(i).getBoolean("cancelstatus") ? ResManager.loadKDString("已取消", "BillUnifyService_11", PROJECT)
                    : notTaken ? ResManager.loadKDString("未休假", "BillUnifyService_12", PROJECT) : null);
        }
    }

    /** The version in effect today of each attendance file of the employee (one a file); empty without one. */
    public static List<Long> getCurrUserAttFileTop1Ver(long employeeBoId, String appNumber, String entityNumber, String propKey) {
        java.util.Date today = new java.util.Date();
        return fileIds(employeeBoId).stream().map(id -> new kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator()
                .getFileVersion(id, today))
                .filter(java.util.Objects::nonNull).map(version -> version.getLong("id")).collect(java.util.stream.Collectors.toList());
    }

    /** Why the employee has no attendance file in effect today: no employee, no file, or none in effect. */
    public static String checkAttFileEmptyErrorMsg(long employeeBoId) {
        return employeeBoId == 0L ? ResManager.loadKDString("当前用户未关联员工，无法申请。", "BillUnifyService_8", PROJECT)
                : fileIds(employeeBoId).isEmpty() ? ResManager.loadKDString("您没有考勤档案，无法申请。", "BillUnifyService_9", PROJECT)
                : ResManager.loadKDString("您的考勤档案当前未生效，无法申请。", "BillUnifyService_10", PROJECT);
    }

    private static List<Long> fileIds(long employeeBoId) {
        return java.util.Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(
                new kd.bos.orm.query.QFilter("employee", "=", employeeBoId).toArray())).map(f -> f.getLong("boid")).distinct()
                .collect(java.util.stream.Collectors.toList());
    }
}
