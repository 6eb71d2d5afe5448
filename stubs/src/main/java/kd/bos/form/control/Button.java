/* Stand-in for the platform's button: clicking it may run an operation. */
package kd.bos.form.control;

public class Button extends Control {

    private String operationKey;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
