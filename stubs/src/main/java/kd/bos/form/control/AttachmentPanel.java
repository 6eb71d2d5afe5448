/* Stand-in for the platform's attachment panel: the list of attachments it shows. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> data = (List<Map<String, Object>>) getClientProperty("attachments");
        if (data == null) {
            data = new ArrayList<>();
            setClientProperty("attachments", data);
        }
        return data;
    }

    public void bindData(List<Map<String, Object>> attachments) {
        setClientProperty("attachments", new ArrayList<>(attachments));
    }

    public void remove(Map<String, Object> attachment) {
        getAttachmentData().remove(attachment);
    }

    public void addUploadListener(UploadListener listener) {
        // Keeps only the listener's class name, so no upload ever reaches it, unlike the
        // platform's panel.
        setClientProperty("uploadListener", listener.getClass().getSimpleName());
    }
}
