/* Stand-in for the platform's list operation column: the operation buttons each row shows. */
package kd.bos.list.column;

import java.util.List;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListOperationColumnDesc extends AbstractColumnDesc {

    private final List<String> operationKeys;

    public ListOperationColumnDesc(String key, List<String> operationKeys) {
        super(key, key);
        this.operationKeys = operationKeys;
    }

    public List<String> getOperationKeys() {
        return operationKeys;
    }
}
