/* Stand-in for the platform's field editor: a field's control, which may be made required. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        setClientProperty("mustInput", mustInput);
    }

    public boolean isMustInput() {
        return Boolean.TRUE.equals(getClientProperty("mustInput"));
    }

    public String getFieldKey() {
        return key;
    }
}
