/* Stand-in for the platform's event before a list's columns are made: a plugin may change them. */
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<AbstractColumnDesc> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<AbstractColumnDesc> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<AbstractColumnDesc> getListColumns() {
        return listColumns;
    }
}
