/* Replacement for the WTC base services' bill auto-operator: an attendance file's versions, rules, change settings and roster by date. */
package kd.wtc.wtbs.business.web.applybill.operatecore.extend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class WtcAbstractUnityBillAutoOperator {

    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("wtp_attfilebase");

    /** The version of the attendance file in effect on the date, or null. */
    public DynamicObject getFileVersion(long attFileBoId, Date date) {
        for (DynamicObject version : versions(attFileBoId)) {
            if (WTCDateUtils.inRange(date, version.getDate("bsed"), version.getDate("bsled"))) {
                return version;
            }
        }
        return null;
    }

    private static DynamicObject[] versions(long attFileBoId) {
        return FILE_HELPER.loadDynamicObjectArray(new QFilter[] {new QFilter("boid", "=", attFileBoId)});
    }

    /** The leave rules of every version of the file, each once. */
    public List<DynamicObject> getAllRule(long attFileBoId) {
        Map<Long, DynamicObject> rules = new LinkedHashMap<>();
        for (DynamicObject version : versions(attFileBoId)) {
            DynamicObject rule = version.getDynamicObject("varule");
            if (rule != null) {
                rules.putIfAbsent(rule.getLong("id"), rule);
            }
        }
        return new ArrayList<>(rules.values());
    }

    /**
     * The rule entry of a leave type on a date: from the rule of the file's version then, when the
     * rule is enabled and in effect that day and the entry's scope takes the file; null otherwise.
     */
    public DynamicObject getRuleEntry(long attFileBoId, Date date, long vaTypeId) {
        DynamicObject version = getFileVersion(attFileBoId, date);
        DynamicObject rule = version == null ? null : version.getDynamicObject("varule");
        if (rule == null || !"1".equals(rule.getString("enable"))
                || !WTCDateUtils.inRange(date, rule.getDate("bsed"), rule.getDate("bsled"))) {
            return null;
        }
        AttfileLimitScopeServiceImpl scopeService = WTCAppContextHelper.getBean(AttfileLimitScopeServiceImpl.class);
        AttfileLimitScope scope = scopeService.toLimitScope(version);
        for (DynamicObject entry : rule.getDynamicObjectCollection("entryentity")) {
            if (entry.getLong("vatype.id") == vaTypeId && scopeService.matchLimit(scope, entry.getString("limitscope"))) {
                return entry;
            }
        }
        return null;
    }

    /** The rule entry of the leave type for each day of the range that has one. */
    public Map<Date, DynamicObject> getRuleCalDy(long attFileBoId, Date startDate, Date endDate, long vaTypeId) {
        Map<Date, DynamicObject> rules = new LinkedHashMap<>();
        for (LocalDate day : WTCDateUtils.days(startDate, endDate)) {
            DynamicObject entry = getRuleEntry(attFileBoId, WTCDateUtils.toDate(day), vaTypeId);
            if (entry != null) {
                rules.put(WTCDateUtils.toDate(day), entry);
            }
        }
        return rules;
    }

    /** The change setting of the leave type's rule for each day of the range that has one. */
    public Map<Date, DynamicObject> getChangeSetDy(long attFileBoId, Date startDate, Date endDate, long vaTypeId) {
        Map<Date, DynamicObject> changeSets = new LinkedHashMap<>();
        getRuleCalDy(attFileBoId, startDate, endDate, vaTypeId).forEach((day, entry) -> {
            if (entry.getDynamicObject("changeset") != null) {
                changeSets.put(day, entry.getDynamicObject("changeset"));
            }
        });
        return changeSets;
    }

    /**
     * The roster of each day of the range on which the file is in effect: whether it is a rest day
     * (not among the file's work days, or a holiday) and the file's shift.
     */
    public List<Tuple<DutyShift, Shift>> getDutyShifts(long attFileBoId, Date startDate, Date endDate) {
        List<Tuple<DutyShift, Shift>> roster = new ArrayList<>();
        HRBaseServiceHelper holidays = new HRBaseServiceHelper("wtbd_holiday");
        for (LocalDate day : WTCDateUtils.days(startDate, endDate)) {
            Date date = WTCDateUtils.toDate(day);
            DynamicObject version = getFileVersion(attFileBoId, date);
            if (version == null || version.getDynamicObject("shift") == null) {
                continue;
            }
            String workDays = version.getString("workdays");
            boolean restDay = holidays.isExists(new QFilter("date", "=", date)) || workDays == null
                    || !workDays.contains(String.valueOf(day.getDayOfWeek().getValue()));
            roster.add(new Tuple<>(new DutyShift(date, restDay), new Shift(version.getDynamicObject("shift"))));
        }
        return roster;
    }
}
