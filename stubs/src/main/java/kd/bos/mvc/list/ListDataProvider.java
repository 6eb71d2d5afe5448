/* Stand-in for the platform's list data provider: one page of a list's bills, filtered and ordered, from the store. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class ListDataProvider {

    private String entityId;
    private List<QFilter> filters = new ArrayList<>();
    private String orderBy;

    /** Set by the list before it asks for data. */
    public void setQuery(String entityId, List<QFilter> filters, String orderBy) {
        this.entityId = entityId;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    /**
     * This stub filters and sorts the rows of the host's in-memory store itself, where the
     * platform's provider runs a database query; start and limit only slice the sorted list.
     */
    public DynamicObjectCollection getData(int start, int limit) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        List<DynamicObject> rows = Store.get().query(entityId, filters.toArray(new QFilter[0]));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        DynamicObjectCollection page = new DynamicObjectCollection(type, null);
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = Comparator.comparing(o -> (Comparable) sortKey(o.get(words[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    private static Object sortKey(Object v) {
        if (v instanceof DynamicObject) {
            return DynamicObject.toLong(((DynamicObject) v).getPkValue());
        }
        return v instanceof Comparable ? v : v == null ? null : v.toString();
    }
}
