/* Stand-in for the platform's combo field editor. */
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
