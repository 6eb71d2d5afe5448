/*
 * Recomputes and checks each leave row of a bill through VaEntityCheckService, then writes the
 * resulting time back into the row and into the bill's datesplitentry records. refreshEntry sets
 * the row's own date and skips rows that carry no time. For the rest it takes either the base-set
 * check or, for lactation rows, the sum of the row's details. writeEntryTime replaces the row's
 * per-day splits, and checkSpecialTimes separately validates lactation time slots day by day. Both
 * setters must be called before refreshEntry, because it reads both flags on every call.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

/**
 * 休假单整单校验：逐条分录重新校验并重新生成时长与按日拆分。
 */
public class VaBillCheckService extends BillCheckService {

    /**
     * False by default, so lactation rows are summed from their stored details unless a caller
     * switches this on.
     */
    private boolean needReGenTime4SubEntry;
    /**
     * False by default; VaApplySaveOpPlugin sets it to true before recomputing rows.
     */
    private boolean checkApplySpan;

    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> billDys,
            UnifyBillApplyAttr applyAttr) {
        super(checkEnum, unifyBillEnum, billDys, applyAttr);
    }

    /** Whether refresh also regenerates the per-day details of lactation rows. */
    public void setNeedReGenTime4SubEntry(boolean needReGenTime4SubEntry) {
        this.needReGenTime4SubEntry = needReGenTime4SubEntry;
    }

    /** Whether refreshEntry also checks an ordinary row's time against the plan's shortest and longest leave. */
    public void setCheckApplySpan(boolean checkApplySpan) {
        this.checkApplySpan = checkApplySpan;
    }

    @Override
    public List<String> refreshEntry(DynamicObject billDy, DynamicObject entryDy, int rowIndex) {
        // 归属日期 is the start's day, also for a piece of a row split at an archive period (it comes with its parent's).
        if (entryDy.getDate(checkEnum.getStartDate()) != null) {
            entryDy.set(checkEnum.getOwndate(), WTCDateUtils.getDayStart(entryDy.getDate(checkEnum.getStartDate())));
        }
        // A cancelled row, or a change recording that the leave was not taken (isnotleave), keeps its zero times.
        if (entryDy.getBoolean("cancelstatus") || billDy.getBoolean("isnotleave") || entryDy.getDynamicObject("entryvacationtype") == null) {
            return Collections.emptyList();
        }
        // The context lives on the shared applyAttr and is replaced for each row, so the entity
        // service always sees the current bill, row and index.
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(billDy, entryDy, rowIndex, "entryentity"));
        VaEntityCheckService service = VaEntityCheckService.createService(billDy.getLong("attfile.id"), checkEnum, entryDy,
                false, applyAttr);
        service.setCheckApplySpan(checkApplySpan);
        // Lactation rows take their time from their detail entries instead of from the base-set
        // check.
        BillResponse response = SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(entryDy.getString("specialvatype"))
                ? lactationTime(service, entryDy) : service.checkBaseSet();
        // Time is written whenever the response carries a BillApplyTimeResult, without looking at
        // isSuccess; the response's messages are then returned to the caller.
        if (response.getData() instanceof BillApplyTimeResult) {
            writeEntryTime(billDy, entryDy, (BillApplyTimeResult) response.getData());
        }
        return response.isSuccess() ? Collections.emptyList() : response.getMessage();
    }

    /** A lactation row's time: the sum of its details (vadetailentry), generated again first (genVaSubEntity) when asked. */
    @SuppressWarnings("unchecked")
    private BillResponse lactationTime(VaEntityCheckService service, DynamicObject entryDy) {
        List<VaDetailPreviewVo> days = VaInfoService.detailsOf(entryDy);
        if (needReGenTime4SubEntry) {
            BillResponse generated = service.genVaSubEntity(true, new DynamicObjectCollection());
            if (!generated.isSuccess()) {
                return generated;
            }
            VaInfoVo vo = new VaInfoVo();
            // The generated details replace the stored ones, both for the sums below and, through
            // generateVaDetails, in the row itself.
            vo.setDetailList(days = (List<VaDetailPreviewVo>) generated.getData());
            VaApplyService.generateVaDetails(vo, entryDy);
        }
        DynamicObject baseSet = service.getBaseSetDy();
        BillApplyTimeResult time = new BillApplyTimeResult();
        // Without a base set, the row keeps its existing unit.
        time.setUnit(baseSet == null ? entryDy.getString("entryunit") : baseSet.getString("unit"));
        // Sums start from zero, so a row with no details gets 0 days and 0 hours; for example,
        // details of 0.5 and 0.5 days give 1 day.
        time.setValDay(days.stream().map(VaDetailPreviewVo::getApplyTimeDay).reduce(BigDecimal.ZERO, BigDecimal::add));
        time.setValHour(days.stream().map(VaDetailPreviewVo::getApplyTimeHour).reduce(BigDecimal.ZERO, BigDecimal::add));
        time.setDayTimeDetails(days.stream().map(d -> new BillApplyDayTime(d.getDate(), d.getApplyTimeDay(), d.getApplyTimeHour(), true))
                .collect(Collectors.toList()));
        BillResponse response = BillResponse.success();
        response.setData(time);
        return response;
    }

    /**
     * Writes a row's computed time: unit, day and hour values, the time in its unit, and one
     * datesplitentry row per counted day in place of the row's old ones.
     */
    public static void writeEntryTime(DynamicObject billDy, DynamicObject entryDy, BillApplyTimeResult timeResult) {
        entryDy.set("entryunit", timeResult.getUnit());
        entryDy.set("entryvatimeday", timeResult.getValDay());
        entryDy.set("entryvatimehour", timeResult.getValHour());
        entryDy.set("entryvalidtimeday", timeResult.getValDay());
        entryDy.set("entryvalidtimehour", timeResult.getValHour());
        entryDy.set("entryvatime", timeResult.getTimeByUnit());
        entryDy.set("entryapplytime", timeResult.getTimeByUnit());
        DynamicObjectCollection splits = billDy.getDynamicObjectCollection("datesplitentry");
        long entryId = entryDy.getLong("id");
        // A new row gets its id here so its split records can refer to it through vaentryid; the
        // same id is then used both to remove and to add splits.
        if (entryId == 0L) {
            entryId = DB.genGlobalLongId();
            entryDy.set("id", entryId);
        }
        final long rowId = entryId;
        // This row's old splits are dropped first, so a recompute never duplicates days, and other
        // rows' splits are left as they are.
        splits.removeIf(split -> split.getLong("vaentryid") == rowId);
        for (BillApplyDayTime day : timeResult.getDayTimeDetails()) {
            // Only days flagged as inside the date range get a split record.
            if (day.getSatisfyDateRange()) {
                DynamicObject split = splits.addNew();
                split.set("vaentryid", rowId);
                split.set("splitdate", day.getRosterDate());
                split.set("splittimeday", day.getValDay());
                split.set("splittimehour", day.getValHour());
            }
        }
    }

    /** Each day's lactation slots do not overlap and together stay within the daily off time (minutes). */
    public static BillResponse checkSpecialTimes(int offTimePerDay, List<VaDetailPreviewVo> detailPreviewVos) {
        for (VaDetailPreviewVo day : detailPreviewVos) {
            String date = WTCDateUtils.date2Str(day.getDate(), "yyyy-MM-dd");
            // Slots are sorted by start time, so only neighbouring slots need comparing. For
            // example, 09:00–10:00 followed by 09:30–10:30 overlaps because 09:30 is before 10:00,
            // while a slot starting exactly at 10:00 does not.
            List<VaDetailItemPreviewVo> items = day.getItemVos().stream()
                    .sorted(Comparator.comparing(VaDetailItemPreviewVo::getStartTime)).collect(Collectors.toList());
            for (int i = 1; i < items.size(); i++) {
                if (items.get(i).getStartTime().before(items.get(i - 1).getEndTime())) {
                    return BillResponse.error(String.format(ResManager.loadKDString(
                            "%s的时间段有重叠。", "VaBillCheckService_1", "wtc-wtabm-business"), date));
                }
            }
            // Hours are converted to minutes before the comparison: 1.5 hours is 90 minutes, which
            // fails against an offTimePerDay of 60.
            if (day.getApplyTimeHour().multiply(BigDecimal.valueOf(60)).compareTo(BigDecimal.valueOf(offTimePerDay)) > 0) {
                return BillResponse.error(String.format(ResManager.loadKDString(
                        "%s的哺乳时长超过每日可休的%s分钟。", "VaBillCheckService_2", "wtc-wtabm-business"), date, offTimePerDay));
            }
        }
        return BillResponse.success();
    }
}
