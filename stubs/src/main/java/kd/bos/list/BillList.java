/* Stand-in for the platform's list control (billlistap) of a list page: its refresh and selection, and row formatting listeners. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private final List<Consumer<EventObject>> listFieldsControlListeners = new ArrayList<>();

    /** Called for each cell the list formats, after the list plugins' packageData. */
    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
        return packageDataListeners;
    }

    /** Called when the user changes which fields the list shows (the console has no such action). */
    public void addListFieldsControlListeners(Consumer<EventObject> listener) {
        listFieldsControlListeners.add(listener);
    }

    public void clearSelection() {
        ((IListView) view).clearSelection();
    }

    public void refresh() {
        ((IListView) view).refresh();
    }
}
