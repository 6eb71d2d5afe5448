/* Stand-in for the platform's listener of a mobile search bar's text. */
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {

    void click(MobileSearchTextChangeEvent evt);
}
