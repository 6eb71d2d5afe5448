/* Replacement for the WTC base services' leave bill auto-operator: the time span of a leave, and the stored leave of a file that overlaps it. */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {

    /**
     * A leave's time span: from its start (a clock time, the file's shift's second half, or the day)
     * to its end (a clock time, the first half's end, or the day's end); noon without a shift.
     */
    public Date[] getSpan(long attFileBoId, Date start, Date end, String startMethod, String endMethod) {
        WtcTimeRangeBtnTypeEnum sm = WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod);
        WtcTimeRangeBtnTypeEnum em = WtcTimeRangeBtnTypeEnum.getEnumByValue(endMethod);
        Date startDay = WTCDateUtils.getDayStart(start);
        Date endDay = WTCDateUtils.getDayStart(end);
        Date from = sm == WtcTimeRangeBtnTypeEnum.CUSTOM ? start
                : sm == WtcTimeRangeBtnTypeEnum.PM ? DateUtils.addSeconds(startDay, halves(attFileBoId, startDay)[1]) : startDay;
        Date to = em == WtcTimeRangeBtnTypeEnum.CUSTOM ? end
                : em == WtcTimeRangeBtnTypeEnum.AM ? DateUtils.addSeconds(endDay, halves(attFileBoId, endDay)[0]) : DateUtils.addDays(endDay, 1);
        return new Date[] {from, to};
    }

    /** The end of the first half and the start of the second half of the file's shift that day (noon without a shift). */
    private int[] halves(long attFileBoId, Date day) {
        Shift shift = getDutyShifts(attFileBoId, day, day).stream().map(t -> t.getValue()).findFirst().orElse(null);
        return shift == null ? new int[] {43200, 43200} : new int[] {shift.getRestStart(), shift.getRestEnd()};
    }

    /** Whether a leave row (bill row fields) of the file, not cancelled, overlaps the span. */
    public boolean overlaps(long attFileBoId, DynamicObject row, Date[] span) {
        Date start = row.getDate("entrystartdate");
        Date end = row.getDate("entryenddate");
        if (start == null || end == null || row.getBoolean("cancelstatus")) {
            return false;
        }
        Date[] other = getSpan(attFileBoId, start, end, row.getString("entrystartmethod"), row.getString("entryendmethod"));
        return other[0].before(span[1]) && other[1].after(span[0]);
    }

    /**
     * The first current stored leave bill of the file (not replaced by a change, not among the
     * excluded ids) with a row overlapping the span; null when none.
     */
    public DynamicObject findOverlapBill(long attFileBoId, Date[] span, Collection<Long> excludeBillIds) {
        QFilter filter = new QFilter("attfile", "=", attFileBoId).and("ishavechange", "=", false)
                .and("id", "not in", excludeBillIds)
                .and("entryentity.entrystartdate", "<", DateUtils.addDays(span[1], 1))
                .and("entryentity.entryenddate", ">", DateUtils.addDays(span[0], -1));
        for (DynamicObject bill : new HRBaseServiceHelper("wtabm_vaapply").loadDynamicObjectArray(filter.toArray())) {
            if (bill.getDynamicObjectCollection("entryentity").stream().anyMatch(row -> overlaps(attFileBoId, row, span))) {
                return bill;
            }
        }
        return null;
    }
}
