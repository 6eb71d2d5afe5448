/* Replacement for the WTC base services' change record of bill rows: the fields in which a change bill's row differs from the row it changes (entryparentid). */
package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;

public class BillChangeDetailService {

    /** The fields of a leave row a change may alter. */
    private static final List<String> VA_FIELDS = List.of("entryvacationtype", "entrystartdate", "entrystartmethod", "entryenddate",
            "entryendmethod", "entryreason", "specialvamethod", "cancelstatus");

    /**
     * For each current row, by its id: the leave fields and the extension fields whose values differ
     * from its parent row among preEntries (a row without one differs in every field that has a value).
     * A batch bill's row links its parent by "entryparent" and holds its leave in its first
     * "subentryentity" row.
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getVaBillEntryChgDetailVos(DynamicObjectCollection preEntries,
            DynamicObjectCollection curEntries, List<String> extFields) {
        Set<String> fields = new LinkedHashSet<>(VA_FIELDS);
        fields.addAll(extFields);
        Map<Long, List<BillEntryChgDetailVo>> changes = new LinkedHashMap<>();
        for (DynamicObject row : curEntries) {
            String link = row.containsProperty("entryparentid") ? "entryparentid" : "entryparent";
            DynamicObject parent = preEntries.stream().filter(p -> p.getLong("id") == row.getLong(link)).findFirst().orElse(null);
            DynamicObject leave = leaveOf(row);
            DynamicObject oldLeave = parent == null ? null : leaveOf(parent);
            List<BillEntryChgDetailVo> list = new ArrayList<>();
            for (String field : fields) {
                Object old = oldLeave == null || !oldLeave.containsProperty(field) ? null : oldLeave.get(field);
                Object now = leave == null || !leave.containsProperty(field) ? null : leave.get(field);
                if (!Objects.equals(plain(old), plain(now))) {
                    list.add(new BillEntryChgDetailVo(field, old, now));
                }
            }
            changes.put(row.getLong("id"), list);
        }
        return changes;
    }

    private static DynamicObject leaveOf(DynamicObject row) {
        if (!row.containsProperty("subentryentity")) {
            return row;
        }
        DynamicObjectCollection details = row.getDynamicObjectCollection("subentryentity");
        return details.isEmpty() ? null : details.get(0);
    }

    /** A value as compared: basedata by key, decimals by value, empty texts and false as nothing. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros();
        }
        return "".equals(value) || Boolean.FALSE.equals(value) ? null : value;
    }
}
