/*
 * Runs the mobile leave application form: it answers form lifecycle events, panel clicks, field
 * changes and popup callbacks, and sends each entry row through VaEntityCheckService checks that
 * fill in its duration text, day and hour values, unit, required fields, date split rows and quota
 * freezing. A row usually moves from a click, to a popup, to closedCallBack, to a model value
 * change, to propertyChanged, and then to timeChange, infoChangeGetHelper and setInfoChange, which
 * ends in checkTypeDateInfo or, for lactation leave, in setSpecialLeaveInfo. The handlers share
 * state through page cache keys such as focusRow, isownsetdate, islactation_set_defaultdate,
 * lactation_vatype_reset, TREATMENT_METHOD, the four selected date values and WTABM_CACHENONAPPLY,
 * so the order in which they write and clear those keys matters.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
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

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.va.OnIsAutoCreateSubEntryEventArgs;
import kd.sdk.wtc.wtabm.business.va.SpecialVaExtPlugin;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.mobile.ComComponentsHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

/**
 * 假勤-休假申请-移动休假申请单插件。
 */
public final class VaApplyMobDetailPlugin extends AbstractMobFormPlugin implements VaApplyMobConstants, VaApplyConstants, BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(VaApplyMobDetailPlugin.class);

    /**
     * Singleton business helper that does most of the row-level view work here: card headers,
     * must-input marks, selected dates, time frames, quota text and the total time summary.
     */
    private final VaApplyMobBusiness vaApplyMobBusiness = VaApplyMobBusiness.getInstance();
    /**
     * Beans are looked up from the application context when the plugin is created. In this class
     * vaInfoService is used only for quota try-freezing, and vaApplyService only for the entry
     * storage check that guards the click handlers.
     */
    private final VaInfoService vaInfoService = WTCAppContextHelper.getBean(VaInfoService.class);
    private final VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);


    @Override
    public void preOpenForm(PreOpenFormEventArgs eventArgs) {
        super.preOpenForm(eventArgs);
        MobileCommonServiceHelper mobileCommonServiceHelper = MobileCommonServiceHelper.getInstance();
        // The shared mobile helper gets the same open arguments after the base class has handled
        // them.
        mobileCommonServiceHelper.preOpenForm(eventArgs);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // These five panel keys are the ones handled in click. Registering them here is what
        // routes taps on the date, vacation type, lactation method and time frame panels to that
        // method.
        this.addClickListeners("startdateflex", "enddateflex", "flexentryvacationtype", "flexentryspemeth", "flexentrytimeframe");
        // 当选择了工号后，点击人员时，弹出人员选择弹框
        BasedataEdit fieldEdit = this.getView().getControl("attfilebasef7");
        // The attfilebasef7 control may be missing from the layout, so the F7 listener is added
        // only when getControl finds it.
        if (null != fieldEdit) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        // Only the attfilebasef7 field is handled. It opens the same floating person picker as the
        // openselectperson operation, and its result comes back under back_personid. The event is
        // cancelled, so the standard lookup does not open as well.
        if ("attfilebasef7".equals(fieldName)) {
            this.openSelectPerson();
            beforeF7SelectEvent.setCancel(true);
        }
    }

    /**
     * 操作：新增
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        // A new bill has no lactation row yet, so the lactation info panel starts hidden.
        // selectPersonVis may then prefill the employee and attendance file for self applications.
        this.getView().setVisible(Boolean.FALSE, "flexpanelbreleave");
        this.selectPersonVis();
    }

    /**
     * 1.设置分录必录字段
     * 2.休假类型显示值及当前申请人的假期额度剩余信息显示
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        // Person selection visibility and the self-application defaults are set before the base
        // class binds data, so the values it writes are in the model when binding runs.
        this.selectPersonVis();
        super.afterBindData(eventObject);

        DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);

        // The total time summary is rebuilt on bind only when the page cache holds nothing under
        // vaTotalTime, so a rebind that follows an earlier calculation keeps the cached summary.
        String vaTotalCache = this.getView().getPageCache().get("vaTotalTime");
        if (null == vaTotalCache) {
            this.setVaTotal(mainEntity);
        }

        // Order of steps: card headers, then the apply entity, then per-row required fields (these
        // need the row dates), then lactation info and its panel, and last the remaining quota
        // text for each row's vacation type.
        this.vaApplyMobBusiness.showEntryCardHeader(this.getView());
        this.vaApplyMobBusiness.setApplyEntity(mainEntity, this.getModel());
        this.setApplyEntityMustInput();
        this.vaApplyMobBusiness.setBreLeaveInfo(mainEntity, this.getView());
        this.setBreLeaveInfoVis(mainEntity);
        this.setVaTypeDisplayValue();

        // When the form is opened from workflow, the person selection panel is disabled and its
        // arrow vector is hidden.
        if (BillCommonService.getInstance().sourceWF(this.getView())) {
            this.getView().setEnable(Boolean.FALSE, "flexpanelap7");
            this.getView().setVisible(Boolean.FALSE, new String[]{"vectorap"});
        }
        // 考勤档案已选时，显示考勤档案变更信息
        long attFileBoId = mainEntity.getLong("attfile.id");
        long attFileBaseF7Id = mainEntity.getLong("attfilebasef7.id");
        if (attFileBoId != 0 && attFileBaseF7Id != 0) {
            BillCommonService billCommonService = new BillCommonService();
            UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr(billCommonService.getAuthAppIdForFormPlugin(this.getView()), this.getView().getEntityId(), "attfilebasef7");
            billCommonService.showAttFileChangeInfoAndUpdate(getView(), getView().getModel(), unifyBillApplyAttr);
        }
        // The same setModelId call on entryentity is repeated in beforeDoOperation for save and
        // submit.
        BillCommonService.getInstance().setModelId(this.getModel().getDataEntity(true), true, "entryentity");
    }

    /**
     * Marks the required fields of every dated row from that row's matching base setting. One
     * UnifyBillApplyAttr is reused for all rows and only its check context is swapped per row.
     * When a row's lookup fails, its flags are left as they are and no tip is shown during
     * binding.
     */
    private void setApplyEntityMustInput() {
        DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
        long attFileBo = mainEntity.getLong("attfile.id");
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        // An applytyperadio value of "1" turns on the attendance file authority check. The value
        // "0" is handled elsewhere as a self application.
        boolean needCheckAttFileAuth = StringUtils.equals(mainEntity.getString("applytyperadio"), "1");

        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()), getView().getEntityId());
        applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(getView(), false));
        applyAttr.setOpKey("save");
        // The bill list holds only this bill, wrapped in a modifiable list.
        applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{mainEntity}));
        DynamicObjectCollection entries = mainEntity.getDynamicObjectCollection("entryentity");
        for (int focusRow = 0; focusRow < entries.size(); focusRow++) {
            DynamicObject dataEntity = entries.get(focusRow);
            // 起始时间为NULL，不处理
            if (null == dataEntity.getDate("entrystartdate")) {
                continue;
            }
            // The check context carries the row index, so the checker and setFieldMustInput work
            // on the same row. setFieldMustInput takes focusRow from this loop, not from the
            // card's focus.
            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(mainEntity, dataEntity, focusRow, "entryentity"));
            VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(attFileBo, checkEnum, dataEntity, needCheckAttFileAuth, applyAttr);
            // checkAndGetBaseSetDy must succeed before getMustInput is read, because the required
            // field list comes from the base setting it matched.
            BillResponse billResponse = vaEntityCheckService.checkAndGetBaseSetDy();
            if (billResponse.isSuccess()) {
                List<String> mustInput = vaEntityCheckService.getMustInput();
                List<String> mustInpConvert = this.vaApplyMobBusiness.setMustInpConvert(mustInput);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("VaApplyMobDetailPlugin.setSpecialLeaveInfo.mustInpConvert:{}", mustInpConvert);
                }
                this.vaApplyMobBusiness.setFieldMustInput(mustInpConvert, this.getView(), focusRow);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Returns early when the base class or another plugin has already cancelled the operation.
        if (args.isCancel()) {
            return;
        }

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        // The bill status check may cancel the operation itself, so the cancel flag is checked
        // again before any case below runs.
        this.vaApplyMobBusiness.billStatusCheckForDetail(operateKey, this.getModel().getDataEntity(), args, this.getView());
        if (args.isCancel()) {
            return;
        }

        switch (operateKey) {
            case "openselectperson":
                this.openSelectPerson();
                break;
            case "mob_deleteentry":
                // A change bill (ischange true) cancels the focused row instead of removing it.
                // Otherwise the row is deleted only when checkMinEntryCount returns false. A true
                // result makes the method return without deleting.
                if (this.getModel().getDataEntity().getBoolean("ischange")) {
                    this.vaApplyMobBusiness.cancelEntry(this.getView());
                } else {
                    boolean validResult = MobileCommonServiceHelper.getInstance().checkMinEntryCount(this.getView(), args, "entryentity");
                    if (validResult) {
                        return;
                    }
                    this.vaApplyMobBusiness.deleteEntry(this.getView());
                }
                break;
            case "save":
                // setVaType runs only when validateMustInput returns true. The attendance file
                // version check runs either way, and a false result cancels the save.
                boolean validSaveResult = this.vaApplyMobBusiness.validateMustInput(args, this.getView());
                if (validSaveResult) {
                    // 设置申请类型
                    this.vaApplyMobBusiness.setVaType(this.getView());
                }

                if (!this.vaApplyMobBusiness.handleCheckAttFileVersion(this, operateKey)) {
                    args.setCancel(true);
                }
                BillCommonService.getInstance().setModelId(this.getModel().getDataEntity(true), true, "entryentity");
                break;
            case "submit":
                // Submit follows the same order as save, plus setSubmit on the view. Both run only
                // after validateMustInput returns true.
                boolean validResult = this.vaApplyMobBusiness.validateMustInput(args, this.getView());
                if (validResult) {
                    // 设置申请类型
                    this.vaApplyMobBusiness.setVaType(this.getView());

                    this.vaApplyMobBusiness.setSubmit(this.getView());
                }
                if (!this.vaApplyMobBusiness.handleCheckAttFileVersion(this, operateKey)) {
                    args.setCancel(true);
                }
                BillCommonService.getInstance().setModelId(this.getModel().getDataEntity(true), true, "entryentity");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        // After the operation, a new row only needs its card header refreshed. Deleting a row also
        // recalculates the total and the lactation panel, because the removed row may have been
        // the only lactation row.
        switch (operateKey) {
            case "newentry":
                this.vaApplyMobBusiness.showEntryCardHeader(this.getView());
                break;
            case "deleteentry":
            case "mob_deleteentry":
                this.vaApplyMobBusiness.showEntryCardHeader(this.getView());

                DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
                this.setVaTotal(mainEntity);
                this.setBreLeaveInfoVis(mainEntity);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "startdateflex":
            case "enddateflex":
                // Cancelled rows (cancelstatus true) ignore date taps. After that the guards run
                // in order: an employee must be chosen, the row must have a vacation type, and the
                // entry storage check must return false.
                if (this.vaApplyMobBusiness.getEntryClickRowData(this.getView()).getBoolean("cancelstatus")) {
                    return;
                }

                if (this.getView().getModel().getDataEntity().get("employee") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择休假人员。", "VaApplyMobDetailPlugin_0", "wtc-wtabm-formplugin"));
                    return;
                }

                // getValue without a row index reads the model's current entry row, which is the
                // row that getEntryClickRowData has just reported.
                if (Objects.isNull(this.getView().getModel().getValue("entryvacationtype"))) {
                    String tip = WtcTimeRangeControlService.getInstance().getDisableTip(BillTypeEnum.VACATIONBILL.getBillName());
                    this.getView().showTipNotification(tip);
                    return;
                }
                if (this.vaApplyService.checkEntryStorage(this.getView(), this.getModel())) {
                    return;
                }

                DynamicObject dynamicObject = this.vaApplyMobBusiness.getEntryClickRowData(this.getView());

                CloseCallBack closeCallBack = new CloseCallBack(this, "back_selectdate");
                // timeChange treats a missing or different cached date value as incomplete and
                // returns true. Clearing these four keys before the picker opens makes it skip the
                // row checks until the keys are filled with values that match the row.
                this.getView().getPageCache().put("entrystartmethod", null);
                this.getView().getPageCache().put("entryendmethod", null);
                this.getView().getPageCache().put("entrystartdate", null);
                this.getView().getPageCache().put("entryenddate", null);

                // A row with a specialvatype, which setSpecialLeaveInfo sets for lactation leave,
                // opens the date-only special calendar. Any other row opens the multi-select time
                // range page with defaults taken from the vacation type's time settings.
                if (StringUtils.isNotEmpty(dynamicObject.getString("specialvatype"))) {
                    Map<String, Object> dateParams = this.setSelectDateParams(dynamicObject);

                    ComComponentsHelper.getInstance().openConSelectDate(this.getView(), TypeSelCusStyleEnum.VAAPPLY.getEvent(), dateParams, closeCallBack);
                    break;
                }
                Map<String, Object> dateParams = this.setSelectDateParamsForNormal(dynamicObject);
                this.openMultiSelectDate(this.getView(), TypeSelCusStyleEnum.VAAPPLY.getEvent(), dateParams, closeCallBack);
                break;
            case "flexentryvacationtype":
                if (this.vaApplyMobBusiness.getEntryClickRowData(this.getView()).getBoolean("cancelstatus")) {
                    return;
                }

                if (this.getView().getModel().getDataEntity().get("employee") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择休假人员。", "VaApplyMobDetailPlugin_0", "wtc-wtabm-formplugin"));
                    return;
                }

                if (this.vaApplyService.checkEntryStorage(this.getView(), this.getModel())) {
                    return;
                }

                // The selectable vacation types come from the business helper. An empty list shows
                // a tip and opens nothing, and any other list opens the single-choice page, whose
                // result arrives as back_type.
                List<Map<String, String>> params = this.vaApplyMobBusiness.queryVaApplyType(this.getView());
                if (params.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("无休假类型数据。", "VaApplyMobDetailPlugin_2", "wtc-wtabm-formplugin"));
                } else {
                    CloseCallBack typeCallBack = new CloseCallBack(this, "back_type");

                    this.openTypePage(this.getView(), ResManager.loadKDString("请选择", "VaApplyMobDetailPlugin_3", "wtc-wtabm-formplugin"), TypeSelCusStyleEnum.VAAPPLY.getEvent(), params, typeCallBack);
                }
                break;
            case "flexentryspemeth":
                // The lactation method panel has no cancelled-row or employee guard. The choice
                // comes back as back_spemeth.
                List<Map<String, String>> eprParams = this.vaApplyMobBusiness.querySpeMeth(this.getView());
                if (eprParams.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("无哺乳假休假方式数据。", "VaApplyMobDetailPlugin_5", "wtc-wtabm-formplugin"));
                } else {
                    CloseCallBack speMethCallBack = new CloseCallBack(this, "back_spemeth");

                    ComComponentsHelper.getInstance().openNoHelpTypePage(this.getView(), ResManager.loadKDString("请选择", "VaApplyMobDetailPlugin_3", "wtc-wtabm-formplugin"),
                            TypeSelCusStyleEnum.VAAPPLY.getEvent(), eprParams, speMethCallBack);
                }
                break;
            case "flexentrytimeframe":
                DynamicObject dynObj = this.vaApplyMobBusiness.getEntryClickRowData(this.getView());
                String typeText = null;
                // The row's stored specialextjson, or null when it has none, is passed so the time
                // frame page can start from the slots already stored. The result arrives as
                // back_timeframe.
                if (dynObj.get("specialextjson") != null) {
                    typeText = dynObj.getString("specialextjson");
                }

                CloseCallBack timeFrameCallBack = new CloseCallBack(this, "back_timeframe");

                ComComponentsHelper.getInstance().openTimeFramePage(this.getView(), TypeSelCusStyleEnum.VAAPPLY.getEvent(), typeText, timeFrameCallBack);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();

        ChangeData[] changeSet = args.getChangeSet();
        // An event with no change rows is ignored.
        if (changeSet == null || changeSet.length <= 0) {
            return;
        }
        // Finding the row: the card's focus row is used when it is inside the entry list.
        // Otherwise the row index of the first change is used, and if that is also out of range
        // the event is ignored. For example, a focus of -1 with a change on row 2 of a 3-row list
        // resolves to row 2.
        CardEntry entryGrid = this.getView().getControl("entryentity");
        int focusRow = entryGrid.getEntryState().getFocusRow();

        DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
        DynamicObjectCollection entryEntities = mainEntity.getDynamicObjectCollection("entryentity");
        if (focusRow < 0 || focusRow >= entryEntities.size()) {
            focusRow = changeSet[0].getRowIndex();
        }
        if (focusRow < 0 || focusRow >= entryEntities.size()) {
            return;
        }
        // The resolved row is cached under focusRow for the helpers that read it later in this
        // event.
        this.getView().getPageCache().put("focusRow", String.valueOf(focusRow));

        String entityId = this.getView().getEntityId();
        // A non-empty TREATMENT_METHOD marks a bill state change. While it is set, failed checks
        // do not clear the time frame fields, lactation fields are kept, and setVaTotal skips its
        // recalculation for the four apply and update entities.
        String billStateChange = getPageCache().get("TREATMENT_METHOD");

        if (HRStringUtils.equals(name, "entryvacationtype")) {
            // A vacation type change not marked by CACHE_KEY_SET_VAL_BY_PARENT clears the row's
            // selected dates and refreshes the total. This runs before the switch, which handles
            // entryvacationtype again further down.
            String setValByParent = this.getView().getPageCache().get("CACHE_KEY_SET_VAL_BY_PARENT");
            if (HRStringUtils.isBlank(setValByParent)) {
                // 清除缓存
                this.changeTypeAndCleanEvent(focusRow);
                DynamicObject dy = this.getView().getModel().getDataEntity(true);
                this.setVaTotal(dy);
            }
        }
        switch (name) {
            case "applytyperadio":
                // Changing the application type replaces all rows with one empty row and reapplies
                // the person selection rules.
                this.getView().getModel().deleteEntryData("entryentity");
                this.getView().getModel().batchCreateNewEntryRow("entryentity", 1);
                this.selectPersonVis();

                this.setVaTotal(mainEntity);
                break;
            case "attfile":
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                String formId = formShowParameter.getFormId();
                // On the two change forms, a change of attendance file is only logged. On every
                // other form this case has no break and falls through to the employee case below.
                if (StringUtils.equalsAny(formId, "wtabm_vaupdate_change", "wtabm_vaupdateself_change")) {
                    LOG.info("变更单修改考勤档案VID情况.odv:{}, newv:{}", changeSet[0].getOldValue(), changeSet[0].getNewValue());
                    return;
                }

            case "employee":
                // Only in edit or add-new status are the rows reset to one empty row, the
                // attachments removed and the hand-over fields cleared. In view status the rows
                // are kept.
                if (OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus()) || OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
                    this.getView().getModel().deleteEntryData("entryentity");
                    this.getView().getModel().batchCreateNewEntryRow("entryentity", 1);
                    this.clearAttachments();
                    this.getView().getModel().setValue("isneedhand", false);
                    this.getView().getModel().setValue("handperson", null);
                    this.getView().getModel().setValue("handreason", null);
                }
                this.setVaTotal(mainEntity);

                // With no employee there is no attendance file to check, so the method stops after
                // refreshing the total.
                if (mainEntity.get("employee") == null) {
                    return;
                }

                long attFileBo = mainEntity.getLong("attfile.id");
                ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
                LOG.info("VaApplyMobDetailPlugin.propertyChanged.attFileBo:{}", attFileBo);
                boolean needCheckAttFileAuth = "1".equals(mainEntity.getString("applytyperadio"));

                UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()), entityId);
                applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(getView(), false));
                applyAttr.setOpKey("save");
                applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{mainEntity}));
                // The context has a null entry at row 0 and the service is created without an
                // entry row, so only the file-level check runs. A failure shows a tip but changes
                // no values.
                applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(mainEntity, null, 0, "entryentity"));
                BillEntityCheckService billCommonCheckHelper = VaEntityCheckService.createService(attFileBo, checkEnum, null, needCheckAttFileAuth, applyAttr);
                BillResponse employeeResponse = billCommonCheckHelper.checkAttfile();
                if (!employeeResponse.isSuccess()) {
                    this.getView().showTipNotification(employeeResponse.getMessage().get(0));
                }
                break;
            case "entrystartmethod":
            case "entryendmethod":
            case "entrystartdate":
            case "entryenddate":
                DynamicObject strDataEntity = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(focusRow);
                // The four date and method fields pass through timeChange first. When it returns
                // false, the case has no break and continues into the vacation type handling
                // below, so a completed date selection gets the same full recalculation as a type
                // change.
                boolean returnFlag = this.timeChange(mainEntity, focusRow, strDataEntity);
                if (returnFlag) {
                    return;
                }
            case "entryvacationtype":
                DynamicObject dataEntity = mainEntity.getDynamicObjectCollection("entryentity").get(focusRow);

                boolean isOwnSetDate = false;
                // When a row has a type but no dates, both dates are set to now directly on the
                // data entity and isownsetdate is set to 1. This lets the checker find a base
                // setting. setInfoChange or setSpecialLeaveInfo later clears these placeholder
                // dates and resets the flag.
                if (dataEntity.get("entrystartdate") == null && dataEntity.get("entryenddate") == null) {
                    dataEntity.set("entrystartdate", new Date());
                    dataEntity.set("entryenddate", new Date());
                    this.getView().getPageCache().put("isownsetdate", "1");

                    isOwnSetDate = true;
                }

                // 变更页面判断哺乳假和正常假期不能切换的校验
                VaEntityCheckService vaEntityCheckService = this.infoChangeGetHelper(mainEntity, dataEntity, focusRow);
                // infoChangeGetHelper returns null until the row has both dates and a type. In
                // that case the lactation switch check is skipped, and setInfoChange returns
                // success without doing anything.
                if (vaEntityCheckService != null) {
                    BillResponse billResponse = this.checkLactationAndNormalChangeCheck(vaEntityCheckService, focusRow, dataEntity, name);
                    if (!billResponse.isSuccess()) {
                        Date startDate = dataEntity.getDate("entrystartdate");
                        Date endDate = dataEntity.getDate("entryenddate");

                        // The check's own tip is repeated only for real, user-chosen dates. For a
                        // lactation/normal mismatch the message list is [""], so nothing is shown
                        // twice. A failed base setting lookup, however, shows its message here.
                        if (startDate != null && endDate != null && !isOwnSetDate) {
                            List<String> message = billResponse.getMessage();
                            if (WTCCollections.isNotEmpty(message) && HRStringUtils.isNotEmpty(message.get(0))) {
                                this.getView().showTipNotification(message.get(0));
                            }
                        }
                        return;
                    }
                }

                BillResponse response = this.setInfoChange(vaEntityCheckService, focusRow, mainEntity, dataEntity, name);
                // A failed recalculation clears the row's time frame and duration text, but only
                // outside a state change.
                if (!response.isSuccess() && StringUtils.isEmpty(billStateChange)) {
                    this.getModel().setValue("timeframeshow", null, focusRow);
                    this.getModel().setValue("entryapplytimetext", null, focusRow);
                }
                // A tip is shown when there are messages and the dates are not placeholders. Data
                // of TRUE forces the tip even for placeholder dates, which is how the missing
                // birth information error from setSpecialLeaveInfo reaches the user.
                if ((CollectionUtils.isNotEmpty(response.getMessage()) && !isOwnSetDate) || Boolean.TRUE.equals(response.getData())) {
                    this.getView().showTipNotification(response.getMessage().get(0));
                }

                this.setBreLeaveInfoVis(mainEntity);
                this.setVaTypeDisplayValue();
                // The check for mixed lactation and normal rows runs only when the end date
                // changes. Its return value is not used here.
                if ("entryenddate".equals(name)) {
                    // 变更校验多种休假类型填写的情况
                    this.checkEntryEntityVacationTypes();
                }
                break;
            case "specialvamethod":
                DynamicObject mainVaEntity = this.getView().getModel().getDataEntity(true);
                DynamicObject dataVaEntity = mainVaEntity.getDynamicObjectCollection("entryentity").get(focusRow);
                // Changing the lactation method clears the duration text on the model's current
                // row, which has no row index. A recalculation follows only when a method is now
                // set.
                this.getModel().setValue("entryapplytimetext", null);

                if (dataVaEntity.get("specialvamethod") != null) {
                    DynamicObject methodDataEntity = mainEntity.getDynamicObjectCollection("entryentity").get(focusRow);

                    VaEntityCheckService methodCheckService = this.infoChangeGetHelper(mainEntity, methodDataEntity, focusRow);
                    BillResponse methodResponse = this.setInfoChange(methodCheckService, focusRow, mainVaEntity, dataVaEntity, name);
                    if (!methodResponse.isSuccess() && StringUtils.isEmpty(billStateChange)) {
                        this.getModel().setValue("timeframeshow", null);
                        this.getModel().setValue("entryapplytimetext", null);
                    }
                    if (CollectionUtils.isNotEmpty(methodResponse.getMessage())) {
                        this.getView().showTipNotification(methodResponse.getMessage().get(0));
                    }
                }
                break;
            case "timeframeshow":
                DynamicObject mainTimeEntity = this.getView().getModel().getDataEntity(true);
                DynamicObject dataTimeEntity = mainTimeEntity.getDynamicObjectCollection("entryentity").get(focusRow);

                // Only a non-empty time frame starts a recalculation. Clearing the field, which
                // the failure paths here do, does not run the checks again.
                if (StringUtils.isNotEmpty(dataTimeEntity.getString("timeframeshow"))) {
                    dataEntity = mainEntity.getDynamicObjectCollection("entryentity").get(focusRow);

                    vaEntityCheckService = this.infoChangeGetHelper(mainEntity, dataEntity, focusRow);
                    BillResponse timeFrameResponse = this.setInfoChange(vaEntityCheckService, focusRow, mainTimeEntity, dataTimeEntity, name);

                    if (!timeFrameResponse.isSuccess() && StringUtils.isEmpty(billStateChange)) {
                        this.getModel().setValue("timeframeshow", null);
                        this.getModel().setValue("entryapplytimetext", null);
                    }
                    if (CollectionUtils.isNotEmpty(timeFrameResponse.getMessage(false))) {
                        this.getView().showTipNotification(timeFrameResponse.getMessage().get(0));
                    }
                }
                break;
            case "org":
                // Only the wtabm_vaapply entity resets the employee and the rows on an org change.
                // The total is then computed from an entity holding just one empty row.
                if ("wtabm_vaapply".equals(entityId)) {
                    this.getView().getModel().setValue("employee", null);
                    this.getView().getModel().deleteEntryData("entryentity");
                    this.getView().getModel().batchCreateNewEntryRow("entryentity", 1);

                    DynamicObject pageEntryEntity = this.getView().getModel().getDataEntity(true);
                    this.setVaTotal(pageEntryEntity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 类型变更事件 清空已选日期缓存
     */
    private void changeTypeAndCleanEvent(int index) {
        this.getModel().getDataEntity(true);
        // The focusRow key is rewritten before setSelectDates is called with an empty map, so the
        // empty selection is applied to this row.
        this.getView().getPageCache().put("focusRow", index + "");
        VaApplyMobBusiness.getInstance().setSelectDates(this.getView(), Collections.emptyMap());
    }

    private void clearAttachments() {
        // Removes every attachment currently listed in the panel. It is called when the employee
        // or attendance file changes in edit or add-new status.
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();
        for (Map<String, Object> attachmentData : attachmentDataList) {
            attachmentPanel.remove(attachmentData);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData;
        switch (actionId) {
            case "back_personid":
                // Closing the person picker without a choice returns null data, and the current
                // person is then kept.
                if (null != event.getReturnData()) {
                    Map<String, String> personData = (Map<String, String>) event.getReturnData();

                    this.vaApplyMobBusiness.setPersonName(this.getView(), personData);
                }
                break;
            case "back_type":
                Map<String, String> typeData = (Map<String, String>) event.getReturnData();

                this.vaApplyMobBusiness.setType("entryvacationtype", this.getView(), typeData);
                break;
            case "back_spemeth":
                // Before the new lactation method is set, the row's stored time slots are reset
                // and timeframeshow is emptied, so a time frame chosen for the old method does not
                // carry over. An out-of-range focus row ignores the result.
                CardEntry entryGrid = this.getView().getControl("entryentity");
                int focusRow = entryGrid.getEntryState().getFocusRow();

                DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
                DynamicObjectCollection entryEntities = mainEntity.getDynamicObjectCollection("entryentity");
                if (focusRow >= 0 && focusRow < entryEntities.size()) {
                    DynamicObject dataEntity = entryEntities.get(focusRow);
                    this.setSpecialExtJson(focusRow, dataEntity);
                    this.getModel().setValue("timeframeshow", "");

                    Map<String, String> methodData = (Map<String, String>) event.getReturnData();
                    this.vaApplyMobBusiness.setType("specialvamethod", this.getView(), methodData);
                }
                break;
            case "back_selectdate":
                returnData = event.getReturnData();
                // The returned map holds the chosen dates and methods. setSelectDates writes them
                // into the row, and the resulting change events run the checks in propertyChanged.
                // Quota text is refreshed afterwards.
                Map<String, String> selectedDates = (Map<String, String>) returnData;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("vaapply callback returnData {}", SerializationUtils.toJsonString(returnData));
                }
                this.vaApplyMobBusiness.setSelectDates(this.getView(), selectedDates);

                this.setVaTypeDisplayValue();
                break;
            case "back_callback":
                LOG.info("vaapply callback return");
                // Any page closing under back_callback reloads the whole bill through the refresh
                // operation.
                this.getView().invokeOperation("refresh");
                break;
            case "back_timeframe":
                // The time frame page returns a VaLactationTimeStorage object, not a map, and
                // setTimeFrame writes it to the row.
                VaLactationTimeStorage timeStorage = (VaLactationTimeStorage) event.getReturnData();
                this.vaApplyMobBusiness.setTimeFrame(this.getView(), timeStorage);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when propertyChanged should stop for this date or method change. That happens
     * when either date is missing, or when any of the four cached selection values is missing or
     * differs from the row. For example, a cached entrystartdate of "1000" matches only a row
     * start date whose getTime() is 1000. So processing goes on only once the row matches the
     * cached selection in all four fields.
     */
    private boolean timeChange(DynamicObject mainEntity, int focusRow, DynamicObject strDataEntity) {
        if (strDataEntity.get("entrystartdate") != null && strDataEntity.get("entryenddate") != null) {
            String startMethod = this.getView().getPageCache().get("entrystartmethod");
            String endMethod = this.getView().getPageCache().get("entryendmethod");
            String startStr = this.getView().getPageCache().get("entrystartdate");
            String endStr = this.getView().getPageCache().get("entryenddate");

            LOG.info("VaApplyMobDetailPlugin.propertyChanged.startStr:{}, FIELD_STARTDATE:{}, startMethod:{}, FIELD_STARTMETHOD:{}", startStr,
                    strDataEntity.getDate("entrystartdate").getTime(), startMethod, strDataEntity.get("entrystartmethod"));
            LOG.info("VaApplyMobDetailPlugin.propertyChanged.endStr:{}，FIELD_ENDDATE：{},endMethod:{}, FIELD_ENDMETHOD:{}", endStr,
                    strDataEntity.getDate("entryenddate").getTime(), endMethod, strDataEntity.get("entryendmethod"));

            if (startMethod == null || !startMethod.equals(strDataEntity.get("entrystartmethod"))) {
                return true;
            }
            if (endMethod == null || !endMethod.equals(strDataEntity.get("entryendmethod"))) {
                return true;
            }
            // The cached dates are epoch milliseconds stored as strings and compared with
            // Date.getTime(). A cached value that is not a number would throw from parseLong.
            if (startStr == null || strDataEntity.getDate("entrystartdate").getTime() != Long.parseLong(startStr)) {
                return true;
            }
            if (endStr == null || strDataEntity.getDate("entryenddate").getTime() != (Long.parseLong(endStr))) {
                return true;
            }
            // Only normal rows (no specialvatype) get the start/end date check. A failure shows
            // the first message and stops. On success the response data is a Date, which is
            // written to the row's owndate.
            if (strDataEntity.get("specialvatype") == null) {
                LOG.info("VaApplyMobDetailPlugin.propertyChanged.getspecialvatype");
                BillEntityCheckService checkDateHelper = getCheckHelper(mainEntity, strDataEntity, focusRow);
                BillResponse dateResponse = checkDateHelper.checkStartDateAndEndDate();
                if (!dateResponse.isSuccess()) {
                    this.getView().showTipNotification(dateResponse.getMessage().get(0));
                    return true;
                }
                Date ownDate = (Date) dateResponse.getData();
                LOG.info("VaApplyMobDetailPlugin.propertyChanged.ownData:{}", ownDate);
                this.getView().getModel().setValue("owndate", ownDate, focusRow);
            }
            return false;
        }
        return true;
    }

    private void setBreLeaveInfoVis(DynamicObject mainEntity) {
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        // The panel is hidden first and shown again if at least one row qualifies. A row qualifies
        // when it has a special type and stored JSON with a non-zero fetus count and a born date
        // that is neither empty nor " ~ ". For example, fetuses 1 with born date " ~ " keeps the
        // panel hidden.
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelbreleave"});

        for (int index = 0; index < entryEntity.size(); ++index) {
            if (entryEntity.get(index).get("specialvatype") != null && !StringUtils.isEmpty(entryEntity.get(index).get("specialvatype").toString())) {
                String specialExtJson = entryEntity.get(index).getString("specialextjson");
                if (WTCStringUtils.isNotEmpty(specialExtJson)) {
                    VaLactationTimeStorage timeStorage = JSON.parseObject(specialExtJson, VaLactationTimeStorage.class);
                    if (timeStorage.getFetuses() != 0 && WTCStringUtils.isNotEmpty(timeStorage.getBornDate()) && !" ~ ".equals(timeStorage.getBornDate())) {
                        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelbreleave"});
                    }
                }
            }
        }
    }

    /**
     * Returns null unless the row has a start date, an end date and a vacation type. Callers treat
     * null as "not ready yet".
     */
    private VaEntityCheckService infoChangeGetHelper(DynamicObject mainEntity, DynamicObject dataEntity, int focusRow) {
        VaEntityCheckService checkTypeHelper = null;
        if (dataEntity.get("entrystartdate") != null && dataEntity.get("entryenddate") != null && dataEntity.get("entryvacationtype") != null) {
            getPageCache().get("TREATMENT_METHOD");

            LOG.info("VaApplyMobDetailPlugin.propertyChanged.getVaCheckHelper.start");
            checkTypeHelper = this.vaApplyMobBusiness.getVaCheckHelper(mainEntity, dataEntity, focusRow, this.getView());
            LOG.info("VaApplyMobDetailPlugin.propertyChanged.getVaCheckHelper.end, checkBaseSetBaseInfo.start");

        }
        return checkTypeHelper;
    }

    /**
     * 变更单中校验哺乳假与普通假期不允许切换
     */
    private BillResponse checkLactationAndNormalChangeCheck(VaEntityCheckService checkTypeHelper, int focusRow, DynamicObject dataEntity, String name) {
        String entityId = this.getView().getEntityId();
        if ("wtabm_vaupdateself".equals(entityId) || "wtabm_vaupdate".equals(entityId)) {
            boolean checkSuccess = true;

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
            long parentId = this.getModel().getDataEntity().getLong("parentid");
            DynamicObject parentDyn = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));

            long entryParentId = dataEntity.getLong("entryparentid");
            DynamicObjectCollection parentEntries = parentDyn.getDynamicObjectCollection("entryentity");
            Optional<DynamicObject> first = parentEntries.stream().filter(entry -> entry.getLong("id") == entryParentId).findFirst();

            // The base setting lookup runs for every row on the change forms. Its failure is
            // returned unchanged, and propertyChanged then shows its message as a tip.
            BillResponse response = checkTypeHelper.checkAndGetBaseSetDy();
            if (!response.isSuccess()) {
                return response;
            }
            DynamicObject matchBaseSet = (DynamicObject) response.getData();
            // When the parent row is not found or no base setting is matched, nothing is compared
            // and the method returns success.
            if (first.isPresent() && matchBaseSet != null) {
                boolean isSpecialHoliday = matchBaseSet.getBoolean("isspecialholiday");
                String errorMsg = ResManager.loadKDString("非哺乳假不可变更为哺乳假。", "VaInfoEdit_01", "wtc-wtabm-formplugin");

                DynamicObject parentEntry = first.get();
                String parentEntrySpecialVaType = parentEntry.getString("specialvatype");
                // 原单分录与当前基础配置的哺乳假属性不一致时校验不通过
                if (isSpecialHoliday && WTCStringUtils.isEmpty(parentEntrySpecialVaType)
                        || !isSpecialHoliday && WTCStringUtils.isNotEmpty(parentEntrySpecialVaType)) {
                    checkSuccess = false;
                    if (!isSpecialHoliday) {
                        // 哺乳假不可变更为非哺乳假时打标记，setSpecialLeaveInfo中不再设置默认日期
                        this.getPageCache().put("lactation_vatype_reset", "1");
                        errorMsg = ResManager.loadKDString("哺乳假不可变更为非哺乳假。", "VaInfoEdit_07", "wtc-wtabm-formplugin");
                    }
                }

                if (!checkSuccess) {
                    this.getView().showTipNotification(errorMsg);
                    // On failure the row is put back to the parent's values. A type change
                    // restores the parent's vacation type. A date or method change restores all
                    // four date and method fields, written between beginInit and endInit.
                    if (name.equals("entryvacationtype")) {
                        this.getModel().setValue("entryvacationtype", parentEntry.getLong("entryvacationtype.id"), focusRow);
                    } else {
                        this.getModel().beginInit();
                        this.getModel().setValue("entrystartdate", parentEntry.getDate("entrystartdate"), focusRow);
                        this.getModel().setValue("entryenddate", parentEntry.getDate("entryenddate"), focusRow);
                        this.getModel().setValue("entrystartmethod", parentEntry.getString("entrystartmethod"), focusRow);
                        this.getModel().setValue("entryendmethod", parentEntry.getString("entryendmethod"), focusRow);
                        this.getModel().endInit();
                    }
                    // The error carries a single empty message. The tip has already been shown
                    // above, and propertyChanged skips empty messages.
                    return BillResponse.error(null, Lists.newArrayList(""));
                }
            }
        }
        return BillResponse.success();
    }

    /**
     * Recalculates one row after a type, date, method or time frame change, and returns the
     * response propertyChanged uses for tips. It returns success without doing anything until the
     * row has both dates, a type and a checker.
     */
    private BillResponse setInfoChange(VaEntityCheckService checkTypeHelper, int focusRow, DynamicObject mainEntity, DynamicObject dataEntity, String name) {
        if (dataEntity.get("entrystartdate") != null && dataEntity.get("entryenddate") != null && dataEntity.get("entryvacationtype") != null && checkTypeHelper != null) {
            String billStateChange = getPageCache().get("TREATMENT_METHOD");

            String isOwnSetDate = this.getView().getPageCache().get("isownsetdate");
            BillResponse billResponse;
            // Placeholder dates (isownsetdate "1") run only the base setting lookup. A failed
            // lookup or a KDBizException clears the placeholder dates, resets the flag and
            // returns. The exception path returns an error with an empty message list, so no tip
            // follows.
            if (isOwnSetDate != null && isOwnSetDate.equals("1")) {
                try {
                    BillResponse baseSetResponse = checkTypeHelper.checkAndGetBaseSetDy();
                    if (!baseSetResponse.isSuccess()) {
                        dataEntity.set("entrystartdate", null);
                        dataEntity.set("entryenddate", null);
                        this.getView().getPageCache().put("isownsetdate", "0");

                        return baseSetResponse;
                    }
                } catch (KDBizException ex) {
                    LOG.info("查询休假基础配置时失败：{}", ex.getMessage());
                    dataEntity.set("entrystartdate", null);
                    dataEntity.set("entryenddate", null);
                    this.getView().getPageCache().put("isownsetdate", "0");

                    return BillResponse.error("", Lists.newArrayList());
                }
            } else {
                // Real dates run checkBaseSetBaseInfo instead. Its failure is returned as is.
                billResponse = checkTypeHelper.checkBaseSetBaseInfo();
                if (!billResponse.isSuccess()) {
                    LOG.info("VaApplyMobDetailPlugin.propertyChanged.isSuccess.false.msgs:{}", billResponse.getMessage());
                    return billResponse;
                }
            }

            LOG.info("VaApplyMobDetailPlugin.propertyChanged.getBaseSetDy.start");
            DynamicObject matchBaseSet = checkTypeHelper.getBaseSetDy();
            LOG.info("VaApplyMobDetailPlugin.propertyChanged.matchBaseSet.matchBaseset!=null:{}", (matchBaseSet != null));
            // The personal information check runs only when the matched setting asks for it and
            // the dates are real. On failure the reminder page opens, and the returned error has
            // an empty message list so propertyChanged adds no tip.
            if (matchBaseSet != null && matchBaseSet.getBoolean("ischeckpersoninfo") && !StringUtils.equals("1", isOwnSetDate)) {
                boolean isCheckPersonInfo = matchBaseSet.getBoolean("ischeckpersoninfo");
                if (!isCheckPersonInfo) {
                    return BillResponse.success();
                }

                billResponse = checkTypeHelper.checkEmployeeInfo();
                if (!billResponse.isSuccess()) {
                    this.gotoPersonInfo(billResponse.getMessage());
                    return BillResponse.error("", Lists.newArrayListWithExpectedSize(2));
                }
            }

            BillApplyTimeResult timeResult;
            // Settings marked isspecialholiday go to setSpecialLeaveInfo with a result that
            // carries only the setting's unit. Day and hour values are worked out there from the
            // generated sub-entries.
            if (matchBaseSet != null && matchBaseSet.getBoolean("isspecialholiday")) {
                timeResult = new BillApplyTimeResult();
                timeResult.setUnit(matchBaseSet.getString("unit"));

                LOG.info("VaApplyMobDetailPlugin.propertyChanged.isspecialholiday");
                return this.setSpecialLeaveInfo(focusRow, mainEntity, dataEntity, checkTypeHelper, timeResult, matchBaseSet);
            }

            // islactation_set_defaultdate is read and removed here, so it affects only this one
            // recalculation.
            String isLactationSetDefaultDate = getView().getPageCache().get("islactation_set_defaultdate");
            this.getView().getPageCache().remove("islactation_set_defaultdate");

            // For a normal leave row outside a state change, the lactation fields are cleared.
            // specialvatype is kept when the default-date flag was set.
            if (StringUtils.isEmpty(billStateChange)) {
                this.getModel().setValue("specialvamethod", null, focusRow);
                if (!"1".equals(isLactationSetDefaultDate)) {
                    this.getModel().setValue("specialvatype", null, focusRow);
                }
                this.getModel().setValue("timeframeshow", null, focusRow);
                this.getModel().setValue("specialextjson", null, focusRow);
            }

            isOwnSetDate = this.getView().getPageCache().get("isownsetdate");
            // Placeholder dates, or the one-time default-date flag, end the recalculation here.
            // Dates are cleared, the flag is reset, the row's selection is emptied and success is
            // returned without a duration calculation.
            if ((isOwnSetDate != null && isOwnSetDate.equals("1")) || "1".equals(isLactationSetDefaultDate)) {
                dataEntity.set("entrystartdate", null);
                dataEntity.set("entryenddate", null);
                this.getView().getPageCache().put("isownsetdate", "0");

                this.changeTypeAndCleanEvent(focusRow);
                return BillResponse.success();
            }
            return checkTypeDateInfo(focusRow, mainEntity, checkTypeHelper);
        }
        return BillResponse.success();
    }

    /**
     * Handles a row whose base setting is a special holiday. Only the lactation type is handled
     * and any other type returns success. The method builds the lactation time storage, checks or
     * defaults the date range, and then turns the chosen lactation method and time frame into
     * sub-entries, a duration and detail rows.
     */
    private BillResponse setSpecialLeaveInfo(int focusRow, DynamicObject mainEntity, DynamicObject dataEntity, VaEntityCheckService checkTypeHelper, BillApplyTimeResult timeResult, DynamicObject matchBaseSet) {
        String billStateChange = getPageCache().get("TREATMENT_METHOD");

        SpecialVaTypeEnum typeEnum = SpecialVaTypeEnum.getByType(matchBaseSet.getString("specialdaytype"));
        boolean isLactation = Objects.equals(typeEnum, SpecialVaTypeEnum.LACTATION_TYPE);
        LOG.info("VaApplyMobDetailPlugin.propertyChanged.isLactation{}", isLactation);

        String isOwnSetDate = this.getView().getPageCache().get("isownsetdate");
        String isLactationSetDefaultDate = getView().getPageCache().get("islactation_set_defaultdate");
        this.getView().getPageCache().remove("islactation_set_defaultdate");
        // Placeholder dates are dropped unless this change came from the default dates set below.
        // In that case the dates are the real lactation defaults and are kept.
        if (isOwnSetDate != null && isOwnSetDate.equals("1") && !"1".equals(isLactationSetDefaultDate)) {
            dataEntity.set("entrystartdate", null);
            dataEntity.set("entryenddate", null);
            this.getView().getPageCache().put("isownsetdate", "0");
        }

        if (isLactation) {
            this.getModel().setValue("specialvatype", typeEnum.vaType, focusRow);
            // updateLactationResponse also writes the storage JSON into the row's specialextjson,
            // and this happens even when the response is a failure.
            BillResponse lactationResponse = this.updateLactationResponse(dataEntity, this.getView(), focusRow, matchBaseSet);

            if (!lactationResponse.isSuccess()) {
                return lactationResponse;
            }
            VaLactationTimeStorage timeStorage = (VaLactationTimeStorage) lactationResponse.getData();
            VaInfoService.cacheBreastDateTypes(this.getView().getPageCache(), matchBaseSet);
            // Birth information counts as present only when the storage has a non-zero fetus count
            // and a born date that is neither empty nor " ~ ". Without it the else branch below
            // returns the error flagged with data TRUE.
            if (timeStorage.getFetuses() != 0 && WTCStringUtils.isNotEmpty(timeStorage.getBornDate()) && !" ~ ".equals(timeStorage.getBornDate())) {
                this.getView().setVisible(true, "flexpanelbreleave");

                Date startDate = dataEntity.getDate("entrystartdate");
                Date endDate = dataEntity.getDate("entryenddate");

                if (startDate != null && endDate != null) {
                    Date lactationEnd = WTCDateUtils.str2Date(timeStorage.getLactationEndDate(), "yyyy-MM-dd");
                    Date bornDate = WTCDateUtils.str2Date(timeStorage.getBornDate(), "yyyy-MM-dd");
                    // User-chosen dates are checked against the born date and the lactation end
                    // date from the storage, both parsed as yyyy-MM-dd.
                    BillResponse response = VaEntityCheckService.getDateRangeTips(startDate, endDate, lactationEnd, bornDate);
                    if (!response.isSuccess()) {
                        return response;
                    }
                } else {

                    String vaTypeReset = this.getPageCache().get("lactation_vatype_reset");
                    this.getPageCache().remove("lactation_vatype_reset");

                    Date lactationEnd = WTCDateUtils.str2Date(timeStorage.getLactationEndDate(), "yyyy-MM-dd");

                    // With no dates, the range is defaulted to today through the lactation end
                    // date, unless a lactation-to-normal revert set lactation_vatype_reset, which
                    // is consumed here. For example, a lactation end date ten days ahead gives
                    // start today and end that day, with both methods "2". An end date already in
                    // the past sets no default.
                    if (lactationEnd != null && !"1".equals(vaTypeReset)) {

                        startDate = WTCDateUtils.toDate(LocalDate.now());
                        endDate = lactationEnd;
                        if (startDate.compareTo(endDate) <= 0) {
                            // islactation_set_defaultdate is set before setSelectDates, so the
                            // recalculation started by those dates keeps them and keeps
                            // specialvatype instead of treating them as placeholders.
                            this.getView().getPageCache().put("islactation_set_defaultdate", "1");

                            Map<String, String> returnData = Maps.newHashMapWithExpectedSize(16);

                            SimpleDateFormat dateFormat = WTCInteDateUtil.getUserSimpleDateFormat();

                            returnData.put("startdate", dateFormat.format(startDate));
                            returnData.put("enddate", dateFormat.format(endDate));

                            returnData.put("startmethod", "2");
                            returnData.put("endmethod", "2");

                            this.vaApplyMobBusiness.setSelectDates(this.getView(), returnData);
                        }
                    }

                }

                DynamicObject valTypeDynObj = dataEntity.getDynamicObject("specialvamethod");
                // Without a lactation method there is no duration yet. The duration text is
                // cleared and success is returned.
                if (valTypeDynObj == null) {
                    this.getView().getModel().setValue("entryapplytimetext", null, focusRow);
                    return BillResponse.success();
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("VaApplyMobDetailPlugin.propertyChanged.valTypeDynObj {}", SerializationUtils.toJsonString(valTypeDynObj));
                }
                BaseSetTimeBreastDayTypeEnum breastDayTypeEnum = BaseSetTimeBreastDayTypeEnum.getById(valTypeDynObj.getLong("id"));
                BillResponse response;

                String isSetMethod = this.getView().getPageCache().get("specialvamethod");
                // A non-null specialvamethod page cache value is cleared and ends this pass
                // without generating sub-entries.
                if (isSetMethod != null) {
                    this.getView().getPageCache().put("specialvamethod", null);
                    return BillResponse.success();
                }

                HRPluginProxy<SpecialVaExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, SpecialVaExtPlugin.class, "kd.sdk.wtc.wtabm.business.va.SpecialVaExtPlugin", null);
                AtomicBoolean autoCreatePreviewVo = new AtomicBoolean(false);
                OnIsAutoCreateSubEntryEventArgs args = new OnIsAutoCreateSubEntryEventArgs(valTypeDynObj);
                // Each SpecialVaExtPlugin extension is asked whether sub-entries should be created
                // automatically for this method. Every non-null answer overwrites the flag, so the
                // last non-null answer decides.
                hrPluginProxy.callReplace(plugin -> {
                    plugin.onIsAutoCreateSubEntry(args);
                    return args.isAutoCreateSubEntry();
                }).forEach(res -> {
                    if (res != null) {
                        autoCreatePreviewVo.set(res);
                    }
                });


                // The GO_EARLY and COME_LATE methods, or a true answer from an extension, generate
                // sub-entries without a time frame. Any other method needs a chosen time frame
                // first. Until one is chosen, the row shows zero days and hours in the setting's
                // unit.
                if (breastDayTypeEnum == BaseSetTimeBreastDayTypeEnum.GO_EARLY ||
                        breastDayTypeEnum == BaseSetTimeBreastDayTypeEnum.COME_LATE ||
                        autoCreatePreviewVo.get()) {
                    LOG.info("VaApplyMobDetailPlugin.propertyChanged.GO_EARLY");
                    response = checkTypeHelper.genVaSubEntity(true, new DynamicObjectCollection());
                } else {

                    LOG.info("VaApplyMobDetailPlugin.propertyChanged.TIMEFRAMESHOW {}", dataEntity.get("timeframeshow"));
                    if (dataEntity.get("timeframeshow") == null || StringUtils.isEmpty(dataEntity.get("timeframeshow").toString())) {
                        this.getView().getModel().setValue("entryvatimeday", BigDecimal.ZERO, focusRow);
                        this.getView().getModel().setValue("entryvatimehour", BigDecimal.ZERO, focusRow);
                        this.getView().getModel().setValue("entryunit", timeResult.getUnit(), focusRow);

                        this.setVaTotal(mainEntity);
                        return BillResponse.success();
                    }

                    response = checkTypeHelper.genVaSubEntity(true, new DynamicObjectCollection());
                }

                if (!response.isSuccess()) {
                    return response;
                }
                // The data of a successful genVaSubEntity response is the list of daily preview
                // rows. These rows are totalled and stored as the row's detail entries.
                List<VaDetailPreviewVo> detailList = (List<VaDetailPreviewVo>) response.getData();

                BillApplyTimeResult lactationTimeResult = this.lactationApplyTimePackProcess(checkTypeHelper, timeResult.getUnit(), timeStorage, detailList);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("VaApplyMobDetailPlugin.propertyChanged.detailList {}", SerializationUtils.toJsonString(detailList));
                    LOG.debug("VaApplyMobDetailPlugin.propertyChanged.timeResult {}", SerializationUtils.toJsonString(lactationTimeResult));
                }
                // A null result means a duration check failed and its tip has already been shown.
                // Outside a state change, the time frame is cleared and the stored slots are
                // reset, so the user must choose them again.
                if (lactationTimeResult == null) {
                    this.getView().getModel().setValue("entryapplytimetext", null, focusRow);
                    if (StringUtils.isEmpty(billStateChange)) {
                        this.getView().getModel().setValue("timeframeshow", null, focusRow);
                        this.setSpecialExtJson(focusRow, dataEntity);
                    }

                    LOG.info("申请时长校验失败.");
                    return BillResponse.error(null, null);
                } else {
                    // On success the summed duration is written to the row, required fields come
                    // from the checker, the total is refreshed, and the preview rows are written
                    // into the entry by generateVaDetails.
                    this.getView().getModel().setValue("entryapplytimetext", lactationTimeResult.getDesc(), focusRow);
                    this.getView().getModel().setValue("entryvatimeday", lactationTimeResult.getValDay(), focusRow);
                    this.getView().getModel().setValue("entryvatimehour", lactationTimeResult.getValHour(), focusRow);
                    this.getView().getModel().setValue("entryunit", lactationTimeResult.getUnit(), focusRow);
                    List<String> mustInput = checkTypeHelper.getMustInput();

                    if (mustInput != null) {
                        LOG.info("VaApplyMobDetailPlugin.setSpecialLeaveInfo.mustInput:{}", mustInput);
                        List<String> mustInpConvert = this.vaApplyMobBusiness.setMustInpConvert(mustInput);
                        LOG.info("VaApplyMobDetailPlugin.setSpecialLeaveInfo.mustInpConvert:{}", mustInpConvert);
                        this.vaApplyMobBusiness.setFieldMustInput(mustInpConvert, this.getView(), focusRow);
                    }
                    this.setVaTotal(mainEntity);
                    VaInfoVo vainfovo = new VaInfoVo();
                    vainfovo.setDetailList(detailList);
                    VaApplyService.generateVaDetails(vainfovo, dataEntity);

                }
                return BillResponse.success();
            } else {
                String errorMsg = ResManager.loadKDString("核心人力云>人员信息>人员列表下，未找到员工的生育信息，请检查人事的生育信息。", "VaApplyMobDetailPlugin_15", "wtc-wtabm-formplugin");
                this.getView().setVisible(false, "flexpanelbreleave");
                BillResponse error = BillResponse.error(null, Lists.newArrayList(errorMsg));
                error.setData(Boolean.TRUE);
                return error;
            }
        } else {
            return BillResponse.success();
        }
    }

    /**
     * Keeps everything else in the stored lactation JSON, such as fetus count and dates, and sets
     * all five start/end slot pairs to -1. Rows with no stored JSON are left unchanged.
     */
    private void setSpecialExtJson(int focusRow, DynamicObject dataEntity) {
        if (dataEntity.get("specialextjson") != null) {
            VaLactationTimeStorage vaLactationTimeStorage = JSON.parseObject(dataEntity.get("specialextjson").toString(), VaLactationTimeStorage.class);
            vaLactationTimeStorage.setTimeStartOne(-1);
            vaLactationTimeStorage.setTimeEndOne(-1);
            vaLactationTimeStorage.setTimeStartTwo(-1);
            vaLactationTimeStorage.setTimeEndTwo(-1);
            vaLactationTimeStorage.setTimeStartThree(-1);
            vaLactationTimeStorage.setTimeEndThree(-1);
            vaLactationTimeStorage.setTimeStartFour(-1);
            vaLactationTimeStorage.setTimeEndFour(-1);
            vaLactationTimeStorage.setTimeStartFive(-1);
            vaLactationTimeStorage.setTimeEndFive(-1);
            this.getView().getModel().setValue("specialextjson", JSON.toJSONString(vaLactationTimeStorage), focusRow);
        }

    }

    /**
     * Runs the full base setting check for a normal leave row. On success it writes the duration,
     * splits it by day, marks required fields, refreshes the total and, when the matched rule has
     * a deduction rule, try-freezes quota. The check's warning messages are shown as a tip even
     * though the check passed.
     */
    private BillResponse checkTypeDateInfo(int focusRow, DynamicObject mainEntity, VaEntityCheckService checkTypeHelper) {
        BillResponse typeResponse = checkTypeHelper.checkBaseSet();
        if (typeResponse.isSuccess()) {
            List<String> message = typeResponse.getMessage();

            if (!CollectionUtils.isEmpty(message)) {
                this.getView().showTipNotification(message.get(0));
            }

            BillApplyTimeResult timeResult = (BillApplyTimeResult) typeResponse.getData();

            LOG.info("VaApplyMobDetailPlugin.propertyChanged.timeResult.getUnit():{}", timeResult.getUnit());
            // Cancelled rows keep their duration text, days and hours, but the unit is always
            // updated.
            if (!mainEntity.getDynamicObjectCollection("entryentity").get(focusRow).getBoolean("cancelstatus")) {
                this.getView().getModel().setValue("entryapplytimetext", timeResult.getDesc(), focusRow);
                this.getView().getModel().setValue("entryvatimeday", timeResult.getValDay(), focusRow);
                this.getView().getModel().setValue("entryvatimehour", timeResult.getValHour(), focusRow);
            }
            this.getView().getModel().setValue("entryunit", timeResult.getUnit(), focusRow);

            DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(focusRow);
            long entryId = dynamicObject.getLong("id");
            // A new row has id 0. It gets a global id here so the date split rows created next can
            // refer to it through vaentryid.
            if (entryId == 0L) {
                entryId = DB.genGlobalLongId();
                dynamicObject.set("id", entryId);
            }

            // 处理分录拆分值处理
            dealDateSplitEntry(getView(), timeResult, entryId);

            if (checkTypeHelper.getMustInput() != null) {
                List<String> mustInput = checkTypeHelper.getMustInput();
                LOG.info("VaApplyMobDetailPlugin.propertyChanged.mustInput:{}", mustInput);
                List<String> mustInpConvert = this.vaApplyMobBusiness.setMustInpConvert(mustInput);
                LOG.info("VaApplyMobDetailPlugin.propertyChanged.mustInpConvert:{}", mustInpConvert);
                this.vaApplyMobBusiness.setFieldMustInput(mustInpConvert, this.getView(), focusRow);
            }

            this.setVaTotal(mainEntity);

            DynamicObject matchRule = checkTypeHelper.getMatchRule();
            // A missing leave rule is reported as an error, but only after the duration, split
            // rows and total have already been written.
            if (matchRule == null) {
                String errorMsg = ResManager.loadKDString("未查找到休假规则。", "VaInfoService_5", "wtc-wtabm-formplugin");
                return BillResponse.error("", Lists.newArrayList(errorMsg));
            }

            boolean isQuota = matchRule.getBoolean("isquota");
            boolean isDisposable = matchRule.getBoolean("isdisposable");
            long deductRuleId = matchRule.getLong("deductrule.id");
            // isdisposable is set on the bill only when the rule is both quota-based and
            // disposable. It is never reset to false here.
            if (isQuota && isDisposable) {
                this.getModel().setValue("isdisposable", Boolean.TRUE);
                this.getView().getModel().setValue("isdisposable", Boolean.TRUE);
            }

            // Quota is try-frozen only when the rule has a deduction rule (id not 0). A failed
            // freeze becomes an error with a readable quota description.
            if (deductRuleId != 0L) {
                DynamicObject entryDyObj = checkTypeHelper.getDyObject();
                DynamicObject vaTypeF7Dyn = entryDyObj.getDynamicObject("entryvacationtype");
                FrozenResult frozenResult = this.vaInfoService.tryFrozen(checkTypeHelper, mainEntity, focusRow);
                if (!frozenResult.isSuccess()) {
                    String quotaExeptionDesc = VaBaseService.getInstance().getQuotaExeptionDesc(frozenResult);
                    return BillResponse.error("", Lists.newArrayList(quotaExeptionDesc));
                }

                List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
                BillApplyEntryFrozenResult entryFrozenResult = null;
                // The frozen result is taken from the same position as the focus row. When the
                // list is shorter than that, no result is found, a warning is logged and the
                // original check response is returned.
                for (int index = 0; index < billFrozenResultList.size(); ++index) {
                    if (index == focusRow) {
                        entryFrozenResult = billFrozenResultList.get(index);
                    }
                }

                if (entryFrozenResult != null) {
                    // The page cache holds a Base64-serialized list of VaNonQtApplyCache entries.
                    // The list is loaded, passed to parseTryFrozenRes, and serialized back after
                    // the call, so whatever that call adds is kept for the next recalculation.
                    String nonQtApplyCacheStr = this.getView().getPageCache().get("WTABM_CACHENONAPPLY");
                    List<VaNonQtApplyCache> cacheVos = Lists.newArrayListWithCapacity(10);
                    if (StringUtils.isNotEmpty(nonQtApplyCacheStr)) {
                        cacheVos = (List<VaNonQtApplyCache>) SerializationUtils.deSerializeFromBase64(nonQtApplyCacheStr);
                    }

                    BillResponse response = VaBaseService.getInstance().parseTryFrozenRes(mainEntity, entryFrozenResult, vaTypeF7Dyn, checkTypeHelper.getMatchRule(), cacheVos);
                    this.getView().getPageCache().put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(cacheVos));
                    return response;
                } else {
                    LOG.warn("试冻结结果解析异常,获取分录结果失败, foucusRow:{}. fozenResult:{}", focusRow, frozenResult);
                }
            }
        }
        return typeResponse;
    }

    /**
     * Replaces the date split rows of one entry. Rows belonging to other entries are kept in their
     * order, and one row per day detail is appended for this entry. For example, rows for entries
     * 7, 7 and 9 with three new details for entry 7 become 9, 7, 7, 7.
     */
    private static void dealDateSplitEntry(IFormView billView, BillApplyTimeResult timeResult, long entryId) {
        DynamicObject dataEntity = billView.getModel().getDataEntity(true);
        DynamicObjectCollection dateSplitEntry = dataEntity.getDynamicObjectCollection("datesplitentry");

        List<DynamicObject> filteredList = dateSplitEntry.stream()
                .filter(dy -> dy.getLong("vaentryid") != entryId)
                .collect(Collectors.toList());

        dateSplitEntry.clear();
        dateSplitEntry.addAll(filteredList);

        // A null result, or one without day details, just removes this entry's old split rows.
        if (timeResult != null && WTCCollections.isNotEmpty(timeResult.getDayTimeDetails())) {
            for (BillApplyDayTime dayTimeDetail : timeResult.getDayTimeDetails()) {
                DynamicObject dayTimeEntry = dateSplitEntry.addNew();
                dayTimeEntry.set("vaentryid", entryId);
                dayTimeEntry.set("splitdate", dayTimeDetail.getRosterDate());
                dayTimeEntry.set("splittimehour", dayTimeDetail.getValHour());
                dayTimeEntry.set("splittimeday", dayTimeDetail.getValDay());
            }
        }
    }

    private void setVaTotal(DynamicObject mainEntity) {
        boolean needReSetTotal = true;
        // For the four apply and update entities, the total is not recalculated while a bill state
        // change is in progress. Any other entity id always recalculates.
        if (StringUtils.equalsAny(this.getView().getEntityId(), "wtabm_vaapplyself", "wtabm_vaupdateself", "wtabm_vaapply", "wtabm_vaupdate")) {
            // 表示状态变更
            String billStateChange = getPageCache().get("TREATMENT_METHOD");
            if (StringUtils.isNotEmpty(billStateChange)) {
                needReSetTotal = false;
            }
        }
        if (needReSetTotal) {
            this.vaApplyMobBusiness.vaTotalTimeLineFeed(mainEntity, this.getView(), "vasumtimeflex", "vaapply");
        }
    }

    /**
     * Sets up person selection for the current user. When the user has exactly one attendance
     * file, the selector arrow is hidden, the panel is disabled and isoneperson is set to 1. A
     * self application on the wtabm_vaapplymob_self form is then filled from the user's latest
     * file version. Any other case turns selection back on and resets isoneperson to 0.
     */
    private void selectPersonVis() {
        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        String formId = this.getView().getFormShowParameter().getFormId();


        Optional<Long> employeeBoIdOption = MobileCommonServiceHelper.getInstance().getEmployeeId();
        // A user without an employee record is looked up with employee id 0.
        long employeeBoId = employeeBoIdOption.orElse(0L);


        List<Map<String, String>> attArchives = MobileCommonServiceHelper.getInstance().getAttFile(employeeBoId);
        if (attArchives.size() == 1) {
            this.getView().setVisible(Boolean.FALSE, "vectorap");
            this.getView().setEnable(Boolean.FALSE, "flexpanelap7");
            this.getView().getPageCache().put("isoneperson", "1");
        }
        if ("0".equals(applyType) && "wtabm_vaapplymob_self".equals(formId)) {
            String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
            String entityId = this.getView().getEntityId();
            String propKey = "attfilebasef7";

            List<Long> top1IdList = BillUnifyService.getCurrUserAttFileTop1Ver(employeeBoId, appNumber, entityId, propKey);
            long attFileId = 0L;
            long boAttFileId = 0L;
            // When no file version is in effect, the error is shown, most panels of the bill are
            // hidden, and the method returns before any field is filled.
            if (CollectionUtils.isEmpty(top1IdList)) {
                // 当前时间没有生效的版本
                String errMsg = BillUnifyService.checkAttFileEmptyErrorMsg(employeeBoId);
                this.getView().showTipNotification(errMsg);
                this.getView().setVisible(Boolean.FALSE, "flexpanelbreleave", "flexpanelap", "flexpanelap1", "flexpanelap9", "flexpanelap2", "flexpanelap111", "flexpanelap14", "flexpanelap8");
                return;
            }else {
                // The last id in the list is used as the file version id, and its business id is
                // looked up from it. Both ids are written below: the version to attfilebasef7 and
                // the business id to attfile.
                attFileId = top1IdList.get(top1IdList.size() - 1);
                List<Long> boids = AttFileF7Utils.batchQueryAttFileBoidByVid(Collections.singletonList(attFileId));
                boAttFileId = boids.get(0);
            }


            this.getModel().getDataEntity().getLong("org.id");
            List<AttFileInfo> attFileInfos = WTCAttFileService.queryAttFileInfoByIds(Lists.newArrayList(boAttFileId));
            if (CollectionUtils.isNotEmpty(attFileInfos)) {
                AttFileInfo attFileAuth = attFileInfos.get(0);
                AttFileAuthBase org = attFileAuth.getAttFile().getOrg();
                // The org is set from the attendance file's org business id whenever the file info
                // can be found. This happens in every status, not only for new bills.
                this.getView().getModel().setValue("org", org.getBoid());
            }
            MobileBillShowParameter showParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();
            BillOperationStatus billStatus = showParameter.getBillStatus();

            // Employee and attendance file fields are prefilled only for a bill in add-new status.
            if (BillOperationStatus.ADDNEW == billStatus) {
                this.getView().getModel().setValue("employee", employeeBoId);
                this.getView().getModel().setValue("attfilebasef7", attFileId);
                this.getView().getModel().setValue("attfile", boAttFileId);
            }

            // The person panel stays usable only when the user has more than one effective file
            // version to choose from.
            this.getView().setEnable(top1IdList.size() > 1, "flexpanelap7");
        } else {
            // The else branch also undoes the single-file settings made above, so self
            // applications on other forms and agent applications can always open the person
            // picker.
            LOG.info("VaApplyMobDetailPlugin.selectPersonVis.VAL_OTHERRADIO");
            this.getView().getPageCache().put("isoneperson", "0");
            this.getView().setVisible(Boolean.TRUE, "vectorap");
            this.getView().setEnable(Boolean.TRUE, "flexpanelap5", "flexpanelap7");
        }
    }

    /**
     * 获取分录校验器
     */
    private BillEntityCheckService getCheckHelper(DynamicObject mainEntity, DynamicObject dataEntity, int focusRow) {
        // The file id is read from the model's bill, not from the mainEntity argument. The rest of
        // the context is built the same way as in setApplyEntityMustInput, with save as the
        // operation key.
        long attFileBo = this.getView().getModel().getDataEntity(true).getLong("attfile.id");
        LOG.info("VaApplyMobDetailPlugin.getCheckHelper.attFileBo:{}, entryVacationType:{}", attFileBo, dataEntity.get("entryvacationtype"));
        boolean needCheckAttFileAuth = "1".equals(mainEntity.getString("applytyperadio"));

        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()), this.getView().getEntityId());
        applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(getView(), false));
        applyAttr.setOpKey("save");
        applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{mainEntity}));
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(mainEntity, dataEntity, focusRow, "entryentity"));
        return VaEntityCheckService.createService(attFileBo, ApplyBillCheckEnum.VACATION, dataEntity, needCheckAttFileAuth, applyAttr);
    }

    /**
     * 点击选择人员时，当申请类型为自助申请且工号个数为1时，点击无反应，否则打开人员选择页面
     */
    private void openSelectPerson() {

        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        String onePerson = this.getView().getPageCache().get("isoneperson");
        boolean isSelfApply = StringUtils.equals(applyType, "0");
        if (isSelfApply && StringUtils.equals(onePerson, "1")) {
            return;
        }

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_selectperson");
        showParameter.setCustomParam("applytype", applyType);
        // The bill org id is sent to the picker only for agent applications and only when an org
        // is set.
        if (!isSelfApply) {
            DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
            if (null != org) {
                showParameter.setCustomParam("orgId", org.getLong("id"));
            }
        }
        showParameter.setCloseCallBack(new CloseCallBack(this, "back_personid"));
        this.getView().showForm(showParameter);
    }

    /**
     * 打开单选页面。
     */
    private void openTypePage(IFormView view, String headText, String pageType, List<Map<String, String>> params, CloseCallBack closeCallBack) {
        // Repeated taps are ignored: a second call within 2000 ms of the stored timestamp returns
        // early. For example, a last open at 10000 ms and a tap at 11500 ms gives 1500 < 2000, so
        // nothing opens. The timestamp is stored before the page opens.
        String timeStamp = view.getPageCache().get("cache_timestamp");
        if (StringUtils.isNotEmpty(timeStamp)) {
            long lastTimeStamp = Long.parseLong(timeStamp);
            if (System.currentTimeMillis() - lastTimeStamp < 2000L) {
                return;
            }
        }

        view.getPageCache().put("cache_timestamp", String.valueOf(System.currentTimeMillis()));

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("wtabm_voapplytype");
        showParameter.setCustomParam("headtext", headText);
        showParameter.setCustomParam("pagetype", pageType);
        showParameter.setCustomParam("selcusstyle", params);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }

    /**
     * 设置打开带时间的日历页面参数（特殊假）
     */
    private Map<String, Object> setSelectDateParams(DynamicObject dynamicObject) {
        DynamicObject mainDataEntity = this.getView().getModel().getDataEntity();
        // attFileBo stays null when no attendance file is set. The row itself is sent
        // Base64-serialized so the calendar page can read it.
        Long attFileBo = mainDataEntity.getDynamicObject("attfile") != null ? mainDataEntity.getLong("attfile.id") : null;
        String entryEntityStr = SerializationUtils.serializeToBase64(dynamicObject);
        Map<String, Object> customParams = new HashMap<>(4);
        // Existing dates, time texts and methods are passed only when both dates are set. The
        // dates are formatted yyyy-MM-dd, without a time part.
        if (dynamicObject.get("entrystartdate") != null && dynamicObject.get("entryenddate") != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String startDateStr = simpleDateFormat.format(dynamicObject.get("entrystartdate"));
            String endDateStr = simpleDateFormat.format(dynamicObject.get("entryenddate"));
            customParams.put("startdate", startDateStr);
            customParams.put("enddate", endDateStr);
            customParams.put("startdatestr", dynamicObject.get("entrystarttimetext"));
            customParams.put("enddatestr", dynamicObject.get("entryendtimetext"));
            customParams.put("startmethod", dynamicObject.get("entrystartmethod"));
            customParams.put("endmethod", dynamicObject.get("entryendmethod"));
        }

        customParams.put("attFileBo", attFileBo);
        customParams.put("entryentity", entryEntityStr);
        return customParams;
    }

    /**
     * 设置打开带时间的日历页面参数（普通假）
     */
    private Map<String, Object> setSelectDateParamsForNormal(DynamicObject dynamicObject) {
        DynamicObject mainDataEntity = this.getView().getModel().getDataEntity();
        Long attFileBo = mainDataEntity.getDynamicObject("attfile") != null ? mainDataEntity.getLong("attfile.id") : null;
        String entryEntityStr = SerializationUtils.serializeToBase64(dynamicObject);
        // The original times and button types come from the current row. The vacation type's
        // applytimetype and jumpstep fields on wtbd_vacationtype decide which time mode and minute
        // step the page offers. WtcTimeRangeControlService fills argsModel with the defaults used
        // below.
        ApplyTimeTypeParam applyTimeTypeParam = new ApplyTimeTypeParam();
        applyTimeTypeParam.setOriStartTime(dynamicObject.getDate("entrystartdate"));
        applyTimeTypeParam.setOriEndTime(dynamicObject.getDate("entryenddate"));
        applyTimeTypeParam.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(dynamicObject.getString("entrystartmethod")));
        applyTimeTypeParam.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(dynamicObject.getString("entryendmethod")));
        applyTimeTypeParam.setEntity("wtbd_vacationtype");
        applyTimeTypeParam.setApplyTimeTypeField("applytimetype");
        applyTimeTypeParam.setJumpStepField("jumpstep");
        applyTimeTypeParam.setTypeId(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "entryvacationtype.id"));
        applyTimeTypeParam.setDisableTip(WtcTimeRangeControlService.getInstance().getDisableTip(BillTypeEnum.VACATIONBILL.getBillName()));
        // A missing attendance file is sent as 0 here, unlike the special-leave parameters, where
        // it stays null.
        attFileBo = attFileBo == null ? 0L : attFileBo;
        applyTimeTypeParam.setAttFileBoId(attFileBo);
        WtcTimeRangeArgsModel argsModel = new WtcTimeRangeArgsModel();
        WtcTimeRangeControlService.getInstance().setApplyTimeTypeData(applyTimeTypeParam, argsModel);
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put("attFileBo", attFileBo);
        customParams.put("entryentity", entryEntityStr);
        customParams.put("startmethod", WtcTimeRangeBtnTypeEnum.getValueByCode(argsModel.getStartMethod()));
        customParams.put("endmethod", WtcTimeRangeBtnTypeEnum.getValueByCode(argsModel.getEndMethod()));
        customParams.put("APPLY_TIME_TYPE", argsModel.getApplyTimeType());
        customParams.put("APPLY_TIME_STEP", argsModel.getMinuteStep());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormatHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        VaApplyMobBusiness instance = VaApplyMobBusiness.getInstance();
        Date defaultStartTime = argsModel.getDefaultStartTime();
        // Each default time is sent twice: as a yyyy-MM-dd date, and as a yyyy-MM-dd HH:mm text
        // passed through dateTransformation with the matching method. The start and end are
        // handled separately, so either can be missing.
        if (defaultStartTime != null) {
            customParams.put("startdate", simpleDateFormat.format(defaultStartTime));
            customParams.put("startdatestr", instance.dateTransformation(simpleDateFormatHHmm.format(defaultStartTime), (String) customParams.get("startmethod")));
        }
        Date defaultEndTime = argsModel.getDefaultEndTime();
        if (defaultEndTime != null) {
            customParams.put("enddate", simpleDateFormat.format(defaultEndTime));
            customParams.put("enddatestr", instance.dateTransformation(simpleDateFormatHHmm.format(defaultEndTime), (String) customParams.get("endmethod")));
        }
        return customParams;
    }

    /**
     * Checks the generated daily rows against the storage's off-time per day, then sums their day
     * and hour values and checks that total. For example, three rows of 0.125 days and 1 hour give
     * 0.375 days and 3 hours. Either failure shows its first message and returns null.
     */
    private BillApplyTimeResult lactationApplyTimePackProcess(VaEntityCheckService vaBillCheckHelper, String unit, VaLactationTimeStorage vaLactationTimeStorage, List<VaDetailPreviewVo> detailList) {
        BillApplyTimeResult timeResult = new BillApplyTimeResult();
        timeResult.setUnit(unit);
        BillResponse billResponse = VaBillCheckService.checkSpecialTimes(vaLactationTimeStorage.getOffTimePerDay(), detailList);
        if (!billResponse.isSuccess()) {
            List<String> message = billResponse.getMessage();
            this.getView().showTipNotification(message.get(0));
            return null;
        } else {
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
                List<String> message = billResponse.getMessage();
                this.getView().showTipNotification(message.get(0));
                return null;
            } else {
                return timeResult;
            }
        }
    }

    /**
     * Builds the value object from the bill's employee id (left unset when there is no employee)
     * and the row's stored lactation JSON, and passes it to the overload below.
     */
    private BillResponse updateLactationResponse(DynamicObject dataEntity, IFormView view, int focusRow, DynamicObject matchBaseSet) {
        VaInfoVo vaInfoVo = new VaInfoVo();

        Object employeeId = view.getModel().getDataEntity().get("employee");
        if (employeeId != null) {
            DynamicObject dynamicObject = view.getModel().getDataEntity().getDynamicObject("employee");
            vaInfoVo.setEmployeeId(dynamicObject.getLong("id"));
        }
        vaInfoVo.setVaLactationTimeStorageJson(dataEntity.getString("specialextjson"));

        return this.updateLactationResponse(vaInfoVo, view, focusRow, matchBaseSet);
    }

    /**
     * The row is read by focusRow from the model's bill, so its dates bound the storage that is
     * built. The response data is serialized into specialextjson whether or not the build
     * succeeded.
     */
    private BillResponse updateLactationResponse(VaInfoVo vaInfoVo, IFormView view, int focusRow, DynamicObject matchBaseSet) {
        DynamicObject entryEntity = this.getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(focusRow);
        Date entryStartDate = entryEntity.getDate("entrystartdate");
        Date entryEndDate = entryEntity.getDate("entryenddate");
        BillResponse lactationResponse = VaInfoService.buildVaLactationTimeStorageList(vaInfoVo, view, matchBaseSet, entryStartDate, entryEndDate);
        view.getModel().setValue("specialextjson", JSON.toJSONString(lactationResponse.getData()), focusRow);
        return lactationResponse;
    }

    /**
     * Queries usable quota for each vacation type in use, once for the whole bill, and writes each
     * row's remaining quota text. Rows with no type, with a type number in the not-show set, or
     * with no quota result are skipped.
     */
    private void setVaTypeDisplayValue() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("entryentity");

        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()), this.getView().getEntityId());
        applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{dataEntity}));
        applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(getView(), false));
        applyAttr.setOpKey("save");
        Map<Long, UsableQuotaQueryResult> vaTypeDeductionMap = VaBaseService.getInstance().getVaTypeSelectVos(dataEntity.getLong("attfile.id"), dataEntity, dataEntity.getLong("parentid"), applyAttr);

        int scale = VaScaleUtils.getScale();
        RoundingMode roundingMode = VaScaleUtils.getRoundingMode();

        Set<String> notShowQuotaVaTypeNumbers = VaProjectParamsUtils.getNotShowQuotaVaTypeIdList();

        for (int rowIndex = 0; rowIndex < entryEntities.size(); ++rowIndex) {
            DynamicObject entryDyn = entryEntities.get(rowIndex);
            DynamicObject vaTypeDy = entryDyn.getDynamicObject("entryvacationtype");
            if (vaTypeDy == null) {
                continue;
            }

            long vaTypeId = vaTypeDy.getLong("id");
            // 配置为不展示额度的休假类型跳过
            if (notShowQuotaVaTypeNumbers.contains(vaTypeDy.getString("number"))) {
                continue;
            }

            UsableQuotaQueryResult usableQuotaQueryResult = vaTypeDeductionMap.get(vaTypeId);
            if (usableQuotaQueryResult != null) {
                // Remaining quota is usable plus source-bill used plus source-bill frozen plus
                // overdraft allowance, and null parts are skipped. For example, 3 + 1 + 0.5 with
                // no overdraft at scale 2 gives "4.50".
                BigDecimal usable = BigDecimal.ZERO;
                if (usableQuotaQueryResult.getUsable() != null) {
                    usable = usable.add(usableQuotaQueryResult.getUsable());
                }
                if (usableQuotaQueryResult.getSrcBillUsed() != null) {
                    usable = usable.add(usableQuotaQueryResult.getSrcBillUsed());
                }
                if (usableQuotaQueryResult.getSrcBillFrozen() != null) {
                    usable = usable.add(usableQuotaQueryResult.getSrcBillFrozen());
                }
                if (usableQuotaQueryResult.getCanBeOverdraft() != null) {
                    usable = usable.add(usableQuotaQueryResult.getCanBeOverdraft());
                }

                String remainTime = String.valueOf(usable.setScale(scale, roundingMode));
                String remainUnit = usableQuotaQueryResult.getUnit();
                this.vaApplyMobBusiness.getQuotaInfoStr(this.getView(), vaTypeDy, remainTime, remainUnit, rowIndex);
            }
        }

    }

    private void gotoPersonInfo(List<String> messages) {
        LOG.info("跳转员工信息提示开始");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_personremindemob");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);

        // The reminder page is opened view-only and modal. It receives the first check message as
        // TIPS, when there is one, and the entity id.
        if (CollectionUtils.isNotEmpty(messages)) {
            formShowParameter.setCustomParam("TIPS", messages.get(0));
        }
        String formId = this.getView().getEntityId();
        formShowParameter.setCustomParam("ENTITYID", formId);
        this.getView().showForm(formShowParameter);
    }

    private void openMultiSelectDate(IFormView view, String pageType, Map<String, Object> customParams, CloseCallBack closeCallBack) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtabm_dateselcustomlayout");
        showParameter.setCloseCallBack(closeCallBack);
        // The custom parameters are set first, and pagetype is added afterwards.
        showParameter.setCustomParams(customParams);
        showParameter.setCustomParam("pagetype", pageType);
        view.showForm(showParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 是否需要切换考勤档案版本回调
        if (HRStringUtils.equals("CONFIRM_TYPE_ATT_VERSION", callBackId)) {
            // 执行回调携带的操作
            String customVal = messageBoxClosedEvent.getCustomVaule();
            // The confirm dialog's custom value holds an operation key, which is invoked as is
            // after the user confirms. An empty value does nothing.
            if (HRStringUtils.isNotEmpty(customVal)) {
                this.getView().invokeOperation(customVal);
            }
        }
    }

    /**
     * 当哺乳假和非哺乳假同时存在时给出提示
     */
    private boolean checkEntryEntityVacationTypes() {
        String entityId = this.getView().getEntityId();
        // Only the two apply entities are checked. On the update entities,
        // checkLactationAndNormalChangeCheck handles lactation and normal rows instead.
        if (StringUtils.equalsAny(entityId, "wtabm_vaapply", "wtabm_vaapplyself")) {
            DynamicObject billDataEntity = this.getModel().getDataEntity();
            DynamicObjectCollection entryEntityDys = billDataEntity.getDynamicObjectCollection("entryentity");
            boolean containsLactation = false;
            boolean containsOther = false;

            for (int index = 0; index < entryEntityDys.size(); ++index) {
                DynamicObject entryDy = entryEntityDys.get(index);

                long vacationTypeId = entryDy.getLong("entryvacationtype.id");
                String specialVaType = entryDy.getString("specialvatype");
                // Rows without a vacation type count as neither kind. Any typed row whose
                // specialvatype is not the lactation value counts as other leave. A tip is shown
                // and false returned only when both kinds are present.
                if (vacationTypeId == 0L) {
                    continue;
                }
                if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
                    containsLactation = true;
                } else {
                    containsOther = true;
                }
            }
            if (containsOther && containsLactation) {
                this.getView().showTipNotification(VaKDStringHelper.vacationTypeCheckErr());
                return false;
            }
        }
        return true;
    }
}
