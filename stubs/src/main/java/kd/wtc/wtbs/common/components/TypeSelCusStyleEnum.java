/* Replacement for the WTC base services' callers of the mobile selection pages: the event a page returns with, and the caller's date and time-frame pages. */
package kd.wtc.wtbs.common.components;

public enum TypeSelCusStyleEnum {

    VAAPPLY("vaapply", "wtabm_dateselcustomlayout", "wtabm_vaapplymobtime");

    private final String event;
    private final String dateForm;
    private final String timeFrameForm;

    TypeSelCusStyleEnum(String event, String dateForm, String timeFrameForm) {
        this.event = event;
        this.dateForm = dateForm;
        this.timeFrameForm = timeFrameForm;
    }

    /** The caller of an event. */
    public static TypeSelCusStyleEnum of(String event) {
        for (TypeSelCusStyleEnum caller : values()) {
            if (caller.event.equals(event)) {
                return caller;
            }
        }
        throw new IllegalArgumentException(event);
    }

    public String getEvent() {
        return event;
    }

    public String getDateForm() {
        return dateForm;
    }

    public String getTimeFrameForm() {
        return timeFrameForm;
    }
}
