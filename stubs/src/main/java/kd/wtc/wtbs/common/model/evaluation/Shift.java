/* Replacement for the WTC base services' shift: work hours and its two halves, in seconds from midnight (wtbd_shift). */
package kd.wtc.wtbs.common.model.evaluation;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

public class Shift {

    private final BigDecimal workHours;
    private final int startTime;
    private final int restStart;
    private final int restEnd;
    private final int endTime;

    /** The shift of a wtbd_shift row. */
    public Shift(DynamicObject shiftDy) {
        this.workHours = shiftDy.getBigDecimal("workhours");
        this.startTime = shiftDy.getInt("starttime");
        this.restStart = shiftDy.getInt("reststart");
        this.restEnd = shiftDy.getInt("restend");
        this.endTime = shiftDy.getInt("endtime");
    }

    public BigDecimal getWorkHours() {
        return workHours;
    }

    /** Start of the first half. */
    public int getStartTime() {
        return startTime;
    }

    /** End of the first half. */
    public int getRestStart() {
        return restStart;
    }

    /** Start of the second half. */
    public int getRestEnd() {
        return restEnd;
    }

    /** End of the second half. */
    public int getEndTime() {
        return endTime;
    }

    /** The worked hours of the two halves between two clock times (seconds from midnight). */
    public BigDecimal getWorkHours(int fromSecond, int toSecond) {
        int seconds = overlap(fromSecond, toSecond, startTime, restStart) + overlap(fromSecond, toSecond, restEnd, endTime);
        return BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(3600), 4, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    private static int overlap(int from, int to, int start, int end) {
        return Math.max(0, Math.min(to, end) - Math.max(from, start));
    }

    public boolean coversFirstHalf(int fromSecond, int toSecond) {
        return fromSecond <= startTime && toSecond >= restStart;
    }

    public boolean coversSecondHalf(int fromSecond, int toSecond) {
        return fromSecond <= restEnd && toSecond >= endTime;
    }
}
