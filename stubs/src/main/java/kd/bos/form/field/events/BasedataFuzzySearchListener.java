/* Stand-in for the platform's fuzzy search listener: it may rewrite the rows a typed search found. */
package kd.bos.form.field.events;

import java.util.EventListener;

public interface BasedataFuzzySearchListener extends EventListener {

    void handleData(BasedataFuzzySearchEvent evt);
}
