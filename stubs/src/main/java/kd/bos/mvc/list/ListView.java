/*
 * Stand-in for the platform's list view: a page that lists the stored bills of an entity. On
 * refresh it runs the list plugins' setFilter (with the common filters the user searched),
 * beforeCreateListDataProvider, beforeCreateListColumns and setEnableCustomSum, reads the rows
 * through the provider, and formats them through beforePackageData, packageData and the list
 * control's (billlistap) listeners; the sum row totals the decimal columns. A column "KEY:op1,op2"
 * of the metadata is an operation column. The user selects rows by their keys, clicks a row's link
 * cell (billListHyperLinkClick, else the bill opens) and searches by a common filter
 * (filterContainerSearchClick, then the query).
 */
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Values;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private List<AbstractColumnDesc> columns = new ArrayList<>();
    private final List<Map<String, String>> shown = new ArrayList<>();
    private final Map<String, BigDecimal> sums = new LinkedHashMap<>();
    /** The common filters searched: values by field. */
    private final Map<String, List<Object>> commonFilters = new LinkedHashMap<>();
    private BillList billList;

    public ListView(Page page, List<AbstractFormPlugin> plugins) {
        super(page, plugins, true);
    }

    public ListShowParameter getListShowParameter() {
        return (ListShowParameter) getFormShowParameter();
    }

    @Override
    public String getBillFormId() {
        return getListShowParameter().getBillFormId();
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    private void fireList(java.util.function.Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** Queries the list again and formats its rows. */
    @Override
    public void refresh() {
        ListShowParameter param = getListShowParameter();
        List<QFilter> listFilters = new ArrayList<>(param.getListFilterParameter().getQFilters());
        listFilters.addAll(commonQFilters());
        SetFilterEvent filterEvent = new SetFilterEvent(this, listFilters, param.getListFilterParameter().getOrderBy());
        fireList(p -> p.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        columns = new ArrayList<>();
        List<String> keys = getMeta() == null || getMeta().listColumns().isEmpty() ? List.of("number", "name")
                : getMeta().listColumns();
        for (String key : keys) {
            String[] op = key.split(":", 2);
            columns.add(op.length > 1 ? new ListOperationColumnDesc(op[0], Arrays.asList(op[1].split(",")))
                    : new AbstractColumnDesc(key, key));
        }
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(this, columns);
        fireList(p -> p.beforeCreateListColumns(columnArgs));
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        if (filterEvent.getCustomQFilters() != null) {
            filters.addAll(filterEvent.getCustomQFilters());
        }
        provider.setQuery(getBillFormId(), filters, filterEvent.getOrderBy());
        rows = provider.getData(0, 1000);
        EnableCustomSumEvent sumEvent = new EnableCustomSumEvent(this);
        fireList(p -> p.setEnableCustomSum(sumEvent));
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        fireList(p -> p.beforePackageData(before));
        shown.clear();
        sums.clear();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            Map<String, String> cells = new LinkedHashMap<>();
            for (AbstractColumnDesc column : columns) {
                Object value = column instanceof ListOperationColumnDesc
                        ? ((ListOperationColumnDesc) column).getOperationKeys().stream().map(OperationColItem::new)
                                .collect(Collectors.toList())
                        : row.containsProperty(column.getFieldKey().split("\\.")[0]) ? row.get(column.getFieldKey()) : null;
                PackageDataEvent cell = new PackageDataEvent(column, row, i, value);
                fireList(p -> p.packageData(cell));
                if (billList != null) {
                    billList.getPackageDataListeners().forEach(l -> l.accept(cell));
                }
                Object shown = cell.getFormatValue();
                if (shown instanceof java.math.BigDecimal && column.getScale() != null) {
                    shown = ((java.math.BigDecimal) shown).setScale(column.getScale(), java.math.RoundingMode.HALF_UP).toPlainString();
                }
                cells.put(column.getKey(), Values.show(shown));
                if (sumEvent.isEnableCustomSum() && value instanceof BigDecimal) {
                    sums.merge(column.getKey(), (BigDecimal) value, BigDecimal::add);
                }
            }
            shown.add(cells);
        }
    }

    /**
     * The common filters as query conditions: a field is one of its values; a date field (or a search
     * field the entity lacks) runs from its first day to the end of its last, and other values are none.
     */
    private List<QFilter> commonQFilters() {
        List<QFilter> filters = new ArrayList<>();
        commonFilters.forEach((field, values) -> {
            IDataEntityProperty p = getMeta().entityType().getProperty(field);
            if (p != null && !"date".equals(p.getKind())) {
                filters.add(new QFilter(field, "in", values));
            } else if (values.stream().allMatch(v -> String.valueOf(v).matches("\\d{4}-\\d{2}-\\d{2}"))) {
                filters.add(new QFilter(field, ">=", Values.toDate(values.get(0))));
                filters.add(new QFilter(field, "<", DateUtils.addDays(Values.toDate(values.get(values.size() - 1)), 1)));
            }
        });
        return filters;
    }

    /** The user searches the list by a common filter (no values: the filter is cleared). */
    public void filter(String field, List<Object> values) {
        Map<String, List<Object>> current = new LinkedHashMap<>();
        current.put("FieldName", new ArrayList<>(List.of(field)));
        current.put("Value", new ArrayList<>(values));
        List<Map<String, List<Object>>> common = new ArrayList<>();
        commonFilters.forEach((f, v) -> {
            if (!f.equals(field)) {
                common.add(Map.of("FieldName", List.of(f), "Value", v));
            }
        });
        common.add(current);
        Map<String, List<Map<String, List<Object>>>> all = new LinkedHashMap<>();
        all.put("customfilter", common);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(all, current);
        fireList(p -> p.filterContainerSearchClick(args));
        List<Object> searched = args.getCurrentCommonFilter().get("Value");
        commonFilters.remove(field);
        if (searched != null && !searched.isEmpty()) {
            commonFilters.put(field, searched);
        }
        clearSelection();
        refresh();
    }

    /** The user clicks the link cell of a row's field: the plugins may handle it, else the bill opens. */
    public void hyperLinkClick(String field, Object pk) {
        int i = rowIndex(pk);
        if (i < 0) {
            throw new KDException("列表中没有单据：" + pk);
        }
        HyperLinkClickArgs args = new HyperLinkClickArgs(field, new BillListHyperLinkClickEvent(this, selectedRow(i)));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(rows.get(i).getPkValue());
            showForm(bill);
        }
    }

    private int rowIndex(Object pk) {
        for (int i = 0; i < rows.size(); i++) {
            if (DynamicObject.toLong(rows.get(i).getPkValue()) == DynamicObject.toLong(pk)) {
                return i;
            }
        }
        return -1;
    }

    private ListSelectedRow selectedRow(int i) {
        ListSelectedRow row = new ListSelectedRow(rows.get(i).getPkValue());
        row.setRowKey(i);
        if (rows.get(i).containsProperty("billno")) {
            row.setBillNo(rows.get(i).getString("billno"));
        }
        return row;
    }

    /** The list control billlistap; other keys as on any page. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        if (!"billlistap".equals(key)) {
            return super.getControl(key);
        }
        if (billList == null) {
            billList = new BillList();
            billList.setKey(key);
            billList.setView(this);
        }
        return (T) billList;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** The rows as shown: one map of column texts per row. */
    public List<Map<String, String>> getShownRows() {
        return shown;
    }

    /** The sum row: the total of each decimal column, when the plugins allow it. */
    public Map<String, BigDecimal> getSums() {
        return sums;
    }

    /** Selects the rows of these keys, as the user ticks them. */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            int i = rowIndex(pk);
            if (i >= 0) {
                selected.add(selectedRow(i));
            }
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selected.isEmpty() ? null : selected.get(0);
    }

    @Override
    public void clearSelection() {
        selected.clear();
    }

    @Override
    public void updateView() {
        refresh();
    }

    /** Runs the list's open events: the plugins' initialisation, then the first query. */
    public void open() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        refresh();
        fire(p -> p.afterBindData(new EventObject(this)));
    }
}
