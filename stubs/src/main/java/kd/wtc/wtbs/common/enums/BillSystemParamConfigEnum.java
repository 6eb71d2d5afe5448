/* Replacement for the WTC base services' bill system parameter groups: the wtbs_sysparam number prefix of each bill kind. */
package kd.wtc.wtbs.common.enums;

public enum BillSystemParamConfigEnum {

    /** Leave (absence) bills: parameters "abs.range" and "abs.unit". */
    ABS("abs");

    private final String paramPrefix;

    BillSystemParamConfigEnum(String paramPrefix) {
        this.paramPrefix = paramPrefix;
    }

    public String getParamPrefix() {
        return paramPrefix;
    }
}
