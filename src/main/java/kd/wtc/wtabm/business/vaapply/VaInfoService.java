package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.FieldEdit;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;

/**
 * 休假信息页服务：休假信息页（VaInfoEdit）与其单据之间传递的 VaInfoVo、单据副本、重复校验与哺乳假数据。
 * The page gets its VaInfoVo as JSON in the custom parameter "VA_INFO_VO".
 */
public class VaInfoService {

    /** Custom parameter of the leave-entry page: its VaInfoVo, as JSON. */
    public static final String PARAM_VA_INFO_VO = "VA_INFO_VO";
    /** Page cache of the leave-entry page: the lactation details generated, as JSON. */
    static final String CACHE_LACTATION_TIMES = "vaLactationApplyTimes";
    private static final String PROJECT = "wtc-wtabm-business";
    private static final String[] SLOT_NUMS = {"One", "Two", "Three", "Four", "Five"};

    /** A new leave on the page: the row's id and index, its bill's file, employee and parent bill. */
    public static void initPage(IFormView view) {
        VaInfoVo vo = getVaInfoVoFromShowParam(view);
        IDataModel model = view.getModel();
        model.beginInit();
        model.setValue("id", vo.getId());
        model.setValue("rowindex", vo.getRowIndex());
        model.setValue("parentid", vo.getParentBillId());
        model.setValue("attfileboid", vo.getAttFileBoid());
        model.setValue("employee", vo.getEmployeeId());
        model.endInit();
        view.setVisible(Boolean.FALSE, "datechange");
        showLactation(view, false);
    }

    /** A leave of the bill on the page: as a new one, then the bill row's type, times, reason and per-day split. */
    public static void initPageForEdit(IFormView view) {
        initPage(view);
        VaInfoVo vo = getVaInfoVoFromShowParam(view);
        IFormView billView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        DynamicObject bill = billView == null ? null : billView.getModel().getDataEntity(true);
        DynamicObjectCollection rows = bill == null ? new DynamicObjectCollection() : bill.getDynamicObjectCollection("entryentity");
        if (vo.getRowIndex() < 0 || vo.getRowIndex() >= rows.size()) {
            return;
        }
        DynamicObject row = rows.get(vo.getRowIndex());
        boolean lactation = SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(row.getString("specialvatype"));
        IDataModel model = view.getModel();
        model.beginInit();
        model.setValue("vacationtype", row.get("entryvacationtype"));
        model.setValue("startdate", row.getDate("entrystartdate"));
        model.setValue("enddate", row.getDate("entryenddate"));
        model.setValue("startmethod", row.getString("entrystartmethod"));
        model.setValue("endmethod", row.getString("entryendmethod"));
        model.setValue("owndate", row.getDate("owndate"));
        model.setValue(lactation ? "lactatreasontext" : "reasontext", row.getString("entryreason"));
        model.setValue("spvacationtype", row.getString("specialvatype"));
        model.setValue("valactattype", row.get("specialvamethod"));
        model.setValue("lactationtimejson", row.getString("specialextjson"));
        if (lactation) {
            model.setValue("lactatstart", row.getDate("entrystartdate"));
            model.setValue("lactatend", row.getDate("entryenddate"));
        }
        model.setValue("entryparentid", row.getLong("entryparentid"));
        model.setValue("isdisposable", row.getBoolean("isdisposable"));
        BillApplyTimeResult time = new BillApplyTimeResult();
        time.setUnit(row.getString("entryunit"));
        time.setValDay(row.getBigDecimal("entryvatimeday"));
        time.setValHour(row.getBigDecimal("entryvatimehour"));
        model.setValue("vatime", time.getTimeByUnit());
        model.setValue("unit", time.getUnit());
        model.setValue("applytime", time.getDesc());
        for (DynamicObject split : bill.getDynamicObjectCollection("datesplitentry")) {
            if (split.getLong("vaentryid") == row.getLong("id")) {
                int index = model.createNewEntryRow("datesplitentry");
                for (String field : new String[] {"vaentryid", "splitdate", "splittimehour", "splittimeday"}) {
                    model.setValue(field, split.get(field), index);
                }
            }
        }
        model.endInit();
        if (lactation) {
            showLactation(view, true);
            timeCustomRangeInit(view, JSON.parseObject(row.getString("specialextjson"), VaLactationTimeStorage.class));
            showDetails(view, detailsOf(row));
            view.setVisible(Boolean.TRUE, "flexpanelap11");
        }
    }

    /** A bill row's lactation details, one a day, from its sub-entry vadetailentry (VaApplyService.generateVaDetails). */
    public static List<VaDetailPreviewVo> detailsOf(DynamicObject row) {
        Map<Date, VaDetailPreviewVo> days = new TreeMap<>();
        for (DynamicObject sub : row.getDynamicObjectCollection("vadetailentry")) {
            Date day = sub.getDate("vaentrydate");
            days.computeIfAbsent(day, d -> new VaDetailPreviewVo()).getItemVos().add(new VaDetailItemPreviewVo().setDate(day).setRowSeq(sub.getInt("vaentryseq"))
                    .setStartTime(DateUtils.addSeconds(day, sub.getInt("vaentrystarttime"))).setEndTime(DateUtils.addSeconds(day, sub.getInt("vaentryendtime")))
                    .setUnit(sub.getString("vaentryunit")).setApplyTimeDay(sub.getBigDecimal("vaentryapplytimeday"))
                    .setApplyTimeHour(sub.getBigDecimal("vaentryapplytimehour")));
        }
        days.forEach((day, detail) -> {
            detail.setDate(day);
            detail.adjustApplyTime();
        });
        return new ArrayList<>(days.values());
    }

    /** The page's VaInfoVo from its show parameter; an empty one when it has none. */
    public static VaInfoVo getVaInfoVoFromShowParam(IFormView view) {
        Object param = view.getFormShowParameter().getCustomParam(PARAM_VA_INFO_VO);
        VaInfoVo vo = param == null ? null : JSON.parseObject(param.toString(), VaInfoVo.class);
        return vo == null ? new VaInfoVo() : vo;
    }

    /**
     * The page's leave as a VaInfoVo: the show parameter's, with the page's row, dates, reason,
     * lactation data and details, the given time, and the page's data Base64-serialized.
     */
    public static VaInfoVo getVaInfoVoFromModel(IFormView view, BillApplyTimeResult timeResult) {
        VaInfoVo vo = getVaInfoVoFromShowParam(view);
        DynamicObject page = view.getModel().getDataEntity();
        String spType = page.getString("spvacationtype");
        long method = page.getLong("valactattype.id");
        vo.setId(page.getLong("id"));
        vo.setRowIndex(page.getInt("rowindex"));
        vo.setParentBillId(page.getLong("parentid"));
        vo.setAttFileBoid(page.getLong("attfileboid"));
        vo.setEmployeeId(page.getLong("employee.id"));
        vo.setStartDate(page.getDate("startdate"));
        vo.setEndDate(page.getDate("enddate"));
        vo.setSpecialVaType(spType == null ? "" : spType);
        vo.setSpecialVaMethod(method == 0L ? null : method);
        vo.setEntryReason(page.getString(isLactation(page) ? "lactatreasontext" : "reasontext"));
        vo.setDisposable(page.getBoolean("isdisposable"));
        vo.setVaLactationTimeStorageJson(page.getString("lactationtimejson"));
        String details = view.getPageCache().get(CACHE_LACTATION_TIMES);
        if (details != null) {
            vo.setDetailList(JSON.parseArray(details, VaDetailPreviewVo.class));
        }
        vo.setUnit(timeResult.getUnit());
        vo.setEntryVaTimeDay(timeResult.getValDay());
        vo.setEntryVaTimeHour(timeResult.getValHour());
        vo.setApplyTime(timeResult.getTimeByUnit());
        vo.setTimeResult(timeResult);
        vo.setDynamicObjectBase64(SerializationUtils.serializeToBase64(page));
        return vo;
    }

    private static boolean isLactation(DynamicObject page) {
        return SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(page.getString("spvacationtype"));
    }

    /**
     * A detached copy of the bill holding the page's leave: in its row (by id, or at its index when
     * edited) or in a new row at its index; the header gets the file's employee, org and version
     * where empty. With a rule, the row is a disposable leave when the rule's quota is.
     */
    public static DynamicObject generateVaApplyBill(DynamicObject billDy, VaInfoVo vaInfoVo, OperationStatus status, DynamicObject matchRule) {
        DynamicObject bill = (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(billDy));
        fillBillHeader(bill);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        int index = vaInfoVo.getRowIndex();
        DynamicObject row = rows.stream().filter(r -> r.getLong("id") == vaInfoVo.getId()).findFirst()
                .orElse(status != OperationStatus.ADDNEW && index >= 0 && index < rows.size() ? rows.get(index) : null);
        if (row == null) {
            row = new DynamicObject(rows.getDynamicObjectType());
            rows.add(Math.min(Math.max(index, 0), rows.size()), row);
        }
        fillEntryRow(bill, row, vaInfoVo);
        if (matchRule != null) {
            row.set("isdisposable", matchRule.getBoolean("isquota") && matchRule.getBoolean("isdisposable"));
        }
        return bill;
    }

    /** Fills the bill's empty version, employee and org from its attendance file's version at its first row's date (not a user change). */
    static void fillBillHeader(DynamicObject bill) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        Date date = rows.isEmpty() ? new Date() : VaBaseService.getInstance().getUseVersionDate(rows.get(0), ApplyBillCheckEnum.VACATION);
        DynamicObject version = new VaAutoOperator().getFileVersion(bill.getLong("attfile.id"), date);
        if (version != null) {
            for (String[] field : new String[][] {{"attfilebasef7", null}, {"employee", "employee"}, {"org", "org"}}) {
                if (bill.get(field[0]) == null) {
                    bill.set(field[0], field[1] == null ? version : version.get(field[1]));
                    bill.getDataEntityState().setBizChanged(field[0], false);
                }
            }
        }
    }

    /**
     * Writes a VaInfoVo's leave into a bill row: the page's type, times, methods, own date and
     * lactation data, the reason, its time with the per-day split (VaBillCheckService.writeEntryTime)
     * and its lactation details (VaApplyService.generateVaDetails).
     */
    public static void fillEntryRow(DynamicObject bill, DynamicObject row, VaInfoVo vo) {
        DynamicObject page = (DynamicObject) SerializationUtils.deSerializeFromBase64(vo.getDynamicObjectBase64());
        row.set("id", vo.getId());
        if (page != null) {
            Date start = page.getDate("startdate");
            row.set("entryvacationtype", page.get("vacationtype"));
            row.set("entrystartdate", start);
            row.set("entryenddate", page.getDate("enddate"));
            row.set("entrystartmethod", page.getString("startmethod"));
            row.set("entryendmethod", page.getString("endmethod"));
            row.set("owndate", page.getDate("owndate") != null ? page.getDate("owndate") : WTCDateUtils.getDayStart(start));
            row.set("specialvatype", page.getString("spvacationtype"));
            row.set("specialvamethod", page.get("valactattype"));
            row.set("specialextjson", page.getString("lactationtimejson"));
            row.set("entryparentid", page.getLong("entryparentid"));
        }
        row.set("entryreason", vo.getEntryReason());
        row.set("isdisposable", vo.isDisposable());
        BillApplyTimeResult time = vo.getTimeResult();
        if (time == null || time.getValDay() == null) {
            time = new BillApplyTimeResult();
            time.setUnit(vo.getUnit());
            time.setValDay(vo.getEntryVaTimeDay());
            time.setValHour(vo.getEntryVaTimeHour());
            time.setDayTimeDetails(vo.getDetailList().stream().map(d -> new BillApplyDayTime(d.getDate(), d.getApplyTimeDay(),
                    d.getApplyTimeHour(), true)).collect(Collectors.toList()));
        }
        if (time.getUnit() != null && time.getValDay() != null) {
            VaBillCheckService.writeEntryTime(bill, row, time);
        }
        VaApplyService.generateVaDetails(vo, row);
        VaApplyService.setDateStr(row, true);
        VaApplyService.setDateStr(row, false);
    }

    /** Applying for others: the bill's applytyperadio is "1". */
    public static boolean isNeedCheckAttFileAuth(IFormView view) {
        IFormView billView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        return billView != null && "1".equals(billView.getModel().getDataEntity().getString("applytyperadio"));
    }

    /** Both dates set and the end not before the start; else a tip and true (stop). */
    public static boolean dateRangeCheck(Date startDate, Date endDate, IFormView view) {
        String tip = startDate == null || endDate == null ? ResManager.loadKDString("请填写开始时间和结束时间。", "VaInfoService_1", PROJECT)
                : endDate.before(startDate) ? ResManager.loadKDString("结束时间不能早于开始时间。", "VaInfoService_2", PROJECT) : null;
        if (tip != null) {
            view.showTipNotification(tip);
        }
        return tip != null;
    }

    /**
     * The leave must not overlap another leave of the file: a row of a current stored bill (not this
     * bill or the bills it changes, not cancelled) or another row of this bill. Spans follow the
     * methods: a whole day, a half of the file's shift, or the clock times.
     */
    public static BillResponse checkBillRepeat(IFormView view, VaAutoOperator vaAutoOperator, VaInfoVo vaInfoVo) {
        IFormView billView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        DynamicObject page = view.getModel().getDataEntity();
        long fileId = vaInfoVo.getAttFileBoid();
        Date start = vaInfoVo.getStartDate();
        Date end = vaInfoVo.getEndDate();
        if (billView == null || start == null || end == null) {
            return BillResponse.success();
        }
        Date[] span = vaAutoOperator.getSpan(fileId, start, end, page.getString("startmethod"), page.getString("endmethod"));
        return checkRepeat(vaAutoOperator, billView.getModel().getDataEntity(true), fileId, span, row -> row.getLong("id") == vaInfoVo.getId());
    }

    /** The same for a row of a bill (the mobile bill checks its rows so). */
    public static BillResponse checkRowRepeat(DynamicObject billDy, DynamicObject rowDy) {
        VaAutoOperator operator = new VaAutoOperator();
        long fileId = billDy.getLong("attfile.id");
        Date[] span = operator.getSpan(fileId, rowDy.getDate("entrystartdate"), rowDy.getDate("entryenddate"), rowDy.getString("entrystartmethod"),
                rowDy.getString("entryendmethod"));
        return checkRepeat(operator, billDy, fileId, span, row -> row == rowDy);
    }

    private static BillResponse checkRepeat(VaAutoOperator vaAutoOperator, DynamicObject bill, long fileId, Date[] span,
            java.util.function.Predicate<DynamicObject> self) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            if (!self.test(rows.get(i)) && vaAutoOperator.overlaps(fileId, rows.get(i), span)) {
                return BillResponse.error(String.format(ResManager.loadKDString("休假时间与本单第%s条休假信息重叠。", "VaInfoService_3", PROJECT), i + 1));
            }
        }
        Set<Long> chain = new HashSet<>();
        for (long id = bill.getLong("id"); id != 0L && chain.add(id); ) {
            DynamicObject stored = VaApplyServiceHelper.INSTANCE.queryOne(id);
            id = stored == null ? 0L : stored.getLong("parentid");
        }
        chain.add(bill.getLong("parentid"));
        DynamicObject other = vaAutoOperator.findOverlapBill(fileId, span, chain);
        return other == null ? BillResponse.success()
                : BillResponse.error(String.format(ResManager.loadKDString("休假时间与单据%s重叠。", "VaInfoService_4", PROJECT), other.getString("billno")));
    }

    /** The lactation slots shown: at least one, each filled, ending after it starts, none overlapping; data: them, by start. */
    public static BillResponse checkSpecialTimes(List<VaInfoTimeFiledVo> timeFiledVos) {
        List<VaInfoTimeFiledVo> slots = timeFiledVos == null ? Collections.emptyList() : timeFiledVos.stream()
                .filter(VaInfoTimeFiledVo::isVisible).sorted(Comparator.comparingInt(VaInfoTimeFiledVo::getTimeStart)).collect(Collectors.toList());
        if (slots.isEmpty()) {
            return BillResponse.error(ResManager.loadKDString("请至少设置1个时间范围。", "VaInfoService_5", PROJECT));
        }
        for (int i = 0; i < slots.size(); i++) {
            VaInfoTimeFiledVo slot = slots.get(i);
            if (slot.getTimeStart() < 0 || slot.getTimeEnd() < 0) {
                return BillResponse.error(ResManager.loadKDString("请填写完整的时间范围。", "VaInfoService_6", PROJECT));
            }
            if (slot.getTimeEnd() <= slot.getTimeStart()) {
                return BillResponse.error(ResManager.loadKDString("时间范围的结束时间须晚于开始时间。", "VaInfoService_7", PROJECT));
            }
            if (i > 0 && slot.getTimeStart() < slots.get(i - 1).getTimeEnd()) {
                return BillResponse.error(ResManager.loadKDString("时间范围不能重叠。", "VaInfoService_8", PROJECT));
            }
        }
        BillResponse response = BillResponse.success();
        response.setData(slots);
        return response;
    }

    /**
     * Generates the lactation details of the range (genVaSubEntity) into the page's detail rows,
     * with the totals in vatime, unit and applytime, and caches them; on failure clears them with a tip.
     */
    public static void calculateVaInfoDetail(IFormView view, Date startDate, Date endDate, VaEntityCheckService checkService) {
        BillResponse response = checkService.genVaSubEntity(true, new DynamicObjectCollection());
        IDataModel model = view.getModel();
        model.beginInit();
        BillApplyTimeResult total = new BillApplyTimeResult();
        if (response.isSuccess()) {
            @SuppressWarnings("unchecked")
            List<VaDetailPreviewVo> days = (List<VaDetailPreviewVo>) response.getData();
            total.setUnit(checkService.getBaseSetDy().getString("unit"));
            total.setValDay(days.stream().map(VaDetailPreviewVo::getApplyTimeDay).reduce(BigDecimal.ZERO, BigDecimal::add));
            total.setValHour(days.stream().map(VaDetailPreviewVo::getApplyTimeHour).reduce(BigDecimal.ZERO, BigDecimal::add));
            showDetails(view, days);
            view.getPageCache().put("startdate", WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"));
            view.getPageCache().put("enddate", WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));
        } else {
            model.deleteEntryData("entryentity");
            view.getPageCache().remove(CACHE_LACTATION_TIMES);
        }
        model.setValue("vatime", total.getTimeByUnit());
        model.setValue("unit", total.getUnit());
        model.setValue("applytime", total.getDesc());
        model.endInit();
        if (!response.isSuccess()) {
            view.showTipNotification(response.getMessage().get(0));
        }
    }

    /** Shows lactation details in the page's detail rows with as many slot columns as their days use, and caches them. */
    private static void showDetails(IFormView view, List<VaDetailPreviewVo> days) {
        fullVaInfoEntry(days, view.getModel());
        int slots = days.stream().flatMap(d -> d.getItemVos().stream()).mapToInt(VaDetailItemPreviewVo::getRowSeq).max().orElse(1);
        customerEntryShow(Collections.nCopies(slots, new VaInfoTimeFiledVo()), view);
        view.getPageCache().put(CACHE_LACTATION_TIMES, JSON.toJSONString(days));
    }

    /** The detail rows (entryentity) in place of the old ones: per day its date, hours and slots (entry fields timerangefieldstart6..10/end6..10, seconds). */
    public static void fullVaInfoEntry(List<VaDetailPreviewVo> detailPreviewVos, IDataModel model) {
        model.beginInit();
        model.deleteEntryData("entryentity");
        for (VaDetailPreviewVo day : detailPreviewVos) {
            int index = model.createNewEntryRow("entryentity");
            model.setValue("detaildate", day.getDate(), index);
            model.setValue("datetype", day.getDateType(), index);
            model.setValue("perapplytime", day.getApplyTimeHour(), index);
            for (VaDetailItemPreviewVo item : day.getItemVos()) {
                model.setValue("timerangefieldstart" + (item.getRowSeq() + 5), WTCDateUtils.secondOfDay(item.getStartTime()), index);
                model.setValue("timerangefieldend" + (item.getRowSeq() + 5), WTCDateUtils.secondOfDay(item.getEndTime()), index);
            }
        }
        model.endInit();
    }

    /** The detail rows show one pair of slot columns per slot given (the others hidden). */
    public static void customerEntryShow(List<VaInfoTimeFiledVo> timeFiledVos, IFormView view) {
        for (int i = 1; i <= SLOT_NUMS.length; i++) {
            view.setVisible(i <= timeFiledVos.size(), "timerangefieldstart" + (i + 5), "timerangefieldend" + (i + 5));
        }
    }

    /** The time of one lactation slot on a work day of the roster (null on a rest day or without a plan setting). */
    public static BillApplyTimeResult genVaDetail(VaEntityCheckService checkService, Date date, Date startTime, Date endTime,
            List<Tuple<DutyShift, Shift>> dutyShifts) {
        Date day = WTCDateUtils.getDayStart(date);
        Shift shift = dutyShifts.stream().filter(t -> day.equals(t.item1.getRosterDate()) && !t.item1.isRestDay()).map(t -> t.item2)
                .findFirst().orElse(null);
        DynamicObject baseSet = checkService.getBaseSetDy();
        if (shift == null || baseSet == null) {
            return null;
        }
        VaDetailItemPreviewVo item = VaEntityCheckService.slotItem(day, 0, WTCDateUtils.secondOfDay(startTime), WTCDateUtils.secondOfDay(endTime),
                shift, baseSet.getString("unit"));
        BillApplyTimeResult result = new BillApplyTimeResult();
        result.setUnit(item.getUnit());
        result.setValDay(item.getApplyTimeDay());
        result.setValHour(item.getApplyTimeHour());
        result.setDayTimeDetails(Collections.singletonList(new BillApplyDayTime(day, item.getApplyTimeDay(), item.getApplyTimeHour(), true)));
        return result;
    }

    /** The data of a time-range control in the mode given: the leave's times, clock times for dates with a time. */
    public static WtcTimeRangeModel initWtcTimeRangeModel(VaInfoVo vaInfoVo, WtcTimeRangeTypeEnum typeEnum) {
        WtcTimeRangeArgsModel args = new WtcTimeRangeArgsModel();
        args.setStartMethod(methodOf(vaInfoVo.getStartDate()).code);
        args.setEndMethod(methodOf(vaInfoVo.getEndDate()).code);
        args.setDefaultStartTime(vaInfoVo.getStartDate());
        args.setDefaultEndTime(vaInfoVo.getEndDate());
        WtcTimeRangeModel model = new WtcTimeRangeModel();
        model.setEvent(typeEnum.name().toLowerCase());
        model.setArgs(args);
        model.setTimestamp(System.currentTimeMillis());
        return model;
    }

    private static WtcTimeRangeBtnTypeEnum methodOf(Date date) {
        return date != null && WTCDateUtils.secondOfDay(date) != 0 ? WtcTimeRangeBtnTypeEnum.CUSTOM : WtcTimeRangeBtnTypeEnum.DAY;
    }

    /** Caches the plan setting's lactation methods ("1,2,3") for the method lookup. */
    public static void cacheBreastDateTypes(IPageCache pageCache, DynamicObject baseSetDy) {
        String types = baseSetDy == null ? null : baseSetDy.getString("breastdaytypes");
        if (types == null) {
            pageCache.remove("breastdaytypedata");
        } else {
            pageCache.put("breastdaytypedata", types);
        }
    }

    /**
     * The lactation data of the page (buildVaLactationTimeStorageList for its employee, range and five
     * slots), also written to its lactationtimejson; data: the VaLactationTimeStorage.
     */
    public static BillResponse updateLactationResponse(IFormView view, DynamicObject baseSetDy) {
        IDataModel model = view.getModel();
        DynamicObject page = model.getDataEntity();
        JSONObject slots = new JSONObject();
        for (int i = 0; i < SLOT_NUMS.length; i++) {
            slots.put("timeStart" + SLOT_NUMS[i], page.getInt("timerangefieldstart" + (i + 1)));
            slots.put("timeEnd" + SLOT_NUMS[i], page.getInt("timerangefieldend" + (i + 1)));
        }
        VaInfoVo vo = new VaInfoVo();
        vo.setEmployeeId(page.getLong("employee.id"));
        vo.setVaLactationTimeStorageJson(slots.toJSONString());
        BillResponse response = buildVaLactationTimeStorageList(vo, view, baseSetDy, page.getDate("startdate"), page.getDate("enddate"));
        if (response.isSuccess()) {
            model.beginInit();
            model.setValue("lactationtimejson", JSON.toJSONString(response.getData()));
            model.endInit();
        }
        return response;
    }

    /**
     * The lactation data of a leave: the slots of the VaInfoVo's storage JSON (-1 where empty), and of
     * the employee's fertility record for the range (VaEntityCheckService.getFertility(employee, end);
     * the VaInfoVo's employee, else the view's): babies, birth date and lactation end ("yyyy-MM-dd",
     * "" without a record), daily off time = the setting's offtimeperday × babies (minutes). Fails
     * without a plan setting; data: the VaLactationTimeStorage, also then.
     */
    public static BillResponse buildVaLactationTimeStorageList(VaInfoVo vaInfoVo, IFormView view, DynamicObject baseSetDy, Date startDate, Date endDate) {
        JSONObject json = new JSONObject();
        for (String num : SLOT_NUMS) {
            json.put("timeStart" + num, -1);
            json.put("timeEnd" + num, -1);
        }
        if (vaInfoVo.getVaLactationTimeStorageJson() != null) {
            json.putAll(JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson()));
        }
        long employeeId = vaInfoVo.getEmployeeId() != 0L ? vaInfoVo.getEmployeeId() : view.getModel().getDataEntity().getLong("employee.id");
        DynamicObject fertility = VaEntityCheckService.getFertility(employeeId, endDate == null ? startDate : endDate);
        int fetuses = fertility == null ? 0 : fertility.getInt("fetuses");
        json.put("fetuses", fetuses);
        json.put("offTimePerDay", baseSetDy == null ? 0 : baseSetDy.getInt("offtimeperday") * fetuses);
        json.put("bornDate", fertility == null ? "" : WTCDateUtils.date2Str(fertility.getDate("borndate"), "yyyy-MM-dd"));
        json.put("lactationEndDate", fertility == null ? "" : WTCDateUtils.date2Str(fertility.getDate("lactationenddate"), "yyyy-MM-dd"));
        BillResponse response = baseSetDy == null
                ? BillResponse.error(ResManager.loadKDString("未设置休假方案，无法申请休假。", "VaInfoService_9", PROJECT)) : BillResponse.success();
        response.setData(json.toJavaObject(VaLactationTimeStorage.class));
        return response;
    }

    /**
     * Shows the storage's filled slots in the page's first slot fields (at least one slot; the others
     * hidden, -1) and caches them as VISIBLE_LIST and the hidden ones as UNVISIBLE_LIST.
     */
    public static void timeCustomRangeInit(IFormView view, VaLactationTimeStorage timeStorage) {
        JSONObject json = timeStorage == null ? new JSONObject() : (JSONObject) JSON.toJSON(timeStorage);
        List<int[]> filled = new ArrayList<>();
        for (String num : SLOT_NUMS) {
            int start = json.getIntValue("timeStart" + num);
            int end = json.getIntValue("timeEnd" + num);
            if (start >= 0 && end > start) {
                filled.add(new int[] {start, end});
            }
        }
        List<VaInfoTimeFiledVo> visible = new ArrayList<>();
        List<VaInfoTimeFiledVo> hidden = new ArrayList<>();
        for (int i = 1; i <= SLOT_NUMS.length; i++) {
            VaInfoTimeFiledVo slot = new VaInfoTimeFiledVo().setIndex(i).setVisible(i == 1 || i <= filled.size())
                    .setTimeStart(i <= filled.size() ? filled.get(i - 1)[0] : -1).setTimeEnd(i <= filled.size() ? filled.get(i - 1)[1] : -1);
            initTimeRangeControl(slot, view);
            (slot.isVisible() ? visible : hidden).add(slot);
        }
        updateVisibleCache(view, visible, hidden);
    }

    /** Writes a slot's times into its slot fields (not a user change) and shows or hides them. */
    public static void initTimeRangeControl(VaInfoTimeFiledVo timeFiledVo, IFormView view) {
        IDataModel model = view.getModel();
        model.beginInit();
        model.setValue("timerangefieldstart" + timeFiledVo.getIndex(), timeFiledVo.getTimeStart());
        model.setValue("timerangefieldend" + timeFiledVo.getIndex(), timeFiledVo.getTimeEnd());
        model.endInit();
        view.setVisible(timeFiledVo.isVisible(), "timerangefieldstart" + timeFiledVo.getIndex(), "timerangefieldend" + timeFiledVo.getIndex());
    }

    /** Caches the shown and the hidden slots (page cache VISIBLE_LIST, UNVISIBLE_LIST, JSON). */
    public static void updateVisibleCache(IFormView view, List<VaInfoTimeFiledVo> visibleList, List<VaInfoTimeFiledVo> unVisibleList) {
        view.getPageCache().put("VISIBLE_LIST", JSON.toJSONString(visibleList));
        view.getPageCache().put("UNVISIBLE_LIST", JSON.toJSONString(unVisibleList));
    }

    public static void lactationControlInit(IFormView view, VaEntityCheckService checkService, boolean isLactation) {
        lactationControlInit(view, checkService, isLactation, false);
    }

    /**
     * Shows the lactation controls (method, period, reason, details) or the ordinary ones; the method
     * is required and the reason as the plan says. A range the page filled itself (selfAdd) drops
     * the details generated for the old one.
     */
    public static void lactationControlInit(IFormView view, VaEntityCheckService checkService, boolean isLactation, boolean selfAdd) {
        showLactation(view, isLactation);
        view.<FieldEdit>getControl("valactattype").setMustInput(isLactation);
        view.<FieldEdit>getControl("lactatreasontext").setMustInput(isLactation && !checkService.getMustInput().isEmpty());
        if (selfAdd) {
            view.getModel().deleteEntryData("entryentity");
            view.getPageCache().remove(CACHE_LACTATION_TIMES);
        }
    }

    private static void showLactation(IFormView view, boolean lactation) {
        view.setVisible(lactation, "valactattype", "lactatdaterange", "lactatstart", "lactatend", "lactatreasontext", "entryentity");
        view.setVisible(!lactation, "wtctimerange", "reasontext");
        if (!lactation) {
            for (int i = 1; i <= SLOT_NUMS.length; i++) {
                view.setVisible(Boolean.FALSE, "timerangefieldstart" + i, "timerangefieldend" + i);
            }
        }
    }

    /** Tries to freeze the quota of the bill's rows (VaBaseService.tryFrozen). */
    public FrozenResult tryFrozen(VaEntityCheckService checkService, DynamicObject billDy, int rowIndex) {
        return VaBaseService.getInstance().tryFrozen(checkService, billDy, rowIndex);
    }
}
