/* Stand-in for the platform's time range editor: one control over a start and an end time field. */
package kd.bos.form.field;

public class TimeRangeEdit extends DateRangeEdit {
}
