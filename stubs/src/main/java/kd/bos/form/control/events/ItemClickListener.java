/* Stand-in for the platform's toolbar item click listener. */
package kd.bos.form.control.events;

import java.util.EventListener;

public interface ItemClickListener extends EventListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
