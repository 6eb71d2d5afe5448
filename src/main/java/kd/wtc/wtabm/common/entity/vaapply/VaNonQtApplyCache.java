package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

/**
 * <p> 无额度申请缓存
 * A leave type the user was already told to apply for without enough quota, for one attendance file.
 */
public class VaNonQtApplyCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long attFileBoid;
    private final long vaTypeId;

    public VaNonQtApplyCache(long attFileBoid, long vaTypeId) {
        this.attFileBoid = attFileBoid;
        this.vaTypeId = vaTypeId;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }
}
