package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假分录校验：按考勤档案、休假方案、休假规则与排班计算一条休假的时长、按日拆分并做各项校验。
 * PC、移动、批量与导入都经由这里计算。
 */
public class VaEntityCheckService extends BillEntityCheckService {

    private static final HRBaseServiceHelper BASE_SET_HELPER = new HRBaseServiceHelper("wtp_vabaseset");

    private final VaAutoOperator autoOperator = new VaAutoOperator();
    private boolean checkApplySpan;

    public static VaEntityCheckService createService(long attFileBoId, ApplyBillCheckEnum checkEnum, DynamicObject entryDy,
            boolean needCheckAttFileAuth, UnifyBillApplyAttr applyAttr) {
        VaEntityCheckService service = new VaEntityCheckService();
        service.init(attFileBoId, checkEnum, entryDy, needCheckAttFileAuth, applyAttr);
        return service;
    }

    public void initBean(long attFileBoId, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum, DynamicObject entryDy,
            UnifyBillApplyAttr applyAttr) {
        init(attFileBoId, checkEnum, entryDy, false, applyAttr);
    }

    /** Whether checkBaseSet also holds the time to the setting's minimum and maximum. */
    public void setCheckApplySpan(boolean checkApplySpan) {
        this.checkApplySpan = checkApplySpan;
    }

    @Override
    public WtcAbstractUnityBillAutoOperator getBillAutoOperator() {
        return autoOperator;
    }

    public DynamicObject getDyObject() {
        return entryDy;
    }

    @Override
    protected DynamicObject findBaseSet() {
        long typeId = getTypeId();
        DynamicObject version = typeId == 0L ? null : autoOperator.getFileVersion(attFileBoId, getOwnDate());
        DynamicObject plan = version == null ? null : version.getDynamicObject("vaplan");
        if (plan == null) {
            return null;
        }
        QFilter filter = new QFilter("vaplan", "=", plan.getLong("id")).and("vatype", "=", typeId);
        return BASE_SET_HELPER.queryOne("", filter.toArray());
    }

    public DynamicObject getBaseSetDy() {
        return findBaseSet();
    }

    /** The file is in effect at the row's date; data: the type's plan setting, or null when the plan has none. */
    public BillResponse checkAndGetBaseSetDy() {
        if (autoOperator.getFileVersion(attFileBoId, getOwnDate()) == null) {
            return BillResponse.error(text("考勤档案在%s未生效。", "VaEntityCheckService_1", WTCDateUtils.date2Str(getOwnDate(), "yyyy-MM-dd")));
        }
        BillResponse response = BillResponse.success();
        response.setData(findBaseSet());
        return response;
    }

    /** The rule entry of the row's type at its date: quota control, deduction rule, change setting. */
    public DynamicObject getMatchRule() {
        return autoOperator.getRuleEntry(attFileBoId, getOwnDate(), getTypeId());
    }

    /** The roster of each day of the row's range. */
    public List<kd.bos.dataentity.Tuple<DutyShift, Shift>> getDutyShiftsRange() {
        return roster().stream().map(t -> new kd.bos.dataentity.Tuple<>(t.getKey(), t.getValue())).collect(Collectors.toList());
    }

    private List<Tuple<DutyShift, Shift>> roster() {
        return autoOperator.getDutyShifts(attFileBoId, getStartDate(), getEndDate());
    }

    /** Whether rules and change settings are taken at the start (true) or the end of a leave. */
    public boolean getUseStartOrEnd() {
        return Boolean.parseBoolean(SystemParamQueryUtil.getParam("usestartdate", "true"));
    }

    /**
     * The leave's time: the dates, the plan setting, one value per day from the roster, and the
     * checks on the total; data: the BillApplyTimeResult, also when a check on it fails.
     */
    public BillResponse checkBaseSet() {
        BillResponse dates = checkStartDateAndEndDate();
        if (!dates.isSuccess()) {
            return dates;
        }
        DynamicObject baseSet = findBaseSet();
        if (baseSet == null) {
            return BillResponse.error(text("未设置休假方案，无法申请休假。", "VaEntityCheckService_2"));
        }
        BillApplyTimeResult timeResult = calcApplyTime(baseSet);
        BillResponse response = checkTime(timeResult, baseSet, checkApplySpan);
        response.setData(timeResult);
        return response;
    }

    /** Checks a time computed elsewhere (lactation details) against the plan setting. */
    public BillResponse checkApplyTime(BillApplyTimeResult timeResult) {
        DynamicObject baseSet = findBaseSet();
        return baseSet == null ? BillResponse.error(text("未设置休假方案，无法申请休假。", "VaEntityCheckService_2"))
                : checkTime(timeResult, baseSet, true);
    }

    private static BillResponse checkTime(BillApplyTimeResult timeResult, DynamicObject baseSet, boolean checkSpan) {
        BigDecimal time = timeResult.getTimeByUnit();
        String unitName = BaseSetTimeUnitEnum.getLocalName(timeResult.getUnit());
        if (time.signum() <= 0) {
            return BillResponse.error(text("申请时长为0，无需申请。", "VaEntityCheckService_3"));
        }
        BigDecimal min = baseSet.getBigDecimal("minapplytime");
        if (checkSpan && min.signum() > 0 && time.compareTo(min) < 0) {
            return BillResponse.error(text("单次申请时长不能少于%s%s。", "VaEntityCheckService_4", show(min), unitName));
        }
        BigDecimal max = baseSet.getBigDecimal("maxapplytime");
        if (checkSpan && max.signum() > 0 && time.compareTo(max) > 0) {
            return BillResponse.error(text("单次申请时长不能超过%s%s。", "VaEntityCheckService_5", show(max), unitName));
        }
        return BillResponse.success();
    }

    /** A time as shown to the user: at the leave scale, without trailing zeros. */
    public static String show(BigDecimal value) {
        return value.setScale(VaScaleUtils.getScale(), VaScaleUtils.getRoundingMode()).stripTrailingZeros().toPlainString();
    }

    /**
     * One value per day from the first to the last day of the range. Rest days and holidays count
     * only when the setting includes rest days. The first day starts at its method (whole day or
     * first half: the shift's start; second half: after the rest; a clock time) and the last day
     * ends at its method; hours are the worked part of the shift's two halves, days 0.5 a half or,
     * for clock times, hours over the shift's work hours.
     */
    private BillApplyTimeResult calcApplyTime(DynamicObject baseSet) {
        Date start = getStartDate();
        Date end = getEndDate();
        LocalDate first = WTCDateUtils.toLocalDate(start);
        LocalDate last = WTCDateUtils.toLocalDate(end);
        List<BillApplyDayTime> details = new ArrayList<>();
        for (Tuple<DutyShift, Shift> roster : roster()) {
            DutyShift dutyShift = roster.getKey();
            Shift shift = roster.getValue();
            LocalDate day = WTCDateUtils.toLocalDate(dutyShift.getRosterDate());
            boolean countable = !dutyShift.isRestDay() || baseSet.getBoolean("includerestday");
            boolean customStart = day.equals(first) && isCustom(getStartMethod());
            boolean customEnd = day.equals(last) && isCustom(getEndMethod());
            int from = day.equals(first) ? fromSecond(getStartMethod(), start, shift) : shift.getStartTime();
            int to = day.equals(last) ? toSecond(getEndMethod(), end, shift) : shift.getEndTime();
            BigDecimal hours = countable ? shift.getWorkHours(from, to) : BigDecimal.ZERO;
            BigDecimal days;
            if (!countable) {
                days = BigDecimal.ZERO;
            } else if (customStart || customEnd) {
                days = shift.getWorkHours().signum() == 0 ? BigDecimal.ZERO
                        : hours.divide(shift.getWorkHours(), 4, RoundingMode.HALF_UP);
            } else {
                days = BigDecimal.valueOf((shift.coversFirstHalf(from, to) ? 5 : 0) + (shift.coversSecondHalf(from, to) ? 5 : 0), 1);
            }
            details.add(new BillApplyDayTime(dutyShift.getRosterDate(), days, hours, hours.signum() > 0));
        }
        BillApplyTimeResult result = new BillApplyTimeResult();
        result.setUnit(baseSet.getString("unit"));
        result.setValDay(details.stream().map(BillApplyDayTime::getValDay).reduce(BigDecimal.ZERO, BigDecimal::add));
        result.setValHour(details.stream().map(BillApplyDayTime::getValHour).reduce(BigDecimal.ZERO, BigDecimal::add));
        result.setDayTimeDetails(details);
        return result;
    }

    private static boolean isCustom(String method) {
        return WtcTimeRangeBtnTypeEnum.CUSTOM == WtcTimeRangeBtnTypeEnum.getEnumByValue(method);
    }

    private static int fromSecond(String method, Date start, Shift shift) {
        WtcTimeRangeBtnTypeEnum type = WtcTimeRangeBtnTypeEnum.getEnumByValue(method);
        return type == WtcTimeRangeBtnTypeEnum.CUSTOM ? WTCDateUtils.secondOfDay(start)
                : type == WtcTimeRangeBtnTypeEnum.PM ? shift.getRestEnd() : shift.getStartTime();
    }

    private static int toSecond(String method, Date end, Shift shift) {
        WtcTimeRangeBtnTypeEnum type = WtcTimeRangeBtnTypeEnum.getEnumByValue(method);
        return type == WtcTimeRangeBtnTypeEnum.CUSTOM ? WTCDateUtils.secondOfDay(end)
                : type == WtcTimeRangeBtnTypeEnum.AM ? shift.getRestStart() : shift.getEndTime();
    }

    /** The employee of the file has the person data the plan setting names ("fertility": a fertility record). */
    public BillResponse checkEmployeeInfo() {
        DynamicObject baseSet = findBaseSet();
        String field = baseSet == null ? null : baseSet.getString("checkpersonfield");
        DynamicObject version = autoOperator.getFileVersion(attFileBoId, getOwnDate());
        DynamicObject employee = version == null ? null : version.getDynamicObject("employee");
        if (field == null || field.isEmpty() || employee == null) {
            return BillResponse.success();
        }
        boolean present;
        String name;
        if ("fertility".equals(field)) {
            present = new HRBaseServiceHelper("hrpi_fertility").isExists(new QFilter("employee", "=", employee.getLong("id")));
            name = text("生育", "VaEntityCheckService_6");
        } else {
            present = employee.getString(field) != null && !employee.getString(field).isEmpty();
            name = EntityMetadataCache.getDataEntityType("hrpi_employee").getProperty(field).getDisplayName().getLocaleValue();
        }
        return present ? BillResponse.success()
                : BillResponse.error(text("请先维护员工%s的%s信息。", "VaEntityCheckService_7", employee.getString("name"), name));
    }

    /**
     * The stored row (this service's row) may be rescheduled to the page's new dates: the rule of its
     * date has a change setting that allows changes, and its day is within the setting's limit.
     */
    public BillResponse checkChangeSet(DynamicObject vaInfoDy) {
        DynamicObject rule = getMatchRule();
        DynamicObject changeSet = rule == null ? null : rule.getDynamicObject("changeset");
        if (changeSet == null || !changeSet.getBoolean("allowchange")) {
            return BillResponse.error(text("休假规则不允许变更该休假。", "VaEntityCheckService_8"));
        }
        int limitDays = changeSet.getInt("limitdays");
        if (limitDays > 0 && WTCDateUtils.toLocalDate(getOwnDate()).plusDays(limitDays).isBefore(LocalDate.now())) {
            return BillResponse.error(text("已超过可变更期限（%s天）。", "VaEntityCheckService_9", limitDays));
        }
        return BillResponse.success();
    }

    /** The fertility record (hrpi_fertility) of the file's employee for the row's range (getFertility(employee, end)). */
    public DynamicObject getFertility() {
        DynamicObject version = autoOperator.getFileVersion(attFileBoId, getOwnDate());
        return getFertility(version == null ? 0L : version.getLong("employee.id"), getEndDate());
    }

    /** The employee's latest fertility record born by the date (else, or without a date, the latest); null without records. */
    public static DynamicObject getFertility(long employeeId, Date until) {
        List<DynamicObject> records = Arrays.stream(new HRBaseServiceHelper("hrpi_fertility").loadDynamicObjectArray(
                new QFilter("employee", "=", employeeId).toArray())).filter(f -> f.getDate("borndate") != null)
                .sorted(Comparator.comparing(f -> f.getDate("borndate"))).collect(Collectors.toList());
        return records.stream().filter(f -> until == null || !f.getDate("borndate").after(until)).reduce((a, b) -> b)
                .orElse(records.isEmpty() ? null : records.get(records.size() - 1));
    }

    /** The leave lies within the lactation period: not before the birth, not after the lactation end (an empty bound is open). */
    public static BillResponse getDateRangeTips(Date startDate, Date endDate, Date lactationEndDate, Date bornDate) {
        if (bornDate != null && startDate.before(WTCDateUtils.getDayStart(bornDate))
                || lactationEndDate != null && WTCDateUtils.getDayStart(endDate).after(lactationEndDate)) {
            return BillResponse.error(text("休假日期须在哺乳期（%s ~ %s）内。", "VaEntityCheckService_12", WTCDateUtils.date2Str(bornDate, "yyyy-MM-dd"),
                    WTCDateUtils.date2Str(lactationEndDate, "yyyy-MM-dd")));
        }
        return BillResponse.success();
    }

    /**
     * The lactation details of the row's range: on each work day the daily off time (the setting's
     * minutes per baby times the babies) from the shift's start (come late), up to its end (go
     * early), or in the row's own slots (custom; a day of subEntries keeps its own slots); data: one
     * VaDetailPreviewVo a day, with its slots when genDetail. Fails without fertility data, for a
     * range outside the lactation period, and for a day whose slots overlap or exceed the off time.
     */
    public BillResponse genVaSubEntity(boolean genDetail, DynamicObjectCollection subEntries) {
        DynamicObject baseSet = findBaseSet();
        if (baseSet == null) {
            return BillResponse.error(text("未设置休假方案，无法申请休假。", "VaEntityCheckService_2"));
        }
        boolean form = checkEnum == ApplyBillCheckEnum.VACATIONFORM;
        BaseSetTimeBreastDayTypeEnum method = BaseSetTimeBreastDayTypeEnum.getById(entryDy.getLong(form ? "valactattype.id" : "specialvamethod.id"));
        if (method == null) {
            return BillResponse.error(text("请选择哺乳假休假方式。", "VaEntityCheckService_10"));
        }
        DynamicObject fertility = getFertility();
        if (fertility == null || fertility.getInt("fetuses") == 0) {
            return BillResponse.error(text("未找到员工的生育信息。", "VaEntityCheckService_13"));
        }
        BillResponse period = getDateRangeTips(getStartDate(), getEndDate(), fertility.getDate("lactationenddate"), fertility.getDate("borndate"));
        if (!period.isSuccess()) {
            return period;
        }
        int offMinutes = baseSet.getInt("offtimeperday") * fertility.getInt("fetuses");
        int off = offMinutes * 60;
        List<VaDetailPreviewVo> days = new ArrayList<>();
        for (Tuple<DutyShift, Shift> roster : roster()) {
            Date day = roster.getKey().getRosterDate();
            Shift shift = roster.getValue();
            if (roster.getKey().isRestDay()) {
                continue;
            }
            int[] slots = method == BaseSetTimeBreastDayTypeEnum.COME_LATE ? new int[] {shift.getStartTime(), shift.getStartTime() + off}
                    : method == BaseSetTimeBreastDayTypeEnum.GO_EARLY ? new int[] {shift.getEndTime() - off, shift.getEndTime()}
                    : customSlots(day, subEntries, form);
            VaDetailPreviewVo detail = new VaDetailPreviewVo();
            detail.setDate(day);
            for (int i = 0; i + 1 < slots.length; i += 2) {
                if (slots[i] >= 0 && slots[i + 1] > slots[i]) {
                    detail.getItemVos().add(slotItem(day, i / 2 + 1, slots[i], slots[i + 1], shift, baseSet.getString("unit")));
                }
            }
            detail.adjustApplyTime();
            days.add(detail);
        }
        if (days.isEmpty()) {
            return BillResponse.error(text("所选日期范围内没有工作日。", "VaEntityCheckService_11"));
        }
        BillResponse check = VaBillCheckService.checkSpecialTimes(offMinutes, days);
        if (!check.isSuccess()) {
            return check;
        }
        if (!genDetail) {
            days.forEach(d -> d.setItemVos(new ArrayList<>()));
        }
        BillResponse response = BillResponse.success();
        response.setData(days);
        return response;
    }

    /** One lactation slot of a day (seconds from midnight): its hours, and its days over the shift's work hours. */
    public static VaDetailItemPreviewVo slotItem(Date day, int rowSeq, int from, int to, Shift shift, String unit) {
        BigDecimal hours = BigDecimal.valueOf(to - from).divide(BigDecimal.valueOf(3600), 4, RoundingMode.HALF_UP);
        return new VaDetailItemPreviewVo().setDate(day).setRowSeq(rowSeq).setStartTime(new Date(day.getTime() + from * 1000L))
                .setEndTime(new Date(day.getTime() + to * 1000L)).setUnit(unit).setApplyTimeHour(hours)
                .setApplyTimeDay(shift.getWorkHours().signum() == 0 ? BigDecimal.ZERO : hours.divide(shift.getWorkHours(), 4, RoundingMode.HALF_UP));
    }

    /** The custom slots of a day as start, end pairs (seconds, -1 empty): the day's detail row, else the row's own slots. */
    private int[] customSlots(Date day, DynamicObjectCollection subEntries, boolean form) {
        int[] slots = new int[10];
        DynamicObject dayRow = subEntries.stream().filter(r -> day.equals(WTCDateUtils.getDayStart(r.getDate("detaildate")))).findFirst().orElse(null);
        JSONObject storage = form || dayRow != null ? null : JSON.parseObject(entryDy.getString("specialextjson"));
        String[] nums = {"One", "Two", "Three", "Four", "Five"};
        for (int i = 0; i < 5; i++) {
            if (dayRow != null) {
                slots[2 * i] = dayRow.getInt("timerangefieldstart" + (i + 6));
                slots[2 * i + 1] = dayRow.getInt("timerangefieldend" + (i + 6));
            } else if (form) {
                slots[2 * i] = entryDy.getInt("timerangefieldstart" + (i + 1));
                slots[2 * i + 1] = entryDy.getInt("timerangefieldend" + (i + 1));
            } else {
                slots[2 * i] = storage == null ? -1 : storage.getIntValue("timeStart" + nums[i]);
                slots[2 * i + 1] = storage == null ? -1 : storage.getIntValue("timeEnd" + nums[i]);
            }
        }
        return slots;
    }
}
