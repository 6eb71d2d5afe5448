/*
 * Replacement for the WTC base services' change list of batch bills: the list opened for a bill
 * (custom parameter "billno") shows its original and every change of it, oldest first.
 */
package kd.wtc.wtbs.formplugin.web.batchbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

public abstract class BatchBillTplChangeList extends HRCoreBaseBillList {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String billNo = getView().getFormShowParameter().getCustomParam("billno");
        DynamicObject bill = HRBaseServiceHelper.create(((IListView) getView()).getBillFormId()).queryOne("id,originalid",
                new QFilter("billno", "=", billNo).toArray());
        long originalId = bill == null ? 0L : bill.getLong("originalid") == 0L ? bill.getLong("id") : bill.getLong("originalid");
        e.addCustomQFilter(bill == null ? new QFilter("id", "=", 0L) : new QFilter("id", "=", originalId).or("originalid", "=", originalId));
        e.setOrderBy("id");
    }
}
