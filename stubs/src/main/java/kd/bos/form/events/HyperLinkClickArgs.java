/* Stand-in for the platform's link click arguments: the field clicked and the click; a plugin may cancel the default open. */
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private final String fieldName;
    private final Object hyperLinkClickEvent;
    private boolean cancel;

    public HyperLinkClickArgs(String fieldName, Object hyperLinkClickEvent) {
        this.fieldName = fieldName;
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
