/* Replacement for the WTC base services' preset base set data: the id of the custom lactation method. */
package kd.wtc.wtbs.common.predata.wtp;

import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

public final class PreDataVaBaseSet {

    public static final Long PD_CUSTOM = BaseSetTimeBreastDayTypeEnum.CUSTOM.id;

    private PreDataVaBaseSet() {
    }
}
