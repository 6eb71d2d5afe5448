package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

/**
 * <p> 哺乳假时间段
 * One daily time slot of a lactation leave (-1 = empty) and whether the page shows it.
 */
public class VaInfoTimeFiledVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int timeStart;
    private int timeEnd;
    private boolean visible;

    public int getTimeStart() {
        return timeStart;
    }

    public VaInfoTimeFiledVo setTimeStart(int timeStart) {
        this.timeStart = timeStart;
        return this;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public VaInfoTimeFiledVo setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public VaInfoTimeFiledVo setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
