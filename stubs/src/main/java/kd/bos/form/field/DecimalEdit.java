/* Stand-in for the platform's decimal field editor: the scale it shows values with. */
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {

    public void setScale(int scale) {
        setClientProperty("scale", scale);
    }
}
