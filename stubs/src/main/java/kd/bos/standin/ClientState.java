/* Stand-in host internals: the client-side state a page records per control (visible, enabled, text ...). */
package kd.bos.standin;

import java.util.Map;

public interface ClientState {

    Map<String, Object> clientState(String key);
}
