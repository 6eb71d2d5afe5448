/* Stand-in for the platform's show types: how a page is opened. */
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, NewTabPage, Floating, InContainer, InCurrentForm, NewWindow
}
