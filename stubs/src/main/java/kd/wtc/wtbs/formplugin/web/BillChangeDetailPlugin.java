/* Replacement for the WTC base services' change record page (wtbs_showchangedetail): the fields in which a row of the change bill that opened it differs from the row it changes. */
package kd.wtc.wtbs.formplugin.web;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillChangeDetailService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillChangeDetailPlugin extends AbstractFormPlugin {

    /** One row (changeentry) per changed field of the row "entryid" of the opening page, against the bill "parentid" of "entityName". */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter param = getView().getFormShowParameter();
        IFormView billView = getView().getParentView();
        DynamicObject parent = new HRBaseServiceHelper((String) param.getCustomParam("entityName")).loadSingle(param.getCustomParam("parentid"));
        if (billView == null || parent == null) {
            return;
        }
        DynamicObjectCollection rows = billView.getModel().getEntryEntity("entryentity");
        long entryId = ((Number) param.getCustomParam("entryid")).longValue();
        for (BillEntryChgDetailVo change : BillChangeDetailService.getVaBillEntryChgDetailVos(parent.getDynamicObjectCollection("entryentity"),
                rows, BillCommonService.getInstance().getExtFields(billView)).getOrDefault(entryId, List.of())) {
            int i = getModel().createNewEntryRow("changeentry");
            getModel().setValue("fieldname", displayName(rows.getDynamicObjectType(), change.getFieldKey()), i);
            getModel().setValue("oldvalue", show(change.getOldValue()), i);
            getModel().setValue("newvalue", show(change.getNewValue()), i);
        }
    }

    /** A field's name on the rows, or on their leave sub-rows (a batch bill's subentryentity). */
    private static String displayName(DynamicObjectType rowType, String key) {
        IDataEntityProperty p = rowType.getProperty(key);
        if (p == null && rowType.getProperty("subentryentity") instanceof EntryProp) {
            p = ((EntryProp) rowType.getProperty("subentryentity")).getItemType().getProperty(key);
        }
        return p == null || p.getDisplayName() == null ? key : p.getDisplayName().getLocaleValue();
    }

    private static String show(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? ResManager.loadKDString("是", "BillChangeDetailPlugin_0", "wtc-wtbs-formplugin")
                    : ResManager.loadKDString("否", "BillChangeDetailPlugin_1", "wtc-wtbs-formplugin");
        }
        return value instanceof Date ? WTCDateUtils.date2Str((Date) value, WTCDateUtils.secondOfDay((Date) value) == 0 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm") : value == null ? null : value.toString();
    }
}
