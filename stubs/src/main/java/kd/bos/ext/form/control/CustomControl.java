/* Stand-in for the platform's custom control: the data a page pushes to it is recorded. */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public void setData(Object data) {
        setClientProperty("data", data);
    }
}
