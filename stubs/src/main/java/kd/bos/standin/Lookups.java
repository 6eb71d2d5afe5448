/*
 * Stand-in host internals: a basedata field's lookup (F7) and fuzzy search. The field's
 * BeforeF7Select listeners may add filters or cancel; the lookup opens as a list page of the
 * referenced entity (or the field's own lookup form; its filters also in the custom parameter
 * "_otherFilters_"), and the row the user picks is written to the field.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class Lookups {

    private Lookups() {
    }

    private static BeforeF7SelectEvent beforeSelect(FormView view, String field, int row) {
        IDataEntityProperty p = view.getModel().getProperty(field);
        if (p == null || !"basedata".equals(p.getKind())) {
            throw new KDException("不是基础资料字段：" + field);
        }
        BasedataEdit edit = view.getControl(field);
        ListShowParameter lp = new ListShowParameter();
        String lookupForm = view.getMeta().lookups.get(field);
        lp.setFormId(lookupForm == null ? "bos_listf7" : lookupForm);
        lp.setBillFormId(((DynamicProperty) p).getRefEntity());
        lp.setLookUp(true);
        lp.getOpenStyle().setShowType(ShowType.Modal);
        lp.setCloseCallBack(new CloseCallBack(Lookups.class.getName(), field + ":" + row));
        lp.setCustomParam("_otherFilters_", lp.getListFilterParameter().getQFilters());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, p, row, lp);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(event));
        return event;
    }

    /** Opens the field's lookup on the given row (-1: the current row); null when a listener cancels it. */
    public static FormView openLookup(IFormView iview, String field, int row) {
        FormView view = (FormView) iview;
        BeforeF7SelectEvent event = beforeSelect(view, field, row);
        if (event.isCancel()) {
            return null;
        }
        ListShowParameter lp = event.getFormShowParameter();
        lp.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        view.showForm(lp);
        return Session.get().focus();
    }

    /** Writes the picked row of a lookup to its field. */
    static void returned(FormView parent, String actionId, Object returnData) {
        if (!(returnData instanceof ListSelectedRowCollection) || ((ListSelectedRowCollection) returnData).isEmpty()) {
            return;
        }
        String[] parts = actionId.split(":");
        Object pk = ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
        parent.getModel().setValue(parts[0], pk, Integer.parseInt(parts[1]));
    }

    /** The rows a typed text finds for the field, as [id, number, name], after the search listeners. */
    public static List<Object> fuzzySearch(IFormView iview, String field, String text) {
        FormView view = (FormView) iview;
        BeforeF7SelectEvent event = beforeSelect(view, field, -1);
        List<QFilter> filters = new ArrayList<>(event.getFormShowParameter().getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        String like = "%" + text + "%";
        filters.add(new QFilter("number", "like", like).or(new QFilter("name", "like", like)));
        List<Object> rows = new ArrayList<>();
        for (DynamicObject d : Store.get().query(event.getFormShowParameter().getBillFormId(), filters.toArray(new QFilter[0]))) {
            rows.add(new ArrayList<>(Arrays.asList(d.getPkValue(), d.getString("number"), d.getString("name"))));
        }
        BasedataEdit edit = view.getControl(field);
        BasedataFuzzySearchEvent search = new BasedataFuzzySearchEvent(edit, rows);
        edit.getFuzzySearchListeners().forEach(l -> l.handleData(search));
        return rows;
    }
}
