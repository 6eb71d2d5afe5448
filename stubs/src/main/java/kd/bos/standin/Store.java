/*
 * Stand-in host internals: the in-memory store. Objects are kept per stored table by id, filled from
 * JSON data files ({"entity": [rows ...]}, basedata given by id, entries as arrays of rows) and by
 * saves. Reads hand out copies typed as the entity asked for, with basedata fields read afresh
 * from the store, so that a bill saved under one form is found under the others.
 */
package kd.bos.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static Store current = new Store();

    private final Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1_000_000L);

    public static Store get() {
        return current;
    }

    /** Empties the store (a new console session). */
    public static void reset() {
        current = new Store();
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public void load(Path file) {
        try {
            load(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDException("cannot read " + file, e);
        }
    }

    /** Loads {"entity": [rows ...]}: each row typed by its entity's metadata. */
    public void load(String json) {
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        data.forEach((entityId, rows) -> {
            MainEntityType type = FormMeta.get(entityId).entityType();
            for (Object row : (JSONArray) rows) {
                DynamicObject obj = fromJson(type, (JSONObject) row);
                table(type).put(DynamicObject.toLong(obj.getPkValue()), obj);
                ids.accumulateAndGet(DynamicObject.toLong(obj.getPkValue()), Math::max);
            }
        });
    }

    private DynamicObject fromJson(DynamicObjectType type, JSONObject row) {
        DynamicObject obj = new DynamicObject(type);
        row.forEach((name, value) -> {
            IDataEntityProperty p = type.getProperty(name);
            if (p == null) {
                throw new KDException("数据文件：实体 " + type.getName() + " 没有字段 " + name);
            }
            if (p instanceof EntryProp) {
                DynamicObjectCollection coll = obj.getDynamicObjectCollection(name);
                for (Object r : (JSONArray) value) {
                    DynamicObject rowObj = fromJson(((EntryProp) p).getItemType(), (JSONObject) r);
                    if (rowObj.getLong("id") == 0) {
                        rowObj.set("id", nextId());
                    }
                    rowObj.set("seq", coll.size() + 1);
                    coll.add(rowObj);
                }
            } else {
                obj.set(name, convert((DynamicProperty) p, value));
            }
        });
        obj.getDataEntityState().clearBizChanged();
        return obj;
    }

    /** A value converted to the field's kind; basedata becomes a reference by id. */
    public static Object convert(DynamicProperty p, Object value) {
        if ("basedata".equals(p.getKind())) {
            if (value instanceof DynamicObject || value == null) {
                return value;
            }
            long id = DynamicObject.toLong(value instanceof JSONObject ? ((JSONObject) value).get("id") : value);
            if (id == 0) {
                return null;
            }
            DynamicObject ref = new DynamicObject(FormMeta.get(p.getRefEntity()).entityType());
            ref.set("id", id);
            return ref;
        }
        return Values.convert(p.getKind(), value);
    }

    private Map<Long, DynamicObject> table(MainEntityType type) {
        return tables.computeIfAbsent(type.getAlias(), k -> new LinkedHashMap<>());
    }

    private static MainEntityType type(String entityId) {
        return FormMeta.get(entityId).entityType();
    }

    /** A copy of the stored object, typed as entityId; null when there is none. */
    public DynamicObject read(String entityId, Object pk) {
        MainEntityType type = type(entityId);
        DynamicObject stored = table(type).get(DynamicObject.toLong(pk));
        return stored == null ? null : copy(stored, type, 3);
    }

    /** Copies of the stored objects of entityId's table that pass the filters, in store order. */
    public List<DynamicObject> query(String entityId, QFilter... filters) {
        MainEntityType type = type(entityId);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : table(type).values()) {
            DynamicObject obj = copy(stored, type, 3);
            if (Filters.test(obj, filters)) {
                result.add(obj);
            }
        }
        return result;
    }

    /** Stores a copy; the object and its rows get ids first where they have none. */
    public void save(DynamicObject obj) {
        assignIds(obj);
        MainEntityType type = (MainEntityType) obj.getDynamicObjectType();
        DynamicObject copy = copy(obj, type, 0);
        table(type).put(DynamicObject.toLong(obj.getPkValue()), copy);
    }

    public void assignIds(DynamicObject obj) {
        if (DynamicObject.toLong(obj.getPkValue()) == 0) {
            obj.set("id", nextId());
        }
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    row.set("seq", seq++);
                    assignIds(row);
                }
            }
        }
    }

    public boolean delete(String entityId, Object pk) {
        return table(type(entityId)).remove(DynamicObject.toLong(pk)) != null;
    }

    /**
     * A deep copy typed as the target type: same-named fields are copied, rows are copied, and
     * basedata is read afresh from the store to the given depth.
     */
    public DynamicObject copy(DynamicObject src, DynamicObjectType target, int depth) {
        DynamicObject dst = new DynamicObject(target);
        for (IDataEntityProperty p : target.getProperties()) {
            if (!src.containsProperty(p.getName())) {
                continue;
            }
            Object value = src.get(p.getName());
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = dst.getDynamicObjectCollection(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, ((EntryProp) p).getItemType(), depth));
                }
            } else if ("basedata".equals(p.getKind()) && value instanceof DynamicObject) {
                dst.set(p.getName(), reference((DynamicObject) value, ((DynamicProperty) p).getRefEntity(), depth));
            } else {
                dst.set(p.getName(), value);
            }
        }
        dst.getDataEntityState().clearBizChanged();
        dst.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase() || depth > 0);
        return dst;
    }

    private DynamicObject reference(DynamicObject ref, String refEntity, int depth) {
        if (depth <= 0 || refEntity == null) {
            return ref;
        }
        MainEntityType type = type(refEntity);
        DynamicObject stored = table(type).get(DynamicObject.toLong(ref.getPkValue()));
        return copy(stored == null ? ref : stored, type, depth - 1);
    }
}
