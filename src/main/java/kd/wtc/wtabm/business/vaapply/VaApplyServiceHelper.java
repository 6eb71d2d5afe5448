package kd.wtc.wtabm.business.vaapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 休假单数据服务：休假单与其变更单共用的存储表 wtabm_vaapply。
 */
public class VaApplyServiceHelper extends HRBaseServiceHelper {

    public static final VaApplyServiceHelper INSTANCE = new VaApplyServiceHelper();

    public VaApplyServiceHelper() {
        super("wtabm_vaapply");
    }

    /** The first bill of the change chain of the bill the filter finds (its originalid), else that bill; null when none. */
    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        DynamicObject bill = queryOne(selectFields, new QFilter[] {filter});
        long originalId = bill == null ? 0L : bill.getLong("originalid");
        return originalId == 0L ? bill : queryOne(selectFields, originalId);
    }
}
