package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 移动端休假单业务：卡片分录、选择回填、必录校验、合计与审批信息。
 * The mobile leave and change bill pages work on the card they last tapped (page cache focusRow).
 */
public class VaApplyMobBusiness {

    private static final VaApplyMobBusiness INSTANCE = new VaApplyMobBusiness();
    private static final String PROJECT = "wtc-wtabm-business";
    private static final String ENTRY = "entryentity";
    private static final String FOCUS_ROW = "focusRow";
    /** Page cache: the operation whose file version change the user was asked to confirm. */
    private static final String CACHE_VERSION_CONFIRM = "attVersionConfirmOp";
    /** Row fields the mobile card shows under another key: the times as texts. */
    private static final Map<String, String> MOB_KEYS = Map.of("entrystartdate", "entrystarttimetext", "entryenddate", "entryendtimetext");
    /** Card fields a plan setting may make required. */
    private static final List<String> OPTIONAL_KEYS = List.of("entryreason");
    private static final VaAutoOperator AUTO_OPERATOR = new VaAutoOperator();

    private VaApplyMobBusiness() {
    }

    public static VaApplyMobBusiness getInstance() {
        return INSTANCE;
    }

    /** The bill's number from its entity's code rule, unless it has one. */
    public String generateOneCodeRule(String fieldKey, String entityNumber, DynamicObject dataEntity) {
        String number = dataEntity.getString(fieldKey);
        return StringUtils.isNotEmpty(number) ? number : CodeRuleServiceHelper.getNumber(entityNumber, dataEntity, dataEntity.getString("org.id"));
    }

    /** Frees the edit lock of the bill when the current user holds it. */
    public void releaseMutexIfIsCurrentUser(Long billId, String entityNumber) {
        DataMutex.create().release(String.valueOf(billId), entityNumber, MobileCommonServiceHelper.LOCK_OP);
    }

    /** Each card's title: 休假信息1, 休假信息2 ... */
    public void showEntryCardHeader(IFormView view) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ENTRY);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("entrytitle", String.format(ResManager.loadKDString("休假信息%d", "VaApplyMobBusiness_1", PROJECT), i + 1));
        }
    }

    /** The cards of a stored bill: each row's time texts and its duration text. */
    public void setApplyEntity(DynamicObject billDy, IDataModel model) {
        for (DynamicObject row : billDy.getDynamicObjectCollection(ENTRY)) {
            if (row.getDate("entrystartdate") != null && row.getDate("entryenddate") != null) {
                VaApplyService.setDateStr(row, true);
                VaApplyService.setDateStr(row, false);
            }
            if (StringUtils.isEmpty(row.getString("entryapplytimetext"))) {
                row.set("entryapplytimetext", timeText(row));
            }
        }
    }

    /** A row's duration text in its unit ("8小时"); null without a unit. */
    private static String timeText(DynamicObject row) {
        if (StringUtils.isEmpty(row.getString("entryunit"))) {
            return null;
        }
        BillApplyTimeResult time = new BillApplyTimeResult();
        time.setUnit(row.getString("entryunit"));
        time.setValDay(row.getBigDecimal("entryvatimeday"));
        time.setValHour(row.getBigDecimal("entryvatimehour"));
        return time.getDesc();
    }

    /** Each card's duration text (entryapplytimetext) from its unit and times. */
    public void setVaTime(DynamicObjectCollection entries, IDataModel model) {
        for (int i = 0; i < entries.size(); i++) {
            setEntryVaTime(entries, model, i);
        }
    }

    public void setEntryVaTime(DynamicObjectCollection entries, IDataModel model, int rowIndex) {
        model.setValue("entryapplytimetext", timeText(entries.get(rowIndex)), rowIndex);
    }

    /**
     * The cards compute their times again (VaBillCheckService.refresh: lactation cards from their
     * per-day details; cancelled cards and a leave not taken keep theirs); the first failure shows
     * as a tip. Per-day rows (datesplitentry) of cards gone are dropped.
     */
    public void refreshApplyTimes(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        bill.getDynamicObjectCollection("datesplitentry").removeIf(split -> rows.stream().noneMatch(row -> row.getLong("id") == split.getLong("vaentryid")));
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        attr.setEntityNumber(view.getEntityId());
        attr.setOpKey("save");
        BillResponse response = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, List.of(bill), attr).refresh();
        if (!response.isSuccess()) {
            view.showTipNotification(response.getMessage().get(0));
        }
    }

    /** Each row's time texts as the cards show them. */
    public void setShowDate(DynamicObjectCollection entries, IDataModel model) {
        for (int i = 0; i < entries.size(); i++) {
            model.setValue("entrystarttimetext", VaApplyService.getDateStr(entries.get(i), true), i);
            model.setValue("entryendtimetext", VaApplyService.getDateStr(entries.get(i), false), i);
        }
    }

    /** The lactation panel's text (breleaveinfo) from the first lactation card: birth, babies, lactation end and daily off time. */
    public void setBreLeaveInfo(DynamicObject billDy, IFormView view) {
        billDy.getDynamicObjectCollection(ENTRY).stream().filter(row -> StringUtils.isNotEmpty(row.getString("specialvatype"))
                && StringUtils.isNotEmpty(row.getString("specialextjson"))).findFirst().ifPresent(row -> {
                    VaLactationTimeStorage storage = JSON.parseObject(row.getString("specialextjson"), VaLactationTimeStorage.class);
                    view.<Label>getControl("breleaveinfo").setText(String.format(ResManager.loadKDString("出生日期%s，胎数%s，哺乳期至%s，每日可休%s分钟",
                            "VaApplyMobBusiness_14", PROJECT), storage.getBornDate(), storage.getFetuses(), storage.getLactationEndDate(),
                            storage.getOffTimePerDay()));
                });
    }

    /** The cards of the view page, as on the edit page. */
    public void setApproEntity(DynamicObject billDy, IDataModel model) {
        setApplyEntity(billDy, model);
    }

    /** The approval panel (approinfo) while the bill (0) or its change (1) is in approval, with when it was submitted. */
    public void setVaApproInfo(DynamicObject billDy, IFormView view, int billType) {
        boolean inApproval = StringUtils.equalsAny(billDy.getString("billstatus"), "B", "D");
        view.setVisible(inApproval, "approinfo");
        if (inApproval) {
            String what = billType == 1 ? ResManager.loadKDString("变更", "VaApplyMobBusiness_2", PROJECT)
                    : ResManager.loadKDString("休假申请", "VaApplyMobBusiness_3", PROJECT);
            String when = WTCDateUtils.date2Str(billDy.getDate("submitdate"), "yyyy-MM-dd HH:mm");
            view.<Label>getControl("approinfo").setText(when == null ? ResManager.loadKDString("%s审批中。", "VaApplyMobBusiness_15", PROJECT, what)
                    : ResManager.loadKDString("%s已于%s提交，审批中。", "VaApplyMobBusiness_16", PROJECT, what, when));
        }
    }

    /** The hand-over panel shows when the bill needs a hand-over. */
    public void setHandVisible(IFormView view) {
        view.setVisible(view.getModel().getDataEntity().getBoolean("isneedhand"), "handflex");
    }

    /** A change bill's hand-over panel (handflex) shows only while the leave was taken (mode "1"). */
    public void setHandPanelVisible(IFormView view, String billState) {
        view.setVisible(StringUtils.isEmpty(billState) || "1".equals(billState), "handflex");
    }

    /** A hand-over (isneedhand) needs its person and its matters; else a tip and the operation stops (false). */
    public boolean valiteHandMust(BeforeDoOperationEventArgs args, IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        String tip = !bill.getBoolean("isneedhand") ? null
                : StringUtils.isBlank(bill.getString("handperson")) ? ResManager.loadKDString("请填写工作交接人。", "VaApplyMobBusiness_17", PROJECT)
                : StringUtils.isBlank(bill.getString("handreason")) ? ResManager.loadKDString("请填写交接事项。", "VaApplyMobBusiness_18", PROJECT) : null;
        if (tip != null) {
            view.showTipNotification(tip);
            args.setCancel(true);
        }
        return tip == null;
    }

    /**
     * The change-check versions of the tapped card: the change settings (id, number, name) that the
     * rules of its leave type set on the days of its dates, each once; empty without dates or type.
     */
    public List<Map<String, String>> queryChangEver(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObject row = getEntryClickRowData(view);
        Map<Long, Map<String, String>> versions = new LinkedHashMap<>();
        if (row != null && row.getDate("entrystartdate") != null && row.getDate("entryenddate") != null && row.getDynamicObject("entryvacationtype") != null) {
            AUTO_OPERATOR.getChangeSetDy(bill.getLong("attfile.id"), row.getDate("entrystartdate"), row.getDate("entryenddate"),
                    row.getLong("entryvacationtype.id")).values().forEach(set -> versions.computeIfAbsent(set.getLong("id"), id -> {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("id", String.valueOf(id));
                        map.put("number", set.getString("number"));
                        map.put("name", set.getString("name"));
                        return map;
                    }));
        }
        return new ArrayList<>(versions.values());
    }

    /** The change-check version chosen (its id) on the card worked on (entrychangeset). */
    public void setChangEver(IFormView view, Map<String, String> returnData) {
        setType("entrychangeset", view, returnData);
    }

    /** After a change bill is saved: its view page (wtabm_vaupdateappro, _self for oneself); its edit lock is freed. */
    public void showVaUpdateAppro(IFormView view) {
        boolean self = BillApplyTypeEnum.SELF.getCode().equals(view.getModel().getValue("applytyperadio"));
        long id = view.getModel().getDataEntity().getLong("id");
        BillContainerService.getInstance().openDetailPageOfSave(view, self ? "wtabm_vaupdateappro_self" : "wtabm_vaupdateappro", id, new LinkedHashMap<>());
        releaseMutexIfIsCurrentUser(id, self ? "wtabm_vaupdateself" : "wtabm_vaupdate");
    }

    /** After a change bill is submitted: the success page, which leads to its view page. */
    public void showFeedBackPage(IFormView view) {
        boolean self = BillApplyTypeEnum.SELF.getCode().equals(view.getModel().getValue("applytyperadio"));
        BillContainerService.getInstance().openSuccessPage(view, ResManager.loadKDString("休假变更申请", "VaApplyMobBusiness_19", PROJECT),
                self ? "wtabm_vaupdateappro_self" : "wtabm_vaupdateappro", view.getModel().getDataEntity().getLong("id"));
    }

    /** The view page's taps: panelup folds the cards to the first, paneldown unfolds them; tblmodity modifies, tblchange changes the bill. */
    public void setUpAndDown(String key, IFormView view, IDataModel model) {
        switch (key) {
            case "panelup":
            case "lbl_up":
            case "paneldown":
            case "lbl_down":
                boolean fold = key.endsWith("up");
                CardEntry card = view.getControl(ENTRY);
                for (int i = 0; i < model.getEntryRowCount(ENTRY); i++) {
                    card.setChildVisible(!fold || i == 0, i, "cardflex");
                }
                view.setVisible(!fold, "panelup");
                view.setVisible(fold, "paneldown");
                view.getPageCache().put("updown", fold ? "up" : "down");
                break;
            case "tblmodity":
                view.invokeOperation("modify");
                break;
            case "tblchange":
                view.invokeOperation("update");
                break;
            default:
                break;
        }
    }

    /** The view page's operations need the stored bill in a status that allows them: modify, delete, submit (A, G), unsubmit (B, D), update (C). */
    public void billStatusCheck(String operateKey, DynamicObject billDy, BeforeDoOperationEventArgs args, IFormView view) {
        String[] allowed = switch (operateKey) {
            case "modify", "delete", "submit" -> new String[] {"A", "G"};
            case "unsubmit" -> new String[] {"B", "D"};
            case "update" -> new String[] {"C"};
            default -> null;
        };
        if (allowed != null) {
            checkStatus(VaApplyServiceHelper.INSTANCE.queryOne("billstatus", billDy.getPkValue()), args, view, allowed);
        }
    }

    /** The edit page changes a stored bill only while it is still editable (A, G); a new bill passes. */
    public void billStatusCheckForDetail(String operateKey, DynamicObject billDy, BeforeDoOperationEventArgs args, IFormView view) {
        DynamicObject stored = StringUtils.equalsAny(operateKey, "refresh", "close") ? null
                : VaApplyServiceHelper.INSTANCE.queryOne("billstatus", billDy.getPkValue());
        if (stored != null) {
            checkStatus(stored, args, view, "A", "G");
        }
    }

    /** A stored bill (null: gone) in one of the statuses allowed; else a tip and the operation stops. */
    private static void checkStatus(DynamicObject stored, BeforeDoOperationEventArgs args, IFormView view, String... allowed) {
        String tip = stored == null ? VaKDStringHelper.dataNotExistFail() : StringUtils.equalsAny(stored.getString("billstatus"), allowed) ? null
                : ResManager.loadKDString("单据状态已变化，不能执行该操作，请刷新后重试。", "VaApplyMobBusiness_4", PROJECT);
        if (tip != null) {
            view.showTipNotification(tip);
            args.setCancel(true);
        }
    }

    /** The card tapped (the focused row), which the page then works on (page cache focusRow). */
    public DynamicObject getEntryClickRowData(IFormView view) {
        int row = view.getModel().getEntryCurrentRowIndex(ENTRY);
        view.getPageCache().put(FOCUS_ROW, String.valueOf(row));
        return view.getModel().getEntryRowEntity(ENTRY, row);
    }

    private static int focusRow(IFormView view) {
        String row = view.getPageCache().get(FOCUS_ROW);
        return row == null ? view.getModel().getEntryCurrentRowIndex(ENTRY) : Integer.parseInt(row);
    }

    /**
     * The leave types the tapped card may take (VaApplyService.getVaTypes): id, name, the setting's
     * minApplyTime and unit and, for a type that deducts a shown quota, isdeduction "true" with the
     * remaintime (usable, the source bill's own use and the overdraft) in its remainunit.
     */
    public List<Map<String, String>> queryVaApplyType(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObject row = getEntryClickRowData(view);
        long fileId = bill.getLong("attfile.id");
        long parentId = bill.getLong("parentid");
        UnifyBillApplyAttr attr = applyAttr(view, bill, row, focusRow(view));
        DynamicObject version = AUTO_OPERATOR.getFileVersion(fileId, VaBaseService.getInstance().getUseVersionDate(row, ApplyBillCheckEnum.VACATION));
        Map<Long, UsableQuotaQueryResult> quotas = VaBaseService.getInstance().getVaTypeSelectVos(fileId, bill, parentId, attr);
        Set<String> hidden = VaProjectParamsUtils.getNotShowQuotaVaTypeIdList();
        List<Map<String, String>> types = new ArrayList<>();
        for (VaTypeSelectVo vo : VaApplyService.getVaTypes(fileId, parentId == 0L ? null : VaApplyServiceHelper.INSTANCE.queryOne(parentId),
                row.getLong("entryparentid"), attr)) {
            DynamicObject type = new HRBaseServiceHelper("wtbd_vacationtype").loadSingle(vo.getVaTypeId());
            DynamicObject baseSet = new HRBaseServiceHelper("wtp_vabaseset").queryOne("", new QFilter("vaplan", "=", version.getLong("vaplan.id"))
                    .and("vatype", "=", vo.getVaTypeId()).toArray());
            UsableQuotaQueryResult quota = hidden.contains(type.getString("number")) ? null : quotas.get(vo.getVaTypeId());
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", String.valueOf(vo.getVaTypeId()));
            map.put("name", type.getString("name"));
            map.put("isdeduction", String.valueOf(quota != null));
            if (quota != null) {
                map.put("remaintime", scaled(quota.getUsable().add(quota.getSrcBillUsed()).add(quota.getSrcBillFrozen()).add(quota.getCanBeOverdraft())));
                map.put("remainunit", quota.getUnit());
            }
            map.put("minApplyTime", scaled(baseSet.getBigDecimal("minapplytime")));
            map.put("unit", baseSet.getString("unit"));
            types.add(map);
        }
        return types;
    }

    private static String scaled(BigDecimal value) {
        return value.setScale(VaScaleUtils.getScale(), VaScaleUtils.getRoundingMode()).toPlainString();
    }

    /** The lactation methods (id, name) the tapped card's plan setting allows. */
    public List<Map<String, String>> querySpeMeth(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObject baseSet = getVaCheckHelper(bill, getEntryClickRowData(view), focusRow(view), view).getBaseSetDy();
        List<Map<String, String>> methods = new ArrayList<>();
        String ids = baseSet == null ? null : baseSet.getString("breastdaytypes");
        for (String id : StringUtils.isBlank(ids) ? new String[0] : ids.split(",")) {
            DynamicObject method = new HRBaseServiceHelper("wtp_breastdaytype").loadSingle(Long.valueOf(id.trim()));
            if (method != null) {
                methods.add(new LinkedHashMap<>(Map.of("id", id.trim(), "name", method.getString("name"))));
            }
        }
        return methods;
    }

    /** The person chosen (wtbs_selectperson): the file, its version and the employee; the org from the file where empty. */
    public void setPersonName(IFormView view, Map<String, String> returnData) {
        IDataModel model = view.getModel();
        model.setValue("attfile", Long.valueOf(returnData.get("attfile")));
        model.setValue("attfilebasef7", Long.valueOf(returnData.get("attfilebasef7")));
        model.setValue("employee", Long.valueOf(returnData.get("employee")));
        VaInfoService.fillBillHeader(model.getDataEntity(true));
    }

    /** The choice (its id) into the field of the card worked on. */
    public void setType(String fieldKey, IFormView view, Map<String, String> returnData) {
        if (returnData != null) {
            view.getModel().setValue(fieldKey, Long.valueOf(returnData.get("id")), focusRow(view));
        }
    }

    /**
     * The dates chosen (startdate, enddate: "yyyy-MM-dd[ HH:mm]"; startmethod, endmethod) into the card
     * worked on, with its time texts. The page cache keeps the four values (dates as getTime()), by
     * which the page knows the row's change is this choice; an empty choice clears them, and a close
     * without data (null) leaves the card and the cache as they were.
     */
    public void setSelectDates(IFormView view, Map<String, String> returnData) {
        if (returnData == null) {
            return;
        }
        int row = focusRow(view);
        Date start = parse(returnData.get("startdate"));
        Date end = parse(returnData.get("enddate"));
        IPageCache cache = view.getPageCache();
        cache.put("entrystartmethod", returnData.get("startmethod"));
        cache.put("entryendmethod", returnData.get("endmethod"));
        cache.put("entrystartdate", start == null ? null : String.valueOf(start.getTime()));
        cache.put("entryenddate", end == null ? null : String.valueOf(end.getTime()));
        IDataModel model = view.getModel();
        model.setValue("entrystartmethod", returnData.get("startmethod"), row);
        model.setValue("entryendmethod", returnData.get("endmethod"), row);
        model.setValue("entrystartdate", start, row);
        model.setValue("entryenddate", end, row);
        DynamicObject entry = model.getEntryRowEntity(ENTRY, row);
        model.setValue("entrystarttimetext", start == null ? null : VaApplyService.getDateStr(entry, true), row);
        model.setValue("entryendtimetext", end == null ? null : VaApplyService.getDateStr(entry, false), row);
    }

    private static Date parse(String date) {
        return date == null ? null : WTCDateUtils.str2Date(date, date.trim().length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    }

    /** The lactation time slots chosen into the card worked on: specialextjson, and the slots as text (timeframeshow). */
    public void setTimeFrame(IFormView view, VaLactationTimeStorage timeStorage) {
        int row = focusRow(view);
        int[] slots = {timeStorage.getTimeStartOne(), timeStorage.getTimeEndOne(), timeStorage.getTimeStartTwo(), timeStorage.getTimeEndTwo(),
            timeStorage.getTimeStartThree(), timeStorage.getTimeEndThree(), timeStorage.getTimeStartFour(), timeStorage.getTimeEndFour(),
            timeStorage.getTimeStartFive(), timeStorage.getTimeEndFive()};
        StringJoiner text = new StringJoiner(ResManager.loadKDString("，", "VaApplyMobBusiness_5", PROJECT));
        for (int i = 0; i < slots.length; i += 2) {
            if (slots[i] >= 0 && slots[i + 1] >= 0) {
                text.add(LocalTime.ofSecondOfDay(slots[i]) + "-" + LocalTime.ofSecondOfDay(slots[i + 1]));
            }
        }
        view.getModel().setValue("specialextjson", JSON.toJSONString(timeStorage), row);
        view.getModel().setValue("timeframeshow", text.toString(), row);
    }

    /** The checker of a card of the bill (its file, for others with the apply right). */
    public VaEntityCheckService getVaCheckHelper(DynamicObject billDy, DynamicObject entryDy, int rowIndex, IFormView view) {
        return VaEntityCheckService.createService(billDy.getLong("attfile.id"), ApplyBillCheckEnum.VACATION, entryDy,
                BillApplyTypeEnum.OTHER.getCode().equals(billDy.getString("applytyperadio")), applyAttr(view, billDy, entryDy, rowIndex));
    }

    private static UnifyBillApplyAttr applyAttr(IFormView view, DynamicObject billDy, DynamicObject entryDy, int rowIndex) {
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        attr.setEntityNumber(BillValidationUtils.getEntityNumber(view, false));
        attr.setOpKey("save");
        attr.setBillDys(WTCCollections.modifiableList(billDy));
        attr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(billDy, entryDy, rowIndex, ENTRY));
        return attr;
    }

    /** The required row fields as the mobile card names them: its times are texts. */
    public List<String> setMustInpConvert(List<String> mustInput) {
        return mustInput.stream().map(key -> MOB_KEYS.getOrDefault(key, key)).collect(Collectors.toList());
    }

    /** Marks the card's required fields (and unmarks the optional ones not required). */
    public void setFieldMustInput(List<String> mustInput, IFormView view, int rowIndex) {
        CardEntry card = view.getControl(ENTRY);
        Set<String> keys = new LinkedHashSet<>(mustInput);
        keys.addAll(OPTIONAL_KEYS);
        keys.forEach(key -> card.setChildMustInput(mustInput.contains(key), rowIndex, key));
    }

    /**
     * Before save or submit: a person, and on each card (not cancelled) a type, both times, a computed
     * duration, the fields its plan setting requires, a time within the setting's minimum and maximum
     * (not for lactation, checked on its own), and no overlap with other leave; else the first
     * gap as a tip, and the operation stops (false).
     */
    public boolean validateMustInput(BeforeDoOperationEventArgs args, IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        String tip = bill.get("employee") == null ? ResManager.loadKDString("请选择休假人员。", "VaApplyMobBusiness_6", PROJECT) : null;
        for (int i = 0; i < rows.size() && tip == null; i++) {
            DynamicObject row = rows.get(i);
            if (!row.getBoolean("cancelstatus")) {
                tip = rowGap(view, bill, row, i);
            }
        }
        if (tip != null) {
            view.showTipNotification(tip);
            args.setCancel(true);
        }
        return tip == null;
    }

    private String rowGap(IFormView view, DynamicObject bill, DynamicObject row, int index) {
        String gap = null;
        if (row.getDynamicObject("entryvacationtype") == null) {
            gap = ResManager.loadKDString("请选择休假类型。", "VaApplyMobBusiness_7", PROJECT);
        } else if (row.getDate("entrystartdate") == null || row.getDate("entryenddate") == null) {
            gap = ResManager.loadKDString("请选择开始时间和结束时间。", "VaApplyMobBusiness_8", PROJECT);
        } else if (StringUtils.isEmpty(row.getString("entryapplytimetext"))) {
            gap = ResManager.loadKDString("休假时长未算出，请重新选择时间。", "VaApplyMobBusiness_9", PROJECT);
        }
        VaEntityCheckService helper = getVaCheckHelper(bill, row, index, view);
        for (String key : gap == null ? setMustInpConvert(helper.getMustInput()) : List.<String>of()) {
            if (gap == null && StringUtils.isBlank(row.getString(key))) {
                gap = String.format(ResManager.loadKDString("请填写%s。", "VaApplyMobBusiness_10", PROJECT),
                        view.getModel().getProperty(key).getDisplayName().getLocaleValue());
            }
        }
        if (gap == null) {
            helper.setCheckApplySpan(true);
            BillResponse check = StringUtils.isEmpty(row.getString("specialvatype")) ? helper.checkBaseSet() : BillResponse.success();
            check = check.isSuccess() ? VaInfoService.checkRowRepeat(bill, row) : check;
            gap = check.isSuccess() ? null : check.getMessage().get(0);
        }
        return gap == null ? null : String.format(ResManager.loadKDString("第%s条休假：%s", "VaApplyMobBusiness_11", PROJECT), index + 1, gap);
    }

    /**
     * The bill's file version must be the one in effect at its first leave day: when it is not, a
     * confirm (CONFIRM_TYPE_ATT_VERSION, custom value: the operation) asks first and the operation
     * stops (false); run again after it, the bill takes that version and goes on.
     */
    public boolean handleCheckAttFileVersion(IFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(ENTRY);
        Date date = rows.isEmpty() ? new Date() : VaBaseService.getInstance().getUseVersionDate(rows.get(0), ApplyBillCheckEnum.VACATION);
        DynamicObject version = AUTO_OPERATOR.getFileVersion(bill.getLong("attfile.id"), date);
        IPageCache cache = view.getPageCache();
        if (version == null || bill.getLong("attfilebasef7.id") == 0L || version.getLong("id") == bill.getLong("attfilebasef7.id")) {
            cache.remove(CACHE_VERSION_CONFIRM);
            return true;
        }
        if (operateKey.equals(cache.get(CACHE_VERSION_CONFIRM))) {
            cache.remove(CACHE_VERSION_CONFIRM);
            view.getModel().setValue("attfilebasef7", version.getLong("id"));
            return true;
        }
        cache.put(CACHE_VERSION_CONFIRM, operateKey);
        view.showConfirm(String.format(ResManager.loadKDString("休假日期的考勤档案版本（%s起生效）与单据的不同，是否按该版本继续？", "VaApplyMobBusiness_12",
                PROJECT), WTCDateUtils.date2Str(version.getDate("bsed"), "yyyy-MM-dd")), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener("CONFIRM_TYPE_ATT_VERSION", plugin), null, operateKey);
        return false;
    }

    /** The focused card of a change bill is cancelled (kept, marked cancelstatus). */
    public void cancelEntry(IFormView view) {
        view.getModel().setValue("cancelstatus", Boolean.TRUE, view.getModel().getEntryCurrentRowIndex(ENTRY));
    }

    /** The focused card is removed. */
    public void deleteEntry(IFormView view) {
        int row = view.getModel().getEntryCurrentRowIndex(ENTRY);
        if (row >= 0) {
            view.getModel().deleteEntryRow(ENTRY, row);
        }
    }

    /** Before save: the header's file data where empty, and the bill's leave types, first start and last end (VaApplyService.summaryVaTypeTime). */
    public void setVaType(IFormView view) {
        VaInfoService.fillBillHeader(view.getModel().getDataEntity(true));
        VaApplyService.summaryVaTypeTime(view);
    }

    /** Before submit: the submit time. */
    public void setSubmit(IFormView view) {
        view.getModel().setValue("submitdate", new Date());
    }

    /** The bill's totals, one line a unit (e.g. "2天" and "4小时"), into the total panel's text (flexKey). */
    public void vaTotalTimeLineFeed(DynamicObject billDy, IFormView view, String flexKey, String type) {
        view.<Label>getControl(flexKey).setText(getVaTotalTimeStr(billDy).replace(',', '\n'));
    }

    /** The bill's totals by unit (rows not cancelled), comma separated: "2天,4小时"; empty without any. */
    public String getVaTotalTimeStr(DynamicObject billDy) {
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        for (DynamicObject row : billDy.getDynamicObjectCollection(ENTRY)) {
            String unit = row.getString("entryunit");
            if (!row.getBoolean("cancelstatus") && StringUtils.isNotEmpty(unit)) {
                totals.merge(unit, BaseSetTimeUnitEnum.DATE.code.equals(unit) ? row.getBigDecimal("entryvatimeday") : row.getBigDecimal("entryvatimehour"),
                        BigDecimal::add);
            }
        }
        return totals.entrySet().stream().map(e -> VaEntityCheckService.show(e.getValue()) + BaseSetTimeUnitEnum.getLocalName(e.getKey()))
                .collect(Collectors.joining(","));
    }

    /** The card's quota text: what is left of its type (entryquotainfo). */
    public void getQuotaInfoStr(IFormView view, DynamicObject vaTypeDy, String remainTime, String remainUnit, int rowIndex) {
        view.getModel().setValue("entryquotainfo", String.format(ResManager.loadKDString("%s剩余%s%s", "VaApplyMobBusiness_13", PROJECT),
                vaTypeDy.getString("name"), remainTime, BaseSetTimeUnitEnum.getLocalName(remainUnit)), rowIndex);
    }

    /** A time ("yyyy-MM-dd HH:mm") as the card shows it with its method: the day, its half, or the clock time. */
    public String dateTransformation(String dateStr, String method) {
        return new VaApplyService().getEntryDateStr(WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd HH:mm"), method);
    }

    /**
     * A row about to be cancelled (cancel) loses its per-day details (the bill's datesplitentry rows of
     * it, its vadetailentry slots): a cancelled leave takes no days; otherwise its time is computed again.
     */
    public void resetEntryData(IFormView view, int rowIndex, DynamicObject entryDy, boolean cancel) {
        DynamicObject bill = view.getModel().getDataEntity(true);
        if (cancel) {
            bill.getDynamicObjectCollection("datesplitentry").removeIf(split -> split.getLong("vaentryid") == entryDy.getLong("id"));
            entryDy.getDynamicObjectCollection("vadetailentry").clear();
        } else {
            new VaApplyService().refreshEntryApplyTime(view, view.getModel(), bill, entryDy, rowIndex);
        }
    }
}
