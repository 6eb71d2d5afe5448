package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假单服务：单据与休假信息页（弹窗或单页嵌入）之间的打开与回写，分录汇总、考勤政策、额度展示与变更单入口。
 */
public class VaApplyService {

    private static final String PROJECT = "wtc-wtabm-business";
    private static final String ENTRY = "entryentity";
    /** Page cache of the bill: the id of the leave-entry page embedded in single_flex. */
    private static final String CACHE_SINGLE_PAGE = "singlePageId";
    /** Page cache: the row operations are listened for. */
    private static final String CACHE_ROW_OPS = "rowOpsListened";
    private static final VaAutoOperator AUTO_OPERATOR = new VaAutoOperator();

    /**
     * The leave types the file may apply for at the row's date (today without one): those its rule
     * has an entry for (in scope) and its plan a setting of. For a change of a row, only types of the
     * row's kind (lactation or not).
     */
    public static Collection<VaTypeSelectVo> getVaTypes(long attFileBoId, DynamicObject parentBillDy, long entryParentId,
            UnifyBillApplyAttr applyAttr) {
        UnifyBillEntityCheckContext context = applyAttr == null ? null : applyAttr.getBillEntityCheckContext();
        DynamicObject row = context == null ? null : context.getEntryDy() != null ? context.getEntryDy()
                : context.getBillDy().getDynamicObjectCollection(ENTRY).size() > context.getRowIndex()
                ? context.getBillDy().getDynamicObjectCollection(ENTRY).get(context.getRowIndex()) : null;
        Date date = row == null ? WTCDateUtils.getDayStart(new Date()) : VaBaseService.getInstance().getUseVersionDate(row, ApplyBillCheckEnum.VACATION);
        DynamicObject version = AUTO_OPERATOR.getFileVersion(attFileBoId, date);
        DynamicObject rule = version == null ? null : version.getDynamicObject("varule");
        DynamicObject parentRow = parentBillDy == null ? null : parentBillDy.getDynamicObjectCollection(ENTRY).stream()
                .filter(r -> r.getLong("id") == entryParentId).findFirst().orElse(null);
        Map<Long, VaTypeSelectVo> types = new LinkedHashMap<>();
        HRBaseServiceHelper baseSets = new HRBaseServiceHelper("wtp_vabaseset");
        for (DynamicObject entry : rule == null ? new DynamicObjectCollection() : rule.getDynamicObjectCollection(ENTRY)) {
            long typeId = entry.getLong("vatype.id");
            DynamicObject baseSet = baseSets.queryOne("", new QFilter("vaplan", "=", version.getLong("vaplan.id")).and("vatype", "=", typeId).toArray());
            if (baseSet == null || AUTO_OPERATOR.getRuleEntry(attFileBoId, date, typeId) == null || parentRow != null
                    && isLactation(baseSet) != SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(parentRow.getString("specialvatype"))) {
                continue;
            }
            types.putIfAbsent(typeId, new VaTypeSelectVo(typeId));
        }
        return types.values();
    }

    private static boolean isLactation(DynamicObject baseSet) {
        return baseSet.getBoolean("isspecialholiday")
                && SpecialVaTypeEnum.getByType(baseSet.getString("specialdaytype")) == SpecialVaTypeEnum.LACTATION_TYPE;
    }

    /**
     * The per-type totals of the rows (not cancelled) in sumstr ("年假2天，病假4小时"), and in the header the
     * types, their total time (applytime: days when every row counts in days, else hours), the first start and the
     * last end; the per-day split keeps the rows' days only.
     */
    public static void summaryVaTypeTime(IFormView view) {
        IDataModel model = view.getModel();
        view.<Label>getControl("sumstr").setText(summaryVaTypeTime(model.getDataEntity(true), model::setValue));
    }

    /** The same for a bill without a page (e.g. imported): the header through set; returns the sum text (null without leave). */
    public static String summaryVaTypeTime(DynamicObject bill, java.util.function.BiConsumer<String, Object> model) {
        Set<Long> rowIds = new LinkedHashSet<>();
        bill.getDynamicObjectCollection(ENTRY).forEach(row -> rowIds.add(row.getLong("id")));
        bill.getDynamicObjectCollection("datesplitentry").removeIf(split -> !rowIds.contains(split.getLong("vaentryid")));
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        Map<String, String> units = new LinkedHashMap<>();
        BigDecimal days = BigDecimal.ZERO;
        BigDecimal hours = BigDecimal.ZERO;
        DynamicObject first = null;
        DynamicObject last = null;
        for (DynamicObject row : bill.getDynamicObjectCollection(ENTRY)) {
            DynamicObject type = row.getDynamicObject("entryvacationtype");
            if (type == null || row.getBoolean("cancelstatus") || row.getDate("entrystartdate") == null || row.getDate("entryenddate") == null) {
                continue;
            }
            String unit = row.getString("entryunit");
            totals.merge(type.getString("name"), BaseSetTimeUnitEnum.DATE.code.equals(unit) ? row.getBigDecimal("entryvatimeday")
                    : row.getBigDecimal("entryvatimehour"), BigDecimal::add);
            units.put(type.getString("name"), unit);
            days = days.add(row.getBigDecimal("entryvatimeday"));
            hours = hours.add(row.getBigDecimal("entryvatimehour"));
            first = first == null || row.getDate("entrystartdate").before(first.getDate("entrystartdate")) ? row : first;
            last = last == null || row.getDate("entryenddate").after(last.getDate("entryenddate")) ? row : last;
        }
        StringJoiner sum = new StringJoiner(ResManager.loadKDString("，", "VaApplyService_1", PROJECT));
        totals.forEach((name, time) -> sum.add(name + VaEntityCheckService.show(time) + BaseSetTimeUnitEnum.getLocalName(units.get(name))));
        model.accept("vacationtypelist", String.join(VaKDStringHelper.split(), totals.keySet()));
        model.accept("applytime", units.values().stream().allMatch(BaseSetTimeUnitEnum.DATE.code::equals) ? days : hours);
        model.accept("startdate", first == null ? null : first.getDate("entrystartdate"));
        model.accept("enddate", last == null ? null : last.getDate("entryenddate"));
        model.accept("startdatestr", first == null ? null : getDateStr(first, true));
        model.accept("enddatestr", last == null ? null : getDateStr(last, false));
        return totals.isEmpty() ? null : sum.toString();
    }

    /** The attendance policies of the rows' types (their rule entries at the rows' dates) in richtexteditorap; lackpageflex without one. */
    public static void loadAttPolicy(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        long fileId = bill.getLong("attfile.id");
        StringBuilder html = new StringBuilder();
        Set<Long> types = new LinkedHashSet<>();
        for (DynamicObject row : bill.getDynamicObjectCollection(ENTRY)) {
            DynamicObject type = row.getDynamicObject("entryvacationtype");
            if (type == null || !types.add(type.getLong("id"))) {
                continue;
            }
            DynamicObject entry = AUTO_OPERATOR.getRuleEntry(fileId, VaBaseService.getInstance().getUseVersionDate(row,
                    ApplyBillCheckEnum.VACATION), type.getLong("id"));
            DynamicObject policy = entry == null ? null : entry.getDynamicObject("attpolicy");
            if (policy != null) {
                html.append("<b>").append(type.getString("name")).append(":</b>").append(policy.getString("content"));
            }
        }
        boolean has = html.length() > 0;
        if (has) {
            view.<RichTextEditor>getControl("richtexteditorap").setText(html.toString());
        }
        view.<Container>getControl("attpolicyflex").setCollapse(!has);
        view.setVisible(has, "richtexteditorap");
        view.setVisible(!has, "lackpageflex");
    }

    /** Opens the leave-entry page for a new row (callback "newentry"). */
    public static void showAddNewPage(IFormView view, IFormPlugin plugin) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        VaInfoVo vo = billVo(bill);
        vo.setId(DB.genGlobalLongId());
        vo.setRowIndex(bill.getDynamicObjectCollection(ENTRY).size());
        view.showForm(vaInfoPage(vo, OperationStatus.ADDNEW, ShowType.Modal, new CloseCallBack(plugin, "newentry")));
    }

    /** Opens the leave-entry page on the selected (else the current) row (callback "editrow"). */
    public static void showEditPage(IFormView view, IFormPlugin plugin) {
        VaInfoVo vo = focusRowVo(view);
        if (vo != null) {
            view.showForm(vaInfoPage(vo, OperationStatus.EDIT, ShowType.Modal, new CloseCallBack(plugin, "editrow")));
        }
    }

    /** Opens the selected (else the current) row's leave, with its lactation details, read-only. */
    public static void showVaDetailPage(IFormView view) {
        VaInfoVo vo = focusRowVo(view);
        if (vo != null) {
            view.showForm(vaInfoPage(vo, OperationStatus.VIEW, ShowType.Modal, null));
        }
    }

    private static VaInfoVo focusRowVo(IFormView view) {
        int[] selected = view.<EntryGrid>getControl(ENTRY).getSelectRows();
        int index = selected.length > 0 ? selected[0] : view.getModel().getEntryCurrentRowIndex(ENTRY);
        DynamicObject bill = view.getModel().getDataEntity(true);
        return index < 0 || index >= bill.getDynamicObjectCollection(ENTRY).size() ? null : rowVo(bill, index);
    }

    /** A VaInfoVo of the bill: its file, employee, style and the bill it changes (the header first takes the file's data). */
    private static VaInfoVo billVo(DynamicObject bill) {
        VaInfoService.fillBillHeader(bill);
        VaInfoVo vo = new VaInfoVo();
        vo.setParentBillId(bill.getLong("parentid"));
        vo.setAttFileBoid(bill.getLong("attfile.id"));
        vo.setEmployeeId(bill.getLong("employee.id"));
        vo.setBillStyle(bill.getString("billstyle"));
        vo.setNotLeave(bill.getBoolean("isnotleave"));
        return vo;
    }

    /** A VaInfoVo of a row of the bill (the row gets an id when it has none). */
    private static VaInfoVo rowVo(DynamicObject bill, int index) {
        DynamicObject row = bill.getDynamicObjectCollection(ENTRY).get(index);
        if (row.getLong("id") == 0L) {
            row.set("id", DB.genGlobalLongId());
        }
        VaInfoVo vo = billVo(bill);
        vo.setId(row.getLong("id"));
        vo.setRowIndex(index);
        vo.setStartDate(row.getDate("entrystartdate"));
        vo.setEndDate(row.getDate("entryenddate"));
        vo.setSpecialVaType(Objects.toString(row.getString("specialvatype"), ""));
        vo.setSpecialVaMethod(row.getLong("specialvamethod.id") == 0L ? null : row.getLong("specialvamethod.id"));
        return vo;
    }

    private static FormShowParameter vaInfoPage(VaInfoVo vo, OperationStatus status, ShowType showType, CloseCallBack callBack) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(VaApplyConstants.FORM_VA_INFO);
        param.getOpenStyle().setShowType(showType);
        param.setStatus(status);
        param.setCloseCallBack(callBack);
        param.setCustomParam(VaInfoService.PARAM_VA_INFO_VO, JSON.toJSONString(vo));
        return param;
    }

    /**
     * Embeds the leave-entry page in single_flex for the bill's first row (a new leave without one;
     * read-only unless the bill is editable), in place of the one embedded before, and caches its page
     * id; only for a single-style bill with an attendance file.
     */
    public static void showSinglePageInContainer(IFormView view) {
        IPageCache cache = view.getPageCache();
        IFormView old = cache.get(CACHE_SINGLE_PAGE) == null ? null : view.getView(cache.get(CACHE_SINGLE_PAGE));
        if (old != null) {
            old.close();
        }
        cache.remove(CACHE_SINGLE_PAGE);
        DynamicObject bill = view.getModel().getDataEntity(true);
        if (bill.getLong("attfile.id") == 0L || !BillStyleService.getInstance().isOpenSingleStyle(bill)) {
            return;
        }
        boolean hasRow = !bill.getDynamicObjectCollection(ENTRY).isEmpty();
        VaInfoVo vo = hasRow ? rowVo(bill, 0) : billVo(bill);
        if (!hasRow) {
            vo.setId(DB.genGlobalLongId());
        }
        OperationStatus status = !canEdit(view) ? OperationStatus.VIEW : hasRow ? OperationStatus.EDIT : OperationStatus.ADDNEW;
        FormShowParameter param = vaInfoPage(vo, status, ShowType.InContainer, null);
        param.getOpenStyle().setTargetKey("single_flex");
        view.showForm(param);
        cache.put(CACHE_SINGLE_PAGE, param.getPageId());
    }

    private static boolean canEdit(IFormView view) {
        return StringUtils.equalsAny(Objects.toString(view.getModel().getDataEntity().getString("billstatus"), "A"), "A", "G")
                && view.getFormShowParameter().getStatus() != OperationStatus.VIEW;
    }

    /** Opens the change form of a stored bill (wtabm_vaupdate, or wtabm_vaupdateself for a self-service bill). */
    public static void showUpdateForm(Long billId, IFormView view) {
        DynamicObject bill = billId == null ? null : VaApplyServiceHelper.INSTANCE.queryOne(billId);
        if (bill == null) {
            view.showTipNotification(VaKDStringHelper.dataNotExistFail());
        } else {
            showUpdateForm(bill, view, null);
        }
    }

    /** Opens the change form of the bill: a new change bill whose custom parameter "parentid" is the bill's id. */
    public static void showUpdateForm(DynamicObject billDy, IFormView view, CloseCallBack closeCallBack) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(BillApplyTypeEnum.SELF.getCode().equals(billDy.getString("applytyperadio")) ? "wtabm_vaupdateself" : "wtabm_vaupdate");
        param.setCustomParam("parentid", billDy.getLong("id"));
        param.setCloseCallBack(closeCallBack);
        view.showForm(param);
    }

    /** Writes the single page's leave into the bill: its row (by id), else a new row. */
    public static void addOrModifySingleEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ENTRY);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong("id") == vaInfoVo.getId()) {
                vaInfoVo.setRowIndex(i);
                modifyEntryRow(view, vaInfoVo);
                return;
            }
        }
        addEntryRow(view, vaInfoVo);
    }

    /** Adds the leave-entry page's leave as a new row (the VaInfoVo takes the row's index). */
    public static void addEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        vaInfoVo.setRowIndex(view.getModel().createNewEntryRow(ENTRY));
        modifyEntryRow(view, vaInfoVo);
    }

    /** Writes the leave-entry page's leave into the row at its index, and the file's data into the header. */
    public static void modifyEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        VaInfoService.fillEntryRow(bill, bill.getDynamicObjectCollection(ENTRY).get(vaInfoVo.getRowIndex()), vaInfoVo);
        VaInfoService.fillBillHeader(bill);
    }

    /** Both dates, the end not before the start, and known methods. */
    public static boolean validDateAndMethod(Date startDate, Date endDate, String startMethod, String endMethod) {
        return startDate != null && endDate != null && !endDate.before(startDate)
                && WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod) != null && WtcTimeRangeBtnTypeEnum.getEnumByValue(endMethod) != null;
    }

    /** A row's start (or end) as shown: its date with its method. */
    public static String getDateStr(DynamicObject entryDy, boolean isStart) {
        return dateStr(entryDy.getDate(isStart ? "entrystartdate" : "entryenddate"), entryDy.getString(isStart ? "entrystartmethod" : "entryendmethod"));
    }

    /**
     * Writes a row's start (or end) text (entrystarttimetext, entryendtimetext); for a bill, its
     * startdatestr (enddatestr): the text of its first start (last end) among the rows not cancelled.
     */
    public static void setDateStr(DynamicObject entryDy, boolean isStart) {
        if (!entryDy.containsProperty(ENTRY)) {
            entryDy.set(isStart ? "entrystarttimetext" : "entryendtimetext", getDateStr(entryDy, isStart));
            return;
        }
        String date = isStart ? "entrystartdate" : "entryenddate";
        String field = isStart ? "startdatestr" : "enddatestr";
        Comparator<DynamicObject> order = Comparator.comparing(row -> row.getDate(date));
        entryDy.set(field, entryDy.getDynamicObjectCollection(ENTRY).stream().filter(row -> !row.getBoolean("cancelstatus") && row.getDate(date) != null)
                .min(isStart ? order : order.reversed()).map(row -> getDateStr(row, isStart)).orElse(entryDy.getString(field)));
    }

    /** A leave time as shown: "yyyy-MM-dd" for a whole day, with 上午/下午 for a half day, with the clock time for a custom time. */
    public String getEntryDateStr(Date date, String method) {
        return dateStr(date, method);
    }

    private static String dateStr(Date date, String method) {
        WtcTimeRangeBtnTypeEnum type = WtcTimeRangeBtnTypeEnum.getEnumByValue(method);
        if (date == null || type == WtcTimeRangeBtnTypeEnum.CUSTOM) {
            return WTCDateUtils.date2Str(date, "yyyy-MM-dd HH:mm");
        }
        String day = WTCDateUtils.date2Str(date, "yyyy-MM-dd");
        return type == WtcTimeRangeBtnTypeEnum.AM ? day + " " + ResManager.loadKDString("上午", "VaApplyService_2", PROJECT)
                : type == WtcTimeRangeBtnTypeEnum.PM ? day + " " + ResManager.loadKDString("下午", "VaApplyService_3", PROJECT) : day;
    }

    /** The form a stored bill opens in: leave or change bill, for oneself or for others. */
    public String getFormId(DynamicObject billDy) {
        boolean self = BillApplyTypeEnum.SELF.getCode().equals(billDy.getString("applytyperadio"));
        return billDy.getBoolean("ischange") ? (self ? "wtabm_vaupdateself" : "wtabm_vaupdate") : (self ? "wtabm_vaapplyself" : "wtabm_vaapply");
    }

    /** The quota popup of the bill's file: every quota type its rules deduct, at the first row's date (today without rows). */
    public void openQuotaInfoDetailForBillView(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        showQuotaPopup(view, quotaVo(bill, rows.isEmpty() ? null : rows.get(0), ApplyBillCheckEnum.VACATION).setVacationType(0L));
    }

    /** The quota popup of the leave's type (all the file's quota types without a type) at the leave's date. */
    public void openQuotaInfoDetail(DynamicObject billDy, DynamicObject vaInfoDy, UnifyBillApplyAttr applyAttr, IFormView view,
            ApplyBillCheckEnum checkEnum) {
        showQuotaPopup(view, quotaVo(billDy, vaInfoDy, checkEnum).setApplyAttr(applyAttr));
    }

    private static void showQuotaPopup(IFormView view, VaQuotaInfoVo quotaVo) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(VaApplyConstants.FORM_VA_QUOTA_INFO);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("QUOTA_INFO", JSON.toJSONString(VaBaseService.getInstance().getUsableQuotaInfos(quotaVo)));
        view.showForm(param);
    }

    /** The quota query of a leave: the bill's file and the bill, the leave's type and date (today without a leave). */
    private static VaQuotaInfoVo quotaVo(DynamicObject billDy, DynamicObject leaveDy, ApplyBillCheckEnum checkEnum) {
        VaQuotaInfoVo vo = new VaQuotaInfoVo().setBillId(billDy.getLong("id")).setParentBillId(billDy.getLong("parentid"))
                .setEmployeeId(billDy.getLong("employee.id")).setAttFileBoid(billDy.getLong("attfile.id"));
        return vo.setUseDate(leaveDy == null ? null : VaBaseService.getInstance().getUseVersionDate(leaveDy, checkEnum))
                .setVacationType(leaveDy == null ? 0L : leaveDy.getLong(checkEnum.getVaType() + ".id"));
    }

    /** The quota text of the leave's type (or, with isAll, of every type) for the bill's file at the leave's date. */
    public Map<Long, VaQuotaResInfo> getQuotaInfo(DynamicObject vaInfoDy, boolean isAll, UnifyBillApplyAttr applyAttr,
            ApplyBillCheckEnum checkEnum, DynamicObject billDy) {
        VaQuotaInfoVo vo = quotaVo(billDy, vaInfoDy, checkEnum).setApplyAttr(applyAttr);
        return VaBaseService.getInstance().getVaTypeQuotaInfo(isAll ? vo.setVacationType(0L) : vo);
    }

    /** A copy of the bill whose rows' own dates are taken again from their dates. */
    public DynamicObject updateOwnDateByNewDy(DynamicObject billDy, UnifyBillApplyAttr applyAttr) {
        DynamicObject bill = (DynamicObject) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(billDy));
        for (DynamicObject row : bill.getDynamicObjectCollection(ENTRY)) {
            BillResponse response = VaEntityCheckService.createService(bill.getLong("attfile.id"), ApplyBillCheckEnum.VACATION, row,
                    false, applyAttr).checkStartDateAndEndDate();
            if (response.isSuccess()) {
                row.set("owndate", response.getData());
            }
        }
        return bill;
    }

    /** The quota detail button (quotainfodetail) shows when the bill's file has a quota its rules deduct. */
    public void handleVisForQuota(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        boolean has = bill.getLong("attfile.id") != 0L && !VaBaseService.getInstance().getUsableQuotaInfos(
                quotaVo(bill, rows.isEmpty() ? null : rows.get(0), ApplyBillCheckEnum.VACATION).setVacationType(0L)).isEmpty();
        view.setVisible(has, "quotainfodetail");
    }

    /**
     * Lactation rows get their daily off time (minutes, from their lactation data specialextjson); the
     * lactation columns (method, daily off time) show when a row is a lactation leave.
     */
    public void dealBreastfeedingLeave(IFormView view) {
        boolean lactation = false;
        for (DynamicObject row : view.getModel().getEntryEntity(ENTRY)) {
            if (SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(row.getString("specialvatype"))) {
                VaLactationTimeStorage storage = JSON.parseObject(row.getString("specialextjson"), VaLactationTimeStorage.class);
                row.set("offtimeperday", storage == null ? 0 : storage.getOffTimePerDay());
                lactation = true;
            }
        }
        view.setVisible(lactation, "specialvamethod", "offtimeperday");
    }

    /**
     * Writes a leave's lactation details (VaInfoVo.detailList) into the row's sub-entry vadetailentry in
     * place of the old ones: one row per slot of a day (date, start and end in seconds from midnight,
     * day type, days, hours, slot number, unit).
     */
    public static void generateVaDetails(VaInfoVo vaInfoVo, DynamicObject entryDy) {
        DynamicObjectCollection subs = entryDy.getDynamicObjectCollection("vadetailentry");
        subs.clear();
        for (VaDetailPreviewVo day : vaInfoVo.getDetailList()) {
            for (VaDetailItemPreviewVo item : day.getItemVos()) {
                DynamicObject sub = subs.addNew();
                sub.set("vaentrydate", day.getDate());
                sub.set("vaentrystarttime", WTCDateUtils.secondOfDay(item.getStartTime()));
                sub.set("vaentryendtime", WTCDateUtils.secondOfDay(item.getEndTime()));
                sub.set("vaentrydatetype", day.getDateType());
                sub.set("vaentryapplytimeday", item.getApplyTimeDay());
                sub.set("vaentryapplytimehour", item.getApplyTimeHour());
                sub.set("vaentryseq", item.getRowSeq());
                sub.set("vaentryunit", item.getUnit());
            }
        }
    }

    /** Caches each row's apply time by row id (page cache "entryApplyTimes", JSON), to compare later changes with. */
    public void cacheEntryApplyTime(IFormView view) {
        Map<Long, BigDecimal> times = new LinkedHashMap<>();
        view.getModel().getEntryEntity(ENTRY).forEach(row -> times.put(row.getLong("id"), row.getBigDecimal("entryapplytime")));
        view.getPageCache().put("entryApplyTimes", JSON.toJSONString(times));
    }

    /**
     * The row toolbar (add, delete) shows only while the bill may be edited (status A or G, not
     * read-only); so do a change bill's row operations (rowOps), listened for once a page.
     */
    public void setOpLineVisable(IDataModel model, IFormView view) {
        view.setVisible(canEdit(view), "opaddnewpage", "deleteentry");
        if (view.getPageCache().get(CACHE_ROW_OPS) == null) {
            view.<EntryGrid>getControl(ENTRY).addPackageDataListener(event -> rowOps(view, event));
            view.getPageCache().put(CACHE_ROW_OPS, "1");
        }
    }

    /**
     * The mobile change bill's card operations: mob_deleteentry (cancel the leave) on a row not
     * cancelled, revokecancel on a cancelled one; neither while the bill may not be edited or its
     * leave was not taken.
     */
    public void setMobOpLineVisable(IDataModel model, IFormView view) {
        boolean closed = !canEdit(view) || model.getDataEntity().getBoolean("isnotleave");
        CardEntry card = view.getControl(ENTRY);
        for (int i = 0; i < model.getEntryRowCount(ENTRY); i++) {
            boolean cancelled = model.getEntryRowEntity(ENTRY, i).getBoolean("cancelstatus");
            card.setChildVisible(!cancelled && !closed, i, "mob_deleteentry");
            card.setChildVisible(cancelled && !closed, i, "revokecancel");
        }
    }

    /**
     * A change bill's row operations: a cancelled row offers revokecancel instead of editrow and
     * deleterow; none of them in a bill that may not be edited or whose leave was not taken.
     */
    private static void rowOps(IFormView view, PackageDataEvent event) {
        if (!(event.getSource() instanceof OperationColumn)) {
            return;
        }
        boolean cancelled = event.getRowData().getBoolean("cancelstatus");
        boolean closed = !canEdit(view) || view.getModel().getDataEntity().getBoolean("isnotleave");
        @SuppressWarnings("unchecked")
        List<OperationColItem> items = (List<OperationColItem>) event.getFormatValue();
        for (OperationColItem item : items) {
            String key = item.getOperationKey();
            if (StringUtils.equalsAny(key, "editrow", "deleterow") && (cancelled || closed) || "revokecancel".equals(key) && (!cancelled || closed)) {
                item.setVisible(false);
                item.setLocked(true);
            }
        }
    }

    /** True, with a tip, when the current row lies in a locked archive period of the bill's org: it may not change. */
    public boolean checkEntryStorage(IFormView view, IDataModel model) {
        int index = model.getEntryCurrentRowIndex(ENTRY);
        return index >= 0 && index < model.getEntryRowCount(ENTRY) && checkStorage(view, model, Collections.singletonList(index));
    }

    /** The same for every row of the bill. */
    public boolean checkAllEntryStorage(IFormView view, IDataModel model) {
        return checkStorage(view, model, IntStream.range(0, model.getEntryRowCount(ENTRY)).boxed().collect(Collectors.toList()));
    }

    private static boolean checkStorage(IFormView view, IDataModel model, List<Integer> indexes) {
        List<ArchiveControlSplitData> rows = new ArrayList<>();
        for (int i : indexes) {
            DynamicObject row = model.getEntryRowEntity(ENTRY, i);
            if (row.getDate("entrystartdate") != null && row.getDate("entryenddate") != null) {
                rows.add(new ArchiveControlSplitData(i, row.getDate("entrystartdate"), row.getDate("entryenddate"),
                        row.getString("entrystartmethod"), row.getString("entryendmethod")));
            }
        }
        String tip = VaTpArchiveControlCommonService.getInstance().getLockedTip(model.getDataEntity().getLong("org.id"), rows);
        if (tip != null) {
            view.showTipNotification(tip);
        }
        return tip != null;
    }

    /** Computes the row's time again as the whole-bill check does (lactation rows from their details); a failure shows its first message. */
    public void refreshEntryApplyTime(IFormView view, IDataModel model, DynamicObject billDy, DynamicObject entryDy, int rowIndex) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        List<String> messages = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(billDy),
                applyAttr).refreshEntry(billDy, entryDy, rowIndex);
        if (!messages.isEmpty()) {
            view.showTipNotification(messages.get(0));
        }
    }

    /** The header's file data (version, employee, org) where empty, and each row's apply time in its unit and its time texts. */
    public void setEntryEntity(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        VaInfoService.fillBillHeader(bill);
        for (DynamicObject row : bill.getDynamicObjectCollection(ENTRY)) {
            row.set("entryapplytime", BaseSetTimeUnitEnum.DATE.code.equals(row.getString("entryunit")) ? row.getBigDecimal("entryvatimeday")
                    : row.getBigDecimal("entryvatimehour"));
            setDateStr(row, true);
            setDateStr(row, false);
        }
    }

    /** The bill a mobile page shows: its pk, else the custom parameter "businessKey" (a workflow or message link); 0 without one. */
    public long getVaBillId(kd.bos.bill.MobileBillShowParameter showParameter) {
        Object id = showParameter.getPkId() != null ? showParameter.getPkId() : showParameter.getCustomParam("businessKey");
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }
}
