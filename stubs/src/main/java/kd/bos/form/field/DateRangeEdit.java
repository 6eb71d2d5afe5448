/* Stand-in for the platform's date range editor: one control over a start and an end date field. */
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {

    private String startDateFieldKey;
    private String endDateFieldKey;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    /** Set by the host from the form's metadata ("range:START,END"). */
    public void setFieldKeys(String startKey, String endKey) {
        this.startDateFieldKey = startKey;
        this.endDateFieldKey = endKey;
    }
}
