/* Replacement for the WTC base services' batch bill helpers: row ids before a save, and the attendance file lookup of a batch bill's rows. */
package kd.wtc.wtbs.business.bill.batchbill;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class BatchBillCommonHelper {

    private BatchBillCommonHelper() {
    }

    /** Gives every entry row (at any level) that has none an id. */
    public static void fillEntryId(DynamicObject billDy) {
        for (IDataEntityProperty p : billDy.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : billDy.getDynamicObjectCollection(p.getName())) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", ID.genLongIds(1)[0]);
                    }
                    fillEntryId(row);
                }
            }
        }
    }

    /**
     * Makes the attendance file lookup of a batch page pick several current, enabled files of the
     * page's admin org, when that org is among the orgs the function gives for the current user;
     * the picked files go to the callback.
     */
    public static void attFileBeforeF7Select(BeforeF7SelectEvent evt, CloseCallBack closeCallBack, Function<Long, Set<Long>> limitAdminOrgFunc,
            Map.Entry<String, IFormView> entityAndView) {
        DynamicObject adminOrg = entityAndView.getValue().getModel().getDataEntity().getDynamicObject("adminorg");
        Set<Long> orgs = limitAdminOrgFunc.apply(RequestContext.get().getCurrUserId());
        ListShowParameter lookup = evt.getFormShowParameter();
        lookup.setMultiSelect(true);
        lookup.setCloseCallBack(closeCallBack);
        lookup.getListFilterParameter().getQFilters().add(new QFilter("iscurrentversion", "=", true).and("enable", "=", "1")
                .and("org", "=", adminOrg == null ? 0L : adminOrg.getLong("id")).and("org", "in", orgs));
    }
}
