/* Stand-in for the platform's control: a keyed part of a page whose client state the host records. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.standin.ClientState;

public class Control {

    protected String key;
    protected IFormView view;
    private final List<EventListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Records a client-side property of this control, for the console to show. */
    protected void setClientProperty(String property, Object value) {
        ((ClientState) view).clientState(key).put(property, value);
    }

    protected Object getClientProperty(String property) {
        return ((ClientState) view).clientState(key).get(property);
    }

    /** Adds a click listener once (a plugin listening for clicks and item clicks is called once). */
    public void addClickListener(EventListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    public List<EventListener> getClickListeners() {
        return clickListeners;
    }

    public void setVisible(boolean visible) {
        view.setVisible(visible, key);
    }
}
