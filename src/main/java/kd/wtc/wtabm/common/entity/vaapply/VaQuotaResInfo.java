package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

/**
 * <p> 假期类型额度信息
 * The quota text shown after a leave type's name.
 */
public class VaQuotaResInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String quotaStr;

    public VaQuotaResInfo(String quotaStr) {
        this.quotaStr = quotaStr;
    }

    public String getQuotaStr() {
        return quotaStr;
    }
}
