/*
 * Stand-in for the platform's list view: a page that lists the stored bills of an entity. On
 * refresh it runs the list plugins' setFilter, beforeCreateListDataProvider and
 * beforeCreateListColumns, reads the rows through the provider, and formats them through
 * beforePackageData and packageData. The user selects rows by their keys.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.FormView;
import kd.bos.standin.Values;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private List<AbstractColumnDesc> columns = new ArrayList<>();
    private final List<Map<String, String>> shown = new ArrayList<>();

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
        SetFilterEvent filterEvent = new SetFilterEvent(this, new ArrayList<>(param.getListFilterParameter().getQFilters()),
                param.getListFilterParameter().getOrderBy());
        fireList(p -> p.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        columns = new ArrayList<>();
        List<String> keys = getMeta() == null || getMeta().listColumns().isEmpty() ? List.of("number", "name")
                : getMeta().listColumns();
        for (String key : keys) {
            columns.add(new AbstractColumnDesc(key, key));
        }
        BeforeCreateListColumnsArgs columnArgs = new BeforeCreateListColumnsArgs(this, columns);
        fireList(p -> p.beforeCreateListColumns(columnArgs));
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        if (filterEvent.getCustomQFilters() != null) {
            filters.addAll(filterEvent.getCustomQFilters());
        }
        provider.setQuery(getBillFormId(), filters, filterEvent.getOrderBy());
        rows = provider.getData(0, 1000);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        fireList(p -> p.beforePackageData(before));
        shown.clear();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            Map<String, String> cells = new LinkedHashMap<>();
            for (AbstractColumnDesc column : columns) {
                Object value = row.containsProperty(column.getFieldKey().split("\\.")[0]) ? row.get(column.getFieldKey()) : null;
                PackageDataEvent cell = new PackageDataEvent(column, row, i, value);
                fireList(p -> p.packageData(cell));
                cells.put(column.getKey(), Values.show(cell.getFormatValue()));
            }
            shown.add(cells);
        }
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** The rows as shown: one map of column texts per row. */
    public List<Map<String, String>> getShownRows() {
        return shown;
    }

    /** Selects the rows of these keys, as the user ticks them. */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            for (int i = 0; i < rows.size(); i++) {
                if (DynamicObject.toLong(rows.get(i).getPkValue()) == DynamicObject.toLong(pk)) {
                    ListSelectedRow row = new ListSelectedRow(rows.get(i).getPkValue());
                    row.setRowKey(i);
                    if (rows.get(i).containsProperty("billno")) {
                        row.setBillNo(rows.get(i).getString("billno"));
                    }
                    selected.add(row);
                }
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
