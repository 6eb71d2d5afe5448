package kd.wtc.wtabm.business.vaapply.batch;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.constants.batch.BatchVaApplyConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillRowError;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 批量休假单服务：每行（一个考勤档案）的休假明细经休假引擎计算时长，汇总成行与单据摘要；变更单的撤销与恢复；
 * 单据规则；以及保存、提交与确定时经 VaEntityCheckService、VaBaseService 的逐行校验（档案、时长、人员信息、重叠、额度）。
 */
public class BatchVaApplyService implements BatchVaApplyConstants {

    private static final BatchVaApplyService INSTANCE = new BatchVaApplyService();
    private static final String PROJECT = "wtc-wtabm-business";
    private static final String ROWS = "entryentity";
    private static final String SUB_ROWS = "subentryentity";
    private static final String CACHE_APPLY_TIME = "entryApplyTime";
    private static final UnifyBillApplyAttr APPLY_ATTR = new UnifyBillApplyAttr("wtabm", FORM_BATCH_VA_APPLY);

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(FORM_BATCH_VA_APPLY);
    private final HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("wtp_attfilebase");
    private final VaAutoOperator autoOperator = new VaAutoOperator();

    public static BatchVaApplyService getInstance() {
        return INSTANCE;
    }

    private static String text(String text, String key, Object... args) {
        return String.format(ResManager.loadKDString(text, key, PROJECT), args);
    }

    /** A batch bill, original or change. */
    public DynamicObject queryOne(Object pk) {
        return helper.queryOne(pk);
    }

    /** The page that adds rows (new) or edits one row (edit). */
    public FormShowParameter getBatchVaInfoForm(boolean edit) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BatchVaInfoConstants.FORM_BATCH_VA_INFO);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setStatus(edit ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        return parameter;
    }

    /** The bill's rules: it has rows, and its rows and their leave dates fit one batch bill. */
    public BillResponse checkDataRule(DynamicObject billDy) {
        DynamicObjectCollection rows = billDy.getDynamicObjectCollection(ROWS);
        if (rows.isEmpty()) {
            return BillResponse.error(text("请添加休假人员。", "BatchVaApplyService_1"));
        }
        Date min = null;
        Date max = null;
        for (DynamicObject row : rows) {
            min = ObjectUtils.min(min, row.getDate("startdate"));
            max = ObjectUtils.max(max, row.getDate("enddate"));
        }
        return checkDateSpan(min, max, rows.size());
    }

    /** At most MAX_ENTRY_ROWS rows, with leave from the first to the last day within MAX_DATE_SPAN_DAYS days. */
    public BillResponse checkDateSpan(Date min, Date max, int rowCount) {
        if (rowCount > MAX_ENTRY_ROWS) {
            return BillResponse.error(text("一张批量休假单最多%s行休假人员。", "BatchVaApplyService_2", MAX_ENTRY_ROWS));
        }
        if (min != null && max != null
                && ChronoUnit.DAYS.between(WTCDateUtils.toLocalDate(min), WTCDateUtils.toLocalDate(max)) >= MAX_DATE_SPAN_DAYS) {
            return BillResponse.error(text("一张批量休假单的休假日期跨度不能超过%s天。", "BatchVaApplyService_3", MAX_DATE_SPAN_DAYS));
        }
        return BillResponse.success();
    }

    private static int[] indexes(int size, int rowIndex) {
        return rowIndex < 0 ? IntStream.range(0, size).toArray() : new int[] {rowIndex};
    }

    /** Times the detail rows of a row (or of all, -1) through the leave engine and sums up each row. */
    public void fillVaEntryInfo(IFormView view, int rowIndex) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ROWS);
        for (int i : indexes(rows.size(), rowIndex)) {
            fillRow(rows.get(i));
        }
    }

    /** A row's types, first start, last end, unit and apply time (of its detail rows not cancelled, each timed anew). */
    private void fillRow(DynamicObject row) {
        DynamicObjectCollection subs = row.getDynamicObjectCollection(SUB_ROWS);
        Set<String> types = new LinkedHashSet<>();
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject sub : subs) {
            if (!sub.getBoolean("cancelstatus")) {
                time(engine(row.getLong("attfile.id"), sub, false), sub);
                total = total.add(sub.getBigDecimal("entryapplytime"));
            }
            if (sub.getDynamicObject("entryvacationtype") != null) {
                types.add(sub.getString("entryvacationtype.name"));
            }
        }
        row.set("vacationtypelist", String.join(VaKDStringHelper.split(), types));
        row.set("startdate", subs.stream().map(s -> s.getDate("entrystartdate")).filter(Objects::nonNull).min(Comparator.naturalOrder()).orElse(null));
        row.set("enddate", subs.stream().map(s -> s.getDate("entryenddate")).filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null));
        row.set("unit", subs.isEmpty() ? null : subs.get(0).getString("entryunit"));
        row.set("applytime", total);
    }

    /** The start and end of a row (or of all, -1) as shown: the first start and the last end of its detail rows with their methods. */
    public void fillVaEntryDateInfo(IFormView view, int rowIndex) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ROWS);
        for (int i : indexes(rows.size(), rowIndex)) {
            DynamicObjectCollection subs = rows.get(i).getDynamicObjectCollection(SUB_ROWS);
            Comparator<DynamicObject> byStart = Comparator.comparing(s -> s.getDate("entrystartdate"), Comparator.nullsLast(Comparator.naturalOrder()));
            Comparator<DynamicObject> byEnd = Comparator.comparing(s -> s.getDate("entryenddate"), Comparator.nullsFirst(Comparator.naturalOrder()));
            subs.stream().min(byStart).ifPresent(s -> rows.get(i).set("startdatestr", VaApplyService.getDateStr(s, true)));
            subs.stream().max(byEnd).ifPresent(s -> rows.get(i).set("enddatestr", VaApplyService.getDateStr(s, false)));
        }
    }

    /**
     * The header summary: how many people take leave and their total time by unit; on a change bill
     * also the total the rows had when the page first saw them, when it differs.
     */
    public void refreshVaInfoSummary(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity(ROWS);
        long people = rows.stream().filter(r -> !r.getBoolean("isnotleave")).map(r -> r.getLong("attfile.id")).distinct().count();
        String now = total(rows, rows.stream().map(r -> r.getBigDecimal("applytime")).toList());
        String summary = rows.isEmpty() ? null : text("共%s人，合计%s", "BatchVaApplyService_4", people, now);
        List<BigDecimal> before = cachedApplyTimes(view);
        String then = before.isEmpty() ? now : total(rows, before);
        if (summary != null && model.getDataEntity().getBoolean("ischangebill") && !then.equals(now)) {
            summary += text("（变更前%s）", "BatchVaApplyService_5", then);
        }
        model.setValue("summary", summary);
    }

    /** Total days and hours of the rows' times (by their units), e.g. "2天4小时". */
    private static String total(DynamicObjectCollection rows, List<BigDecimal> times) {
        BigDecimal days = BigDecimal.ZERO;
        BigDecimal hours = BigDecimal.ZERO;
        for (int i = 0; i < rows.size() && i < times.size(); i++) {
            BigDecimal time = times.get(i) == null ? BigDecimal.ZERO : times.get(i);
            if (BaseSetTimeUnitEnum.HOUR.code.equals(rows.get(i).getString("unit"))) {
                hours = hours.add(time);
            } else {
                days = days.add(time);
            }
        }
        String day = days.signum() > 0 || hours.signum() == 0 ? VaEntityCheckService.show(days) + BaseSetTimeUnitEnum.getLocalName(BaseSetTimeUnitEnum.DATE.code) : "";
        return day + (hours.signum() > 0 ? VaEntityCheckService.show(hours) + BaseSetTimeUnitEnum.getLocalName(BaseSetTimeUnitEnum.HOUR.code) : "");
    }

    private static List<BigDecimal> cachedApplyTimes(IFormView view) {
        String cached = view.getPageCache().get(CACHE_APPLY_TIME);
        return cached == null ? new ArrayList<>() : JSON.parseArray(cached, BigDecimal.class);
    }

    /** Keeps in the page cache the apply time each row has when the page first sees it, which a change bill's summary compares with. */
    public void cacheEntryApplyTime(IFormView view) {
        List<BigDecimal> times = cachedApplyTimes(view);
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ROWS);
        for (int i = times.size(); i < rows.size(); i++) {
            times.add(rows.get(i).getBigDecimal("applytime"));
        }
        view.getPageCache().put(CACHE_APPLY_TIME, JSON.toJSONString(times));
    }

    /** A change bill restores a cancelled row's detail row: it takes leave again, timed anew, and the row sums up again. */
    public void refreshEntryApplyTime(IFormView view, DynamicObject entryDy, DynamicObject subEntryDy, int rowIndex, int subRowIndex) {
        subEntryDy.set("cancelstatus", false);
        fillRow(entryDy);
    }

    /** A change bill cancels a row: it takes no leave (isnotleave), its detail rows are cancelled and its times are zero. */
    public void loseEfficacyEntry(IDataModel model, DynamicObject entryDy, int rowIndex) {
        model.setValue("isnotleave", true, rowIndex);
        for (DynamicObject sub : entryDy.getDynamicObjectCollection(SUB_ROWS)) {
            sub.set("cancelstatus", true);
            Stream.of("entryvatimeday", "entryvatimehour", "entryapplytime").forEach(f -> sub.set(f, BigDecimal.ZERO));
        }
        model.setValue("applytime", BigDecimal.ZERO, rowIndex);
    }

    /** The add/edit page's time text: the page's leave timed for its (first) attendance file, or "-". */
    public void setVaTimeText(IDataModel model) {
        model.setValue("applytimetxt", vaTimeText(model.getDataEntity(true)));
    }

    /** The time text of the add/edit page's data (info): its leave timed for its (first) attendance file, or "-". */
    public String vaTimeText(DynamicObject info) {
        DynamicObjectCollection rows = info.getDynamicObjectCollection(ROWS);
        String text = "-";
        if (!rows.isEmpty() && info.getDynamicObject("vacationtype") != null) {
            DynamicObject leave = leaveOf(info);
            if (time(engine(rows.get(0).getLong("attfile.id"), leave, false), leave).getData() != null) {
                text = VaEntityCheckService.show(leave.getBigDecimal("entryapplytime")) + BaseSetTimeUnitEnum.getLocalName(leave.getString("entryunit"));
            }
        }
        return text;
    }

    public void refreshVaTime(IFormView view) {
        setVaTimeText(view.getModel());
        view.updateView("flexpanelap3");
    }

    /** The leave of the add/edit page (its header) as a detail row of the bill, through the property map. */
    public DynamicObject leaveOf(DynamicObject info) {
        DynamicObject leave = helper.generateEmptyDynamicObject().getDynamicObjectCollection(ROWS).addNew()
                .getDynamicObjectCollection(SUB_ROWS).addNew();
        String subPrefix = ROWS + "." + SUB_ROWS + ".";
        BatchVaPropertyHelper.getBillModelPropertyMap().forEach((source, target) -> {
            if (!source.contains(".") && target.startsWith(subPrefix)) {
                leave.set(target.substring(subPrefix.length()), info.get(source));
            }
        });
        return leave;
    }

    /** The detail rows (not cancelled) of a file's rows taking leave in the bill, of the rows before end except skip. */
    public List<DynamicObject> leavesOfFile(DynamicObject billDy, long attFileBoId, int end, int skip) {
        List<DynamicObject> leaves = new ArrayList<>();
        DynamicObjectCollection rows = billDy.getDynamicObjectCollection(ROWS);
        for (int i = 0; i < end && i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (i != skip && !row.getBoolean("isnotleave") && row.getLong("attfile.id") == attFileBoId) {
                row.getDynamicObjectCollection(SUB_ROWS).stream().filter(s -> !s.getBoolean("cancelstatus")).forEach(leaves::add);
            }
        }
        return leaves;
    }

    /** A row as a check result names it: its attendance file's number and name. */
    public String title(DynamicObject row) {
        return row.getString("attfilebasef7.number") + " " + row.getString("attfilebasef7.name");
    }

    /**
     * The check before save, submit and submit-and-effect: the bill's rules, then each detail row
     * taking leave, with the leave of its file's rows before it drawn first; failures name their rows.
     */
    public void checkBillRows(DynamicObject billDy, OperationResult result) {
        BillResponse rule = checkDataRule(billDy);
        if (!rule.isSuccess()) {
            result.addErrorInfo(new OperateErrorInfo(null, rule.topErrMsg(), billDy.getPkValue()));
            return;
        }
        for (int i = 0; i < billDy.getDynamicObjectCollection(ROWS).size(); i++) {
            checkBillRow(billDy, i, result);
        }
    }

    /** Checks one row's leaves (not cancelled) through checkLeave; the first failure is the row's error. */
    public void checkBillRow(DynamicObject billDy, int rowIndex, OperationResult result) {
        DynamicObject row = billDy.getDynamicObjectCollection(ROWS).get(rowIndex);
        List<DynamicObject> leaves = leavesOfFile(billDy, row.getLong("attfile.id"), rowIndex, -1);
        for (DynamicObject sub : row.getDynamicObjectCollection(SUB_ROWS)) {
            if (row.getBoolean("isnotleave") || sub.getBoolean("cancelstatus")) {
                continue;
            }
            leaves.add(sub);
            String message = checkLeave(billDy, row.getDynamicObject("attfilebasef7"), leaves);
            if (message != null) {
                result.addErrorInfo(new BatchBillRowError(rowIndex, title(row), message));
                return;
            }
        }
    }

    /**
     * Checks the last of a file's leaves (the others are its leave drawn first) as one leave bill of
     * the file through the leave engine: the file and the right to apply on it, the time and the
     * plan's limits, the person info, the reason the plan may require, overlaps with the other leaves
     * and the file's stored bills, and the quota. The batch bill itself and the bill it changes
     * count as neither stored leave nor quota use. The first failure, or null.
     */
    public String checkLeave(DynamicObject billDy, DynamicObject version, List<DynamicObject> leaves) {
        long boid = version.getLong("boid");
        DynamicObject bill = VaApplyServiceHelper.INSTANCE.generateEmptyDynamicObject();
        bill.set("id", billDy.getLong("id"));
        bill.set("parentid", billDy.getLong("parent"));
        bill.set("attfile", fileHelper.loadSingle(boid));
        bill.set("attfilebasef7", version);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ROWS);
        VaEntityCheckService service = null;
        BillResponse time = null;
        for (DynamicObject leave : leaves) {
            DynamicObject row = rows.addNew();
            HRDynamicObjectUtils.copy(leave, row);
            row.set("id", (long) rows.size());
            service = engine(boid, row, true);
            time = time(service, row);
        }
        VaEntityCheckService last = service;
        BillResponse lastTime = time;
        DynamicObject row = rows.get(rows.size() - 1);
        Optional<BillResponse> failed = Stream.<Supplier<BillResponse>>of(last::checkAttfile, () -> lastTime, last::checkEmployeeInfo,
                () -> last.getMustInput().stream().anyMatch(f -> StringUtils.isBlank(row.getString(f)))
                        ? BillResponse.error(VaKDStringHelper.vaReasonMustInput()) : BillResponse.success(),
                () -> checkOverlap(boid, rows, List.of(bill.getLong("id"), bill.getLong("parentid"))))
                .map(Supplier::get).filter(r -> !r.isSuccess()).findFirst();
        if (failed.isPresent()) {
            return failed.get().topErrMsg();
        }
        for (BillApplyEntryFrozenResult frozen : VaBaseService.getInstance().tryFrozen(last, bill, rows.size() - 1).getBillFrozenResultList()) {
            if (frozen.getEntryId() == row.getLong("id")) {
                BillResponse quota = frozen.isSuccess() ? VaBaseService.getInstance().parseTryFrozenRes(bill, frozen,
                        row.getDynamicObject("entryvacationtype"), last.getMatchRule(), new ArrayList<>()) : BillResponse.error(frozen.getMsg());
                return quota.isSuccess() ? null : quota.topErrMsg();
            }
        }
        return null;
    }

    /** The last leave must not overlap the others, nor a leave of the file's current stored bills other than the excluded. */
    private BillResponse checkOverlap(long boid, DynamicObjectCollection rows, List<Long> excludeBillIds) {
        DynamicObject last = rows.get(rows.size() - 1);
        Date[] span = autoOperator.getSpan(boid, last.getDate("entrystartdate"), last.getDate("entryenddate"),
                last.getString("entrystartmethod"), last.getString("entryendmethod"));
        for (int i = 0; i < rows.size() - 1; i++) {
            if (autoOperator.overlaps(boid, rows.get(i), span)) {
                return BillResponse.error(text("休假时间与本单的其他休假重叠。", "BatchVaApplyService_6"));
            }
        }
        DynamicObject other = autoOperator.findOverlapBill(boid, span, excludeBillIds);
        return other == null ? BillResponse.success() : BillResponse.error(text("休假时间与单据%s重叠。", "BatchVaApplyService_7", other.getString("billno")));
    }

    /** The leave engine on a leave (a detail row) of a file; its own date is the day of its start. */
    private static VaEntityCheckService engine(long attFileBoId, DynamicObject leave, boolean needCheckAttFileAuth) {
        Date start = leave.getDate("entrystartdate");
        leave.set("owndate", start == null ? null : WTCDateUtils.getDayStart(start));
        VaEntityCheckService service = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, leave,
                needCheckAttFileAuth, APPLY_ATTR);
        service.setCheckApplySpan(true);
        return service;
    }

    /** Times the leave through the engine: its unit, days, hours and time in its unit (zero when it has no time). */
    private static BillResponse time(VaEntityCheckService service, DynamicObject leave) {
        BillResponse response = service.checkBaseSet();
        BillApplyTimeResult result = response.getData() instanceof BillApplyTimeResult ? (BillApplyTimeResult) response.getData() : null;
        leave.set("entryunit", result == null ? null : result.getUnit());
        leave.set("entryvatimeday", result == null ? BigDecimal.ZERO : result.getValDay());
        leave.set("entryvatimehour", result == null ? BigDecimal.ZERO : result.getValHour());
        leave.set("entryapplytime", result == null ? BigDecimal.ZERO : result.getTimeByUnit());
        return response;
    }
}
