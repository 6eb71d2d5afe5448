/* Stand-in for the platform's property collection: the fields of one entity type, by name, in order. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A name index kept beside the list and filled by add and set; a repeated name points to the later
 * property.
 */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    private final Map<String, IDataEntityProperty> byName = new LinkedHashMap<>();

    @Override
    public boolean add(IDataEntityProperty property) {
        byName.put(property.getName(), property);
        return super.add(property);
    }

    @Override
    public IDataEntityProperty set(int index, IDataEntityProperty property) {
        byName.put(property.getName(), property);
        return super.set(index, property);
    }

    public boolean containsKey(String name) {
        return byName.containsKey(name);
    }

    public IDataEntityProperty get(String name) {
        return byName.get(name);
    }
}
