/* Replacement for the WTC base services' history helper: the filter of valid basedata rows. */
package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

public final class WTCHisServiceHelper {

    private WTCHisServiceHelper() {
    }

    /** Rows in use ("1") and audited ("C"). */
    public static QFilter statusValidQFilter() {
        return new QFilter("enable", "=", "1").and("status", "=", "C");
    }
}
