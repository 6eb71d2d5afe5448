/* Stand-in for the platform's panel container: it may be collapsed. */
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {

    public void setCollapse(boolean collapse) {
        setClientProperty("collapse", collapse);
    }
}
