/*
 * Reads batch leave bills by id into a map that keeps the order the query returns them in.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaApplyConstants;

/**
 * 批量休假单数据读取
 */
public final class BatchVaApplyHelper {

    /**
     * Shared instance; the helper it holds is bound to the batch leave bill form.
     */
    public static final BatchVaApplyHelper INSTANCE = new BatchVaApplyHelper();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(BatchVaApplyConstants.FORM_BATCH_VA_APPLY);

    /** The batch bills (original or change) of these ids with the given fields (all when null), by id. */
    public Map<Long, DynamicObject> queryBatchVaBillByIds(List<Long> billIds, String selectFields) {
        // A linked map so iteration follows query order; an id repeated in billIds still yields
        // one entry.
        Map<Long, DynamicObject> bills = new LinkedHashMap<>();
        for (DynamicObject bill : helper.query(selectFields == null ? "" : selectFields, new QFilter("id", "in", billIds).toArray())) {
            bills.put(bill.getLong("id"), bill);
        }
        return bills;
    }
}
