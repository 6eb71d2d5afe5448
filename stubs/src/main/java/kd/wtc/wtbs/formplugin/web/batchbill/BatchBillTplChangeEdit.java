/*
 * Replacement for the WTC base services' change page of batch bills: a new change bill (custom
 * parameter "parent") starts as a copy of its parent with each row and detail row pointing at the
 * one it changes (entryparent, entryparentid); the parent's id goes to the page cache ("parent").
 * Then the hooks split the rows and fill what the app shows.
 */
package kd.wtc.wtbs.formplugin.web.batchbill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public abstract class BatchBillTplChangeEdit extends HRCoreBaseBillEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String parentId = getView().getFormShowParameter().getCustomParam("parent");
        DynamicObject parent = WTCStringUtils.isEmpty(parentId) ? null
                : HRBaseServiceHelper.create(getView().getEntityId()).loadSingle(Long.parseLong(parentId));
        if (parent == null) {
            return;
        }
        getPageCache().put("parent", parentId);
        DynamicObject bill = getModel().getDataEntity(true);
        HRDynamicObjectUtils.copy(parent, bill);
        bill.set("billno", null);
        bill.set("billstatus", "A");
        bill.set("parent", parent.getLong("id"));
        bill.set("originalid", parent.getLong("originalid") == 0L ? parent.getLong("id") : parent.getLong("originalid"));
        bill.set("ischangebill", true);
        bill.set("changetype", "1");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection parentRows = parent.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("entryparent", parentRows.get(i).getLong("id"));
            DynamicObjectCollection subRows = rows.get(i).getDynamicObjectCollection("subentryentity");
            for (int j = 0; j < subRows.size(); j++) {
                subRows.get(j).set("entryparentid", parentRows.get(i).getDynamicObjectCollection("subentryentity").get(j).getLong("id"));
            }
        }
        BillCommonService.getInstance().setModelId(bill, true, "entryentity");
        splitEntryData();
        setChangeBillOtherData();
    }

    /** Splits the copied rows where the app needs it. */
    protected abstract void splitEntryData();

    /** Fills what the app derives from the copied rows. */
    protected abstract void setChangeBillOtherData();
}
