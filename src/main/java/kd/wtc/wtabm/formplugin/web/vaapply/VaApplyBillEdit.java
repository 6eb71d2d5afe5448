/*
 * Drives the edit form of a leave application bill. When the form opens, the plugin retitles it
 * from the stored bill. At bind time it checks the chosen attendance file and rebuilds the leave
 * rows in "entryentity". Adding and editing rows happens in child pages, whose Base64-serialized
 * VaInfoVo results are merged back through closedCallBack. In single-page mode, save and submit
 * first run the embedded child page's "ensure" operation and write its result into the main entry,
 * and closing warns about unsaved changes. The page cache keys "singlePageId", FORCE_CLOSE and
 * "needReGenTime4SubEntry" are the state shared between these callbacks.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillFormInteractiveService;
import kd.wtc.wtbs.business.bill.BillOpenApiService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.web.WTCBaseBillCommon;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假申请插件
 */
public final class VaApplyBillEdit extends HRCoreBaseBillEdit implements Consumer<PackageDataEvent>, BeforeF7SelectListener, UploadListener {


    private static final Log LOG = LogFactory.getLog(VaApplyBillEdit.class);

    /**
     * Callback id that links the confirm box opened by showDateChangeNotifyAndCancelClose to
     * confirmCallBack. Only a Yes answer carrying this id closes the form.
     */
    private static final String BACK_ID = "back";

    /**
     * 如果单页面模式下注入了值，那么关闭主页面，不要弹框提示
     */
    protected static final String FORCE_CLOSE = "force_close";
    /**
     * Resource project name passed to every ResManager.loadKDString call here, so the keys
     * "VaApplyBillEdit_xx" resolve against this project.
     */
    private static final String WTABM_FORMPLUGIN = "wtc-wtabm-formplugin";

    /**
     * Shared service bean, fetched once when the plugin is built and used for the instance-level
     * helpers. The static VaApplyService helpers are called on the class instead.
     */
    VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);


    /**
     * Runs before the form is shown and changes only the caption, and only when an existing bill
     * is opened by primary key. A "2" in applytyperadio picks a batch caption (change or plain, by
     * ischange); otherwise the form id picks one of four captions. For example, form
     * "wtabm_vaupdateself" with an attendance file gives the self-change caption, then "-", then
     * the file's name.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        FormShowParameter formShowParameter = event.getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            Object pkId = ((BillShowParameter) formShowParameter).getPkId();

            if (pkId != null) {
                String formId = formShowParameter.getFormId();
                // The lookup always uses the "wtabm_vaapply" entity, even when the form id is one
                // of the update or self variants.
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtabm_vaapply");
                DynamicObject dy = helper.queryOne(pkId);
                // No stored row for this key: the default caption is kept.
                if (dy == null) {
                    return;
                }
                String applyType = dy.getString("applytyperadio");
                String caption;
                // The "2" branch ignores the form id entirely.
                if ("2".equals(applyType)) {
                    boolean isChange = dy.getBoolean("ischange");
                    if (isChange) {
                        caption = BatchBillKDString.batchVaChange();
                    } else {
                        caption = BatchBillKDString.batchVa();
                    }
                } else {
                    if (HRStringUtils.equals("wtabm_vaapply", formId)) {
                        caption = ResManager.loadKDString("为他人申请休假", "VaApplyBillEdit_09",
                                WTABM_FORMPLUGIN);
                    } else if (HRStringUtils.equals("wtabm_vaupdate", formId)) {
                        caption = ResManager.loadKDString("为他人申请休假变更", "VaApplyBillEdit_10",
                                WTABM_FORMPLUGIN);
                    } else if (HRStringUtils.equals("wtabm_vaapplyself", formId)) {
                        caption = ResManager.loadKDString("休假申请", "VaApplyBillEdit_11",
                                WTABM_FORMPLUGIN);
                    } else if (HRStringUtils.equals("wtabm_vaupdateself", formId)) {
                        caption = ResManager.loadKDString("休假申请变更", "VaApplyBillEdit_12",
                                WTABM_FORMPLUGIN);
                    } else {
                        // An unrecognised form id leaves the default caption, and no
                        // attendance-file suffix is added.
                        return;
                    }
                }
                // 重新设置单据名称
                DynamicObject attFile = dy.getDynamicObject("attfile");
                // Without an attendance file the caption has no suffix.
                if (attFile != null) {
                    caption += "-" + attFile.getLocaleString("name");
                }
                formShowParameter.setCaption(caption);
            }
        }
    }
    /**
     * Registers this plugin as the F7 listener of "attfilebasef7" (handled in beforeF7Select) and
     * as the upload listener of the attachment panel. Both controls must exist on the form,
     * otherwise the listener calls fail on a null control.
     */
    @Override
    public void registerListener(EventObject event){
        super.registerListener(event);
        BasedataEdit attfilebasef7 = this.getControl("attfilebasef7");
        attfilebasef7.addBeforeF7SelectListener(this);
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanel");
        attachmentPanel.addUploadListener(this);
    }

    /**
     * Dispatches on the operate key. Several keys are intercepted and cancelled so that a child
     * page or a service does the work instead of the platform operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();

        // When the attendance-file check fails, the method returns here and none of the
        // key-specific handling below runs.
        if (!WTCBaseBillCommon.verifyAttFileExist(args,getView())) {
            return;
        }
        // The platform operation is always cancelled. A new page is opened only when an attendance
        // file is chosen (id not 0).
        if (StringUtils.equals(operateKey, "opaddnewpage")) {
            //挂在员工页面新增休假
            long attfileBo = this.getView().getModel().getDataEntity().getLong("attfile.id");
            if (attfileBo != 0) {
                VaApplyService.showAddNewPage(this.getView(), this);
            }
            // Cancelling here stops the platform's own add; the row arrives later through
            // closedCallBack with action "newentry".
            args.setCancel(true);
        } else if (HRStringUtils.equals("editrow", operateKey)) {
            //修改
            if (!args.isCancel()) {
                //如果是假期的策略校验没过就进不去编辑了
                VaApplyService.showEditPage(this.getView(), this);
                args.setCancel(true);
            }
        } else if (HRStringUtils.equals("deleteentry", operateKey)) {
            //删除
            int[] selectRows = ((EntryGrid) this.getControl("entryentity")).getSelectRows();
            // Rejects the delete when fewer than 2 rows exist or when the selection would remove
            // every row. With 3 rows and 3 selected, 3 - 3 = 0 < 1, so it is blocked. With 3 rows
            // and 2 selected it is allowed. With 1 row it is blocked even if nothing is selected.
            int entrySize = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").size();
            if (entrySize < 2 || ((entrySize - selectRows.length) < 1)) {
                this.getView().showTipNotification(ResManager.loadKDString("最少需要保留1条休假信息。", "VaApplyBillEdit_05",
                        WTABM_FORMPLUGIN));

                args.setCancel(true);
            }
        } else if (HRStringUtils.equals("save", operateKey) || HRStringUtils.equals("submit", operateKey)
                || HRStringUtils.equals("submit-audit", operateKey)
                || HRStringUtils.equals("submiteffect", operateKey)) {
            // saveOrSubmit may cancel the operation, but the setModelId call below still runs
            // either way.
            saveOrSubmit(args);
            // Works on the full data entity (getDataEntity(true)) and the "entryentity" rows after
            // any single-page write-back has already been merged into them.
            BillCommonService.getInstance().setModelId(getModel().getDataEntity(true), true, "entryentity");
        } else if (StringUtils.equals(operateKey, "vadetail")) {
            VaApplyService.showVaDetailPage(getView());
        } else if (StringUtils.equals(operateKey, "quotainfodetail")) {
            // The quota detail page is opened through a freshly created VaApplyService rather than
            // the shared bean.
            LOG.info("跳转额度详情开始");
            VaApplyService service = new VaApplyService();
            service.openQuotaInfoDetailForBillView(getView());
        }
    }

    /**
     * After a successful save, submit, unsubmit, discard or quota-detail operation, rebuilds the
     * displayed apply times and quota visibility. After a successful "update" it opens the change
     * form for this bill.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        if (StringUtils.equalsAny(operateKey, "save", "submit", "unsubmit", "submit-audit",
                "submiteffect", "discard", "quotainfodetail")
                && afterDoOperationEventArgs.getOperationResult() != null
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // refreshEntryEntity must run first, because it recomputes the per-row times and
            // summaries that the quota visibility logic reads.
            refreshEntryEntity();
            vaApplyService.handleVisForQuota(this.getView());
        }
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Any failed or missing result skips the change form.
        if (operationResult != null && operationResult.isSuccess() && StringUtils.equals(operateKey,
                "update")) {
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            // The primary key is cast to Long, so the bill must use a long key or the cast throws.
            Object pkValue = dynamicObject.getPkValue();
            //跳转变更页面
            VaApplyService.showUpdateForm((Long) pkValue, this.getView());
        }
    }

    /**
     * Blocks save or submit in two cases: when the single-page child fails, or when the entry is
     * still empty. The emptiness check comes after dealSingle because the write-back from the
     * child page can be what adds the first row.
     */
    private void saveOrSubmit(BeforeDoOperationEventArgs args) {
        boolean singleOpSuccess = dealSingle(args);
        if (!singleOpSuccess) {
            args.setCancel(true);
            return;
        }

        // Read after dealSingle so that a row just merged from the child page is counted.
        DynamicObjectCollection collection = this.getView().getModel().getEntryEntity("entryentity");

        if (CollectionUtils.isEmpty(collection)) {
            this.getView().showTipNotification(ResManager.loadKDString("最少需要保留1条休假信息。",
                    "VaApplyBillEdit_05",WTABM_FORMPLUGIN));
            args.setCancel(true);
            return;
        }

    }

    /**
     * 处理单页面模式下对操作影响
     */
    private boolean dealSingle(BeforeDoOperationEventArgs args) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String billStyle = dataEntity.getString("billstyle");
        if (StringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode())) {
            // 对应子页面ID
            String singlePageId = this.getPageCache().get("singlePageId");
            if (StringUtils.isNotEmpty(singlePageId)) {
                IFormView childPageView = this.getView().getView(singlePageId);
                if (childPageView == null) {
                    throw new KDBizException(VaKDStringHelper.singlePageClosedErr());
                }
                //页签限制检查，不通过时弹提示
                Tuples.Tuple2<Boolean, String> passTimeCheck = WtcTimeRangeControlService.getInstance().passCheckTime(childPageView.getModel().getDataEntity(true),
                                                                    ApplyBillCheckEnum.VACATIONFORM, BillTypeEnum.VACATIONBILL.getBillName());
                if (!passTimeCheck.item1) {
                    getView().showTipNotification(passTimeCheck.item2);
                    return false;
                }
                OperationResult operationResult;
                // 操作
                try {
                    AbstractOperate op = (AbstractOperate) args.getSource();
                    String operateKey = op.getOperateKey();
                    // The parent's operate key must be stored on the child before "ensure" is
                    // invoked, so the child can tell which parent operation triggered it.
                    childPageView.getFormShowParameter().setCustomParam("parentopkey", operateKey);
                    operationResult = childPageView.invokeOperation("ensure");
                } catch (Exception e) {
                    LOG.warn("invokeSinglePageOperation.fail,error:{}", e.getMessage());
                    throw new KDBizException(ResManager.loadKDString("操作失败，请联系管理员处理。",
                            "VaApplyBillEdit_14",
                            WTABM_FORMPLUGIN));
                }
                if (!operationResult.isSuccess()) {
                    // A failed result with no error or validation info cancels silently, without
                    // showing anything.
                    if (WTCCollections.isNotEmpty(operationResult.getAllErrorOrValidateInfo())) {
                        String opName = "";
                        FormOperate source = (FormOperate) args.getSource();
                        if (source != null) {
                            // The operation name is only used as the title of the result dialog;
                            // it stays empty when the source is missing.
                            opName = source.getOperateName().getLocaleValue();
                        }
                        this.getView().showOperationResult(operationResult, opName);
                    }
                    return false;
                } else {
                    // 写回主页面
                    String returnData = childPageView.getPageCache().get("VA_INFO_VO");
                    if (StringUtils.isNotEmpty(returnData)) {
                        VaInfoVo vaInfoVo = (VaInfoVo) SerializationUtils.deSerializeFromBase64(returnData);
                        VaApplyService.addOrModifySingleEntryRow(getView(), vaInfoVo);
                    }
                    // 加个标记，一会关闭时避免弹框提示
                    this.getView().getPageCache().put(FORCE_CLOSE, "1");
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Counts the attachment panel rows (0 when the list is empty) and hands the count to the
     * operation as the string variable "ATTACHMENT_COUNT", where operation-side logic can read it.
     */
    private void setAttachmentInfo(BeforeDoOperationEventArgs args) {
        AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanel");
        int attachmentCount = CollectionUtils.isEmpty(attachmentpanel.getAttachmentData()) ? 0 : attachmentpanel.getAttachmentData().size();
        AbstractOperate source = (AbstractOperate) args.getSource();
        LOG.info("ATTACHMENT_COUNT:{}", attachmentCount);
        source.getOption().setVariableValue("ATTACHMENT_COUNT", String.valueOf(attachmentCount));
    }


    /**
     * Handles only the "newentry" and "editrow" child pages. Their return data is a
     * Base64-serialized VaInfoVo that is added as a new row or written over an existing one.
     * Totals, policy, breastfeeding handling, the apply time and any special child fields are then
     * applied, and the view refresh below runs even when the child returned nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        if (StringUtils.equalsAny(actionId, "newentry", "editrow")) {
            String returnData = (String) evt.getReturnData();
            // 加入休假中心数据休假分录
            if (StringUtils.isNotEmpty(returnData)) {
                // Both actions re-summarise the leave-type totals and reload the attendance
                // policy, because either can change the type or duration of a row.
                VaInfoVo vaInfoVo = (VaInfoVo) SerializationUtils.deSerializeFromBase64(returnData);
                // 加入或修改到分录
                if (HRStringUtils.equals(actionId, "newentry")) {
                    VaApplyService.addEntryRow(this.getView(), vaInfoVo);
                    VaApplyService.summaryVaTypeTime(this.getView());
                    VaApplyService.loadAttPolicy(this.getView());
                } else if (HRStringUtils.equals(actionId, "editrow")) {
                    VaApplyService.modifyEntryRow(this.getView(), vaInfoVo);
                    VaApplyService.summaryVaTypeTime(this.getView());
                    VaApplyService.loadAttPolicy(this.getView());
                }
                // Runs after the add or modify, so it sees the updated rows.
                vaApplyService.dealBreastfeedingLeave(this.getView());
                if (vaInfoVo != null) {
                    DynamicObjectCollection entryEntityColl = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                    // The displayed time follows the unit: with the DATE unit the day value is
                    // copied (for example 1.5), otherwise the hour value (for example 12). The row
                    // index comes from the VaInfoVo and is used directly, so an out-of-range index
                    // throws IndexOutOfBoundsException.
                    if (HRStringUtils.equals(vaInfoVo.getUnit(), BaseSetTimeUnitEnum.DATE.code)) {
                        // 单位天
                        entryEntityColl.get(vaInfoVo.getRowIndex()).set("entryapplytime", vaInfoVo.getEntryVaTimeDay());
                    } else {
                        // 单位小时
                        entryEntityColl.get(vaInfoVo.getRowIndex()).set("entryapplytime", vaInfoVo.getEntryVaTimeHour());
                    }
                    // Optional extra fields the child page set on the row, themselves serialized
                    // as a DynamicObject, are written into the same entry row.
                    if (StringUtils.isNoneEmpty(vaInfoVo.getDynamicObjectBase64())) {
                        // 子页面设置的特殊数据
                        DynamicObject childPageDynamicObj = (DynamicObject) SerializationUtils.deSerializeFromBase64(vaInfoVo.getDynamicObjectBase64());
                        if (childPageDynamicObj != null) {
                            BillCommonService.writeInfo2Model(childPageDynamicObj, getModel().getEntryRowEntity("entryentity", vaInfoVo.getRowIndex()));
                        }
                    }
                }
            }
            // The view is refreshed before the quota visibility, the cached apply times and the
            // operation-column visibility are recomputed from the updated rows.
            getView().updateView("entryentity");
            vaApplyService.handleVisForQuota(this.getView());
            vaApplyService.cacheEntryApplyTime(this.getView());
            vaApplyService.setOpLineVisable(this.getModel(), this.getView());
        }
    }

    /**
     * Registering as the package-data listener of the entry grid makes the platform call accept
     * while it formats each row, which is where the operation-column buttons are shown or hidden.
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addPackageDataListener(this);
    }

    /**
     * Editable bill statuses are exactly "A" and "G"; any other value, including an unset status,
     * is not editable.
     */
    private static boolean canEdit(String billStatus) {
        return StringUtils.equalsAny(billStatus, "A", "G");
    }

    /**
     * A bill in an editable status still counts as read-only when the form was opened in VIEW
     * status.
     */
    private static boolean canEdit(String billStatus, OperationStatus operationStatus) {
        boolean canEdit = canEdit(billStatus);
        if (canEdit) {
            canEdit = !OperationStatus.VIEW.equals(operationStatus);
        }
        return canEdit;
    }

    /**
     * Runs before data is bound. A new bill starts with hasvaplan false, any other open sets it
     * true, and the field is only touched when the entity declares it. Then the decimal scale of
     * "entryapplytime" is set.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        if (properties.containsKey("hasvaplan")) {
            // The show parameter is cast to BillShowParameter, so this plugin only works on bill
            // forms.
            BillOperationStatus billStatus = ((BillShowParameter) getView().getFormShowParameter()).getBillStatus();
            this.getModel().setValue("hasvaplan", (BillOperationStatus.ADDNEW == billStatus) ? false : true);
        }

        VaScaleUtils.setFieldScale(this.getView(), "entryentity", "entryapplytime");

    }

    /**
     * Prepares the bound bill. New bills that are not changes are cleared. When an attendance file
     * is set, the file is checked, AI-entry data is applied, apply times are regenerated and the
     * leave rows and totals are loaded. The hand-over fields and the dirty flag are set last.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Forms opened from the AI submit path first get their page status from
        // BillOpenApiService.
        if (BillOpenApiService.getInstance().isOpenFromAISubmit(this.getView())) {
            BillOpenApiService.getInstance().setPageStatus(this.getView());
        }
        String entityId = getView().getEntityId();
        BillOperationStatus billStatus = formShowParameter.getBillStatus();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        DynamicObject billDy = getModel().getDataEntity();
        // 是否变更假期
        boolean isChange = billDy.getBoolean("ischange");
        // 新增并且非变更分录，进行数据清空
        if (BillOperationStatus.ADDNEW.equals(billStatus) && !isChange) {
            // A change bill is never cleared here, because its rows come from the bill being
            // changed.
            voidData();
        }
        long attfileBo = this.getView().getModel().getDataEntity().getLong("attfile.id");
        // Everything up to the custom-param fill is skipped when no attendance file is chosen (id
        // 0).
        if (attfileBo != 0) {
            // Only an applytyperadio of "1" asks the check service to verify the right to apply on
            // behalf of the file's owner.
            boolean needCheckAttFileAuth = "1".equals(getModel().getDataEntity(true).getString("applytyperadio"));
            UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()), entityId);
            applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(this.getView(), false));
            applyAttr.setOpKey("save");
            applyAttr.setBillDys(WTCCollections.modifiableList(billDy));
            // The check context points at row 0 of "entryentity" and uses the same save operate
            // key that a real save would use.
            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(billDy, null, 0, "entryentity"));
            BillEntityCheckService billEntityCheckService = VaEntityCheckService.createService(attfileBo, ApplyBillCheckEnum.VACATION,
                    null, needCheckAttFileAuth, applyAttr);
            BillResponse billResponse = billEntityCheckService.checkAttfile();
            if (!billResponse.isSuccess()) {
                // On failure only the first message is shown and hasvaplan keeps the value from
                // beforeBindData; on success it is forced to true.
                getView().showTipNotification(billResponse.getMessage().get(0));
            }else{
                DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
                if (properties.containsKey("hasvaplan")) {
                    this.getModel().setValue("hasvaplan", true);
                }
            }

            String gptSource = (String) customParams.get("sourceKey");
            // Only the "HRAIC" source key pre-fills a leave row from the custom parameters (see
            // initGptData).
            if ("HRAIC".equals(gptSource)) {
                initGptData(customParams);
            }
            DynamicObjectCollection entryCollection = billDy.getDynamicObjectCollection("entryentity");
            // Only editable bills with rows get their apply times regenerated and the date-split
            // rows cleared. The dirty flag is then reset so this recalculation is not treated as a
            // user edit.
            if (canEdit(billDy.getString("billstatus")) && CollectionUtils.isNotEmpty(entryCollection)) {
                refreshApplyTimes();
                clearDateSplitEntry();
                getModel().setDataChanged(false);
            }
            boolean isSingle = WTCStringUtils.equals(billDy.getString("billstyle"), BillOpenStyleEnum.SINGLE.getCode());
            // 如果是单页面模式，则在页面中显示请假数据
            if (isSingle) {
                // In single-page mode the child page is embedded in a container, and its page id
                // is what dealSingle and dealSingleClosed later look up as "singlePageId".
                VaApplyService.showSinglePageInContainer(getView());
            }
            vaApplyService.setEntryEntity(this.getView());
            // 汇总类型时长
            VaApplyService.summaryVaTypeTime(this.getView());
            VaApplyService.loadAttPolicy(this.getView());
        }
        // Runs whether or not an attendance file is set, so rows passed in through custom
        // parameters are still filled.
        BillOpenApiService.getInstance().fillBillEntryFromCustomParams(this.getView(), BillTypeEnum.VACATIONBILL);
        // 处理特殊休假数据
        vaApplyService.dealBreastfeedingLeave(this.getView());
        // 需要代办时，代办人和代办原因必录并显示
        boolean isNeedHand = billDy.getBoolean("isneedhand");
        FieldEdit handPerson = this.getView().getControl("handperson");
        FieldEdit handReason = this.getView().getControl("handreason");
        // The hand-over person and reason are required and visible exactly when "isneedhand" is
        // set on the bound bill.
        handPerson.setMustInput(isNeedHand);
        handReason.setMustInput(isNeedHand);
        this.getView().setVisible(isNeedHand, "handperson", "handreason");

        this.getView().updateView("entryentity");
        vaApplyService.handleVisForQuota(this.getView());
        TextEdit entrystarttimetext = this.getControl("entrystarttimetext");
        TextEdit entryendtimetext = this.getControl("entryendtimetext");
        // The start and end time text fields are always required, whatever the bill state.
        entrystarttimetext.setMustInput(true);
        entryendtimetext.setMustInput(true);
        // Only change bills cache the current apply times, presumably for later comparison by the
        // service.
        if (isChange) {
            vaApplyService.cacheEntryApplyTime(this.getView());
        }
        // Resetting the flag last means none of the values written during binding count as changes
        // when the form is closed.
        getModel().setDataChanged(false);
    }
    /**
     * Empties the "datesplitentry" collection directly on the data entity, bypassing the model's
     * row-delete calls.
     */
    private void clearDateSplitEntry() {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("datesplitentry");
        dynamicObjectCollection.clear();
    }

    /**
     * 属性值改变事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (StringUtils.equals(name, "entryapplytime")) {
            LOG.info("Changed Property:{}", name);
            // Returning early keeps the frequent apply-time writes made by refreshEntryEntity and
            // closedCallBack out of the checks below.
            return;
        }
        DynamicObject billDy = this.getView().getModel().getDataEntity(true);
        if (StringUtils.equals(name, "attfile")) {
            // Clearing happens before the check, so the old file's rows and attachments are gone
            // even if the new file fails.
            voidData();
            long attfileBo = billDy.getLong("attfile.id");
            // 是否有代申请权限
            boolean needCheckAttFileAuth = "1".equals(getModel().getDataEntity(true).getString("applytyperadio"));
            // Clearing the file (id 0) only empties the page.
            if (attfileBo != 0) {
                //校验
                UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()), getView().getEntityId());
                applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(this.getView(), false));
                applyAttr.setOpKey("save");
                applyAttr.setBillDys(WTCCollections.modifiableList(billDy));
                applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(billDy, null, 0, "entryentity"));
                VaEntityCheckService billCommonCheckHelper = VaEntityCheckService.createService(attfileBo, ApplyBillCheckEnum.VACATION,
                         null, needCheckAttFileAuth, applyAttr);
                BillResponse billResponse = billCommonCheckHelper.checkAttfile();
                DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
                if (properties.containsKey("hasvaplan")) {
                    // hasvaplan mirrors the check result, so a failed file leaves it false.
                    this.getModel().setValue("hasvaplan", billResponse.isSuccess());
                }
                // A failure that carries messages stops before the layout changes below; a failure
                // with an empty message list still falls through to them.
                if (!billResponse.isSuccess()) {
                    List<String> message = billResponse.getMessage();
                    if (!CollectionUtils.isEmpty(message)) {
                        this.getView().showTipNotification(message.get(0));
                        return;
                    }
                }
                // 默认折叠附件组
                Container attachFlex =  this.getView().getControl("attachflex");
                attachFlex.setCollapse(true);
                // 默认显示有附件面板
                this.getView().setVisible(Boolean.TRUE, "attachmentpanel");
                this.getView().setVisible(Boolean.FALSE, "attlackflex");
                // 默认折叠考勤政策组
                Container attPolicyFlex = this.getView().getControl("attpolicyflex");
                attPolicyFlex.setCollapse(true);
            }
        }
        // Handled independently of the attendance-file branch, so both can run for the same event.
        if (HRStringUtils.equals(name, "isneedhand")) {
            setHandleMustInput(this.getView());
        }

    }

    /**
     * Only a Yes answer to the BACK_ID confirm closes the page. FORCE_CLOSE is set first so that
     * the beforeClosed raised by close() skips dealSingleClosed, and the model is marked unchanged
     * before closing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if (MessageBoxResult.Yes.equals(result) && BACK_ID.equals(messageBoxClosedEvent.getCallBackId())) {
            // 加个标记，一会关闭时避免弹框提示
            this.getView().getPageCache().put(FORCE_CLOSE, "1");
            this.getModel().setDataChanged(false);
            this.getView().close();
        }
    }

    /**
     * Filters out fields whose changes should not count, then, for single-page bills that have not
     * been force-closed, checks for real changes in the main and child pages.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);

        // 以下字段在弹框确认有变化的时候不提示
        Set<String> prop = Sets.newHashSet("employee", "attfile", "vacationtypelist", "hasvaplan", "specialvatype",
                "specialextjson", "entryapplytime", "vaentryid", "splitdate",
                "splittimehour", "splittimeday", "applytime", "enddatestr",
                "startdatestr", "startdate", "enddate",
                "entrystarttimetext","entryendtimetext",
                "entryvatimeday", "entryvatimehour", "offtimeperday"
        );
        // The listed fields are maintained by code rather than typed in by the user, so they are
        // passed to setDataChangeFalse before the change check.
        BillFormInteractiveService.setDataChangeFalse(this.getModel().getDataEntity(true), prop, false);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        String billStyle = dataEntity.getString("billstyle");
        String forceClose = this.getPageCache().get(FORCE_CLOSE);
        // 如果是单页面模式，则点击关闭需要提示判断
        if (StringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode()) && !StringUtils.equals(forceClose, "1")) {
            dealSingleClosed(event);
        }
    }

    /**
     * 不包括假期类型,假期时间
     */
    private static final Set<String> unChangeSet = ImmutableSetUtil.of("datechange","spvacationtype");

    /**
     * Builds a list of at most 4 changed field names, first from the main page and then from the
     * child page (only when the child reports changes, and excluding unChangeSet names). If the
     * list is not empty, the close is cancelled and a confirm box is shown. When no "singlePageId"
     * is cached nothing happens, even if main-page fields changed.
     */
    private void dealSingleClosed(BeforeClosedEvent evt) {
        // 当前页面改变字段
        Iterable<IDataEntityProperty> bizChangedProperties = this.getView().getModel().getDataEntity().getDataEntityState().getBizChangedProperties();
        String split = VaKDStringHelper.split();
        String changeHeadDesc = VaKDStringHelper.changeSetDesc();
        // 最多显示4个字段信息，达到4个时追加省略提示
        int maxChangeSet = 4;
        List<String> localValues = Lists.newArrayListWithCapacity(10);
        for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
            LocaleString displayName = bizChangedProperty.getDisplayName();
            // Properties without a display name cannot be shown and are skipped.
            if (displayName == null) {
                continue;
            }
            // 当前语言环境下的名称
            String localeValue = displayName.getLocaleValue();
            if (localValues.size() < maxChangeSet) {
                localValues.add(localeValue);
            }
        }

        String singlePageId = this.getPageCache().get("singlePageId");
        if (StringUtils.isNotEmpty(singlePageId)) {
            IFormView childPageView = this.getView().getView(singlePageId);
            // A missing child view stops the close with a business error instead of closing
            // silently.
            if (childPageView == null) {
                throw new KDBizException(VaKDStringHelper.singlePageClosedErr());
            }
            IDataModel childModel = childPageView.getModel();
            DynamicObject childDataEntity;
            try {
                childDataEntity = childModel.getDataEntity();
            } catch (KDException ex) {
                // 子页面还未加载完成时主动关闭，childModel.getDataEntity() 处可能抛异常，需要捕获
                LOG.info("子页面异常关闭或者还未加载成功。", ex);
                // Returning without cancelling lets the close go ahead when the child page is not
                // usable.
                return;
            }
            boolean childDataChanged = childModel.getDataChanged();
            if (childDataChanged) {
                Iterable<IDataEntityProperty> childChangedProperties = childDataEntity.getDataEntityState().getBizChangedProperties();
                // 子页面字段名
                for (IDataEntityProperty bizChangedProperty : childChangedProperties) {
                    LocaleString displayName = bizChangedProperty.getDisplayName();
                    if (displayName == null || unChangeSet.contains(bizChangedProperty.getName())) {
                        continue;
                    }
                    // 当前语言环境下的名称
                    String localeValue = displayName.getLocaleValue();
                    if (localValues.size() < maxChangeSet) {
                        localValues.add(localeValue);
                    }
                }
            }
            if (WTCCollections.isNotEmpty(localValues)) {
                // 改变字段显示
                String join = String.join(split, localValues);
                String changeDescResult = changeHeadDesc.concat(join);
                // Because the list is capped, reaching the cap is treated as "there may be more".
                if (localValues.size() >= maxChangeSet) {
                    changeDescResult = changeDescResult.concat(VaKDStringHelper.omit());
                }
                if (WTCStringUtils.isNotEmpty(changeDescResult)) {
                    this.showDateChangeNotifyAndCancelClose(evt, changeDescResult);
                }
            }
        }
    }

    /**
     * Shows a confirm box whose Cancel button is relabelled "back to edit" and whose Yes button is
     * relabelled "exit", and cancels the current close. The page only closes later, through
     * confirmCallBack, when Yes is chosen.
     */
    private void showDateChangeNotifyAndCancelClose(BeforeClosedEvent evt, String changeDesc) {
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        //返回编辑
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "VaApplyBillEdit_15",
                WTABM_FORMPLUGIN));
        //直接退出
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "VaApplyBillEdit_16",
                WTABM_FORMPLUGIN));

        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(BACK_ID, this);
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String changeMsg = VaKDStringHelper.checkedChange();
        // The title is built from two messages joined by a CRLF line break; the list of changed
        // fields goes in the detail text.
        changeMsg += "\r\n";
        changeMsg += VaKDStringHelper.lostChange();
        this.getView().showConfirm(changeMsg, changeDesc, options, ConfirmTypes.Save, confirmCallBackListener, btnNameMaps);

        // Cancelling immediately is required: the confirm box is asynchronous, so without this the
        // page would close before the user answers.
        evt.setCancel(true);
    }

    /**
     * Makes the hand-over person and reason required and visible only when "isneedhand" is
     * checked. When it is unchecked, both values are also cleared so stale entries are not saved
     * with the bill.
     */
    private void setHandleMustInput(IFormView view) {
        boolean isNeedHand = (boolean)view.getModel().getValue("isneedhand");
        ((TextEdit)view.getControl("handperson")).setMustInput(isNeedHand);
        ((TextEdit)view.getControl("handreason")).setMustInput(isNeedHand);
        if(!isNeedHand) {
            view.getModel().setValue("handperson", null);
            view.getModel().setValue("handreason", null);
        }
        view.setVisible(isNeedHand, "handperson", "handreason");
    }

    /**
     * Only deletions from "entryentity" reload the attendance policy and re-summarise the totals;
     * deletions from other entries are ignored.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        EntryProp entryProp = args.getEntryProp();
        if(entryProp != null && "entryentity".equals(entryProp.getName())) {
            VaApplyService.loadAttPolicy(this.getView());
            VaApplyService.summaryVaTypeTime(this.getView());
        }
    }
    /**
      * 清空页面数据
     */
    private void voidData() {
        this.getModel().deleteEntryData("entryentity");

        this.getModel().setValue("isneedhand", null);
        this.getModel().setValue("handreason", null);
        this.getModel().setValue("handperson", null);

        this.getView().setVisible(Boolean.FALSE, "richtexteditorap");
        this.getView().setVisible(Boolean.TRUE, "lackpageflex");
        // 清空并隐藏附件面板
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();
        // Empties the list returned by the panel in place, without creating a new list.
        attachmentDataList.clear();
        this.getView().setVisible(Boolean.FALSE, "attachmentpanel");
        Label label = this.getView().getControl("sumstr");
        label.setText(null);
        String entityName = this.getModel().getDataEntity().getDynamicObjectType().getName();
        // The self-service entities always keep the attachment panel visible, so it is shown again
        // after being hidden above.
        if(StringUtils.equalsAny(entityName, "wtabm_vaapplyself", "wtabm_vaupdateself")){
            this.getView().setVisible(Boolean.TRUE, "attachmentpanel");
            this.getView().setVisible(Boolean.FALSE, "attlackflex");
        }
    }

    /**
     * 初始化gpt入口来源数据
     */
    private void initGptData(Map<String, Object> customParams) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("gptSource为HRAIC， customParams:{}", customParams);
        }
        final String startDateStr = (String) customParams.get("startdate");
        final String endDateStr = (String) customParams.get("enddate");
        final String startMethod = (String) customParams.get("startmethod");
        final String endMethod = (String) customParams.get("endmethod");
        final String applyReason = (String) customParams.get("applyreason");
        final String applyTypeIdStr = (String) customParams.get("applytype");
        //如果参数不完整，则跳过带入GPT带入数据
        if (StringUtils.isAnyEmpty(startDateStr, endDateStr, startMethod, endMethod, applyTypeIdStr)) {
            return;
        }
        try {
            // Both dates must match "yyyy-MM-dd HH:mm", for example "2024-05-06 09:30"; anything
            // else throws and ends up in the catch below.
            Date startDate = WTCDateUtils.parseDate(startDateStr, "yyyy-MM-dd HH:mm");
            Date endDate = WTCDateUtils.parseDate(endDateStr, "yyyy-MM-dd HH:mm");
            long applyTypeId = 0L;
            // A non-numeric type string leaves the id at 0, which is rejected just below.
            if (NumberUtils.isCreatable(applyTypeIdStr)) {
                applyTypeId = Long.parseLong(applyTypeIdStr);
            }
            // 假期参数设置错误，直接不生成默认值
            if (applyTypeId == 0L) {
                LOG.info("【解析休假类型ID为空】，applyTypeIdStr：{}", applyTypeIdStr);
                return;
            }
            // 非自定义方式时，开始结束日期截取到当天0点
            WtcTimeRangeBtnTypeEnum startMethodEnum = WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod);
            WtcTimeRangeBtnTypeEnum endMethodEnum = WtcTimeRangeBtnTypeEnum.getEnumByValue(endMethod);
            // Only the start method decides the truncation, and both dates are truncated. With a
            // non-custom start, "… 09:30" becomes "… 00:00" on the same day.
            if (startMethodEnum != WtcTimeRangeBtnTypeEnum.CUSTOM) {
                startDate = WTCDateUtils.getDayStart(startDate);
                endDate = WTCDateUtils.getDayStart(endDate);
            }
            if (VaApplyService.validDateAndMethod(startDate, endDate, startMethod, endMethod)) {
                // 默认限定只能有一个默认假期的
                this.getModel().deleteEntryData("entryentity");
                int rowIndex = this.getModel().createNewEntryRow("entryentity");
                this.getModel().setValue("entrystartdate", startDate, rowIndex);
                this.getModel().setValue("entryenddate", endDate, rowIndex);
                // The row's own date is the start date's day start, even for custom times.
                this.getModel().setValue("owndate", WTCDateUtils.getDayStart(startDate), rowIndex);
                this.getModel().setValue("entryvacationtype", applyTypeId, rowIndex);
                this.getModel().setValue("entrystartmethod", startMethodEnum.value, rowIndex);
                this.getModel().setValue("entryendmethod", endMethodEnum.value, rowIndex);
                this.getModel().setValue("entryreason", applyReason, rowIndex);
            }
        } catch (Exception ex) {
            LOG.warn("【本人申请休假】从GPT带入数据异常，异常信息：", ex);
        }
    }

    /**
     * Regenerates the leave information of the current bill through the bill check service, using
     * the save operate key. The one-shot "needReGenTime4SubEntry" flag is read and removed before
     * the call; only the exact string "true" enables regeneration of the sub-entry times. The
     * result is only logged, so a failed refresh shows nothing to the user.
     */
    private void refreshApplyTimes() {
        String needReGenTimeStr = this.getView().getPageCache().get("needReGenTime4SubEntry");
        boolean needReGenTime = Boolean.TRUE.toString().equals(needReGenTimeStr);
        this.getView().getPageCache().remove("needReGenTime4SubEntry");
        DynamicObject billDyn = this.getModel().getDataEntity();
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()), this.getView().getEntityId());
        // Here the entity number is set to the view's entity id, whereas the attendance-file
        // checks use BillValidationUtils.getEntityNumber.
        applyAttr.setEntityNumber(this.getView().getEntityId());
        applyAttr.setOpKey("save");
        VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION,
                UnifyBillEnum.VA, Collections.singletonList(billDyn), applyAttr);
        vaBillCheckService.setNeedReGenTime4SubEntry(needReGenTime);
        BillResponse billResponse = vaBillCheckService.refresh();
        LOG.info("重新校验所有校验项并生成休假信息结果：{}，提示信息：{}", billResponse.isSuccess(), billResponse.getMessage());
    }

    /**
     * 刷新分录
     */
    private void refreshEntryEntity() {
        this.getView().updateView("entryentity");
        DynamicObjectCollection entries = this.getModel().getDataEntity().getDynamicObjectCollection(
                "entryentity");
        for (int rowIndex = 0; rowIndex < entries.size(); rowIndex++) {
            DynamicObject entry = entries.get(rowIndex);
            // A DATE unit takes "entryvatimeday" (for example 2); any other unit takes
            // "entryvatimehour" (for example 16).
            if (HRStringUtils.equals(entry.getString("entryunit"), BaseSetTimeUnitEnum.DATE.code)) {
                // 单位天
                this.getView().getModel().setValue("entryapplytime", entry.getBigDecimal("entryvatimeday"), rowIndex);
            } else {
                // 单位小时
                this.getView().getModel().setValue("entryapplytime", entry.getBigDecimal("entryvatimehour"), rowIndex);
            }
            Set<String> prop = Sets.newHashSet("entryapplytime", "vaentryid", "splitdate",
                    "splittimehour", "splittimeday"
            );
            // Called once per row but applies to the whole bill, so the copies above do not make
            // the form look edited.
            BillFormInteractiveService.setDataChangeFalse(this.getModel().getDataEntity(true), prop, false);
        }
        VaApplyService.summaryVaTypeTime(this.getView());
    }

    /**
     * Called for each cell the entry grid formats, and only operation columns are changed.
     * "vadetail" is visible only on lactation-type rows whose method is neither come-late nor
     * go-early. "editrow" is hidden and locked on bills that cannot be edited, and otherwise left
     * as configured.
     */
    @Override
    public void accept(PackageDataEvent pkEvent) {
        String spVaType = pkEvent.getRowData().getString("specialvatype");
        long specialVaMethodId = pkEvent.getRowData().getLong("specialvamethod.id");
        // The parent of an entry row is the bill header, whose status decides whether rows can be
        // edited.
        DynamicObject bill = (DynamicObject) pkEvent.getRowData().getParent();
        if (pkEvent.getSource() instanceof OperationColumn) {
            @SuppressWarnings("unchecked")
            List<OperationColItem> operationColItems = (List<OperationColItem>) pkEvent.getFormatValue();
            for (OperationColItem operationColItem : operationColItems) {
                if ("vadetail".equalsIgnoreCase(operationColItem.getOperationKey())) {
                    // 非哺乳假，或哺乳假为晚到、早走方式时，隐藏并锁定
                    if (!StringUtils.equals(spVaType,SpecialVaTypeEnum.LACTATION_TYPE.vaType)
                            || BaseSetTimeBreastDayTypeEnum.COME_LATE.id.longValue() == specialVaMethodId
                            || BaseSetTimeBreastDayTypeEnum.GO_EARLY.id.longValue() == specialVaMethodId) {
                        operationColItem.setVisible(false);
                        operationColItem.setLocked(true);
                    } else {
                        // 哺乳期才需要显示
                        operationColItem.setVisible(true);
                        operationColItem.setLocked(false);
                    }
                } else if ("editrow".equalsIgnoreCase(operationColItem.getOperationKey())) {
                    OperationStatus status = this.getView().getFormShowParameter().getStatus();
                    // With no parent bill the edit button is left untouched.
                    if (bill != null && !canEdit(bill.getString("billstatus"), status)) {
                        operationColItem.setVisible(false);
                        operationColItem.setLocked(true);
                    }
                }
            }
        }
    }

    /**
     * Narrows the attendance-file F7 list to the bill's organisation when applying on behalf of
     * someone. An applytyperadio of "0" adds no filter, and neither does an empty organisation.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if ("attfilebasef7".equals(name)){
            String applyRadio = getModel().getDataEntity(true).getString("applytyperadio");
            if("0".equals(applyRadio)){
                //申请方式为本人。不需要做代申请权限。直接返回
                return;
            }
            DynamicObject org = getModel().getDataEntity().getDynamicObject("org");
            if(null !=org) {
                // The filter compares "org.id" with the id of the organisation currently on the
                // bill header.
                evt.getCustomQFilters().add(new QFilter("org.id", "=", org.get("id")));
            }
        }
    }
}
