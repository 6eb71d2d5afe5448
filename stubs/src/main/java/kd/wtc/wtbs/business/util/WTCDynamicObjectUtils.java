/* Replacement for the WTC base services' data object helpers: the id a basedata field (or a plain id field) holds. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /** The id at propKey ("entryvacationtype.id", "parentid", or a basedata field itself); 0 when empty. */
    public static long getBaseDataId(DynamicObject dynamicObject, String propKey) {
        Object value = dynamicObject == null ? null : dynamicObject.get(propKey);
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }
}
