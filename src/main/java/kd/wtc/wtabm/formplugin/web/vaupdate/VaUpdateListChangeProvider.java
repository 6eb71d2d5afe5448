/*
 * Wraps the list data provider to relabel each page. It fetches every row of the list from the
 * parent class, gives each distinct bill number a label in the edit column and formats the start
 * and end date strings through VaApplyService.setDateStr. It then reverses the rows so the newest
 * rows come first, and returns the page asked for.
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import java.util.Collections;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;
import kd.wtc.wtabm.business.vaapply.VaApplyService;

/**
 * 考勤-请假休假-请假销假列表
 */
public class VaUpdateListChangeProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(0, Integer.MAX_VALUE);
        if (rows.isEmpty()) {
            return rows;
        }

        // Labelling runs over the whole list, so the first row of the list is treated as the
        // original on every page.
        HashMap<String, String> labelByBillNo = new HashMap<>(16);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (!row.containsProperty("billno")) {
                // The first row without billno ends labelling for the whole page.
                break;
            }
            String content = ResManager.loadResFormat("第%s次变更", "VaUpdateListChangeProvider_01", "wtc-wtabm-formplugin",
                    labelByBillNo.size());
            if (i == 0) {
                content = ResManager.loadKDString("原单信息", "VaUpdateListChangeProvider_02", "wtc-wtabm-formplugin");
            }
            // The first label stored for a bill number is kept; later rows with the same number
            // reuse it.
            if (!labelByBillNo.containsKey(row.getString("billno"))) {
                labelByBillNo.put(row.getString("billno"), content);
            }
        }
        rows.forEach((row) -> {
            if (row.containsProperty("billno") && row.containsProperty("edit")) {
                String no = row.getString("billno");
                row.set("edit", labelByBillNo.get(no));
            }
            if (row.containsProperty("startdatestr")) {
                VaApplyService.setDateStr(row, true);
            }
            if (row.containsProperty("enddatestr")) {
                VaApplyService.setDateStr(row, false);
            }
        });
        // Reversing happens after labelling, so the labels follow ascending id order while the
        // rows are shown newest first, across pages.
        Collections.reverse(rows);
        return new DynamicObjectCollection(rows.getDynamicObjectType(), null,
                rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
    }
}
