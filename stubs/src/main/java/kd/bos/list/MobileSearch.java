/* Stand-in for the platform's mobile search bar: the text the user types, or the user's cancel. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {

    private final List<MobileSearchTextChangeListener> textChangeListeners = new ArrayList<>();
    private final List<MobileSearchCancelListener> cancelListeners = new ArrayList<>();

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        textChangeListeners.add(listener);
    }

    public void addMobileSearchCancelListener(MobileSearchCancelListener listener) {
        cancelListeners.add(listener);
    }

    /** The user types a text: the text-change listeners hear it. */
    public void textChange(String text) {
        MobileSearchTextChangeEvent event = new MobileSearchTextChangeEvent(this, text);
        new ArrayList<>(textChangeListeners).forEach(l -> l.click(event));
    }

    /** The user cancels the search. */
    public void cancel() {
        new ArrayList<>(cancelListeners).forEach(MobileSearchCancelListener::cancel);
    }
}
