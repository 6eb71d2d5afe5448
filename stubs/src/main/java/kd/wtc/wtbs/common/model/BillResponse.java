/* Replacement for the WTC base services' check response: success, the messages to show, and the data a check produced. */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final String code;
    private final List<String> message;
    private Object data;

    private BillResponse(boolean success, String code, List<String> message) {
        this.success = success;
        this.code = code;
        this.message = message == null ? new ArrayList<>() : message;
    }

    public static BillResponse success() {
        return new BillResponse(true, null, null);
    }

    public static BillResponse error(String code, List<String> message) {
        return new BillResponse(false, code, message);
    }

    /** A failure with one message. */
    public static BillResponse error(String message) {
        return error(null, java.util.Collections.singletonList(message));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    /** The messages; a check may add to them (a success can carry tips). */
    public List<String> getMessage() {
        return message;
    }

    public List<String> getMessage(boolean distinct) {
        return distinct ? new ArrayList<>(message.stream().distinct().toList()) : message;
    }

    /** The first message, or null when there is none. */
    public String topErrMsg() {
        return message.isEmpty() ? null : message.get(0);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
