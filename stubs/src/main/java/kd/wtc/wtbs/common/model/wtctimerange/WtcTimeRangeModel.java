/* Replacement for the WTC base services' data pushed to the time-range control: an event, its arguments and a time stamp. */
package kd.wtc.wtbs.common.model.wtctimerange;

public class WtcTimeRangeModel {

    private String event;
    private WtcTimeRangeArgsModel args;
    private long timestamp;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public WtcTimeRangeArgsModel getArgs() {
        return args;
    }

    public void setArgs(WtcTimeRangeArgsModel args) {
        this.args = args;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The event and its arguments as the console shows them (not the time stamp). */
    @Override
    public String toString() {
        return args == null ? event : event + "(applyTimeType=" + args.getApplyTimeType() + ", step=" + args.getMinuteStep()
                + ", " + args.getStartMethod() + "-" + args.getEndMethod() + ")";
    }
}
