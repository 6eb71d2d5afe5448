/* Stand-in for the platform's attachment service: a bill's attachments, stored as rows of bos_attachment. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    /** The attachments of the bill (entity formId, key pkId), as the attachment panel lists them; the stand-in keeps one panel a bill. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachmentKey) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : Store.get().query("bos_attachment", new QFilter("finterid", "=", String.valueOf(pkId)),
                new QFilter("fbilltype", "=", formId))) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("uid", row.getPkValue());
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            attachment.put("size", row.getLong("size"));
            list.add(attachment);
        }
        return list;
    }
}
