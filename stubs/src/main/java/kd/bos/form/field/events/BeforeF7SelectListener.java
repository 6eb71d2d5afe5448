/* Stand-in for the platform's lookup listener: it may filter or cancel a basedata lookup. */
package kd.bos.form.field.events;

import java.util.EventListener;

public interface BeforeF7SelectListener extends EventListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
