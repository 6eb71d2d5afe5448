/* Stand-in for the platform's label: its text is recorded for the console. */
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        setClientProperty("text", text);
    }

    public String getText() {
        return (String) getClientProperty("text");
    }
}
