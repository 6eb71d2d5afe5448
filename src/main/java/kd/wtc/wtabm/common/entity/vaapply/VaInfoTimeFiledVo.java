package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

/**
 * <p> 哺乳假时间段
 * One daily time slot of a lactation leave (-1 = empty) and whether the page shows it (shown unless hidden).
 */
public class VaInfoTimeFiledVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int timeStart;
    private int timeEnd;
    private boolean visible = true;
    private int index;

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

    /** The slot's number on the page (1..5: fields timerangefieldstartN/endN). */
    public int getIndex() {
        return index;
    }

    public VaInfoTimeFiledVo setIndex(int index) {
        this.index = index;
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
