/* Stand-in for the platform's text field editor. */
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
