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
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.bill.OperationStatus;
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
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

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
        }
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
     * lactation data, the reason, and its time with the per-day split (VaBillCheckService.writeEntryTime).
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
        Date[] span = span(vaAutoOperator, fileId, start, end, page.getString("startmethod"), page.getString("endmethod"));
        DynamicObject bill = billView.getModel().getDataEntity(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong("id") != vaInfoVo.getId() && overlaps(vaAutoOperator, fileId, rows.get(i), span)) {
                return error(String.format(ResManager.loadKDString("休假时间与本单第%s条休假信息重叠。", "VaInfoService_3", PROJECT), i + 1));
            }
        }
        Set<Long> chain = new HashSet<>();
        for (long id = bill.getLong("id"); id != 0L && chain.add(id); ) {
            DynamicObject stored = VaApplyServiceHelper.INSTANCE.queryOne(id);
            id = stored == null ? 0L : stored.getLong("parentid");
        }
        chain.add(bill.getLong("parentid"));
        for (DynamicObject other : vaAutoOperator.getOverlapBills(fileId, DateUtils.addDays(span[0], -1), DateUtils.addDays(span[1], 1), chain)) {
            for (DynamicObject row : other.getDynamicObjectCollection("entryentity")) {
                if (!row.getBoolean("cancelstatus") && overlaps(vaAutoOperator, fileId, row, span)) {
                    return error(String.format(ResManager.loadKDString("休假时间与单据%s重叠。", "VaInfoService_4", PROJECT),
                            other.getString("billno")));
                }
            }
        }
        return BillResponse.success();
    }

    private static BillResponse error(String message) {
        return BillResponse.error(null, Collections.singletonList(message));
    }

    private static boolean overlaps(VaAutoOperator operator, long fileId, DynamicObject row, Date[] span) {
        Date start = row.getDate("entrystartdate");
        Date end = row.getDate("entryenddate");
        if (start == null || end == null) {
            return false;
        }
        Date[] other = span(operator, fileId, start, end, row.getString("entrystartmethod"), row.getString("entryendmethod"));
        return other[0].before(span[1]) && other[1].after(span[0]);
    }

    /** A leave's time span: from its start (a clock time, the shift's second half, or the day) to its end (a clock time, the first half's end, or the day's end). */
    private static Date[] span(VaAutoOperator operator, long fileId, Date start, Date end, String startMethod, String endMethod) {
        WtcTimeRangeBtnTypeEnum sm = WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod);
        WtcTimeRangeBtnTypeEnum em = WtcTimeRangeBtnTypeEnum.getEnumByValue(endMethod);
        Date startDay = WTCDateUtils.getDayStart(start);
        Date endDay = WTCDateUtils.getDayStart(end);
        Date from = sm == WtcTimeRangeBtnTypeEnum.CUSTOM ? start
                : sm == WtcTimeRangeBtnTypeEnum.PM ? DateUtils.addSeconds(startDay, halves(operator, fileId, startDay)[1]) : startDay;
        Date to = em == WtcTimeRangeBtnTypeEnum.CUSTOM ? end
                : em == WtcTimeRangeBtnTypeEnum.AM ? DateUtils.addSeconds(endDay, halves(operator, fileId, endDay)[0]) : DateUtils.addDays(endDay, 1);
        return new Date[] {from, to};
    }

    /** The end of the first half and the start of the second half of the file's shift that day (noon without a shift). */
    private static int[] halves(VaAutoOperator operator, long fileId, Date day) {
        Shift shift = operator.getDutyShifts(fileId, day, day).stream().map(t -> t.getValue()).findFirst().orElse(null);
        return shift == null ? new int[] {43200, 43200} : new int[] {shift.getRestStart(), shift.getRestEnd()};
    }

    /** The lactation slots shown: at least one, each filled, ending after it starts, none overlapping. */
    public static BillResponse checkSpecialTimes(List<VaInfoTimeFiledVo> timeFiledVos) {
        List<VaInfoTimeFiledVo> slots = timeFiledVos == null ? Collections.emptyList() : timeFiledVos.stream()
                .filter(VaInfoTimeFiledVo::isVisible).sorted(Comparator.comparingInt(VaInfoTimeFiledVo::getTimeStart)).collect(Collectors.toList());
        if (slots.isEmpty()) {
            return error(ResManager.loadKDString("请至少设置1个时间范围。", "VaInfoService_5", PROJECT));
        }
        for (int i = 0; i < slots.size(); i++) {
            VaInfoTimeFiledVo slot = slots.get(i);
            if (slot.getTimeStart() < 0 || slot.getTimeEnd() < 0) {
                return error(ResManager.loadKDString("请填写完整的时间范围。", "VaInfoService_6", PROJECT));
            }
            if (slot.getTimeEnd() <= slot.getTimeStart()) {
                return error(ResManager.loadKDString("时间范围的结束时间须晚于开始时间。", "VaInfoService_7", PROJECT));
            }
            if (i > 0 && slot.getTimeStart() < slots.get(i - 1).getTimeEnd()) {
                return error(ResManager.loadKDString("时间范围不能重叠。", "VaInfoService_8", PROJECT));
            }
        }
        return BillResponse.success();
    }

    /**
     * Generates the lactation details of the range (genVaSubEntity) into the page's detail rows,
     * with the totals in vatime, unit and applytime, and caches them; on failure clears them with a tip.
     */
    public static void calculateVaInfoDetail(IFormView view, Date startDate, Date endDate, VaEntityCheckService checkService) {
        BillResponse response = checkService.genVaSubEntity(true, new DynamicObjectCollection());
        IDataModel model = view.getModel();
        model.beginInit();
        model.deleteEntryData("entryentity");
        BillApplyTimeResult total = new BillApplyTimeResult();
        if (response.isSuccess()) {
            @SuppressWarnings("unchecked")
            List<VaDetailPreviewVo> days = (List<VaDetailPreviewVo>) response.getData();
            total.setUnit(checkService.getBaseSetDy().getString("unit"));
            total.setValDay(days.stream().map(VaDetailPreviewVo::getApplyTimeDay).reduce(BigDecimal.ZERO, BigDecimal::add));
            total.setValHour(days.stream().map(VaDetailPreviewVo::getApplyTimeHour).reduce(BigDecimal.ZERO, BigDecimal::add));
            boolean inDays = BaseSetTimeUnitEnum.DATE.code.equals(total.getUnit());
            for (VaDetailPreviewVo day : days) {
                int index = model.createNewEntryRow("entryentity");
                model.setValue("detaildate", day.getDate(), index);
                model.setValue("perapplytime", inDays ? day.getApplyTimeDay() : day.getApplyTimeHour(), index);
                for (VaDetailItemPreviewVo item : day.getItemVos()) {
                    model.setValue("timerangefieldstart" + (item.getRowSeq() + 5), WTCDateUtils.secondOfDay(item.getStartTime()), index);
                    model.setValue("timerangefieldend" + (item.getRowSeq() + 5), WTCDateUtils.secondOfDay(item.getEndTime()), index);
                }
            }
            view.getPageCache().put(CACHE_LACTATION_TIMES, JSON.toJSONString(days));
            view.getPageCache().put("startdate", WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"));
            view.getPageCache().put("enddate", WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));
        } else {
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
     * The lactation data of the page's employee (hrpi_fertility): babies, birth date and lactation end
     * ("yyyy-MM-dd", empty without a record), daily off time = the setting's offtimeperday × babies
     * (minutes), and the page's five slots; data: the VaLactationTimeStorage.
     */
    public static BillResponse updateLactationResponse(IFormView view, DynamicObject baseSetDy) {
        if (baseSetDy == null) {
            return error(ResManager.loadKDString("未设置休假方案，无法申请休假。", "VaInfoService_9", PROJECT));
        }
        DynamicObject page = view.getModel().getDataEntity();
        DynamicObject fertility = VaEntityCheckService.createService(page.getLong("attfileboid"), ApplyBillCheckEnum.VACATIONFORM,
                page, false, null).getFertility();
        int fetuses = fertility == null ? 0 : fertility.getInt("fetuses");
        JSONObject json = new JSONObject();
        json.put("fetuses", fetuses);
        json.put("offTimePerDay", baseSetDy.getInt("offtimeperday") * fetuses);
        json.put("bornDate", fertility == null ? "" : WTCDateUtils.date2Str(fertility.getDate("borndate"), "yyyy-MM-dd"));
        json.put("lactationEndDate", fertility == null ? "" : WTCDateUtils.date2Str(fertility.getDate("lactationenddate"), "yyyy-MM-dd"));
        for (int i = 0; i < SLOT_NUMS.length; i++) {
            json.put("timeStart" + SLOT_NUMS[i], page.getInt("timerangefieldstart" + (i + 1)));
            json.put("timeEnd" + SLOT_NUMS[i], page.getInt("timerangefieldend" + (i + 1)));
        }
        BillResponse response = BillResponse.success();
        response.setData(json.toJavaObject(VaLactationTimeStorage.class));
        return response;
    }

    /** Shows the storage's slots in the page's slot fields (an empty slot -1; the first always shown) and caches them as VISIBLE_LIST. */
    public static void timeCustomRangeInit(IFormView view, VaLactationTimeStorage timeStorage) {
        JSONObject json = timeStorage == null ? new JSONObject() : (JSONObject) JSON.toJSON(timeStorage);
        List<VaInfoTimeFiledVo> visible = new ArrayList<>();
        IDataModel model = view.getModel();
        model.beginInit();
        for (int i = 0; i < SLOT_NUMS.length; i++) {
            int start = json.getIntValue("timeStart" + SLOT_NUMS[i]);
            int end = json.getIntValue("timeEnd" + SLOT_NUMS[i]);
            boolean set = start >= 0 && end > start;
            model.setValue("timerangefieldstart" + (i + 1), set ? start : -1);
            model.setValue("timerangefieldend" + (i + 1), set ? end : -1);
            view.setVisible(set || i == 0, "timerangefieldstart" + (i + 1), "timerangefieldend" + (i + 1));
            if (set || i == 0) {
                visible.add(new VaInfoTimeFiledVo().setTimeStart(set ? start : -1).setTimeEnd(set ? end : -1).setVisible(true));
            }
        }
        model.endInit();
        view.getPageCache().put("VISIBLE_LIST", JSON.toJSONString(visible));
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
