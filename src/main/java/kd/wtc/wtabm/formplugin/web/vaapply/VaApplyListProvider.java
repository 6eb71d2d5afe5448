/*
 * Labels each page of leave bill list rows with the change it is. For a change bill it follows
 * parentid links, one query per step, until it reaches a bill whose ischange is false, and shows
 * the step count as "第n次变更". A bill that is not a change gets null.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;

/**
 * 休假单列表数据：变更单标出第几次变更（changenum，按变更链上变更单的个数）。
 */
public class VaApplyListProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        for (DynamicObject row : rows) {
            int num = 0;
            // Example: the second change and its parent, the first change, both have ischange
            // true, and the original has it false, so num ends at 2. If a lookup yields null, the
            // walk stops at the count so far.
            for (DynamicObject bill = row; bill != null && bill.getBoolean("ischange"); num++) {
                bill = VaApplyServiceHelper.INSTANCE.queryOne("ischange,parentid", bill.getLong("parentid"));
            }
            row.set("changenum", num == 0 ? null : ResManager.loadKDString("第{0}次变更", "VaApplyBillList_21", "wtc-wtabm-formplugin", num));
        }
        return rows;
    }
}
