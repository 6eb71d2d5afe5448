/* Replacement for the WTC base services' leave bill auto-operator: the stored leave of a file that overlaps a time range. */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;

public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {

    /**
     * The current stored leave bills of the file (not replaced by a change, not among the excluded
     * ids) with a row that is not cancelled and overlaps [startDate, endDate).
     */
    public List<DynamicObject> getOverlapBills(long attFileBoId, Date startDate, Date endDate, Collection<Long> excludeBillIds) {
        QFilter filter = new QFilter("attfile", "=", attFileBoId).and("ishavechange", "=", false)
                .and("id", "not in", excludeBillIds)
                .and("entryentity.cancelstatus", "=", false)
                .and("entryentity.entrystartdate", "<", endDate)
                .and("entryentity.entryenddate", ">", startDate);
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject bill : new HRBaseServiceHelper("wtabm_vaapply").loadDynamicObjectArray(filter.toArray())) {
            bills.add(bill);
        }
        return bills;
    }
}
