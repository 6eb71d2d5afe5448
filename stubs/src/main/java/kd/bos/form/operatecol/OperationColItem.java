/* Stand-in for the platform's operation column item: one row's button, visible and locked or not. */
package kd.bos.form.operatecol;

import java.io.Serializable;

public class OperationColItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String operationKey;
    private boolean visible = true;
    private boolean locked;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return operationKey + (visible ? "" : "(hidden)") + (locked ? "(locked)" : "");
    }
}
