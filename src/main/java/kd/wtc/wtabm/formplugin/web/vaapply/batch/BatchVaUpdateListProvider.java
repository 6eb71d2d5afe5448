/*
 * Supplies the rows of the list of a batch bill's original and changes: each bill number is
 * labelled in "changenum" ("原单信息" for the oldest, then "第%s次变更"), newest first.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;

/**
 * 批量休假单原单与变更列表的数据
 */
public class BatchVaUpdateListProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        Map<String, String> labels = new HashMap<>(16);
        for (DynamicObject row : rows) {
            String label = labels.isEmpty()
                    ? ResManager.loadKDString("原单信息", "VaUpdateListChangeProvider_02", "wtc-wtabm-formplugin")
                    : ResManager.loadResFormat("第%s次变更", "VaUpdateListChangeProvider_01", "wtc-wtabm-formplugin", labels.size());
            labels.putIfAbsent(row.getString("billno"), label);
            row.set("changenum", labels.get(row.getString("billno")));
        }
        Collections.reverse(rows);
        return rows;
    }
}
