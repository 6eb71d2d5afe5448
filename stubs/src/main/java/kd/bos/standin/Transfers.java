/*
 * Stand-in host internals: the HR import and export frameworks' runs, started from a list page of a
 * bill form; the import or export plugins among the form's list plugins serve the whole run (one
 * instance each). Import reads a JSON array of bills (header fields, entries as arrays of rows,
 * basedata as {"number": ..}, {"id": ..} or an id); a bill takes as many rows of the sheet as its
 * longest entry, from row 1. It runs afterLoadStartPage, afterParseBillData, beforeValidate,
 * beforeInitValidator, the plugins' BEFORE validators, its own check (every value converts to its
 * field), the AFTER validators, then beforeCallOperation, and saves the bills none of whose rows
 * failed, as the form's save: its operation service plugins check each bill first and a failure is
 * logged on the bill's rows. Export queries the bills the list shows, runs afterQueryData and prints
 * the rows.
 */
package kd.bos.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public final class Transfers {

    private Transfers() {
    }

    private static <T> List<T> plugins(String formId, Class<T> kind) {
        List<T> list = new ArrayList<>();
        for (String name : FormMeta.get(formId).listPlugins) {
            Object plugin = Session.instantiate(name);
            if (kind.isInstance(plugin)) {
                list.add(kind.cast(plugin));
            }
        }
        return list;
    }

    /** Imports the bills of a file into the list's bill form; returns the log. */
    public static List<String> importBills(ListView start, Path file) {
        FormMeta meta = FormMeta.get(start.getBillFormId());
        List<HRImportPlugin> plugins = plugins(meta.id, HRImportPlugin.class);
        AfterLoadStartPageEventArgs startArgs = new AfterLoadStartPageEventArgs(start.getPageId());
        plugins.forEach(p -> p.afterLoadStartPage(startArgs));
        List<ImportBillData> bills = parse(meta, file);
        AfterParseBillDataEventArgs parsed = new AfterParseBillDataEventArgs(bills);
        plugins.forEach(p -> p.afterParseBillData(parsed));
        BeforeValidateEventArgs validating = new BeforeValidateEventArgs(bills);
        plugins.forEach(p -> p.beforeValidate(validating));
        BeforeInitValidatorEventArgs init = new BeforeInitValidatorEventArgs(startArgs.getExtParams());
        plugins.forEach(p -> p.beforeInitValidator(init));
        ImportLog log = new ImportLog();
        validate(init, ValidatorOrderEnum.BEFORE, bills, log);
        bills.forEach(bill -> toBill(meta, bill, log));
        validate(init, ValidatorOrderEnum.AFTER, bills, log);
        List<DynamicObject> passed = new ArrayList<>();
        List<ImportBillData> passedData = new ArrayList<>();
        for (ImportBillData bill : bills) {
            DynamicObject obj = IntStream.rangeClosed(bill.getStartIndex(), bill.getEndIndex())
                    .anyMatch(log.getErrorRows()::contains) ? null : toBill(meta, bill, log);
            if (obj != null) {
                passed.add(obj);
                passedData.add(bill);
            }
        }
        BeforeCallOperationEventArgs saving = new BeforeCallOperationEventArgs(passed);
        plugins.forEach(p -> p.beforeCallOperation(saving));
        int saved = 0;
        for (int i = 0; i < passed.size(); i++) {
            OperationResult checked = new OperationResult();
            for (String name : meta.opPlugins) {
                ((AbstractOperationServicePlugIn) Session.instantiate(name)).checkBill("save", OperateOption.create(), passed.get(i), checked);
            }
            ImportBillData data = passedData.get(i);
            if (checked.isSuccess()) {
                Operations.store(passed.get(i), null);
                saved++;
            } else {
                log.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(),
                        checked.getAllErrorOrValidateInfo().get(0).getMessage());
            }
        }
        start.refresh();
        List<String> lines = new ArrayList<>(log.getRowLogs());
        lines.add("导入完成：共" + bills.size() + "张单据，成功" + saved + "张，失败" + (bills.size() - saved) + "张。");
        return lines;
    }

    private static void validate(BeforeInitValidatorEventArgs init, ValidatorOrderEnum order, List<ImportBillData> bills,
            ImportLog log) {
        init.getValidators().values().stream().filter(v -> v.setValidatorRole() == order).forEach(v -> v.validate(bills, log));
    }

    /** The bills of the file, {entity: bill} with the bill's first row in "$excelIndex". */
    private static List<ImportBillData> parse(FormMeta meta, Path file) {
        JSONArray array;
        try {
            array = JSON.parseArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new KDException("导入文件无法读取：" + file, e);
        }
        String sheet = meta.caption == null ? meta.entityId : meta.caption;
        List<ImportBillData> bills = new ArrayList<>();
        int row = 1;
        for (Object o : array) {
            JSONObject bill = (JSONObject) o;
            int span = bill.values().stream().mapToInt(v -> v instanceof JSONArray ? ((JSONArray) v).size() : 1).max().orElse(1);
            bill.put("$excelIndex", row);
            JSONObject data = new JSONObject();
            data.put(meta.entityId, bill);
            bills.add(new ImportBillData(meta.entityId, sheet, row, row + span - 1, data));
            row += span;
        }
        return bills;
    }

    /** The bill typed by the form's entity; null, with its rows logged, when a value does not convert. */
    private static DynamicObject toBill(FormMeta meta, ImportBillData bill, ImportLog log) {
        try {
            return toObject(meta.entityType(), bill.getData().getJSONObject(meta.entityId));
        } catch (RuntimeException e) {
            log.writeRowLog(bill.getSheetName(), bill.getStartIndex(), bill.getEndIndex(), e.getMessage());
            return null;
        }
    }

    private static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        json.forEach((name, value) -> {
            IDataEntityProperty p = type.getProperty(name);
            if (p instanceof EntryProp) {
                for (Object row : (JSONArray) value) {
                    obj.getDynamicObjectCollection(name).add(toObject(((EntryProp) p).getItemType(), (JSONObject) row));
                }
            } else if (p != null && !"id".equals(name)) {
                obj.set(name, value((DynamicProperty) p, value));
            }
        });
        return obj;
    }

    /** A value of the field's kind; basedata is the stored row of that number or id. */
    private static Object value(DynamicProperty p, Object value) {
        if (!"basedata".equals(p.getKind())) {
            return Store.convert(p, value);
        }
        Object number = value instanceof JSONObject ? ((JSONObject) value).get("number") : null;
        Object ref = number == null ? Store.convert(p, value) : null;
        if (number == null && ref == null) {
            return null;
        }
        List<DynamicObject> found = Store.get().query(p.getRefEntity(), number != null ? new QFilter("number", "=", number)
                : new QFilter("id", "=", ((DynamicObject) ref).getPkValue()));
        if (found.isEmpty()) {
            throw new KDException("“" + (p.getDisplayName() == null ? p.getName() : p.getDisplayName().getLocaleValue())
                    + "”的值不存在：" + value);
        }
        return found.get(0);
    }

    /** Exports the bills the list shows, as the export plugins leave them; returns the rows. */
    public static List<String> export(ListView list) {
        list.refresh();
        List<DynamicObject> rows = new ArrayList<>();
        list.getRows().forEach(r -> rows.add(Store.get().read(list.getBillFormId(), r.getPkValue())));
        AfterQueryDataEventArgs args = new AfterQueryDataEventArgs(rows);
        plugins(list.getBillFormId(), HRExportPlugin.class).forEach(p -> p.afterQueryData(args));
        List<String> lines = new ArrayList<>();
        for (DynamicObject row : args.getDataList()) {
            lines.add("#" + row.getPkValue() + " " + fields(row));
            for (IDataEntityProperty p : row.getDynamicObjectType().getProperties()) {
                if (p instanceof EntryProp) {
                    row.getDynamicObjectCollection(p.getName()).forEach(r -> lines.add("    " + p.getName() + ": " + fields(r)));
                }
            }
        }
        lines.add("导出完成：" + args.getDataList().size() + "行。");
        return lines;
    }

    private static String fields(DynamicObject obj) {
        StringJoiner joiner = new StringJoiner(" | ");
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            Object value = p instanceof EntryProp || "id".equals(p.getName()) || "seq".equals(p.getName()) ? null : obj.get(p.getName());
            if (!Printer.blank(value)) {
                joiner.add(p.getName() + "=" + Values.show(value));
            }
        }
        return joiner.toString();
    }
}
