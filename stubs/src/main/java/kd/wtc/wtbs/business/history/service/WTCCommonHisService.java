/* Replacement for the WTC base services' history service: whether a dated basedata row is in effect today. */
package kd.wtc.wtbs.business.history.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class WTCCommonHisService {

    private WTCCommonHisService() {
    }

    /** Enabled ("1") and, where it has bsed/bsled, effective today. */
    public static boolean isEffectingDy(DynamicObject dy) {
        return "1".equals(dy.getString("enable")) && (!dy.containsProperty("bsed")
                || WTCDateUtils.inRange(new Date(), dy.getDate("bsed"), dy.getDate("bsled")));
    }
}
