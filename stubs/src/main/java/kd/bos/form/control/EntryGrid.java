/* Stand-in for the platform's entry grid: an entry's rows, the selected rows, and row formatting listeners. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.events.PackageDataEvent;

public class EntryGrid extends Control {

    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();

    public String getEntryKey() {
        return key;
    }

    public int[] getSelectRows() {
        int[] rows = (int[]) getClientProperty("selectRows");
        return rows == null ? new int[0] : rows.clone();
    }

    public void selectRows(int... rows) {
        setClientProperty("selectRows", rows.clone());
        if (rows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(key, rows[0]);
        }
    }

    public void clearEntryState() {
        setClientProperty("selectRows", new int[0]);
    }

    public void setPageIndex(int pageIndex) {
        setClientProperty("pageIndex", pageIndex);
    }

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
        return packageDataListeners;
    }

    public void setMustInput(String fieldKey, boolean mustInput) {
        view.<kd.bos.form.field.FieldEdit>getControl(fieldKey).setMustInput(mustInput);
    }
}
