/* Stand-in for the platform's rich text editor: its text is recorded for the console. */
package kd.bos.form.control;

public class RichTextEditor extends Control {

    public void setText(String text) {
        setClientProperty("text", text);
    }

    public String getText() {
        return (String) getClientProperty("text");
    }
}
