/*
 * Stand-in host internals: the page's data model. setValue converts the value to the field's kind
 * (basedata by id from the store) and fires propertyChanged to the page's plugins, except between
 * beginInit and endInit or when unchanged; entry fields are written on the given row or the
 * entry's current row. Rows are created and deleted here; deleting rows fires afterDeleteRow.
 */
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;

public class DataModel implements IDataModel {

    /** What the page's model holds; a view without plugins shares it. */
    static final class State {
        DynamicObject data;
        final Map<String, Integer> currentRows = new HashMap<>();
        int initDepth;
        boolean changed;
    }

    private final FormView view;
    private final MainEntityType type;
    final State state;
    private final boolean fireEvents;

    DataModel(FormView view, MainEntityType type, State state, boolean fireEvents) {
        this.view = view;
        this.type = type;
        this.state = state;
        this.fireEvents = fireEvents;
    }

    void setData(DynamicObject data) {
        state.data = data;
        state.currentRows.clear();
        for (EntryProp entry : entries()) {
            if (entry.getItemType().getParent() == type && !data.getDynamicObjectCollection(entry.getName()).isEmpty()) {
                state.currentRows.put(entry.getName(), 0);
            }
        }
    }

    private List<EntryProp> entries() {
        List<EntryProp> list = new ArrayList<>();
        collect(type, list);
        return list;
    }

    private static void collect(DynamicObjectType t, List<EntryProp> list) {
        for (IDataEntityProperty p : t.getProperties()) {
            if (p instanceof EntryProp) {
                list.add((EntryProp) p);
                collect(((EntryProp) p).getItemType(), list);
            }
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        if (state.data == null) {
            throw new KDException("数据尚未加载");
        }
        return state.data;
    }

    /**
     * This stub ignores includeEntry and always returns the whole bill with every entry's rows,
     * whereas on the platform the flag chooses whether the entry data is included in the returned
     * object.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return getDataEntity();
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The property of a field or entry of any level, or null. */
    @Override
    public IDataEntityProperty getProperty(String name) {
        return find(type, name);
    }

    private static IDataEntityProperty find(DynamicObjectType t, String name) {
        IDataEntityProperty p = t.getProperty(name);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty e : t.getProperties()) {
            if (e instanceof EntryProp) {
                IDataEntityProperty found = find(((EntryProp) e).getItemType(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private IDataEntityProperty require(String name) {
        IDataEntityProperty p = getProperty(name);
        if (p == null) {
            throw new KDException("表单 " + type.getName() + " 没有字段 " + name);
        }
        return p;
    }

    /** The rows of an entry: top-level from the bill, a sub-entry under its parent's current row. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntryProp entry = (EntryProp) require(entryKey);
        DynamicObjectType owner = entry.getItemType().getParent();
        if (owner == type) {
            return getDataEntity().getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(owner.getName(), getEntryCurrentRowIndex(owner.getName()));
        return parentRow == null ? new DynamicObjectCollection(entry.getItemType(), null)
                : parentRow.getDynamicObjectCollection(entryKey);
    }

    /** The object a field lives on: the bill, or a row of its entry (-1: the current row). */
    private DynamicObject owner(IDataEntityProperty p, int row) {
        DynamicObjectType owner = ownerType(type, p);
        if (owner == type) {
            return getDataEntity();
        }
        int index = row < 0 ? getEntryCurrentRowIndex(owner.getName()) : row;
        return getEntryRowEntity(owner.getName(), index);
    }

    private static DynamicObjectType ownerType(DynamicObjectType t, IDataEntityProperty p) {
        if (t.getProperties().contains(p)) {
            return t;
        }
        for (IDataEntityProperty e : t.getProperties()) {
            if (e instanceof EntryProp) {
                DynamicObjectType found = ownerType(((EntryProp) e).getItemType(), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int row) {
        IDataEntityProperty p = require(name);
        DynamicObject owner = owner(p, row);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        IDataEntityProperty p = require(name);
        DynamicObject owner = owner(p, row);
        if (owner == null) {
            throw new KDException("分录行不存在：" + name + " 第" + row + "行");
        }
        Object newValue = Store.convert((DynamicProperty) p, value);
        if ("basedata".equals(p.getKind()) && newValue != null) {
            DynamicObject ref = Store.get().read(((DynamicProperty) p).getRefEntity(), ((DynamicObject) newValue).getPkValue());
            newValue = ref != null ? ref : value instanceof DynamicObject ? value : null;
        }
        Object old = owner.get(name);
        if (DynamicObject.sameValue(old, newValue)) {
            return;
        }
        owner.set(name, newValue);
        if (fireEvents && state.initDepth == 0) {
            int rowIndex = owner == state.data ? -1 : rowIndexOf(owner);
            ChangeData change = new ChangeData(rowIndex < 0 ? 0 : rowIndex, owner, old, newValue);
            view.firePropertyChanged(new PropertyChangedArgs(p, new ChangeData[] {change}));
        }
    }

    private static int rowIndexOf(DynamicObject row) {
        Object parent = row.getParent();
        if (parent instanceof DynamicObject) {
            for (IDataEntityProperty p : ((DynamicObject) parent).getDynamicObjectType().getProperties()) {
                if (p instanceof EntryProp) {
                    int i = ((DynamicObject) parent).getDynamicObjectCollection(p.getName()).indexOf(row);
                    if (i >= 0) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void setItemValueByID(String name, Object id) {
        setValue(name, id);
    }

    @Override
    public void setItemValueByID(String name, Object id, int row) {
        setValue(name, id, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        row.set("seq", rows.size());
        row.getDataEntityState().clearBizChanged();
        state.changed = true;
        state.currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        state.currentRows.remove(entryKey);
        state.changed = true;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[] {row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        int current = getEntryCurrentRowIndex(entryKey);
        state.currentRows.put(entryKey, Math.min(Math.max(current, 0), rows.size() - 1));
        state.changed = true;
        if (fireEvents) {
            view.fireAfterDeleteRow(new AfterDeleteRowEventArgs((EntryProp) require(entryKey), sorted));
        }
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = state.currentRows.get(entryKey);
        int size = getEntryEntity(entryKey).size();
        if (row == null || row >= size) {
            return size > 0 ? 0 : -1;
        }
        return row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        state.currentRows.put(entryKey, row);
    }

    @Override
    public void beginInit() {
        state.initDepth++;
    }

    @Override
    public void endInit() {
        state.initDepth = Math.max(0, state.initDepth - 1);
    }

    @Override
    public boolean isDataLoaded() {
        return state.data != null;
    }

    /** Whether the user or code changed a field, or added or deleted rows, since the last reset. */
    @Override
    public boolean getDataChanged() {
        return state.changed || changed(getDataEntity());
    }

    private static boolean changed(DynamicObject obj) {
        if (!obj.getDataEntityState().getBizChangedProperties().isEmpty()) {
            return true;
        }
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    if (changed(row)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setDataChanged(boolean changed) {
        state.changed = changed;
        if (!changed && state.data != null) {
            clear(state.data);
        }
    }

    private static void clear(DynamicObject obj) {
        obj.getDataEntityState().clearBizChanged();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp) {
                obj.getDynamicObjectCollection(p.getName()).forEach(DataModel::clear);
            }
        }
    }

    /**
     * This stub has an empty body and writes nothing, whereas on the platform this call stores the
     * model's current data into the page cache.
     */
    @Override
    public void updateCache() {
    }

    /**
     * This stub has an empty body and ignores the rows, whereas on the platform this call stores
     * the given entry rows into the page cache.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public void createNewData() {
        setData((DynamicObject) type.createInstance());
    }
}
