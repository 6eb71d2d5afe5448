/* Replacement for the WTC base services' callers of the mobile selection pages: the event a page returns with. */
package kd.wtc.wtbs.common.components;

public enum TypeSelCusStyleEnum {

    VAAPPLY("vaapply");

    private final String event;

    TypeSelCusStyleEnum(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
