/* Stand-in for the platform's basedata field editor: its lookup (F7) and fuzzy search. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.standin.Lookups;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<BasedataFuzzySearchListener> fuzzyListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return f7Listeners;
    }

    public void addBasedataFuzzySearchListener(BasedataFuzzySearchListener listener) {
        fuzzyListeners.add(listener);
    }

    public List<BasedataFuzzySearchListener> getFuzzySearchListeners() {
        return fuzzyListeners;
    }

    /** The fields a fuzzy search compares the typed text with. */
    public String getEditSearchProp() {
        return "number,name";
    }

    /** Opens the field's lookup, as a click on it does. */
    public void click() {
        Lookups.openLookup(view, key, -1);
    }
}
