/*
 * Backs a vacation-entry subpage opened from a parent leave bill. As the user changes the leave
 * type, dates or lactation method, it validates and recalculates the leave, and on the ensure
 * operation it packs the entry into a VaInfoVo for the parent. Each check builds a fresh
 * VaEntityCheckService from getBillApplyAttr, which copies the parent bill with this entry's
 * current values; check results then flow into updateApplyInfo, which writes the duration and
 * per-day split rows. State that must outlive one event (isUpdate, IS_SPECIAL_TYPE, needCheck,
 * lactation markers, VA_INFO_VO) sits in the page cache, written during binding and type switches
 * and read on later changes and on ensure. In single bill style, notices and the result go to the
 * parent page; otherwise the result is returned to the parent and this page closes.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.bos.form.field.events.BasedataFuzzySearchListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.wtc.wtabm.business.va.OnIsAutoCreateSubEntryEventArgs;
import kd.sdk.wtc.wtabm.business.va.SpecialVaExtPlugin;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

/**
 * 休假信息编辑插件
 **/
public final class VaInfoEdit extends HRDataBaseEdit implements BeforeF7SelectListener, BasedataFuzzySearchListener {

    private static final Log LOG = LogFactory.getLog(VaInfoEdit.class);
    /**
     * Shared helper bean, used only to load the original bill when this entry reschedules an
     * existing one (parentid or parentBillId is non-zero).
     */
    private static final VaApplyServiceHelper VA_APPLY_SERVICE_HELPER = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);

    /**
     * Instance service used only for the quota freeze attempt in validateQuota; every other
     * VaInfoService call here is static.
     */
    private final VaInfoService vaInfoService = new VaInfoService();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The leave type field gets two listeners: beforeF7Select narrows the selectable types,
        // and handleData appends quota text to fuzzy-search results. The lactation method field
        // below only needs the F7 filter.
        BasedataEdit basedataEdit = getView().getControl("vacationtype");
        basedataEdit.addBeforeF7SelectListener(this);
        basedataEdit.addBasedataFuzzySearchListener(this);
        BasedataEdit valactattype = getView().getControl("valactattype");
        valactattype.addBeforeF7SelectListener(this);
        // 设置按钮监听
        addClickListeners("quotainfo");
        addClickListeners("btnok");
    }

    /**
     * 数据绑定前按页面状态初始化页面。
     *
     * @param arg 事件参数
     */
    @Override
    public void beforeBindData(EventObject arg) {
        LOG.info("vainfoedit_beforebinddata:{}", getView().getFormShowParameter().getClass().getName());
        // The lactation details panel starts hidden; judgeVaType and opEnsure show it only after a
        // lactation type is matched and the employee's fertility data is found.
        getView().setVisible(false, "flexpanelap11");
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Statuses other than ADDNEW, EDIT and VIEW skip both initialisers but still get the
        // column scale set below.
        if (Objects.equals(status, OperationStatus.ADDNEW)) {
            VaInfoService.initPage(getView());
        } else if (Objects.equals(status, OperationStatus.EDIT) || Objects.equals(status, OperationStatus.VIEW)) {
            VaInfoService.initPageForEdit(getView());
        }
        VaScaleUtils.setFieldScale(getView(), "entryentity", "perapplytime");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // This block recalculates the leave right after binding. It runs only when the parent was
        // opened with sourceKey "HRAIC" and already holds entry rows; any other source leaves the
        // duration as bound.
        IFormView parentView = getParentViewWithPlugin();
        if (parentView != null) {
            IDataModel billMainModel = parentView.getModel();
            DynamicObject mainBillDy = billMainModel.getDataEntity();
            DynamicObjectCollection billEntryLst = mainBillDy.getDynamicObjectCollection("entryentity");
            String gptSource = parentView.getFormShowParameter().getCustomParam("sourceKey");
            if ("HRAIC".equals(gptSource) && WTCCollections.isNotEmpty(billEntryLst)) { // 只有是HRAIC 创建。
                long attFileBoId = getModel().getDataEntity().getLong("attfileboid");
                DynamicObject dataEntity = getModel().getDataEntity();
                boolean needCheckAttFileAuth = VaInfoService.isNeedCheckAttFileAuth(getView());
                UnifyBillApplyAttr applyAttr = getBillApplyAttr();
                VaEntityCheckService vaBillCheckHelper = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATIONFORM, dataEntity,
                        needCheckAttFileAuth, applyAttr);
                // Turns on the apply-span check so the bind-time calculation applies the same span
                // rule as the ensure operation, which also enables it.
                vaBillCheckHelper.setCheckApplySpan(true);
                BillResponse billResponse = vaBillCheckHelper.checkBaseSet();
                if (billResponse.isSuccess()) {
                    BillApplyTimeResult timeResult = (BillApplyTimeResult) billResponse.getData();
                    // A successful base-set check carries a BillApplyTimeResult, which fills
                    // vatime, unit, applytime and the daily split rows. A failed check only shows
                    // its first message and leaves the fields untouched.
                    updateApplyInfo(timeResult);
                    getView().updateView("applytime");
                } else {
                    getView().showTipNotification(billResponse.getMessage().get(0));
                }
            }
        }

        // 处理假期类型的值，带额度标识
        setVaTypeDisplayValue();

        // VaInfoVo -> 缓存
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromShowParam(this.getView());

        Map<String, String> map = new HashMap<>(4);

        // IS_SPECIAL_TYPE records whether the entry was opened as a special (lactation) type.
        // judgeVaType reads it together with isUpdate to forbid switching between lactation and
        // other leave while rescheduling.
        if (vaInfoVo.getSpecialVaType().length() != 0) {
            map.put("IS_SPECIAL_TYPE", "true");
        } else {
            map.put("IS_SPECIAL_TYPE", "false");
        }

        // A non-zero parent bill id means the entry reschedules an existing bill, so isUpdate
        // becomes "true". Both branches hide the changecheck selector and drop its required flag,
        // so it never blocks saving at this point.
        if (vaInfoVo.getParentBillId() != 0) {
            map.put("isUpdate", "true");
            getView().setVisible(Boolean.FALSE, "changecheck");
            ComboEdit keyEdit = getView().getControl("changecheck");
            keyEdit.setMustInput(false);
        } else {
            // 非改期时隐藏改期选择
            getView().setVisible(Boolean.FALSE, "changecheck");
            ComboEdit keyEdit = getView().getControl("changecheck");
            keyEdit.setMustInput(false);
            map.put("isUpdate", "false");
        }
        // Both cache keys are written in one call. Later type changes compare against these
        // initial values, not against whatever type is current at that time.
        getPageCache().put(map);

        //确保绑定完成后，数据没有变更状态
        getModel().setDataChanged(false);
    }

    /**
     * 设置假期类型显示值，带额度标识
     */
    private void setVaTypeDisplayValue() {
        // Rewrites the client-side display of the chosen leave type so that the type name carries
        // its quota text. The quota button and its panel become visible only when that text is
        // actually appended; they stay hidden when no type is chosen, no quota is known, or the
        // type number is on the project's no-quota list.
        DynamicObject dataEntity = getModel().getDataEntity();
        // 获取假期类型
        DynamicObject vaTypeDy = dataEntity.getDynamicObject("vacationtype");
        Boolean quotaInfoBtnVisible = Boolean.FALSE;
        if (vaTypeDy != null) {
            // Passing false asks only for the current type's quota. The result is an empty map
            // when the parent page is missing or not loaded, so no suffix is added then.
            Map<Long, VaQuotaResInfo> vaQuotasMap = getQuotaInfo(dataEntity, false);
            IClientViewProxy clientProxy = ((AbstractFormView) getView()).getClientProxy();
            long vaTypeId = vaTypeDy.getLong("id");
            VaQuotaResInfo vaQuotaResInfo = vaQuotasMap.get(vaTypeId);
            String displayName = vaTypeDy.getString("name");
            if (vaQuotaResInfo != null) {
                Set<String> notShowQuotaVaTypeNumbers = VaProjectParamsUtils.getNotShowQuotaVaTypeIdList();
                if (!notShowQuotaVaTypeNumbers.contains(vaTypeDy.getString("number"))) {
                    quotaInfoBtnVisible = Boolean.TRUE;
                    displayName = displayName + vaQuotaResInfo.getQuotaStr();
                }
            }
            String number = vaTypeDy.getString("number");
            BasedataEdit vacationTypeEdit = this.getControl("vacationtype");
            // The F7 search display template is turned into a format string. Example: a template
            // "name number" becomes "%1$s %2$s"; with the display name "Annual leave" plus quota
            // text Q and the number "VT01", it formats to "Annual leaveQ VT01".
            String editSearchProp = vacationTypeEdit.getEditSearchProp();
            editSearchProp = editSearchProp.replace("name", "%1$s").replace("number", "%2$s");
            String ediSearchDisplayName = String.format(editSearchProp, displayName, number);
            // The pushed value uses the type number, the quota-decorated name and the formatted
            // search text, so the decoration is visible on the client only; the model still holds
            // the plain base data object.
            clientProxy.setEntryProperty("vacationtype", "v", new Object[]{number, displayName, ediSearchDisplayName,
                    "", ""});
        }
        getView().setVisible(quotaInfoBtnVisible, "quotainfo");
        getView().setVisible(quotaInfoBtnVisible, "singlequotaflex");
    }

    /**
     * 获取假期类型的额度信息
     *
     * @param dataEntity 休假信息数据
     * @param isAll      是否获取全部假期类型
     * @return 假期类型id与额度信息的映射
     */
    private Map<Long, VaQuotaResInfo> getQuotaInfo(DynamicObject dataEntity, boolean isAll) {
        // Looks up the parent by page id without its plugins. The quota service needs the parent's
        // loaded data, so a missing or unloaded parent yields an empty map, which callers treat as
        // "no quota to show".
        IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        // 处理假期类型的值，带额度标识
        if (parentView != null && parentView.getModel().isDataLoaded()) {
            UnifyBillApplyAttr applyAttr = getBillApplyAttr();
            VaApplyService service = new VaApplyService();
            // isAll is true only for fuzzy search, which needs quotas for every listed type, and
            // false when decorating the one selected type.
            return service.getQuotaInfo(dataEntity, isAll, applyAttr, ApplyBillCheckEnum.VACATIONFORM,
                    parentView.getModel().getDataEntity(true));
        }
        return new HashMap<>(0);
    }


    /**
     * F7点击时事件，重写了假期类型字段的过滤
     *
     * @param beforeF7SelectEvent 参数
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // For the leave type F7, the list shows only types that the attendance file allows, that
        // are in valid status and that are visible to the bill's organisation. Context for the
        // quota-aware list layout is passed as custom parameters.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (StringUtils.equals(fieldKey, "vacationtype")) {
            // 获取改期的原始单据
            long parentBillId = getModel().getDataEntity().getLong("parentid");
            // 获取改期单据Id
            long entryParentId = getModel().getDataEntity().getLong("entryparentid");

            long attfileBoid = getModel().getDataEntity().getLong("attfileboid");
            DynamicObject parentBillDyn = null;
            // The original bill is loaded only when rescheduling; otherwise null goes to
            // getVaTypes together with entryparentid.
            if (parentBillId != 0L) {
                parentBillDyn = VA_APPLY_SERVICE_HELPER.loadSingle(parentBillId);
            }
            IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            UnifyBillApplyAttr billApplyAttr = getBillApplyAttr();
            // 根据考勤档案过滤可选假期，构造过滤出来的假期类型Id集合
            Collection<VaTypeSelectVo> changeVaTypes = VaApplyService.getVaTypes(attfileBoid, parentBillDyn, entryParentId,
                    billApplyAttr);
            // The allowed ids are collected into a set so that the id "in" filter below restricts
            // the list to exactly these types.
            Set<Long> vaTypeIdSet = changeVaTypes.stream().map(VaTypeSelectVo::getVaTypeId).collect(Collectors.toSet());

            ListShowParameter showParameter = beforeF7SelectEvent.getFormShowParameter();
            List<QFilter> filters = Lists.newArrayListWithExpectedSize(2);
            DynamicObject billDyn = null;
            // getBillApplyAttr always puts a single copied bill first, built from the parent's
            // data plus this entry. An empty list means the page lost its context, so the user is
            // told to reopen it.
            if (WTCCollections.isNotEmpty(billApplyAttr.getBillDys())) {
                billDyn = billApplyAttr.getBillDys().get(0);
            }
            if (billDyn == null) {
                throw new KDBizException(ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaApplyService_09",
                        "wtc-wtabm-formplugin"));
            }

            // 构造一个筛选，将其BoId在「假期档案」-「假期类型」中的数据过滤出来
            QFilter vaTypeIdFilter = new QFilter("id", "in", vaTypeIdSet);
            // 有效
            vaTypeIdFilter.and(WTCHisServiceHelper.statusValidQFilter());

            // The organisation comes from the copied bill; without it the base-data visibility
            // filter cannot be built, so the F7 is refused with a prompt to choose the attendance
            // management organisation first.
            DynamicObject orgDy = billDyn.getDynamicObject("org");
            if (orgDy == null) {
                throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。", "VaApplyService_08",
                        "wtc-wtabm-formplugin"));
            }
            // The organisation visibility filter is added only when the platform returns one; a
            // null result leaves the id and status filters alone.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_vacationtype", orgDy.getLong("id"));
            if (baseDataFilter != null) {
                vaTypeIdFilter.and(baseDataFilter);
            }
            filters.add(vaTypeIdFilter);
            showParameter.getListFilterParameter().setQFilters(filters);
            showParameter.setCustomParam("isShowQuota", "true");
            showParameter.setCustomParam("attFileBoId", String.valueOf(attfileBoid));
            showParameter.setCustomParam("attFileVId", String.valueOf(billDyn.getLong("attfilebasef7.id")));
            showParameter.setCustomParam("employeeId", String.valueOf(billDyn.getLong("employee.id")));
            showParameter.setCustomParam("billId", String.valueOf(billDyn.getLong("id")));
            //老的申请单Id
            showParameter.setCustomParam("parentBillId", String.valueOf(parentBillId));
            //申请日期
            showParameter.setCustomParam("useDate", WTCDateUtils.date2Str(VaBaseService.getInstance().getUseVersionDate(getModel().getDataEntity(), ApplyBillCheckEnum.VACATIONFORM), "yyyy-MM-dd"));
            showParameter.setCustomParam("startDate", WTCDateUtils.date2Str(getModel().getDataEntity().getDate("startdate"), "yyyy-MM-dd"));
            showParameter.setCustomParam("endDate", WTCDateUtils.date2Str(getModel().getDataEntity().getDate("enddate"), "yyyy-MM-dd"));
            showParameter.setCustomParam("billFormId", parentView.getFormShowParameter().getFormId());
            showParameter.setCustomParam("billPageId", getView().getFormShowParameter().getParentPageId());
            showParameter.setCustomParam("status", getView().getFormShowParameter().getStatus());
            showParameter.setBillFormId("wtabm_vacationtype_layout");
        }
        // The lactation method F7 is limited to the ids cached by
        // VaInfoService.cacheBreastDateTypes as a comma-separated string. Empty segments are
        // dropped, so "1,,3" gives {1, 3}. With no cached value the list is not filtered.
        if ("valactattype".equals(fieldKey)) {
            IPageCache pageCache = getPageCache();
            String lactationTypeStr = pageCache.get("breastdaytypedata");
            if (!WTCStringUtils.isEmpty(lactationTypeStr)) {
                Set<Long> lactationTypeSet = Arrays.stream(lactationTypeStr.split(","))
                        .filter(WTCStringUtils::isNotEmpty).map(Long::valueOf).collect(Collectors.toSet());

                List<QFilter> filters = Collections.singletonList(new QFilter("id", "in", lactationTypeSet));
                ListShowParameter showParameter = beforeF7SelectEvent.getFormShowParameter();
                showParameter.getListFilterParameter().setQFilters(filters);
            }
        }
    }

    /**
     * Resets every date, half-day method, lactation range and applytime whenever the leave type
     * changes. selfadd is set to TRUE, which later makes propertyChanged, calculateLactationTime
     * and isDateRangeChanged treat the values as auto-filled and skip user-facing tips and
     * recalculation. All writes sit inside beginInit/endInit so they are not handled as ordinary
     * field edits.
     */
    private void changeTypeAndCleanEvent() {
        IDataModel model = getModel();
        model.beginInit();
        model.setValue("startdate", null);
        model.setValue("enddate", null);
        model.setValue("startmethod", null);
        model.setValue("endmethod", null);
        model.setValue("lactatstart", null);
        model.setValue("lactatend", null);
        model.setValue("selfadd", Boolean.TRUE);
        getModel().setValue("applytime", "");
        model.endInit();
        // Refreshes the applytime display after the init block has ended.
        getView().updateView("applytime");
    }

    /**
     * 假期类型、日期等变更时，校验并重新计算休假信息。
     *
     * @param args 变更事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Every step below needs the parent bill, so changes made while no parent page can be
        // found are ignored.
        IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            return;
        }

        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }

        // Resets the parent's force_close cache flag to "0" on every change that carries a change
        // set, before the property-name filter.
        parentView.getPageCache().put("force_close", "0");

        String name = args.getProperty().getName();
        if (!StringUtils.equalsAny(name, "vacationtype", "datechange",
                "changecheck", "valactattype", "spvacationtype")) {
            return;
        }

        DynamicObject dataEntity = getModel().getDataEntity();

        // A type change clears dates and methods first, so startdate and enddate read just below
        // are null for this property.
        if ("vacationtype".equals(name)) {
            changeVaTypeEvent(args, dataEntity);
        }


        Date startdate = dataEntity.getDate("startdate");
        Date enddate = dataEntity.getDate("enddate");

        // Type changes and date-range changes share one pipeline: optional time-range check,
        // base-set lookup, parent policy panel, lactation/ordinary switch in judgeVaType, and then
        // dateRangeChange.
        if ("vacationtype".equals(name) || "datechange".equals(name)) {
            if ("datechange".equals(name)) {
                // 校验时间范围
                Tuples.Tuple2<Boolean, String> verifyTime = WtcTimeRangeControlService.getInstance()
                        .passCheckTime(getModel().getDataEntity(true), ApplyBillCheckEnum.VACATIONFORM, BillTypeEnum.VACATIONBILL.getBillName());
                // A failed time-range check for the new dates blanks the duration text and stops
                // before any base-set lookup or quota work.
                if (!verifyTime.item1) {
                    getModel().beginInit();
                    getModel().setValue("applytime", "");
                    getModel().endInit();
                    getView().updateView("applytime");
                    return;
                }
            }
            long attFileBoId = dataEntity.getLong("attfileboid");
            long vacationTypeId = getModel().getDataEntity().getLong("vacationtype.id");
            LOG.info("propertyChanged,args: name:{}, vacationTypeId:{}, startdate:{}, enddate:{}, attFileBoId:{}",
                    name, vacationTypeId, startdate, enddate, attFileBoId);

            // A cleared leave type leaves nothing to check, so the parent's policy panel is
            // collapsed and processing stops.
            if (vacationTypeId == 0L) {
                collapseAndClearPolicy(parentView);
                return;
            }
            setVaTypeDisplayValue();

            String startMethod = dataEntity.getString("startmethod");
            String endMethod = dataEntity.getString("endmethod");

            // Missing dates default to today with day methods, so the base-set lookup below has a
            // range to match against. The local startdate and enddate variables stay null.
            if (startdate == null || enddate == null) {
                Date now = WTCDateUtils.toDate(LocalDate.now());
                vaDateRangeInit(now, now, WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.DAY.value);
            }
            boolean selfAdd = dataEntity.getBoolean("selfadd");

            boolean needCheckAttFileAuth = VaInfoService.isNeedCheckAttFileAuth(getView());
            UnifyBillApplyAttr applyAttr = getBillApplyAttr();
            VaEntityCheckService billCommonCheckHelper = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATIONFORM, dataEntity,
                    needCheckAttFileAuth, applyAttr);

            BillResponse billResponse;
            try {
                // When the base-set lookup throws, the exception is rethrown only for user-entered
                // values. For auto-filled values (selfadd true) it is logged, the policy panel is
                // collapsed, and the change is otherwise ignored.
                billResponse = billCommonCheckHelper.checkAndGetBaseSetDy();
            } catch (KDBizException ex) {
                LOG.warn("获取休假基础配置异常, 异常信息：", ex);
                if (!selfAdd) {
                    throw ex;
                }
                collapseAndClearPolicy(parentView);
                return;
            }
            if (!billResponse.isSuccess()) {
                // Tips are shown only when both dates were already filled by the user. In either
                // case the fields are reset to the values read at the start of this method; for a
                // type change those are the cleared nulls, which removes today's default set
                // above.
                if (startdate != null && enddate != null && !selfAdd) {
                    getView().showTipNotification(billResponse.getMessage().get(0));
                }
                vaDateRangeInit(startdate, enddate, startMethod, endMethod);
                collapseAndClearPolicy(parentView);
                return;
            }
            DynamicObject matchBaseSet = (DynamicObject) billResponse.getData();
            if (Objects.isNull(matchBaseSet)) {
                if (startdate != null && enddate != null && !selfAdd) {
                    getView().showTipNotification(ResManager.loadKDString("未设置休假方案，无法申请休假。",
                            "VaInfoEdit_10", "wtc-wtabm-formplugin"));
                }
                vaDateRangeInit(startdate, enddate, startMethod, endMethod);
                collapseAndClearPolicy(parentView);
                return;
            }
            // The parent's negative-list policy panel is refreshed before judgeVaType, so it
            // reflects the new type even if judgeVaType later reverts the change.
            setParentAttPolicy(dataEntity, billCommonCheckHelper.getBillAutoOperator());
            // judgeVaType returns false when it rolled the type back or the lactation data failed
            // to load; in those cases no date-range recalculation follows.
            boolean typeAccepted = judgeVaType(args, matchBaseSet, billCommonCheckHelper);
            if (!typeAccepted) {
                return;
            }
            dateRangeChange(billCommonCheckHelper);
        }
        if (StringUtils.equals(name, "changecheck")) {
            //更新实体中的原单据改期Id
            getModel().setValue("entryparentid", getModel().getValue("changecheck"));
        }

        if (StringUtils.equals(name, "valactattype")) {
            // Choosing a lactation method recalculates the lactation details; when the method is
            // null, calculateLactationTime returns at once.
            calculateLactationTime(name);
        }

        if (StringUtils.equals(name, "spvacationtype")) {
            ChangeData changeData = args.getChangeSet()[0];
            if (StringUtils.isEmpty((String) changeData.getOldValue())
                    && StringUtils.isEmpty((String) changeData.getNewValue())) {
                return;
            }
        }
    }

    /**
     * Handles the UI side of a type switch. It first clears the dependent fields, then pushes a
     * CHANGE_TYPE event to the wtctimerange custom control with the new type's apply-time settings
     * read from wtbd_vacationtype (applytimetype, jumpstep), and finally resets the lactation
     * range.
     */
    private void changeVaTypeEvent(PropertyChangedArgs args, DynamicObject dataEntity) {
        changeTypeAndCleanEvent();
        Object newValue = args.getChangeSet()[0].getNewValue();
        // 修改假期类型的情况下通知控件
        Long typeId = newValue == null ? null : ((DynamicObject) newValue).getLong("id");
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromShowParam(getView());
        if (vaInfoVo != null) {
            WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
            WtcTimeRangeArgsModel argsModel = new WtcTimeRangeArgsModel();
            // 时间控件模型初始化
            long attFileBoId = vaInfoVo.getAttFileBoid();
            // These reads come after changeTypeAndCleanEvent, so the original times handed to the
            // control are the cleared values.
            Date startTime = dataEntity.getDate("startdate");
            Date endTime = dataEntity.getDate("enddate");
            String startMethod = dataEntity.getString("startmethod");
            String endMethod = dataEntity.getString("endmethod");
            ApplyTimeTypeParam applyTimeTypeParam = new ApplyTimeTypeParam();
            applyTimeTypeParam.setEntity("wtbd_vacationtype");
            applyTimeTypeParam.setApplyTimeTypeField("applytimetype");
            applyTimeTypeParam.setJumpStepField("jumpstep");
            applyTimeTypeParam.setTypeId(typeId);
            applyTimeTypeParam.setAttFileBoId(attFileBoId);
            applyTimeTypeParam.setOriStartTime(startTime);
            applyTimeTypeParam.setOriEndTime(endTime);
            applyTimeTypeParam.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod));
            applyTimeTypeParam.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(endMethod));
            applyTimeTypeParam.setDisableTip(WtcTimeRangeControlService.getInstance().getDisableTip(BillTypeEnum.VACATIONBILL.getBillName()));
            WtcTimeRangeControlService.getInstance().setApplyTimeTypeData(applyTimeTypeParam, argsModel);
            // 假期类型变更通知控件
            CustomControl customControl = getView().getControl("wtctimerange");
            wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.CHANGE_TYPE.value);
            wtcTimeRangeModel.setArgs(argsModel);
            // Each push carries the current time in milliseconds, so two consecutive events sent
            // to the control always differ.
            wtcTimeRangeModel.setTimestamp(new Date().getTime());
            customControl.setData(wtcTimeRangeModel);
        }

        // 清除哺乳假区间
        getModel().beginInit();
        getView().getModel().setValue("lactatstart", null);
        getView().getModel().setValue("lactatend", null);
        getModel().endInit();
        // The lactation range is editable only while some leave type is selected; it is cleared in
        // init mode before being enabled or disabled.
        getView().setEnable(newValue != null, "lactatdaterange");
        getView().updateView("lactatstart");
        getView().updateView("lactatend");
        getView().updateView("lactatdaterange");
    }

    /**
     * 展开负面清单链接
     */
    private void setParentAttPolicy(DynamicObject dataEntity, WtcAbstractUnityBillAutoOperator vaAutoOperator) {
        // Fills the parent page's policy panel for the selected type. This applies only in single
        // bill style with a reachable parent page. Rules come from the auto operator for this
        // attendance file, and rules that are not effective are skipped.
        long attFileBoId = dataEntity.getLong("attfileboid");
        long vaTypeId = dataEntity.getLong("vacationtype.id");
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromShowParam(getView());
        if (!WTCStringUtils.equals(vaInfoVo.getBillStyle(), BillOpenStyleEnum.SINGLE.getCode())) {
            //判断单据类型是否为单据
            return;
        }
        IFormView parentView = getParentViewWithPlugin();
        if (parentView == null) {
            return;
        }
        List<DynamicObject> allRule = vaAutoOperator.getAllRule(attFileBoId);
        IAttfileLimitScopeService limitScopeService = WTCAppContextHelper.getBean(AttfileLimitScopeServiceImpl.class);
        //获取当前单据的人员限制范围
        Map<Long, AttfileLimitScope> attfileLimitScopeMap = limitScopeService.queryAttfileVersionInfo(
                Sets.newHashSet(attFileBoId),
                Lists.newArrayList(dataEntity.getLong("employee.id")));
        boolean unmatchedAttPolicy = true;
        for (DynamicObject rule : allRule) {
            //只处理生效中的 停用的不做处理
            if (!WTCCommonHisService.isEffectingDy(rule)) {
                continue;
            }
            Container attPolicyFlex = parentView.getControl("attpolicyflex");
            DynamicObjectCollection ruleEntres = rule.getDynamicObjectCollection("entryentity");
            // The inner loop stops at the first entry for the current type that passes the limit
            // scope. That entry's policy, if present, is rendered, and sendFormAction pushes the
            // parent's control changes to the client because they were made from this plugin.
            for (DynamicObject ruleEntry : ruleEntres) {
                long vacationTypeId = ruleEntry.getLong("vatype.id");
                if (vacationTypeId != vaTypeId) {
                    continue;
                }
                AttfileLimitScope attfileLimitScope = attfileLimitScopeMap.get(attFileBoId);
                //是否符合适用范围限制
                boolean matchLimit = limitScopeService.matchLimit(attfileLimitScope, ruleEntry.getString("limitscope"));
                if (!matchLimit) {
                    continue;
                }
                DynamicObject attPolicyDyn = ruleEntry.getDynamicObject("attpolicy");
                if (attPolicyDyn != null) {
                    unmatchedAttPolicy = false;
                    attPolicyFlex.setCollapse(false);
                    parentView.setVisible(Boolean.TRUE, new String[]{"richtexteditorap"});
                    parentView.setVisible(Boolean.FALSE, new String[]{"lackpageflex"});
                    RichTextEditor richTextEditor = parentView.getControl("richtexteditorap");
                    DynamicObject vaType = getModel().getDataEntity().getDynamicObject("vacationtype");
                    String vaTypeName = vaType.getLocaleString("name").getLocaleValue();
                    String content = attPolicyDyn.getString("content");

                    /**
                     * 处理格式
                     * <b style="line-height:40px;font-size:14px;color:#212121">名称：</b>
                     * <p style="line-height:20px;font-size:12px;color:#666666">内容</p>
                     */
                    StringBuilder builder = new StringBuilder();
                    builder.append("<b style=\"line-height:40px;font-size:14px;color:#212121\">").append(vaTypeName).append(":</b>");
                    content = content.replace("<p>", "<p style=\"line-height:20px;font-size:12px;color:#666666\">");
                    builder.append(content);
                    richTextEditor.setText(builder.toString());
                }
                getView().sendFormAction(parentView);
                break;
            }
            // Once any entry has supplied a policy, unmatchedAttPolicy stays false, so later rules
            // no longer collapse the panel. With no effective rules at all, the panel is left as
            // it was.
            if (unmatchedAttPolicy) {
                collapseAndClearPolicy(parentView);
            }
        }
    }

    /**
     * 折叠负面清单信息，并清空。
     *
     * @param parentView 父页面视图
     */
    private void collapseAndClearPolicy(IFormView parentView) {
        // Applies only in single bill style, where the parent page shows the panel. It collapses
        // attpolicyflex, hides the rich text and shows the lackpageflex placeholder; the editor
        // text itself is not reset. sendFormAction then delivers these parent-view changes to the
        // client.
        VaInfoVo vaInfoVoFromShowParam = VaInfoService.getVaInfoVoFromShowParam(getView());
        String billStyle = vaInfoVoFromShowParam.getBillStyle();
        if (!WTCStringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode())) {
            //判断单据类型是否为单据
            return;
        }
        Container attPolicyFlex = parentView.getControl("attpolicyflex");
        attPolicyFlex.setCollapse(true);
        parentView.setVisible(Boolean.FALSE, new String[]{"richtexteditorap"});
        parentView.setVisible(Boolean.TRUE, new String[]{"lackpageflex"});
        getView().sendFormAction(parentView);
    }

    /**
     * 计算哺乳假总时长
     *
     * @param name 事件名
     */
    private void calculateLactationTime(String name) {
        // Recomputes lactation details after the method changes. It does nothing for auto-filled
        // values or when no method is set. Manual methods (anything but GO_EARLY or COME_LATE,
        // unless an extension asks for auto creation) only set the needCheck marker; other methods
        // go through base-set validation and automatic detail calculation.
        DynamicObject vaLactationType = getModel().getDataEntity().getDynamicObject("valactattype");
        boolean selfAdd = getModel().getDataEntity().getBoolean("selfadd");
        if (vaLactationType == null || selfAdd) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        Date startdate = dataEntity.getDate("startdate");
        Date enddate = dataEntity.getDate("enddate");
        // A tip is shown only when both dates are missing; with one date filled, processing
        // continues.
        if (Objects.isNull(startdate) && Objects.isNull(enddate)) {
            getView().showTipNotification(ResManager.loadKDString("请填写日期范围。",
                    "VaInfoEdit_08", "wtc-wtabm-formplugin"));
            return;
        }

        boolean isVaLactationTypeChanged = "valactattype".equals(name);
        BaseSetTimeBreastDayTypeEnum typeEnum = BaseSetTimeBreastDayTypeEnum.getById(vaLactationType.getLong("id"));
        // Extension plugins may decide whether sub-entries are generated automatically. Each
        // non-null answer overwrites the previous one, so answers true, then null, then false end
        // as false, and answers true then null end as true. Without any answer the default is
        // false.
        HRPluginProxy<SpecialVaExtPlugin> hrPluginProxy =
                HRPlugInProxyFactory.create(null, SpecialVaExtPlugin.class, "kd.sdk.wtc.wtabm.business.va.SpecialVaExtPlugin", null);
        AtomicBoolean autoCreatePreviewVo = new AtomicBoolean(false);
        OnIsAutoCreateSubEntryEventArgs args = new OnIsAutoCreateSubEntryEventArgs(vaLactationType);
        hrPluginProxy.callReplace(plugin -> {
            plugin.onIsAutoCreateSubEntry(args);
            return args.isAutoCreateSubEntry();
        }).forEach(res -> {
            if (res != null) {
                autoCreatePreviewVo.set(res);
            }
        });

        // 非早到晚走且不自动生成休假明细时，需手动生成休假明细
        if (typeEnum != BaseSetTimeBreastDayTypeEnum.GO_EARLY && typeEnum != BaseSetTimeBreastDayTypeEnum.COME_LATE
                && !autoCreatePreviewVo.get()) {
            // needCheck is read by opEnsure, which blocks the ensure operation for lactation
            // entries until the user has generated the detail rows.
            getPageCache().put("needCheck", "needCheck");
            // Switching method invalidates hand-made ranges, so the custom time storage is reset,
            // the entryentity detail rows are deleted and applytime is blanked. Re-triggering for
            // another property keeps them.
            if (isVaLactationTypeChanged) { // 切换哺乳假方式，清除自定义哺乳假设置
                VaInfoService.timeCustomRangeInit(getView(), new VaLactationTimeStorage());
                getModel().deleteEntryData("entryentity");
                getModel().setValue("applytime", "");
            }
            return;
        }
        // Automatic methods must not be blocked on ensure, so the marker is removed before the
        // detail rows are recalculated.
        getPageCache().remove("needCheck");
        long attfileBoid = dataEntity.getLong("attfileboid");
        boolean needCheckAttFileAuth = VaInfoService.isNeedCheckAttFileAuth(getView());
        UnifyBillApplyAttr applyAttr = getBillApplyAttr();
        VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(attfileBoid, ApplyBillCheckEnum.VACATIONFORM, dataEntity, needCheckAttFileAuth, applyAttr);
        BillResponse billResponse = vaEntityCheckService.checkBaseSetBaseInfo();

        // The lactation controls are initialised before the result is inspected, so they are set
        // up even when the base-set check fails.
        VaInfoService.lactationControlInit(getView(), vaEntityCheckService, true);

        if (billResponse.isSuccess()) {
            List<String> message = billResponse.getMessage();
            if (!CollectionUtils.isEmpty(message)) {
                getView().showTipNotification(message.get(0));
            }
            // 自动计算休假明细
            VaInfoService.calculateVaInfoDetail(getView(), startdate, enddate, vaEntityCheckService);
        } else {
            getModel().setValue("vatime", null);
            getModel().setValue("unit", null);
            getModel().setValue("applytime", null);
            List<String> message = billResponse.getMessage();
            getView().showTipNotification(message.get(0));
        }
    }


    /**
     * 假期时间日期等发生变化
     *
     * @param billCommonCheckHelper 休假分录校验服务
     */
    private void dateRangeChange(VaEntityCheckService billCommonCheckHelper) {

        // Runs after judgeVaType accepted the type. It stops when no type is set or
        // isDateRangeChanged reports that no recalculation is due. Special types only re-read
        // base-set information after their dates are moved to the start of the day; ordinary types
        // validate the range, record the own date and then run the full calculation.
        DynamicObject dataEntity = getModel().getDataEntity();

        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        DynamicObject vacationType = dataEntity.getDynamicObject("vacationtype");

        if (vacationType == null) {
            return;
        }

        // 是否需要按日期范围重新校验和计算
        if (!isDateRangeChanged(dataEntity, startDate, endDate)) {
            return;
        }

        SpecialVaTypeEnum vaTypeEnum = SpecialVaTypeEnum.getByType(dataEntity.getString("spvacationtype"));

        // Special leave is applied in whole days, so both dates are moved to the start of their
        // day. propertyChanged ignores startdate and enddate, so these writes do not re-enter this
        // pipeline.
        if (vaTypeEnum != null) {
            getModel().setValue("startdate", WTCDateUtils.getDayStartTime(startDate));
            getModel().setValue("enddate", WTCDateUtils.getDayStartTime(endDate));
        }

        if (Objects.isNull(vaTypeEnum)) {
            long before = System.currentTimeMillis();
            LOG.info("checkStartDateAndEndDate, {}", before);
            BillResponse billResponse = billCommonCheckHelper.checkStartDateAndEndDate();
            if (LOG.isDebugEnabled()) {
                LOG.debug("checkStartDateAndEndDate, use time:{}, Response:{}",
                        (System.currentTimeMillis() - before),
                        SerializationUtils.toJsonString(billResponse));
            }
            // billRespProcess writes the own date on success; when it reports an interruption, its
            // tip is already shown, so nothing more is done here.
            if (billRespProcess(billResponse, true)) {
                return;
            }
            ordinaryVaProcess(billCommonCheckHelper);
        } else {
            specialVaTypeProcess(billCommonCheckHelper);
        }
    }

    /**
     * Re-reads base-set information for special leave. Either way the stored duration is cleared,
     * because lactation time comes from detail rows rather than from the range. On success it sets
     * the lactation reason's required flag from the mustInput list, refreshes the lactation data
     * and caches the allowed breast-feeding method ids for the valactattype F7.
     */
    private void specialVaTypeProcess(BillEntityCheckService billCommonCheckHelper) {
        DynamicObject matchBaseSet;
        BillResponse billResponse = billCommonCheckHelper.checkBaseSetBaseInfo();
        if (!billResponse.isSuccess()) {
            updateApplyInfo(null);
            List<String> message = billResponse.getMessage();
            getView().showTipNotification(message.get(0));
        } else {
            BillValidationResult baseSetResult = billCommonCheckHelper.getBaseSetResult();
            if (baseSetResult.isSuccess()) {
                matchBaseSet = (DynamicObject) baseSetResult.getCustomData();
                updateApplyInfo(null);
                FieldEdit control = getControl("lactatreasontext");
                List<String> mustInput = billCommonCheckHelper.getMustInput();
                control.setMustInput(!CollectionUtils.isEmpty(mustInput));
                VaInfoService.updateLactationResponse(getView(), matchBaseSet);
                VaInfoService.cacheBreastDateTypes(getPageCache(), matchBaseSet);
            } else {
                getView().showErrorNotification(baseSetResult.getTopErrorMsg());
            }
        }
    }

    /**
     * Runs the full calculation for ordinary leave. Any BillApplyTimeResult in the response is
     * written even when the check failed, so a partial result is still displayed. On success the
     * quota freeze and duplicate checks run next, and the first informational message is shown
     * only after both have passed.
     */
    private void ordinaryVaProcess(VaEntityCheckService billCommonCheckHelper) {
        long beforeCheck = System.currentTimeMillis();
        LOG.info("开始计算和校验, {}", beforeCheck);
        BillResponse billResponse = billCommonCheckHelper.checkBaseSet();
        LOG.info("结束计算和校验, 耗时：{},billResponse:{}", (System.currentTimeMillis() - beforeCheck),
                billResponse);
        BillApplyTimeResult timeResult = Optional.ofNullable(billResponse.getData())
                .filter(data -> data instanceof BillApplyTimeResult)
                .map(data -> (BillApplyTimeResult) data)
                .orElse(null);
        if (timeResult != null) {
            updateApplyInfo(timeResult);
        }
        if (billResponse.isSuccess()) {
            List<String> message = billResponse.getMessage();
            // A successful check must carry a time result; without one the next steps would have
            // nothing to validate, so a system error is raised.
            if (timeResult == null) {
                throw new KDBizException(ResManager.loadKDString("系统错误，请联系管理员。",
                        "VaInfoEdit_15", "wtc-wtabm-formplugin"));
            }
            VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromModel(getView(), timeResult);
            // Quota is checked against this page's view while the values are being edited;
            // opEnsure repeats the check against the target view.
            if (validateQuota(getModel().getDataEntity(), getView(), billCommonCheckHelper, vaInfoVo)) {
                return;
            }
            VaAutoOperator billAutoOperator = (VaAutoOperator) billCommonCheckHelper.getBillAutoOperator();
            billResponse = VaInfoService.checkBillRepeat(getView(), billAutoOperator, vaInfoVo);
            if (!billResponse.isSuccess()) {
                getView().showTipNotification(billResponse.getMessage().get(0));
                return;
            }
            if (!CollectionUtils.isEmpty(message)) {
                getView().showTipNotification(message.get(0));
            }
            // The reason field becomes required exactly when the check service reports mandatory
            // inputs; an empty list makes it optional again.
            List<String> mustInput = billCommonCheckHelper.getMustInput();
            FieldEdit control = getControl("reasontext");
            control.setMustInput(!CollectionUtils.isEmpty(mustInput));
        } else {
            List<String> message = billResponse.getMessage();
            getView().showTipNotification(message.get(0));
        }
    }

    /**
     * 处理起止日期校验结果，成功时回写归属日期
     *
     * @param billResponse      业务结果
     * @param isPropertyChanged true：上游修改触发  false：确定按钮触发
     * @return 是否中断
     */
    private boolean billRespProcess(BillResponse billResponse, boolean isPropertyChanged) {
        // On success the response data is the own date, which is written only when non-null. On
        // failure the first message is shown on this page for field edits (isPropertyChanged
        // true), or via the style-aware helper for the ensure operation, and true tells the caller
        // to stop.
        if (billResponse.isSuccess()) {
            Date ownDate = (Date) billResponse.getData();
            if (ownDate != null) {
                getModel().setValue("owndate", ownDate);
            }
        } else {
            List<String> message = billResponse.getMessage();
            if (isPropertyChanged) {
                getView().showTipNotification(message.get(0));
            } else {
                showTipNotification(message.get(0));
            }
            return true;
        }
        return false;
    }

    /**
     * 更新假期时间显示
     */
    private void updateApplyInfo(BillApplyTimeResult timeResult) {
        // Existing split rows are always deleted first, so rows from an earlier calculation never
        // remain. A null result clears vatime, unit and applytime. Otherwise one split row is
        // created per day flagged as inside the date range; for example, three day details of
        // which two satisfy the range give rows 0 and 1, each linked to this entry's id.
        getModel().deleteEntryData("datesplitentry");
        if (timeResult == null) {
            getModel().setValue("vatime", null);
            getModel().setValue("unit", null);
            getModel().setValue("applytime", null);
        } else {
            getModel().setValue("vatime", timeResult.getTimeByUnit());
            getModel().setValue("unit", timeResult.getUnit());
            getModel().setValue("applytime", timeResult.getDesc());
            List<BillApplyDayTime> dayTimeDetails = timeResult.getDayTimeDetails();
            List<BillApplyDayTime> satisfyDetails = dayTimeDetails.stream().filter(BillApplyDayTime::getSatisfyDateRange)
                    .collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(satisfyDetails)) {
                getModel().batchCreateNewEntryRow("datesplitentry", satisfyDetails.size());
                for (int index = 0; index < satisfyDetails.size(); index++) {
                    BillApplyDayTime dayTimeDetail = satisfyDetails.get(index);
                    getModel().setValue("vaentryid", getModel().getValue("id"), index);
                    getModel().setValue("splitdate", dayTimeDetail.getRosterDate(), index);
                    getModel().setValue("splittimehour", dayTimeDetail.getValHour(), index);
                    getModel().setValue("splittimeday", dayTimeDetail.getValDay(), index);
                }
            }
        }
    }

    /**
     * 是否需要按日期范围重新校验：非自动填充、非自定义哺乳方式且起止日期均已填写
     *
     * @param dataEntity 单据模型
     * @param startDate  假期开始时间
     * @param endDate    假期结束时间
     * @return 是否需要重新校验
     */
    private boolean isDateRangeChanged(DynamicObject dataEntity, Date startDate, Date endDate) {
        // The result depends only on current state; no earlier values are compared. Example:
        // selfadd false, no lactation method, both dates set gives true; the same with the CUSTOM
        // lactation method gives false, because custom ranges are generated by hand.
        DynamicObject vaLactationType = dataEntity.getDynamicObject("valactattype");
        boolean selfAdd = dataEntity.getBoolean("selfadd");
        boolean isNotOpt = Objects.isNull(vaLactationType) || !Objects.equals(BaseSetTimeBreastDayTypeEnum.CUSTOM.id, vaLactationType.getLong("id"));
        return !selfAdd && isNotOpt && startDate != null && endDate != null;
    }


    /**
     * Decides whether the matched plan makes this entry lactation leave. It enforces the
     * rescheduling rule that an entry cannot switch between lactation and other leave, rolling the
     * type back when that is attempted. It then sets up or tears down the lactation UI and finally
     * clears the lactation method. A false result tells propertyChanged to skip the date-range
     * recalculation.
     */
    private boolean judgeVaType(PropertyChangedArgs args, DynamicObject matchBaseSet, VaEntityCheckService billCommonCheckHelper) {
        String name = args.getProperty().getName();
        IPageCache pageCache = getPageCache();
        // Both flags are the values cached by afterBindData, so they describe the entry as it was
        // opened, not as it is now.
        boolean prevIsUpdate = StringUtils.equals("true", pageCache.get("isUpdate"));
        boolean prevIsSpecialVaType = StringUtils.equals("true", pageCache.get("IS_SPECIAL_TYPE"));
        DynamicObject dataEntity = getModel().getDataEntity();
        Date startdate = dataEntity.getDate("startdate");
        Date enddate = dataEntity.getDate("enddate");
        String startMethod = dataEntity.getString("startmethod");
        String endMethod = dataEntity.getString("endmethod");
        SpecialVaTypeEnum typeEnum = SpecialVaTypeEnum.getByType(matchBaseSet.getString("specialdaytype"));
        boolean isLactation = Objects.equals(typeEnum, SpecialVaTypeEnum.LACTATION_TYPE);
        // 同时满足“是特殊期”，和“休假方式为哺乳假”时，切换为特殊期
        if (matchBaseSet.getBoolean("isspecialholiday") && isLactation) {
            if (prevIsUpdate && !prevIsSpecialVaType) {
                getView().showTipNotification(ResManager.loadKDString("非哺乳假不可变更为哺乳假。",
                        "VaInfoEdit_01", "wtc-wtabm-formplugin"));
                // While rescheduling, a non-lactation entry may not become lactation. The field
                // gets its old value back, the dates are restored and false is returned.
                getModel().setValue(name, args.getChangeSet()[0].getOldValue());
                vaDateRangeInit(startdate, enddate, startMethod, endMethod);
                return false;
            }
            // 切换为哺乳假的情况下，设置显示哺乳假中子页面内容
            getModel().setValue("spvacationtype", typeEnum.vaType);
            // A failed lactation data load shows its error and returns false without setting up
            // the range or controls.
            BillResponse lactationResponse = VaInfoService.updateLactationResponse(getView(), matchBaseSet);
            if (!lactationResponse.isSuccess()) {
                getView().showErrorNotification(lactationResponse.getMessage().get(0));
                return false;
            }
            VaLactationTimeStorage timeStorage = (VaLactationTimeStorage) lactationResponse.getData();
            VaInfoService.cacheBreastDateTypes(getPageCache(), matchBaseSet);
            // Fertility data counts as missing when there are no fetuses or the birth-date text is
            // empty or the bare " ~ " separator of an empty range. A tip is shown and the details
            // panel is hidden, but setup continues.
            if (timeStorage.getFetuses() == 0 || WTCStringUtils.isEmpty(timeStorage.getBornDate())
                    || " ~ ".equals(timeStorage.getBornDate())) {
                getView().showTipNotification(ResManager.loadKDString("核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。",
                        "VaApplyMobDetailPlugin_15", "wtc-wtabm-formplugin"));
                getView().setVisible(false, "flexpanelap11");
            } else {
                getView().setVisible(true, "flexpanelap11");
            }

            VaInfoService.timeCustomRangeInit(getView(), timeStorage);
            vaDateRangeInit(startdate, enddate, WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.DAY.value);
            updateApplyInfo(null);
            VaInfoService.lactationControlInit(getView(), billCommonCheckHelper, isLactation, dataEntity.getBoolean("selfadd"));

            // 在假期类型切换之后，默认设值哺乳假期间为当前日期至哺乳假结束日期
            DateRangeEdit lactatDateRange = getView().getControl("lactatdaterange");
            String vaTypeReset = getPageCache().get("lactation_vatype_reset");
            getPageCache().remove("lactation_vatype_reset");
            // The lactation period defaults to today through the lactation end date. This happens
            // only for auto-filled entries, only if the previous pass did not set the reset
            // marker, and only if today is not after the end date. Example: end date the 30th and
            // today the 10th gives the range 10th to 30th; with today the 31st nothing is filled
            // in.
            if (lactatDateRange != null && !"1".equals(vaTypeReset)) {
                IDataModel model = getView().getModel();
                Object value = model.getValue("selfadd");
                if (Boolean.TRUE.equals(value)) {
                    Date endDate = WTCDateUtils.str2Date(timeStorage.getLactationEndDate(), "yyyy-MM-dd");
                    if (endDate != null) {
                        Date startDate = WTCDateUtils.toDate(LocalDate.now());
                        if (startDate.compareTo(endDate) <= 0) {
                            // The marker records that the range was filled in automatically, so a
                            // later switch to another type clears exactly these values.
                            getPageCache().put("lactation_default_setdate", "1");
                            model.beginInit();
                            // Only the start date is written in init mode; the end date is written
                            // outside it.
                            model.setValue(lactatDateRange.getStartDateFieldKey(), startDate);
                            model.endInit();
                            model.setValue(lactatDateRange.getEndDateFieldKey(), endDate);
                            getView().updateView("lactatdaterange");
                            LOG.info("VaInfoEdit.judgeVaType set lactation default date");
                        }
                    }
                }
            }
        } else {
            // The reverse rescheduling rule: a lactation entry may not become non-lactation. The
            // reset marker makes the next pass through the lactation branch skip the default range
            // fill before the old type is restored.
            if (prevIsUpdate && prevIsSpecialVaType) {
                getPageCache().put("lactation_vatype_reset", "1");
                getView().showTipNotification(ResManager.loadKDString("哺乳假不可变更为非哺乳假。",
                        "VaInfoEdit_07", "wtc-wtabm-formplugin"));
                getModel().setValue(name, args.getChangeSet()[0].getOldValue());
                vaDateRangeInit(startdate, enddate, startMethod, endMethod);
                return false;
            }
            SpecialVaTypeEnum specialVaTypeEnum = SpecialVaTypeEnum.getByType(getModel().getDataEntity().getString("spvacationtype"));
            // Leaving lactation for ordinary leave clears the dates and the duration; a type
            // change between ordinary types keeps the dates.
            if (specialVaTypeEnum == null) {
                vaDateRangeInit(startdate, enddate, startMethod, endMethod);
            } else {
                if (specialVaTypeEnum == SpecialVaTypeEnum.LACTATION_TYPE) {
                    vaDateRangeInit(null, null, WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.DAY.value);
                    updateApplyInfo(null);
                    VaInfoService.lactationControlInit(getView(), billCommonCheckHelper, false);
                }
            }
            // All lactation state is dropped: the special type, the stored time JSON, the detail
            // rows and the cached apply times.
            getModel().setValue("spvacationtype", null);
            getModel().setValue("lactationtimejson", null);
            getModel().deleteEntryData("entryentity");
            getPageCache().remove("vaLactationApplyTimes");

            DateRangeEdit lactatDateRange = getView().getControl("lactatdaterange");
            String lactationDefaultSetDate = getPageCache().get("lactation_default_setdate");
            getPageCache().remove("lactation_default_setdate");
            // Only a range filled in automatically by the lactation branch is cleared here; a
            // range the user entered stays.
            if (lactatDateRange != null && "1".equals(lactationDefaultSetDate)) {
                IDataModel model = getView().getModel();
                model.beginInit();
                model.setValue(lactatDateRange.getStartDateFieldKey(), null);
                model.setValue(lactatDateRange.getEndDateFieldKey(), null);
                model.endInit();
                LOG.info("VaInfoEdit.judgeVaType clear lactation default date");
            }
        }
        // Any accepted type change forces the lactation method to be chosen again.
        getModel().setValue("valactattype", null);
        return true;
    }

    /**
     * Writes both methods before both dates in init mode, so restoring or defaulting the range
     * does not count as a user edit of these fields.
     */
    private void vaDateRangeInit(Date startdate, Date enddate, String startMethod, String endMethod) {
        getModel().beginInit();
        getModel().setValue("startmethod", startMethod);
        getModel().setValue("endmethod", endMethod);
        getModel().setValue("startdate", startdate);
        getModel().setValue("enddate", enddate);
        getModel().endInit();
    }

    /**
     * 点击确定按钮前校验时间范围
     *
     * @param evt 事件参数
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Button button = (Button) evt.getSource();
        //获取按钮标识
        String operationKey = button.getOperationKey();

        //返回父页面时
        if ("ensure".equals(operationKey)) {
            //校验时间范围
            Tuples.Tuple2<Boolean, String> passTimeCheck = WtcTimeRangeControlService
                    .getInstance().passCheckTime(getModel().getDataEntity(true), ApplyBillCheckEnum.VACATIONFORM, BillTypeEnum.VACATIONBILL.getBillName());
            if (!passTimeCheck.item1) {
                evt.setCancel(true);
                getView().showTipNotification(passTimeCheck.item2);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only ensure has handling; wtctimerange operations fall through to the default branch and
        // are ignored.
        switch (operateKey) {
            case "ensure":
                opEnsure(args);
                break;
            case "wtctimerange":
            default:
                break;
        }
    }

    /**
     * 确定
     *
     * @param args 参数
     */
    private void opEnsure(BeforeDoOperationEventArgs args) {
        // Validates the entry and packs it for the parent. The order is: time range, own date,
        // person info, base-set info, lactation mixing, duration, reason, duplicates, rescheduling
        // rule, disposable flag, quota. Each failure shows its tip and, in most cases, cancels.
        VaInfoVo vaInfoVoFromShowParam = VaInfoService.getVaInfoVoFromShowParam(getView());
        boolean notLeave = vaInfoVoFromShowParam.getNotLeave();
        // Entries flagged notLeave skip all validation and let the operation proceed unchanged.
        if (notLeave) {
            return;
        }
        // Outside single style the platform operation is always cancelled, because the result is
        // delivered through returnDataToParent at the end. In single style it is left running and
        // the result is put into the page cache.
        if (!WTCStringUtils.equals(vaInfoVoFromShowParam.getBillStyle(), BillOpenStyleEnum.SINGLE.getCode())) {
            //判断单据类型是否为单据
            args.setCancel(true);
        }
        // A manual lactation method that has not produced detail rows (needCheck set) always
        // blocks ensure. The user sees either the first time-field error from the cached
        // VISIBLE_LIST or a reminder to generate the details.
        if (Objects.nonNull(getPageCache().get("needCheck"))
                && StringUtils.equals(getModel().getDataEntity().getString("spvacationtype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
            List<VaInfoTimeFiledVo> visibleList = JSON.parseArray(getPageCache().get("VISIBLE_LIST"), VaInfoTimeFiledVo.class);
            BillResponse response = VaInfoService.checkSpecialTimes(visibleList);
            args.setCancel(true);
            if (!response.isSuccess()) {
                showTipNotification(response.getMessage().get(0));
            } else {
                // 提醒需要生成休假明细
                showTipNotification(ResManager.loadKDString("检测到日期范围或时间范围变动，请生成休假明细。", "VaInfoEdit_09", "wtc-wtabm-formplugin"));
            }
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity();
        long attFileBoId = dataEntity.getLong("attfileboid");
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        DynamicObject vacationType = dataEntity.getDynamicObject("vacationtype");
        // Without a leave type nothing below runs and the operation continues as decided above.
        if (vacationType != null) {
            if (VaInfoService.dateRangeCheck(startDate, endDate, getView())) {
                args.setCancel(true);
                return;
            }

            boolean needCheckAttFileAuth = VaInfoService.isNeedCheckAttFileAuth(getView());
            UnifyBillApplyAttr applyAttr = getBillApplyAttr();
            VaEntityCheckService vaBillCheckHelper = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATIONFORM, dataEntity,
                    needCheckAttFileAuth, applyAttr);
            // The span check is on for the date checks; the lactation path turns it off before
            // generating detail rows.
            vaBillCheckHelper.setCheckApplySpan(true);
            BillResponse billResponse = vaBillCheckHelper.checkStartDateAndEndDate();
            if (billRespProcess(billResponse, false)) {
                args.setCancel(true);
                return;
            }
            // The person-info check runs only when the matched plan sets ischeckpersoninfo; a
            // failure opens the reminder dialog and cancels.
            DynamicObject baseSetDy = vaBillCheckHelper.getBaseSetDy();
            if (baseSetDy != null) {
                boolean isCheckPersonInfo = baseSetDy.getBoolean("ischeckpersoninfo");
                if (isCheckPersonInfo) {
                    billResponse = vaBillCheckHelper.checkEmployeeInfo();
                    if (!billResponse.isSuccess()) {
                        gotoPersonInfo(billResponse.getMessage(), vaInfoVoFromShowParam);
                        args.setCancel(true);
                        return;
                    }
                }
            }
            // 校验配置项
            billResponse = vaBillCheckHelper.checkBaseSetBaseInfo();
            List<String> message = billResponse.getMessage();
            if (!billResponse.isSuccess()) {
                args.setCancel(true);
                showTipNotification(message.get(0));
                return;
            }
            //校验特殊假类型提示
            SpecialVaTypeEnum vaTypeEnum =
                    SpecialVaTypeEnum.getByType(getModel().getDataEntity().getString("spvacationtype"));
            //当前休假是否为哺乳假
            boolean isLactationType = vaTypeEnum == SpecialVaTypeEnum.LACTATION_TYPE;
            // For lactation a non-empty success message also cancels the operation and is shown;
            // the checks below still run, so further messages may follow.
            if (!CollectionUtils.isEmpty(message) && isLactationType) {
                args.setCancel(true);
                showTipNotification(message.get(0));
            }
            BillValidationResult baseSetResult = vaBillCheckHelper.getBaseSetResult();
            if (!baseSetResult.isSuccess()) {
                getView().showErrorNotification(baseSetResult.getTopErrorMsg());
                args.setCancel(true);
                return;
            }
            DynamicObject matchBaseSet = (DynamicObject) baseSetResult.getCustomData();
            // A result holding only the matched plan's unit is enough for getVaInfoVoFromModel to
            // build the value object; durations are filled in later.
            BillApplyTimeResult result = new BillApplyTimeResult();
            result.setUnit(matchBaseSet.getString("unit"));
            VaInfoVo voFromModel = VaInfoService.getVaInfoVoFromModel(getView(), result);
            //切换假期类别时候的弹窗判断提示
            IFormView parentView = getParentViewWithPlugin();
            if (parentView == null) {
                return;
            }
            boolean checkRes = checkEntryEntityVacationTypes(parentView, voFromModel);
            if (!checkRes) {
                return;
            }
            BillApplyTimeResult timeResult;
            if (isLactationType) {
                //哺乳假
                vaBillCheckHelper.setCheckApplySpan(false);
                BillResponse lactationResponse = VaInfoService.updateLactationResponse(getView(), matchBaseSet);
                if (!lactationResponse.isSuccess()) {
                    args.setCancel(true);
                    showErrorNotification(lactationResponse.getMessage().get(0));
                    return;
                }
                VaLactationTimeStorage timeStorage = (VaLactationTimeStorage) lactationResponse.getData();
                //添加事由
                voFromModel.setEntryReason(getModel().getDataEntity().getString("lactatreasontext"));
                // Unlike judgeVaType, missing fertility data blocks ensure here.
                if (timeStorage.getFetuses() == 0 || StringUtils.isEmpty(timeStorage.getBornDate())
                        || " ~ ".equals(timeStorage.getBornDate())) {
                    args.setCancel(true);
                    showTipNotification(ResManager.loadKDString("核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。",
                            "VaApplyMobDetailPlugin_15", "wtc-wtabm-formplugin"));
                    getView().setVisible(false, "flexpanelap11");
                    return;
                }
                getView().setVisible(true, "flexpanelap11");
                //获取哺乳假休假方式
                long vaLactatTypeId = getModel().getDataEntity().getLong("valactattype.id");
                if (vaLactatTypeId == 0L) {
                    args.setCancel(true);
                    showTipNotification(ResManager.loadKDString("请按要求填写“哺乳假休假方式”。",
                            "VaInfoEdit_14", "wtc-wtabm-formplugin"));
                    return;
                }
                BaseSetTimeBreastDayTypeEnum breastDayTypeEnum = BaseSetTimeBreastDayTypeEnum.getById(vaLactatTypeId);
                List<VaDetailPreviewVo> detailList = voFromModel.getDetailList();
                // Any method other than CUSTOM regenerates the rows from the current range,
                // replacing those in the value object. CUSTOM keeps the rows the user built by
                // hand.
                if (breastDayTypeEnum != BaseSetTimeBreastDayTypeEnum.CUSTOM) {
                    // 非自定义方式时，按当前日期范围生成休假明细
                    billResponse = vaBillCheckHelper.genVaSubEntity(true, new DynamicObjectCollection());
                    if (!billResponse.isSuccess()) {
                        args.setCancel(true);
                        showTipNotification(billResponse.getMessage().get(0));
                        return;
                    }
                    detailList = (List) billResponse.getData();
                    voFromModel.setDetailList(detailList);
                }
                timeResult = lactationApplyTimePackProcess(vaBillCheckHelper, result.getUnit(), timeStorage, detailList);
            } else {
                timeResult = commonTypeProcess(vaBillCheckHelper, voFromModel);
            }
            // A null result means the helper has already shown its tip.
            if (timeResult == null) {
                args.setCancel(true);
                return;
            }
            List<String> mustInput = vaBillCheckHelper.getMustInput();

            // The lactation and ordinary forms use different reason fields. Whichever applies
            // becomes required when mustInput is non-empty, and an empty reason then cancels the
            // operation.
            String fieldKey = isLactationType ? "lactatreasontext" : "reasontext";
            FieldEdit control = getControl(fieldKey);
            control.setMustInput(!CollectionUtils.isEmpty(mustInput));
            String reasonText = (String) getModel().getValue(fieldKey);
            if (StringUtils.isEmpty(reasonText) && !CollectionUtils.isEmpty(mustInput)) {
                args.setCancel(true);
                showTipNotification(VaKDStringHelper.vaReasonMustInput());
                return;
            }
            // The final duration and split rows are written before the remaining checks, so the
            // entity serialised below already contains them.
            updateApplyInfo(timeResult);
            //判断申请单是否重复
            VaAutoOperator vaAutoOperator = (VaAutoOperator) vaBillCheckHelper.getBillAutoOperator();
            if (vaBillRepeatCheckProcess(args, vaAutoOperator, voFromModel)) {
                args.setCancel(true);
                return;
            }
            //改期校验是否可修改
            if (vaUpdateProcess(dataEntity, attFileBoId, voFromModel)) {
                args.setCancel(true);
                return;
            }
            //额度一次性休完时设置标识
            DynamicObject matchRule = vaBillCheckHelper.getMatchRule();
            if (matchRule == null) {
                args.setCancel(true);
                return;
            }
            boolean isQuota = matchRule.getBoolean("isquota");
            boolean isDisposable = matchRule.getBoolean("isdisposable");
            if (isQuota && isDisposable) {
                getModel().setValue("isdisposable", Boolean.TRUE);
                voFromModel.setDisposable(true);
            }

            // In single style the target view is the parent page, which can be null if it cannot
            // be found; that cancels the operation.
            IFormView view = getVainfoView();
            if (view == null) {
                args.setCancel(true);
                return;
            }
            if (validateQuota(dataEntity, view, vaBillCheckHelper, voFromModel)) {
                args.setCancel(true);
                return;
            }
            // The value object's duration fields are overwritten with the final result, so the
            // parent receives exactly what was written to the model.
            voFromModel.setApplyTime(timeResult.getTimeByUnit());
            voFromModel.setUnit(timeResult.getUnit());
            voFromModel.setEntryVaTimeDay(timeResult.getValDay());
            voFromModel.setEntryVaTimeHour(timeResult.getValHour());

            // 有对象赋值，所以在model.setValue后序列化一次。
            String dataEntityBase64 = SerializationUtils.serializeToBase64(dataEntity);
            voFromModel.setDynamicObjectBase64(dataEntityBase64);
            String vaInfoVoBase64 = SerializationUtils.serializeToBase64(voFromModel);
            if (WTCStringUtils.equals(vaInfoVoFromShowParam.getBillStyle(), BillOpenStyleEnum.SINGLE.getCode())) {
                getPageCache().put("VA_INFO_VO", vaInfoVoBase64);
            } else {
                getView().returnDataToParent(vaInfoVoBase64);
                getView().close();
            }
        }
    }

    /**
     * 校验单据分录中哺乳假不能与其他假期类别混填
     *
     * @param parentView 父页面
     * @param voFromModel 当前休假信息
     * @return 校验结果
     */
    private boolean checkEntryEntityVacationTypes(IFormView parentView, VaInfoVo voFromModel) {
        // Keeps lactation entries and other leave out of the same multi-entry bill. It applies
        // only outside single style and outside the two leave-update entities. When adding, every
        // parent row counts; when editing, the row being edited is skipped and the current page's
        // type counts instead. Example: parent rows [lactation, annual], editing row 1 into
        // lactation gives only lactation and passes; adding lactation to [annual] fails with a
        // tip.
        String entityId = parentView.getEntityId();
        //非单据样式且非休假变更单时，校验生效
        if (!WTCStringUtils.equals(BillOpenStyleEnum.SINGLE.getCode(), voFromModel.getBillStyle())
                && !StringUtils.equalsAny(entityId, "wtabm_vaupdate", "wtabm_vaupdateself")) {
            OperationStatus status = getView().getFormShowParameter().getStatus();
            DynamicObject billDataEntity = parentView.getModel().getDataEntity(true);
            DynamicObjectCollection entryEntityDys = billDataEntity.getDynamicObjectCollection("entryentity");
            boolean containsLactation = false;
            boolean containsOther = false;
            for (int index = 0; index < entryEntityDys.size(); index++) {
                DynamicObject entryDy = entryEntityDys.get(index);
                String specialVaType = entryDy.getString("specialvatype");
                // 新增时统计全部分录，编辑时跳过当前分录
                if (status == OperationStatus.ADDNEW || index != voFromModel.getRowIndex()) {
                    if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
                        containsLactation = true;
                    } else {
                        // Rows whose special type is empty or anything other than lactation count
                        // as other leave.
                        containsOther = true;
                    }
                }
            }
            // 计入当前页面的假期类别
            String spVacationType = (String) getModel().getValue("spvacationtype");
            if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, spVacationType)) {
                containsLactation = true;
            } else {
                containsOther = true;
            }
            if (containsOther && containsLactation) {
                getView().showTipNotification(VaKDStringHelper.vacationTypeCheckErr());
                return false;
            }
        }
        return true;
    }

    /**
     * 获取请假界面
     *
     * @return 视图
     */
    private IFormView getVainfoView() {
        // VaInfoVo -> 缓存
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromShowParam(getView());
        // Single style uses the parent page as the view for quota tips and the quota page; this
        // view is used otherwise. The parent lookup may return null.
        String billStyle = vaInfoVo.getBillStyle();
        IFormView view = getView();
        if (BillOpenStyleEnum.SINGLE.getCode().equals(billStyle)) {
            view = getParentViewWithPlugin();
        }
        return view;
    }

    /**
     * 添加提示信息
     *
     * @param message 提示信息
     */
    private void showTipNotification(String message) {
        // VaInfoVo -> 缓存
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromShowParam(getView());
        // Routes the tip to the page the user is looking at. In single style a missing parent view
        // means the message is dropped without being shown.
        String billStyle = vaInfoVo.getBillStyle();
        IFormView view = getView();
        if (BillOpenStyleEnum.SINGLE.getCode().equals(billStyle)) {
            view = getParentViewWithPlugin();
        }
        if (view != null) {
            view.showTipNotification(message);
        }
    }

    /**
     * 错误提示信息
     *
     * @param message 提示信息
     */
    private void showErrorNotification(String message) {
        // VaInfoVo -> 缓存
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromShowParam(getView());
        // Same routing as the tip helper, for error notifications; without a reachable view
        // nothing is shown.
        String billStyle = vaInfoVo.getBillStyle();
        IFormView view = getView();
        if (BillOpenStyleEnum.SINGLE.getCode().equals(billStyle)) {
            view = getParentViewWithPlugin();
        }
        if (view != null) {
            view.showErrorNotification(message);
        }
    }

    /**
     * 额度校验
     *
     * @param dataEntity         单据数据模型
     * @param view               view
     * @param entityCheckService 单据实体校验服务
     * @param vaInfoVo           页面数据
     * @return 是否中断
     */
    private boolean validateQuota(DynamicObject dataEntity, IFormView view, VaEntityCheckService entityCheckService, VaInfoVo vaInfoVo) {
        // Attempts to freeze quota for this entry. The parent bill must be loaded, otherwise the
        // page counts as broken and an exception is thrown. A missing rule stops with a tip. Rules
        // without quota and without a deduction rule pass at once. Otherwise a copied bill is
        // frozen at this row index and the result for this entry is parsed; only failures return
        // true, and success warnings are shown without blocking.
        IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        if (parentView != null && parentView.getModel().isDataLoaded()) {
            DynamicObject matchRule = entityCheckService.getMatchRule();
            if (matchRule == null) {
                LOG.warn("未查询到休假规则。");
                view.showTipNotification(ResManager.loadKDString("未查找到休假规则。", "VaInfoService_5", "wtc-wtabm-formplugin"));
                return true;
            }
            boolean isQuota = matchRule.getBoolean("isquota");
            long deductRuleId = matchRule.getLong("deductrule.id");
            DynamicObject billDyn = parentView.getModel().getDataEntity(true);
            if (isQuota || deductRuleId != 0L) {
                OperationStatus status = getView().getFormShowParameter().getStatus();
                //生成假期申请单
                DynamicObject copiedBill = VaInfoService.generateVaApplyBill(billDyn, vaInfoVo, status, matchRule);
                //冻结假期额度
                FrozenResult frozenResult = vaInfoService.tryFrozen(entityCheckService, copiedBill, vaInfoVo.getRowIndex());
                if (!frozenResult.isSuccess()) {
                    String errMsg = VaBaseService.getInstance().getQuotaExeptionDesc(frozenResult);
                    view.showTipNotification(errMsg);
                    return true;
                }
                List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
                // The freeze result is matched to this entry by id; if none matches, no further
                // quota message is produced.
                Optional<BillApplyEntryFrozenResult> first = billFrozenResultList.stream().filter(res -> vaInfoVo.getId() == res.getEntryId()).findFirst();
                if (first.isPresent()) {
                    BillApplyEntryFrozenResult entryFrozenResult = first.get();
                    DynamicObject vaTypeF7Dyn = dataEntity.getDynamicObject("vacationtype");
                    BillResponse popValidateQuota = VaBaseService.getInstance().parseTryFrozenRes(billDyn, entryFrozenResult, vaTypeF7Dyn, matchRule, vaInfoVo.getNonQtApplyCaches());
                    if (!popValidateQuota.isSuccess()) {
                        view.showTipNotification(popValidateQuota.getMessage().get(0));
                        return true;
                    } else {
                        if (CollectionUtils.isNotEmpty(popValidateQuota.getMessage())) {
                            // When parsing succeeds with a message, the non-quota apply caches are
                            // stored base64-encoded under WTABM_CACHENONAPPLY before the tip is
                            // shown.
                            getPageCache().put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(vaInfoVo.getNonQtApplyCaches()));
                            view.showTipNotification(popValidateQuota.getMessage().get(0));
                        }
                    }
                }
            }
            return false;
        } else {
            throw new KDBizException(ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaApplyService_09",
                    "wtc-wtabm-formplugin"));
        }
    }

    /**
     * 改期校验
     *
     * @param dataEntity   单据实体数据
     * @param attfileBoid  考勤档案boId
     * @param voFromModel  vo
     * @return 是否中断
     */
    private boolean vaUpdateProcess(DynamicObject dataEntity, long attfileBoid, VaInfoVo voFromModel) {
        //改期数据的业务校验
        long parentId = voFromModel.getParentBillId();
        if (parentId == 0) {
            return false;
        }
        String value = (String) getModel().getValue("changecheck");
        if (value != null) {
            getModel().setValue("entryparentid", value);
        }
        DynamicObject parentBillDyn = VA_APPLY_SERVICE_HELPER.loadSingle(voFromModel.getParentBillId());
        DynamicObjectCollection parentEntries = parentBillDyn.getDynamicObjectCollection("entryentity");
        for (DynamicObject parentEntryDataEntity : parentEntries) {
            long parentEntryId = (long) parentEntryDataEntity.getPkValue();
            if (dataEntity.getLong("entryparentid") != parentEntryId) {
                continue;
            }
            boolean needCheckAttFileAuth = VaInfoService.isNeedCheckAttFileAuth(getView());
            // The bill is reloaded by the entry's id so the check service works on that stored row
            // rather than on the row from the scan above.
            DynamicObject storedBill = VA_APPLY_SERVICE_HELPER.loadDynamicObject(new QFilter("entryentity.id", "=", parentEntryId));
            DynamicObject entryRow = storedBill.getDynamicObjectCollection("entryentity")
                    .stream()
                    .filter(et -> (long) et.getPkValue() == parentEntryId)
                    .findFirst()
                    .get();
            UnifyBillApplyAttr applyAttr = getBillApplyAttr();
            VaEntityCheckService changeCheckHelper = VaEntityCheckService.createService(attfileBoid, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth, applyAttr);
            BillResponse billResponse = changeCheckHelper.checkChangeSet(dataEntity);
            if (!billResponse.isSuccess()) {
                List<String> message = billResponse.getMessage();
                showTipNotification(message.get(0));
                return true;
            }

        }
        return false;
    }

    /**
     * 重复申请单校验
     *
     * @param args           构造否中断操作参数
     * @param vaAutoOperator 休假单据自动操作
     * @param voFromModel    vo
     * @return 是否中断
     */
    private boolean vaBillRepeatCheckProcess(BeforeDoOperationEventArgs args, VaAutoOperator vaAutoOperator, VaInfoVo voFromModel) {
        // 校验申请单是否重复
        // 特殊假取休假分录对应的那个时间去查重
        BaseSetTimeBreastDayTypeEnum dayTypeEnum = BaseSetTimeBreastDayTypeEnum.getById(voFromModel.getSpecialVaMethod());
        if (BaseSetTimeBreastDayTypeEnum.CUSTOM.equals(dayTypeEnum)) {
            String startStr = getPageCache().get("startdate");
            String endStr = getPageCache().get("enddate");
            Date start = WTCDateUtils.str2Date(startStr, "yyyy-MM-dd");
            Date end = WTCDateUtils.str2Date(endStr, "yyyy-MM-dd");
            voFromModel.setStartDate(start);
            voFromModel.setEndDate(end);
        }
        BillResponse billResponse = VaInfoService.checkBillRepeat(getView(), vaAutoOperator, voFromModel);
        if (!billResponse.isSuccess()) {
            String errorMsg = billResponse.getMessage().get(0);
            showTipNotification(errorMsg);
            args.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * 普通假流程
     *
     * @param vaBillCheckHelper 辅助服务类
     * @param voFromModel       vo
     * @return 申请结果
     */
    private BillApplyTimeResult commonTypeProcess(VaEntityCheckService vaBillCheckHelper, VaInfoVo voFromModel) {
        // Calculates ordinary leave for ensure. Messages are shown for multi-entry style and for
        // any failure; in single style, success warnings are not shown here. On success the value
        // object receives hours, days, unit and the full result; a failure returns null, which
        // cancels ensure.
        BillApplyTimeResult timeResult = null;
        //校验方案，计算时长
        BillResponse billResponse = vaBillCheckHelper.checkBaseSet();
        List<String> message = billResponse.getMessage();
        String billStyle = voFromModel.getBillStyle();
        if (!CollectionUtils.isEmpty(message) && (BillOpenStyleEnum.MULTI.getCode().equals(billStyle)
                || !billResponse.isSuccess())) {
            showTipNotification(message.get(0));
        }
        if (billResponse.isSuccess()) {
            timeResult = (BillApplyTimeResult) billResponse.getData();
            voFromModel.setEntryVaTimeHour(timeResult.getValHour());
            voFromModel.setEntryVaTimeDay(timeResult.getValDay());
            voFromModel.setUnit(timeResult.getUnit());
            voFromModel.setTimeResult(timeResult);
        }
        return timeResult;
    }

    /**
     * 哺乳假流程处理
     *
     * @param vaBillCheckHelper 辅助服务类
     * @param unit              单位
     * @param vaLactationTimeStorage  业务对象
     * @param detailList        休假明细分录数据
     * @return 申请结果
     */
    private BillApplyTimeResult lactationApplyTimePackProcess(VaEntityCheckService vaBillCheckHelper, String unit, VaLactationTimeStorage vaLactationTimeStorage, List<VaDetailPreviewVo> detailList) {
        // Validates the lactation detail rows against the daily off-time allowance, then sums them
        // and checks the total against the apply-time rules. Example: two rows of 0.125 day and 1
        // hour each give 0.25 day and 2 hours. Either failure shows a tip and returns null; an
        // empty list sums to zero before the total check.
        BillApplyTimeResult timeResult = new BillApplyTimeResult();
        timeResult.setUnit(unit);
        BillResponse billResponse = VaBillCheckService.checkSpecialTimes(vaLactationTimeStorage.getOffTimePerDay(), detailList);
        if (!billResponse.isSuccess()) {
            showTipNotification(billResponse.getMessage().get(0));
            return null;
        }
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        for (VaDetailPreviewVo vaDetailPreviewVo : detailList) {
            day = day.add(vaDetailPreviewVo.getApplyTimeDay());
            hour = hour.add(vaDetailPreviewVo.getApplyTimeHour());
        }
        timeResult.setValDay(day);
        timeResult.setValHour(hour);
        billResponse = vaBillCheckHelper.checkApplyTime(timeResult);
        if (!billResponse.isSuccess()) {
            showTipNotification(billResponse.getMessage().get(0));
            return null;
        }
        return timeResult;
    }

    @Override
    public void handleData(BasedataFuzzySearchEvent basedataFuzzySearchEvent) {
        // 获取所有假期类型的额度信息
        Map<Long, VaQuotaResInfo> vaQuotasMap = getQuotaInfo(getModel().getDataEntity(), true);

        // 不显示额度的假期类型
        Set<String> notShowQuotaVaTypeNumbers = VaProjectParamsUtils.getNotShowQuotaVaTypeIdList();
        // Each fuzzy-search row is read as id at index 0, number at index 1 and display name at
        // index 2. Rows that are empty, shorter than three or missing an id or name are skipped.
        // Example: [101, "VT01", "Annual"] with a known quota and VT01 not excluded gets the quota
        // text appended to "Annual".
        for (Object queryDatum : basedataFuzzySearchEvent.getQueryData()) {
            List<Object> list = (List<Object>) queryDatum;
            if (CollectionUtils.isEmpty(list) || list.size() < 3 || list.get(0) == null || list.get(2) == null) {
                continue;
            }
            String idStr = list.get(0).toString();
            long vaTypeId = Long.parseLong(idStr);
            VaQuotaResInfo vaQuotaResInfo = vaQuotasMap.get(vaTypeId);
            // Types without quota data keep their names; the decorated name is written back only
            // when it is non-empty.
            if (vaQuotaResInfo != null) {
                String displayName = String.valueOf(list.get(2));
                if (!notShowQuotaVaTypeNumbers.contains(String.valueOf(list.get(1)))) {
                    displayName += vaQuotaResInfo.getQuotaStr();
                }
                if (HRStringUtils.isNotEmpty(displayName)) {
                    list.set(2, displayName);
                }
            }
        }
    }

    /**
     * Authorisation app id for this form, used as the first argument when building the
     * UnifyBillApplyAttr.
     */
    private String getAppId() {
        return BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Only the quota button is handled here.
        if ("quotainfo".equals(key)) {
            showQuotaInfoPage();
        }
    }

    /**
     * 跳转额度详情界面 初始化跳转参数数据
     */
    private void showQuotaInfoPage() {
        // Opens the quota detail page for the current type. In single style with exactly one
        // parent row, it works on copies: a new instance of this page's entity type and an
        // own-date-refreshed parent bill. The copy then takes its own date from that bill's first
        // row, so the page model is not changed. Otherwise the live objects are used, and the page
        // is opened via the target view.
        LOG.info("跳转额度详情开始");
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject newDataEntity = dataEntity;
        IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            LOG.warn("获取parentView异常，不再执行");
            return;
        }
        DynamicObject billDyn = parentView.getModel().getDataEntity(true);
        DynamicObject newBillDy = billDyn;
        UnifyBillApplyAttr applyAttr = getBillApplyAttr();
        boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(billDyn);
        VaApplyService service = new VaApplyService();
        // 单据样式且仅一条分录时，复制休假信息并按最新单据更新归属日期
        if (openSingleStyle && billDyn != null && billDyn.getDynamicObjectCollection("entryentity").size() == 1) {
            MainEntityType dyType = EntityMetadataCache.getDataEntityType(dataEntity.getDataEntityType().getName());
            newDataEntity = (DynamicObject) dyType.createInstance();
            HRDynamicObjectUtils.copy(dataEntity, newDataEntity);
            newBillDy = service.updateOwnDateByNewDy(billDyn, applyAttr);
            Optional<DynamicObject> newEntryDy = WTCCollectionIndexUtil.getEleFromList(newBillDy.getDynamicObjectCollection("entryentity"), 0);
            if (newEntryDy.isPresent()) {
                // The own date moves from the bill's VACATION field to the form's VACATIONFORM
                // field, which may carry a different key.
                newDataEntity.set(ApplyBillCheckEnum.VACATIONFORM.getOwndate(), newEntryDy.get().getDate(ApplyBillCheckEnum.VACATION.getOwndate()));
            }
        }
        service.openQuotaInfoDetail(newBillDy, newDataEntity, applyAttr, getVainfoView(), ApplyBillCheckEnum.VACATIONFORM);
        // sendFormAction sends the newly opened page to the client through the target view, which
        // in single style is the parent.
        getView().sendFormAction(getVainfoView());
    }

    /**
     * 跳转员工信息提示
     *
     * @param messages               提示信息
     * @param vaInfoVoFromShowParam 跳转参数
     */
    private void gotoPersonInfo(List<String> messages, VaInfoVo vaInfoVoFromShowParam) {
        // Shows the person-info reminder as a modal form in view status, carrying the first
        // message and the parent's entity id. It opens from the parent page in single style and
        // from this page otherwise; with no parent it only logs.
        IFormView parentView = getParentViewWithPlugin();
        if (parentView == null) {
            LOG.warn("获取parentView异常，不再执行。");
            return;
        }
        LOG.info("跳转员工信息提示开始");
        // 打开提示界面
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_personreminde");
        // 模态打开
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 查看状态
        formShowParameter.setStatus(OperationStatus.VIEW);
        if (CollectionUtils.isNotEmpty(messages)) {
            formShowParameter.setCustomParam("TIPS", messages.get(0));
        }
        String formId = parentView.getEntityId();
        formShowParameter.setCustomParam("ENTITYID", formId);

        if (BillOpenStyleEnum.SINGLE.getCode().equals(vaInfoVoFromShowParam.getBillStyle())) {
            parentView.showForm(formShowParameter);
        } else {
            getView().showForm(formShowParameter);
        }
    }

    /**
     * Unlike the getViewNoPlugin lookups elsewhere, this uses getParentView. Any exception becomes
     * null, so every caller must handle a missing parent.
     */
    private IFormView getParentViewWithPlugin() {
        // 获取失败时返回null
        IFormView parentView = null;
        try {
            parentView = getView().getParentView();
        } catch (Exception ex) {
            LOG.warn("【获取父页面VIEW】异常，ex");
        }
        return parentView;
    }

    /**
     * 构建统一请假信息
     *
     * @return 统一请假信息
     */
    private UnifyBillApplyAttr getBillApplyAttr() {
        // Builds the context that every check service here needs. It throws when the parent is
        // missing. The op key defaults to "save" when no parentopkey is passed. On each call a
        // copy of the parent bill is regenerated from the current page values with no rule, so
        // every check sees the latest edits at this entry's rowindex in entryentity.
        IFormView parentView = getParentViewWithPlugin();
        if (parentView == null) {
            throw new KDBizException(ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaApplyService_09",
                    "wtc-wtabm-formplugin"));
        }
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(getAppId(), parentView.getEntityId());
        applyAttr.setEntityNumber(parentView.getEntityId());
        String parentOpKey = getView().getFormShowParameter().getCustomParam("parentopkey");
        applyAttr.setOpKey(WTCStringUtils.isEmpty(parentOpKey) ? "save" : parentOpKey);
        DynamicObject billDyn = parentView.getModel().getDataEntity(true);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        BillApplyTimeResult result = new BillApplyTimeResult();
        VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromModel(getView(), result);
        DynamicObject copiedBill = VaInfoService.generateVaApplyBill(billDyn, vaInfoVo, status, null);
        // The copy is the only bill in a modifiable list; beforeF7Select reads it back as the
        // first element to get the organisation, file and employee.
        applyAttr.setBillDys(WTCCollections.modifiableList(copiedBill));
        DynamicObject vaInfoDyn = getModel().getDataEntity();
        int rowIndex = vaInfoDyn.getInt("rowindex");
        UnifyBillEntityCheckContext context = new UnifyBillEntityCheckContext(copiedBill, null, rowIndex, "entryentity");
        applyAttr.setBillEntityCheckContext(context);
        return applyAttr;
    }
}
