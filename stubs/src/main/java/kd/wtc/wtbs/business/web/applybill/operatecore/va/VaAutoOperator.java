/* Replacement for the WTC base services' leave bill auto-operator: the time span of a leave, the stored leave of a file (leave bills and batch bill rows), and what of it overlaps a leave. */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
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
        QFilter filter = new QFilter("ishavechange", "=", false)
                .and("entryentity.entrystartdate", "<", DateUtils.addDays(span[1], 1))
                .and("entryentity.entryenddate", ">", DateUtils.addDays(span[0], -1));
        for (DynamicObject bill : loadLeaveBills(attFileBoId, filter)) {
            if (!excludeBillIds.contains(bill.getLong("id"))
                    && bill.getDynamicObjectCollection("entryentity").stream().anyMatch(row -> overlaps(attFileBoId, row, span))) {
                return bill;
            }
        }
        return null;
    }

    /**
     * The file's stored leave: its leave bills that pass the filter, then each of its rows taking
     * leave in a submitted or audited batch bill that no such later change replaced, as a leave
     * bill (the batch bill's id, number and status) of the row's detail rows.
     */
    public List<DynamicObject> loadLeaveBills(long attFileBoId, QFilter billFilter) {
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("wtabm_vaapply");
        List<DynamicObject> bills = new ArrayList<>(Arrays.asList(
                billHelper.loadDynamicObjectArray(new QFilter("attfile", "=", attFileBoId).and(billFilter).toArray())));
        DynamicObject[] batches = new HRBaseServiceHelper("wtabm_batchvaapply").loadDynamicObjectArray(
                new QFilter("billstatus", "in", Arrays.asList("B", "C")).and("entryentity.attfile", "=", attFileBoId).toArray());
        Set<Long> replaced = Arrays.stream(batches).map(b -> b.getLong("parent")).collect(Collectors.toSet());
        for (DynamicObject batch : batches) {
            for (DynamicObject row : batch.getDynamicObjectCollection("entryentity")) {
                if (replaced.contains(batch.getLong("id")) || row.getBoolean("isnotleave") || row.getLong("attfile.id") != attFileBoId) {
                    continue;
                }
                DynamicObject bill = billHelper.generateEmptyDynamicObject();
                Stream.of("id", "billno", "billstatus").forEach(f -> bill.set(f, batch.get(f)));
                bill.set("attfile", row.get("attfile"));
                row.getDynamicObjectCollection("subentryentity").forEach(sub -> HRDynamicObjectUtils.copy(sub,
                        bill.getDynamicObjectCollection("entryentity").addNew()));
                bills.add(bill);
            }
        }
        return bills;
    }
}
