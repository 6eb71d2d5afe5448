/* Stand-in for the platform's attachment upload listener; the stand-in uploads nothing. */
package kd.bos.form.control.events;

import java.util.EventListener;

public interface UploadListener extends EventListener {
}
