/* Stand-in for the platform's listener of a mobile search bar's cancel. */
package kd.bos.form.control.events;

public interface MobileSearchCancelListener {

    void cancel();
}
