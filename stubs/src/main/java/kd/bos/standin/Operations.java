/*
 * Stand-in host internals: runs a page's operations. Each operation key of a form's metadata has a
 * type: save (store the bill, giving it and its rows ids and a bill number), submit (save, status
 * B), unsubmit (A), audit (C), delete, newentry, deleteentry (the selected rows), refresh (reload),
 * close, donothing (events only). beforeDoOperation may cancel; then the form's operation service
 * plugins check the bill, and a failure stops the operation; afterDoOperation sees the result.
 * On a list, an operation runs on each selected bill.
 * A discard (type discard) keeps the bill stored, with the discarded status F.
 */
package kd.bos.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;

public final class Operations {

    /** The status of a discarded bill: it stays stored. */
    private static final String DISCARDED = "F";

    private static int billNoSeq;

    private Operations() {
    }

    public static OperationResult invoke(FormView view, String key, OperateOption option) {
        String[] op = view.getMeta() == null ? null : view.getMeta().operation(key);
        if (op == null) {
            throw new KDException("表单 " + view.getFormId() + " 没有操作 " + key);
        }
        FormOperate operate = new FormOperate(key, op[0], op[2], option, view);
        ListSelectedRowCollection selected = view instanceof ListView ? ((ListView) view).getSelectedRows() : null;
        if (selected != null && !selected.isEmpty()) {
            operate.setListFocusRow(selected.get(0));
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        view.fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            if (before.getCancelMessage() != null) {
                view.message("tip", before.getCancelMessage());
            }
            return OperationResult.fail(null);
        }
        OperationResult checked = view instanceof ListView || view.getModel() == null ? new OperationResult()
                : checkBill(view.getMeta(), operate, view.getModel().getDataEntity(true));
        OperationResult result = view instanceof ListView ? runOnList((ListView) view, op[0], operate)
                : checked.isSuccess() ? run(view, op[0], op[1], operate) : checked;
        view.fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result)));
        if (result.isShowMessage() && (result.getMessage() != null || !result.isSuccess())) {
            view.showOperationResult(result);
        }
        return result;
    }

    private static OperationResult run(FormView view, String type, String entry, FormOperate operate) {
        OperationResult result = new OperationResult();
        switch (type) {
            case "save":
                return save(view, null, "保存成功");
            case "submit":
                return save(view, "B", "提交成功");
            case "audit":
                return save(view, "C", "审核成功");
            case "unsubmit":
                return save(view, "A", "撤销成功");
            case "discard":
                return save(view, DISCARDED, "废弃成功");
            case "delete":
                Store.get().delete(view.getEntityId(), view.getModel().getDataEntity().getPkValue());
                result.setMessage("删除成功");
                return result;
            case "newentry":
                view.getModel().createNewEntryRow(entry);
                return result;
            case "deleteentry":
                EntryGrid grid = view.getControl(entry);
                int[] rows = grid.getSelectRows();
                if (rows.length == 0) {
                    return OperationResult.fail("请选择要删除的行。");
                }
                view.getModel().deleteEntryRows(entry, rows);
                grid.clearEntryState();
                return result;
            case "refresh":
                refresh(view);
                return result;
            case "close":
                view.close();
                return result;
            case "donothing":
                return result;
            default:
                throw new KDException("不支持的操作类型：" + type);
        }
    }

    /** The form's operation service plugins check a bill; a failed result stops the operation on it. */
    private static OperationResult checkBill(FormMeta meta, FormOperate operate, DynamicObject bill) {
        OperationResult result = new OperationResult();
        for (String name : meta == null ? List.<String>of() : meta.opPlugins) {
            ((AbstractOperationServicePlugIn) Session.instantiate(name)).checkBill(operate.getOperateKey(), operate.getOption(),
                    bill, result);
        }
        return result;
    }

    /** Saves the page's bill; status null keeps it (a new bill gets A). */
    private static OperationResult save(FormView view, String status, String message) {
        DynamicObject bill = view.getModel().getDataEntity();
        List<String> missing = missingInputs(view);
        if (!missing.isEmpty()) {
            OperationResult fail = new OperationResult();
            missing.forEach(m -> fail.addErrorInfo(new OperateErrorInfo(null, m, bill.getPkValue())));
            return fail;
        }
        store(bill, status);
        view.getModel().setDataChanged(false);
        if (view.getFormShowParameter() instanceof BillShowParameter) {
            BillShowParameter param = (BillShowParameter) view.getFormShowParameter();
            param.setPkId(bill.getPkValue());
            param.setBillStatus(BillOperationStatus.EDIT);
        } else {
            view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        }
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().add(bill.getPkValue());
        result.setMessage(message);
        return result;
    }

    /**
     * Stores a bill with its status, numbering it first when it has a blank bill number; its first
     * save fills its creator and creation time, a submit (B, or C on a bill not submitted yet) its
     * submit time; approving a submitted bill keeps it.
     */
    public static void store(DynamicObject bill, String status) {
        if (bill.containsProperty("createtime") && Store.get().read(bill.getDynamicObjectType().getName(), bill.getPkValue()) == null) {
            bill.set("creator", Store.get().read("bos_user", RequestContext.get().getCurrUserId()));
            bill.set("createtime", new Date());
        }
        String current = bill.containsProperty("billstatus") ? bill.getString("billstatus") : null;
        if (("B".equals(status) || "C".equals(status) && !"B".equals(current) && !"C".equals(current)) && bill.containsProperty("submitdate")) {
            bill.set("submitdate", new Date());
        }
        if (bill.containsProperty("billstatus")) {
            bill.set("billstatus", status != null ? status : current == null || current.isEmpty() ? "A" : current);
        }
        if (bill.containsProperty("billno") && (bill.getString("billno") == null || bill.getString("billno").isEmpty())) {
            bill.set("billno", nextBillNo(bill.getDynamicObjectType().getName()));
        }
        Store.get().save(bill);
    }

    /** A new bill number: the entity's short name, the date and a counter. */
    public static synchronized String nextBillNo(String entityId) {
        String prefix = entityId.contains("_") ? entityId.substring(entityId.indexOf('_') + 1) : entityId;
        return prefix.toUpperCase() + "-" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + String.format("-%04d", ++billNoSeq);
    }

    /** The required marks the page set on fields that are shown and left empty. */
    private static List<String> missingInputs(FormView view) {
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : view.getClientStates().entrySet()) {
            String key = e.getKey();
            IDataEntityProperty p = view.getModel().getProperty(key);
            if (!Boolean.TRUE.equals(e.getValue().get("mustInput")) || p == null || !view.isVisible(key)) {
                continue;
            }
            String name = p.getDisplayName() == null ? key : p.getDisplayName().getLocaleValue();
            EntryProp owner = ownerEntry(view, p);
            if (owner == null) {
                if (empty(view.getModel().getDataEntity().get(key))) {
                    missing.add("请填写“" + name + "”。");
                }
            } else {
                DynamicObjectCollection rows = view.getModel().getEntryEntity(owner.getName());
                for (int i = 0; i < rows.size(); i++) {
                    if (empty(rows.get(i).get(key))) {
                        missing.add("第" + (i + 1) + "行：请填写“" + name + "”。");
                    }
                }
            }
        }
        return missing;
    }

    private static EntryProp ownerEntry(FormView view, IDataEntityProperty p) {
        for (EntryProp entry : view.getMeta().entries()) {
            if (entry.getItemType().getProperties().contains(p)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean empty(Object value) {
        return value == null || value.toString().trim().isEmpty()
                || value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty();
    }

    /** Reloads the stored bill and binds it again. */
    static void refresh(FormView view) {
        Object pk = view.getModel().getDataEntity().getPkValue();
        DynamicObject stored = DynamicObject.toLong(pk) == 0 ? null : Store.get().read(view.getEntityId(), pk);
        if (stored != null) {
            ((DataModel) view.getModel()).setData(stored);
            view.fire(p -> p.afterLoadData(new EventObject(view)));
        }
        view.fire(p -> p.beforeBindData(new EventObject(view)));
        view.fire(p -> p.afterBindData(new EventObject(view)));
        view.getModel().setDataChanged(false);
    }

    /** A list operation: each selected bill is loaded, changed and stored. */
    private static OperationResult runOnList(ListView list, String type, FormOperate operate) {
        OperationResult result = new OperationResult();
        if ("refresh".equals(type) || "donothing".equals(type)) {
            if ("refresh".equals(type)) {
                list.refresh();
            }
            return result;
        }
        if ("close".equals(type)) {
            list.close();
            return result;
        }
        for (ListSelectedRow row : list.getSelectedRows()) {
            Object pk = row.getPrimaryKeyValue();
            if ("delete".equals(type)) {
                Store.get().delete(list.getBillFormId(), pk);
            } else {
                DynamicObject bill = Store.get().read(list.getBillFormId(), pk);
                OperationResult checked = checkBill(list.getMeta(), operate, bill);
                if (!checked.isSuccess()) {
                    checked.getAllErrorOrValidateInfo().forEach(result::addErrorInfo);
                    continue;
                }
                String status = "submit".equals(type) ? "B" : "audit".equals(type) ? "C" : "unsubmit".equals(type) ? "A"
                        : "discard".equals(type) ? DISCARDED : null;
                store(bill, status);
            }
            result.getSuccessPkIds().add(pk);
        }
        result.setMessage(operate.getOperateName().getLocaleValue() + "成功");
        list.refresh();
        return result;
    }
}
