/* Stand-in for the platform's basedata service: the basedata an organisation may use. */
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** The rows of the entity the organisation may use: its own (org) and the shared ones (no org). */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("org", "=", orgId).or(QFilter.isNull("org"));
    }
}
