/* Stand-in for the HR base platform's data service of one entity: reads, queries and saves in the host's store. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Operations;
import kd.bos.standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return (DynamicObject) EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get().read(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.get().read(entityName, pk);
    }

    /** The stored object of this key; the stand-in reads every field, whatever is selected. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        if (pk instanceof QFilter) {
            return queryOne(selectFields, new QFilter[] {(QFilter) pk});
        }
        if (pk instanceof QFilter[]) {
            return queryOne(selectFields, (QFilter[]) pk);
        }
        return Store.get().read(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.get().query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The selectFields argument is ignored here as in the other queries, so every returned object
     * carries all of its stored fields, while the platform's helper loads only the listed fields.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.get().query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[] {filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public boolean isExists(QFilter filter) {
        return !Store.get().query(entityName, filter).isEmpty();
    }

    /** Stores the object under this entity (numbered first when it has a blank bill number); returns its key. */
    public Object save(DynamicObject obj) {
        Operations.store(obj, null);
        return obj.getPkValue();
    }

    public Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pks[i] = save(objs[i]);
        }
        return pks;
    }

    public void delete(Object pk) {
        Store.get().delete(entityName, pk);
    }
}
