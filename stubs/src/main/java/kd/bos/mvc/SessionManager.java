/* Stand-in for the platform's session manager: the open pages of the user's session. */
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.standin.Session;

public final class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open page of this id, or null. */
    public IFormView getView(String pageId) {
        return Session.get().page(pageId);
    }
}
