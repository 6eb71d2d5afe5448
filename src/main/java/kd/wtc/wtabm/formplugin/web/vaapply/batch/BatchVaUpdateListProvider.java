/*
 * Supplies the rows of the list of a batch bill's original and changes: each bill number is
 * labelled in "changenum" by its place in its chain of changes ("原单信息" for the original, then
 * "第%s次变更"), whatever the page; each page newest first.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;

/**
 * 批量休假单原单与变更列表的数据
 */
public class BatchVaUpdateListProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        for (DynamicObject row : rows) {
            int num = 0;
            for (DynamicObject bill = row; bill != null && bill.getBoolean("ischangebill"); num++) {
                bill = BatchVaApplyService.getInstance().queryOne(bill.getLong("parent"));
            }
            row.set("changenum", num == 0 ? ResManager.loadKDString("原单信息", "VaUpdateListChangeProvider_02", "wtc-wtabm-formplugin")
                    : ResManager.loadResFormat("第%s次变更", "VaUpdateListChangeProvider_01", "wtc-wtabm-formplugin", num));
        }
        Collections.reverse(rows);
        return rows;
    }
}
