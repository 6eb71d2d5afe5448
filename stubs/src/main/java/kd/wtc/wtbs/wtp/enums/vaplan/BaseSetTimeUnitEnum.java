/* Replacement for the WTC base services' time unit of a leave plan's base set (unit): days or hours. */
package kd.wtc.wtbs.wtp.enums.vaplan;

import kd.bos.dataentity.resource.ResManager;

public enum BaseSetTimeUnitEnum {

    DATE("A", "天"),
    HOUR("B", "小时");

    public final String code;
    private final String name;

    BaseSetTimeUnitEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The unit word of a code ("天", "小时"); empty for an unknown code. */
    public static String getLocalName(String code) {
        for (BaseSetTimeUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return ResManager.loadKDString(unit.name, "BaseSetTimeUnitEnum_" + unit.code, "wtc-wtbs-common");
            }
        }
        return "";
    }
}
