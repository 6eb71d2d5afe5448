package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

/**
 * <p> 可选假期类型
 * A leave type the attendance file may apply for.
 */
public class VaTypeSelectVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long vaTypeId;

    public VaTypeSelectVo(Long vaTypeId) {
        this.vaTypeId = vaTypeId;
    }

    public Long getVaTypeId() {
        return vaTypeId;
    }
}
