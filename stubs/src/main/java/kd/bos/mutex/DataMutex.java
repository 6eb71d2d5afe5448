/*
 * Stand-in for the platform's data lock: a lock on (data id, entity, operation) held by the user who
 * took it, kept in memory for the console's session. Another user can neither take nor release it.
 */
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.standin.Session;

public final class DataMutex {

    private static final Map<String, Long> LOCKS = new HashMap<>();
    private static Session session;

    private DataMutex() {
    }

    public static DataMutex create() {
        return new DataMutex();
    }

    /** The locks of the current session: a new console session starts with none. */
    private static synchronized Map<String, Long> locks() {
        if (session != Session.get()) {
            LOCKS.clear();
            session = Session.get();
        }
        return LOCKS;
    }

    private static String key(String dataObjId, String entityKey, String operationKey) {
        return entityKey + "/" + dataObjId + "/" + operationKey;
    }

    /** Takes the lock for the current user; false when another user holds it. */
    public boolean requireMutex(String dataObjId, String entityKey, String operationKey) {
        long user = RequestContext.get().getCurrUserId();
        return locks().computeIfAbsent(key(dataObjId, entityKey, operationKey), k -> user) == user;
    }

    /** The id of the user holding the lock, or null when it is free. */
    public Long getHolder(String dataObjId, String entityKey, String operationKey) {
        return locks().get(key(dataObjId, entityKey, operationKey));
    }

    /** Frees the lock the current user holds; false when the user does not hold it. */
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        return locks().remove(key(dataObjId, entityKey, operationKey), RequestContext.get().getCurrUserId());
    }
}
