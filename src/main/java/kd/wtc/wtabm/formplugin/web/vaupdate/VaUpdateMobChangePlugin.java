/*
 * Mobile form logic for a leave change bill. When opened as new with a "changeId", it copies the
 * parent leave bill's header, entries, sub-entries and attachments into the new bill. It then
 * splits entries by archive-control periods and switches the page between two handling modes in
 * "billstate": "1" adjusts the actual leave times, and "2" records that no leave was taken and
 * zeroes the times. afterBindData drives the first load, propertyChanged on "billstate" re-copies
 * the parent and switches mode, and the operation hooks validate save, submit, entry deletion and
 * revoke-cancel. Attachment lists, handler fields and marker keys pass between steps through the
 * page cache.
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.mobile.ComComponentsHelper;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

public final class VaUpdateMobChangePlugin extends AbstractMobFormPlugin implements VaApplyMobConstants, VaApplyConstants {

    /**
     * Page-cache key for the Base64-serialized attachment list. afterBindData stores it, and
     * dealAttachAndTotalTimeWhenAdjust reads it back to rebind the attachment panel when mode "1"
     * is chosen.
     */
    private static final String NEWATTACHMENT = "newattachment";
    /**
     * Page-cache key written in afterBindData with the same serialized list as NEWATTACHMENT, so
     * both start out equal.
     */
    private static final String OLDATTACHMENT = "oldattachment";
    /**
     * Return value of the "back_callback" child page that means the page should not be refreshed.
     */
    private static final String DEL_PAGE = "WTC_DEL_PAGE";

    /**
     * Shared singleton helper that fills display fields, approval info and time totals on this
     * view.
     */
    private final VaApplyMobBusiness vaApplyMobBusiness = VaApplyMobBusiness.getInstance();
    /**
     * Service taken from the application context. It caches and refreshes entry apply times,
     * checks entry storage and sets operation-line visibility.
     */
    VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);
    private static final Log LOG = LogFactory.getLog(VaUpdateMobChangePlugin.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Every registered key goes through click, which first hands it to setUpAndDown and then
        // handles "historyflex" and "flexchangever" itself.
        this.addClickListeners("panelup", "paneldown", "lbl_up", "lbl_down", "historyflex", "historyap", "flexchangever");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // Assumes the form is opened as a mobile bill; any other parameter type fails this cast.
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) evt.getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("businessKey");
        LOG.info("VaUpdateMobChangePlugin.preOpenForm.customParam:{}", customParam);
        // A "businessKey" custom parameter becomes the primary key, so the form loads that
        // existing bill; a non-numeric value makes Long.parseLong throw.
        if (customParam != null) {
            long pkId = Long.parseLong(formShowParameter.getCustomParam("businessKey").toString());
            formShowParameter.setPkId(pkId);
        }
        formShowParameter.setCaption(ResManager.loadKDString("变更申请", "VaUpdateMobChangePlugin_0", "wtc-wtabm-formplugin"));
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The status picks the path: ADDNEW builds a change bill from its parent, and any other
        // status works on the bill already loaded.
        OperationStatus status = getView().getFormShowParameter().getStatus();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        // "changeId" must be passed as a Long or be absent; it is the id of the bill being
        // changed.
        Long pkId = getView().getFormShowParameter().getCustomParam("changeId");
        // Default entity for the attachment lookup further down; it is replaced by the parent's
        // entity type when a parent is found.
        String entityType = getView().getEntityId();
        if (status.equals(OperationStatus.ADDNEW)) {
            // The parent is loaded before pkId is checked, so with no changeId the filter compares
            // id to null and parentDynObj may come back null.
            DynamicObject parentDynObj = serviceHelper.loadDynamicObject(new QFilter("id", "=", pkId));
            // Order matters: parentid is set first, then copyModel rebuilds header and entries,
            // then copyAttachment gives the bill a new id and clones the parent's attachments onto
            // it.
            if (pkId != null) {
                this.getModel().setValue("parentid", pkId);
                this.copyModel(parentDynObj);
                this.copyAttachment(pkId);
            }
            // Attachments are read below under the parent's entity type. For example, a parent
            // with ischange true and applytyperadio "0" gives "wtabm_vaupdateself".
            if(parentDynObj != null){
                entityType = getEntityIdByDyn(parentDynObj);
            }
        } else {
            String billStatus = this.getModel().getDataEntity().getString("billstatus");
            // For a bill that already exists, entries are split only when the archive-control
            // service says this bill status and operation status need it.
            if (VaTpArchiveControlCommonService.getInstance().needSplitEntryData(billStatus, status)) {
                this.splitEntryData();
            }
        }
        IFormView view = this.getView();
        DynamicObject vaApplyChangeBill = view.getModel().getDataEntity(true);
        // Maps the stored flag to the mode value: isnotleave true gives "2" (no leave taken),
        // false gives "1" (adjust times).
        String billState = vaApplyChangeBill.getBoolean("isnotleave") ? "2" : "1";
        DynamicObjectCollection vaApplyChangeBillEntry = vaApplyChangeBill.getDynamicObjectCollection("entryentity");
        //获取附件
        if (pkId == null || Long.parseLong(pkId.toString()) == 0) {
            pkId = this.getModel().getDataEntity().getLong("id");
        }
        // The list is serialized into both cache keys so that later mode switches can rebind the
        // same attachments without another query.
        List<Map<String, Object>> oldAttachment = AttachmentServiceHelper.getAttachments(entityType, pkId, "attachmentpanel");
        String oldAttachCache = SerializationUtils.serializeToBase64(oldAttachment);
        this.getView().getPageCache().put(OLDATTACHMENT, oldAttachCache);
        this.getView().getPageCache().put(NEWATTACHMENT, oldAttachCache);
        // "paneldown" always starts hidden, and "panelup" is hidden as well when there is at most
        // one entry, since there is nothing to scroll to.
        this.getView().setVisible(Boolean.FALSE, new String[]{"paneldown"});
        if (vaApplyChangeBillEntry.size() <= 1) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"panelup"});
        }

        CardEntry cardEntry = this.getView().getControl("entryentitychange");
        // Hides the "flexchangever" child in each card of "entryentitychange", one card per row of
        // "entryentity".
        for (int i = 0; i < vaApplyChangeBillEntry.size(); i++) {
            cardEntry.setChildVisible(false, i, new String[]{"flexchangever"});
        }

        vaApplyMobBusiness.setVaApproInfo(vaApplyChangeBill, this.getView(), 1);
        // Setting "billstate" inside beginInit/endInit keeps propertyChanged from firing, so
        // treatMethodChanged, which reloads and re-copies the parent, is not run during load.
        // updateView then refreshes the shown value.
        this.getModel().beginInit();
        this.getModel().setValue("billstate", billState);
        this.getModel().endInit();
        this.getView().updateView("billstate");
        vaApplyService.cacheEntryApplyTime(view);
        // Applies the mode's layout and time figures without reloading the parent bill.
        this.judgeTreatMethod(billState);

        //获取经办人跟经办原因
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        String handPerson = dataEntity.getString("handperson");
        Label handPersonLabel = this.getView().getControl("labelapperson");
        handPersonLabel.setText(handPerson);
        Label handReasonLabel = this.getView().getControl("labelapreason");
        String labelReason  = dataEntity.getString("handreason");
        handReasonLabel.setText(labelReason);
        this.getView().getPageCache().put("labelapperson",handPerson);
        this.getView().getPageCache().put("labelreason",labelReason);
        this.getView().getPageCache().put("isneedhand", dataEntity.getString("isneedhand"));

        showPageStyle();
        vaApplyService.setMobOpLineVisable(getModel(),getView());
    }

    private void showPageStyle() {
        // In single-bill style the two panels are hidden; in any other style they are shown.
        boolean isSingle = WTCStringUtils.equals(this.getModel().getDataEntity().getString("billstyle"), BillOpenStyleEnum.SINGLE.getCode());
        this.getView().setVisible(!isSingle, new String[]{"flexpanelap71","flexpanelap20"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Only a change of "billstate" switches mode, but operation-line visibility is recomputed
        // after every property change.
        if ("billstate".equals(name)) {
            //获取处理方式
            String billState = (String) this.getModel().getValue("billstate");
            treatMethodChanged(billState);
        }
        vaApplyService.setMobOpLineVisable(getModel(),getView());
    }

    private void treatMethodChanged(String billState) {
        Label treatMethodTipsLabel = this.getView().getControl("treatmethodtips");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        // The unboxing cast needs "parentid" to be set; a null value throws here.
        long parentId = (long) this.getModel().getValue("parentid");
        DynamicObject parentDynObj = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
        // An empty or null mode is treated the same as "1".
        if ("1".equals(billState) || "".equals(billState) || billState == null) {
            //有假
            dealTreatmentChangeBaseInfo(false);
            // "TREATMENT_METHOD" stays in the cache only while the mode is being applied and is
            // cleared at the end of this method.
            this.getView().getPageCache().put("TREATMENT_METHOD", "TREATMENT_METHOD");
            // Rebuilds all entries from the parent, so edits made on this page are replaced by the
            // parent's values.
            this.copyModel(parentDynObj);
            vaApplyMobBusiness.showEntryCardHeader(getView());
            vaApplyMobBusiness.refreshApplyTimes(this.getView());
            DynamicObject mainEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection vaApplyChangeBillEntry = mainEntity.getDynamicObjectCollection("entryentity");
            vaApplyMobBusiness.setShowDate(vaApplyChangeBillEntry, this.getModel());
            vaApplyMobBusiness.setBreLeaveInfo(mainEntity, this.getView());
            vaApplyMobBusiness.setVaTime(vaApplyChangeBillEntry, this.getModel());
            this.getView().updateView("entryentity");

            // Rebinds the attachment panel from the cached list and recomputes the total-time line
            // for the adjust layout.
            this.dealAttachAndTotalTimeWhenAdjust();

        }else if ("2".equals(billState)) {
            // When checkAllEntryStorage reports true, the switch to "2" is refused. The mode goes
            // back to "1" in init mode so this method is not re-entered, and the early return
            // skips the rest, including clearing "TREATMENT_METHOD".
            if (vaApplyService.checkAllEntryStorage(getView(),this.getModel())) {
                this.getModel().beginInit();
                this.getModel().setValue("billstate", "1");
                this.getModel().endInit();
                this.getView().updateView("billstate");
                return;
            }
            //实际没假
            this.dealTreatmentChangeBaseInfo(true);
            // In mode "2" the parent copy runs inside beginInit/endInit, unlike the mode "1" path
            // above.
            this.getModel().beginInit();
            this.copyModel(parentDynObj);
            this.getModel().endInit();
            this.dealAttachAndTimeWhenNotLeave();
        }
        VaApplyMobBusiness.getInstance().setHandPanelVisible(this.getView(),billState);
        // Entry model ids are refreshed after either mode has rebuilt the entries.
        BillCommonService.getInstance().setModelId(this.getModel().getDataEntity(), true, "entryentity");
        this.getView().getPageCache().put("TREATMENT_METHOD", "");
    }

    private  void dealTreatmentChangeBaseInfo(boolean isNotLeave) {
        // This setValue is not in init mode, so it does fire propertyChanged; that only reaches
        // the operation-line refresh because the field is not "billstate".
        this.getModel().setValue("isnotleave", isNotLeave);
        Label treatMethodTipsLabel = this.getView().getControl("treatmethodtips");
        if (!isNotLeave) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexdownup"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"attachmentpanel"});
            treatMethodTipsLabel.setText(ResManager.loadKDString("实际休假时间与原休假单申请的时间不一致，请填写实际休假时间。", "VaUpdateMobChangePlugin_1", "wtc-wtabm-formplugin"));
        } else {
            // In mode "2", "flexdownup" is hidden only if the cached "updown" state is "up";
            // otherwise its visibility is left unchanged.
            if ("up".equals(this.getView().getPageCache().get("updown"))) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexdownup"});
            }
            treatMethodTipsLabel.setText(ResManager.loadKDString("实际没有休假，无需维护休假信息，原休假单做失效处理。", "VaUpdateMobChangePlugin_2", "wtc-wtabm-formplugin"));
        }
        // Mode "1" passes true: "adjustflex" is shown and "updownflex"/"invalidflex" are hidden.
        // Mode "2" does the opposite.
        this.flexVisible(!isNotLeave);
    }

    private void dealAttachAndTotalTimeWhenAdjust() {
        //加载附件
        String newAttachCache = this.getView().getPageCache().get(NEWATTACHMENT);
        // Expects the cache entry written in afterBindData; the result is bound to the panel as
        // is.
        List<Map<String, Object>> newAttachment = (List) SerializationUtils.deSerializeFromBase64(newAttachCache);
        AttachmentPanel panel = this.getControl("attachmentpanel");
        panel.bindData(newAttachment);

        DynamicObject vaApplyChangeBill = this.getView().getModel().getDataEntity(true);
        // The total-time line is filled into "vasumtimeflex" using the "vaapply" variant.
        vaApplyMobBusiness.vaTotalTimeLineFeed(vaApplyChangeBill, this.getView(),"vasumtimeflex", "vaapply");
    }

    private void dealAttachAndTimeWhenNotLeave() {
        DynamicObject vaApplyChangeBill = this.getView().getModel().getDataEntity(true);
        DynamicObjectCollection vaApplyChangeBillEntry = vaApplyChangeBill.getDynamicObjectCollection("entryentity");
        // In mode "2" every entry's day and hour leave time is set to 0.0, because no leave was
        // actually taken.
        for (int index = 0; index < vaApplyChangeBillEntry.size(); ++index) {
            this.getModel().setValue("entryvatimeday", 0.0, index);
            this.getModel().setValue("entryvatimehour", 0.0, index);
        }
        CardEntry cardEntry = this.getView().getControl("entryentity");
        // 如果是哺乳假则隐藏开始和结束时间
        for (int index = 0; index < vaApplyChangeBillEntry.size(); ++index) {
            if (HRStringUtils.equals(vaApplyChangeBillEntry.get(index).getString("specialvatype") , SpecialVaTypeEnum.LACTATION_TYPE.vaType) ){
                cardEntry.setChildVisible(false,index,new String[]{"entrystarttimetext1"});
                cardEntry.setChildVisible(false,index,new String[]{"entryendtimetext1"});
            }else{
                cardEntry.setChildVisible(true,index,new String[]{"entrystarttimetext1"});
                cardEntry.setChildVisible(true,index,new String[]{"entryendtimetext1"});
            }
        }

        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        vaApplyMobBusiness.setApproEntity(dataEntity,this.getModel());
        this.getView().updateView("entryentity");
        // The mode "2" total goes to "vasumflex" with the "det" variant, unlike the adjust layout.
        vaApplyMobBusiness.vaTotalTimeLineFeed(dataEntity, this.getView(),"vasumflex", "det");
    }

    /**
     * Applies the same mode layout as treatMethodChanged but works on the data already loaded. It
     * is used at bind time so that opening a bill does not overwrite it with the parent.
     */
    private void judgeTreatMethod(String billState) {
        this.getModel().getDataEntity(true);
        // The mode "1" path here only refreshes apply times and leave times. It does not redo the
        // card header, show dates or break-leave info the way treatMethodChanged does.
        if ("1".equals(billState) || "".equals(billState) || billState == null) {
            this.dealTreatmentChangeBaseInfo(false);
            vaApplyMobBusiness.refreshApplyTimes(this.getView());
            DynamicObject mainEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection vaApplyChangeBillEntry = mainEntity.getDynamicObjectCollection("entryentity");
            vaApplyMobBusiness.setVaTime(vaApplyChangeBillEntry, this.getModel());

            this.dealAttachAndTotalTimeWhenAdjust();
        } else if ("2".equals(billState)) {
            this.dealTreatmentChangeBaseInfo(true);
            this.dealAttachAndTimeWhenNotLeave();
        }
        this.getView().updateView("entryentity");
        VaApplyMobBusiness.getInstance().setHandPanelVisible(this.getView(),billState);
    }

    private void flexVisible(Boolean isVisible) {
        this.getView().setVisible(!isVisible, new String[]{"updownflex"});
        this.getView().setVisible(!isVisible, new String[]{"invalidflex"});
        this.getView().setVisible(isVisible, new String[]{"adjustflex"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Stops at once if an earlier handler has already cancelled the operation, and again after
        // the status check below, which may cancel it.
        if (args.isCancel()) {
            return;
        }
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        vaApplyMobBusiness.billStatusCheckForDetail(operateKey, dataEntity, args, this.getView());
        if (args.isCancel()) {
            return;
        }
        switch (operateKey) {
            case "submit":
            case "save":
                IFormView view = this.getView();
                view.getFormShowParameter().getStatus();
                String billState = (String) this.getModel().getValue("billstate");
                // In mode "1" the handler fields must pass valiteHandMust; if it returns false,
                // the rest of the save/submit preparation is skipped.
                if (HRStringUtils.equals(billState,"1")) {
                    if (!VaApplyMobBusiness.getInstance().valiteHandMust(args,view)) {
                        return;
                    }
                }else {
                    // 不是1（有休）的状态则清空经办人信息
                    this.getModel().setValue("isneedhand",false);
                    this.getModel().setValue("handperson",null);
                    this.getModel().setValue("handreason",null);
                }
                Object treatMethodGroup = this.getModel().getValue("billstate");
                // In mode "2" attachments are copied again from changeId or this bill's id. In
                // ADDNEW status each copyAttachment call gives the bill a fresh id, and the copies
                // are keyed to the id the bill is saved with.
                if ("2".equals(treatMethodGroup)){
                    Long pkId = this.getView().getFormShowParameter().getCustomParam("changeId");
                    if (pkId == null || Long.parseLong(pkId.toString()) == 0) {
                        pkId = dataEntity.getLong("id");
                    }
                    this.copyAttachment(pkId);
                }
                //设置模型id
                BillCommonService.getInstance().setModelId(this.getModel().getDataEntity(true),true , "entryentity");
                break;
            case "mob_deleteentry":
                // Deleting an entry is cancelled when checkEntryStorage reports true for the
                // current row.
                if(vaApplyService.checkEntryStorage(getView(),this.getModel())){
                    args.setCancel(true);
                    return;
                }
                long parentId = dataEntity.getLong("parentid");
                DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entryentity");
                int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                // A current-row index outside the entries, such as -1 when no row is selected,
                // skips the rule checks and lets the deletion go ahead.
                if(rowIndex >=0 && rowIndex < entries.size()){
                    DynamicObject changeEntry = entries.get(rowIndex);
                    long parentEntryId = changeEntry.getLong("entryparentid");
                    //获取父单据
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
                    // Assumes the parent bill exists; loadSingle by "parentid" supplies the
                    // parent's entries for the lookup below.
                    DynamicObject parentBillDyn = serviceHelper.loadSingle(parentId);
                    //从父单据休假明细中查找有没有与当前休假明细id一致的
                    Optional<DynamicObject> first = parentBillDyn.getDynamicObjectCollection("entryentity").stream().filter(et -> (long) et.getPkValue() == parentEntryId).findFirst();
                    if(first.isPresent()){
                        DynamicObject entryRow = first.get();
                        String authAppIdForFormPlugin = BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView());
                        //补充校验参数
                        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(authAppIdForFormPlugin,getView().getEntityId());
                        applyAttr.setEntityNumber(getView().getEntityId());
                        applyAttr.setOpKey("save");
                        applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{dataEntity}));

                        long attFileBoId = dataEntity.getLong("attfile.id");
                        // The attendance-file permission check runs only when "applytyperadio" is
                        // "1".
                        boolean needCheckAttFileAuth = "1".equals(dataEntity.getString("applytyperadio"));
                        VaEntityCheckService changeCheckHelper = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth,applyAttr);
                        // Both maps are keyed by date and cover the parent row's date range and
                        // leave type: one holds change settings, the other holds calculation
                        // rules.
                        Map<Date, DynamicObject> changeSetDyMap = changeCheckHelper.getBillAutoOperator().getChangeSetDy(attFileBoId,entryRow.getDate("entrystartdate"), entryRow.getDate("entryenddate"), entryRow.getLong("entryvacationtype.id"));

                        Map<Date,DynamicObject> ruleCalDyMap = changeCheckHelper.getBillAutoOperator().getRuleCalDy(attFileBoId,entryRow.getDate("entrystartdate"),entryRow.getDate("entryenddate") ,entryRow.getLong("entryvacationtype.id"));
                        boolean useStartOrEnd = changeCheckHelper.getUseStartOrEnd();
                        DynamicObject ruleDy = null, changeSetDy = null;
                        if (MapUtils.isNotEmpty(ruleCalDyMap)) {
                            // Keys are sorted ascending, and useStartOrEnd picks the first
                            // (earliest) or the last (latest) date. For example, with keys {Mar 1,
                            // Mar 10}, true picks the Mar 1 rule and false picks the Mar 10 rule.
                            List<Date> sortedKeys = ruleCalDyMap.keySet().stream().sorted().collect(Collectors.toList());
                            //按使用开始或结束时间取对应的规则
                            ruleDy = useStartOrEnd ? ruleCalDyMap.get(sortedKeys.get(0)) : ruleCalDyMap.get(sortedKeys.get(sortedKeys.size() - 1));
                        }
                        if (MapUtils.isNotEmpty(changeSetDyMap)) {
                            List<Date> sortedKeys = changeSetDyMap.keySet().stream().sorted().collect(Collectors.toList());
                            //按使用开始或结束时间取对应的变更设置
                            changeSetDy = useStartOrEnd ? changeSetDyMap.get(sortedKeys.get(0)) : changeSetDyMap.get(sortedKeys.get(sortedKeys.size() - 1));
                        }
                        // With no rule found, a tip is shown, the deletion is cancelled and the
                        // remaining checks are skipped.
                        if(MapUtils.isEmpty(ruleCalDyMap) || ruleDy==null){
                            String failMsg = VaKDStringHelper.notFindRuleCantChange(UnifyBillEnum.VA.getDescriptionStr());
                            getView().showTipNotification(failMsg);
                            args.setCancel(true);
                            return;
                        }
                        // With no change setting found, the entry cannot be changed: a tip is
                        // shown and the deletion is cancelled, so the row stays.
                        if(MapUtils.isEmpty(changeSetDyMap) || changeSetDy == null){
                            String failMsg = VaKDStringHelper.canNotChange(UnifyBillEnum.VA.getDescriptionStr());
                            getView().showTipNotification(failMsg);
                            args.setCancel(true);
                            return;
                        }

                    }
                }
                break;
            case "changeddetail":
                // Opens a modal change-record page for the current entry, passing its id, this
                // entity name and the bill's "parentid".
                DynamicObject curEntry = this.getModel().getEntryRowEntity("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("wtbs_showchangedetailmob");
                OpenStyle style = new OpenStyle();
                style.setShowType(ShowType.Modal);
                showParameter.setOpenStyle(style);
                showParameter.setCaption("变更记录");
                showParameter.setCustomParam("entryid", curEntry.getLong("id"));
                showParameter.setCustomParam("entityName", "wtabm_vaupdate");
                showParameter.setCustomParam("parentid", this.getModel().getDataEntity().getLong("parentid"));
                this.getView().showForm(showParameter);
                break;
            case "revokecancel":
                // Revoke-cancel is refused under the same storage check as entry deletion.
                if(vaApplyService.checkEntryStorage(getView(),this.getModel())){
                    args.setCancel(true);
                    return;
                }
                //执行撤销作废操作
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtabm_vaapply");
                // Loads every leave bill that shares this bill's "originalid" and keeps the one
                // whose own id equals that "originalid".
                QFilter originalIdFilter = new QFilter("originalid", "=", this.getModel().getDataEntity().getLong("originalid"));
                DynamicObject[] originalBills = helper.loadDynamicObjectArray(new QFilter[]{originalIdFilter});
                DynamicObject originalBill = Arrays.stream(originalBills).filter(bill -> bill.getLong("id") == (this.getModel().getDataEntity().getLong("originalid"))).findFirst().orElse(null);
                DynamicObject parentBill = Arrays.stream(originalBills).filter(bill -> bill.getLong("id") == (this.getModel().getDataEntity().getLong("parentid"))).findFirst().orElse(null);
                // Without the original bill, nothing is restored and the operation goes on
                // unchanged.
                if (originalBill == null) {
                    return;
                }
                DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
                int index = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject entry = entryEntity.get(index);
                // Recomputes the current row's apply time and totals, then marks the row as not
                // cancelled.
                this.restoreEntryApplyTime(originalBill,this.getModel().getEntryCurrentRowIndex("entryentity"));
                entry.set("cancelstatus",false);
                vaApplyService.setMobOpLineVisable(getModel(),getView());
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        boolean isSuccess;
        switch (operateKey) {
            case "save":
                // After a successful save the change-approval info is shown again.
                isSuccess = args.getOperationResult().isSuccess();
                if (isSuccess) {
                    vaApplyMobBusiness.showVaUpdateAppro(this.getView());
                }
                break;
            case "submit":
                boolean isSuccessSub = args.getOperationResult().isSuccess();
                // Show dates are reset after a submit whether or not it succeeded; the feedback
                // page appears only on success.
                DynamicObjectCollection vaApplyChangeBillEntry = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                vaApplyMobBusiness.setShowDate(vaApplyChangeBillEntry, this.getModel());
                if (isSuccessSub) {
                    vaApplyMobBusiness.showFeedBackPage(this.getView());
                }
                break;
            case "mob_deleteentry":
                // After an entry is deleted the operation-line visibility is recomputed for the
                // remaining rows.
                vaApplyService.setMobOpLineVisable(getModel(),getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Every registered click, including the up/down panels and labels, first goes to
        // setUpAndDown.
        vaApplyMobBusiness.setUpAndDown(key, this.getView(), this.getModel());
        if ("historyflex".equals(key)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("wtabm_vaupdate_his");
            String entityId = this.getView().getEntityId();
            // The history page gets type "updateself" for the self-service entity and "update" for
            // any other entity.
            String type = "update";
            if ("wtabm_vaupdateself".equals(entityId)) {
                type = "updateself";
            }
            showParameter.setCustomParam("type", type);
            Object pkId = this.getView().getFormShowParameter().getCustomParam("changeId");
            LOG.info("VaUpdateMobChangePlugin.click.pkId1:{}", pkId);
            // The history page is keyed by changeId when one is present and non-zero; otherwise it
            // uses this bill's own id.
            if (pkId == null || Long.parseLong(pkId.toString()) == 0) {
                showParameter.setCustomParam("pkId", this.getModel().getDataEntity().getLong("id"));
                LOG.info("VaUpdateMobChangePlugin.click.pkId3:{}", this.getModel().getDataEntity().getLong("id"));
            } else {
                showParameter.setCustomParam("pkId",pkId);
                LOG.info("VaUpdateMobChangePlugin.click.pkId2:{}", pkId);
            }
            this.getView().showForm(showParameter);
        } else if ("flexchangever".equals(key)) {
            List<Map<String, String>> traverParams = vaApplyMobBusiness.queryChangEver(getView());
            // With no change-check data, only a tip is shown; otherwise a selection page opens
            // whose result returns through "back_changever".
            if (traverParams.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("无变更校验数据。", "VaUpdateMobChangePlugin_4", "wtc-wtabm-formplugin"));
            } else {
                CloseCallBack typeCallBack = new CloseCallBack(this, "back_changever");
                ComComponentsHelper.getInstance()
                        .openNoHelpTypePage(this.getView(), ResManager.loadKDString("请选择", "VaUpdateMobChangePlugin_5", "wtc-wtabm-formplugin"), TypeSelCusStyleEnum.VAAPPLY.getEvent(), traverParams, typeCallBack);
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        switch (actionId) {
            case "back_changever":
                // The selection page is expected to return a string-to-string map, which
                // setChangEver applies to the view.
                Map<String,String> returnData = (Map<String, String>) event.getReturnData();
                vaApplyMobBusiness.setChangEver(getView(),returnData);
                break;
            case "back_callback":
                LOG.info("vaupdate callback return");
                Object returnedData = event.getReturnData();
                // The page is refreshed unless the child returned DEL_PAGE; a null return becomes
                // "null" through String.valueOf and still triggers a refresh.
                if (!StringUtils.equals(DEL_PAGE, String.valueOf(returnedData))) {
                    this.getView().invokeOperation("refresh");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 变更时复制附件
     *
     * @param parentId
     */
    private void copyAttachment(Long parentId) {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            // A new global id is put on the bill before any attachment is found, so the bill gets
            // a new id even when the parent has no attachments.
            Long pkValue = DB.genGlobalLongId();
            this.getModel().getDataEntity().set("id", pkValue);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
            // Attachment records are matched by "finterid" against the parent id as a string.
            QFilter filter = new QFilter("finterid", "=", parentId.toString());
            DynamicObject[] originalAttachments = helper.loadDynamicObjectArray(new QFilter[]{filter});
            LOG.info("VaUpdateMobChangePlugin.copyAttachment.parentId:{},pkValue:{},originalAttachments:{}", parentId, pkValue, originalAttachments);
            if (originalAttachments == null || originalAttachments.length == 0) {
                return;
            }
            String entityId = this.getView().getEntityId();
            String type = "wtabm_vaupdate";
            // The copies are typed to the view's entity: "wtabm_vaupdateself" for self-service,
            // "wtabm_vaupdate" otherwise.
            if ("wtabm_vaupdateself".equals(entityId)) type = "wtabm_vaupdateself";
            DynamicObject[] attachments = new DynamicObject[originalAttachments.length];
            for (int i = 0; i < originalAttachments.length; i++) {
                DynamicObject attachment = originalAttachments[i];
                DynamicObject newAttachment = helper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(attachment, newAttachment);
                // Each copy keeps the original's fields but is moved to this bill's type and new
                // id. All copies are saved in one batch.
                newAttachment.set("fbilltype", type);
                newAttachment.set("finterid", pkValue);
                attachments[i] = newAttachment;
            }
            helper.save(attachments);
        }
    }

    /**
     * parentDynObj must not be null. The method rebuilds the whole header and entry list of this
     * bill from it, and the "CACHE_KEY_SET_VAL_BY_PARENT" marker is in the page cache only while
     * the copy runs.
     */
    private void copyModel(DynamicObject parentDynObj) {
        this.getView().getPageCache().put("CACHE_KEY_SET_VAL_BY_PARENT", "CACHE_KEY_SET_VAL_BY_PARENT");
        this.getModel().setValue("originalid", parentDynObj.getLong("originalid"));
        this.getView().getModel().setValue("employee", parentDynObj.get("employee"));
        this.getView().getModel().setValue("attfilebasef7", parentDynObj.get("attfilebasef7"));
        this.getView().getModel().setValue("attfile", parentDynObj.get("attfile"));
        BillApplyTypeEnum billApplyTypeEnum = null ;
        String entityId = this.getView().getEntityId();
        // The apply type comes from the view's entity, not from the parent: "wtabm_vaupdate" gives
        // OTHER, "wtabm_vaupdateself" gives SELF, and any other entity throws.
        if ("wtabm_vaupdate".equals(entityId)) {
            billApplyTypeEnum = BillApplyTypeEnum.OTHER;
        } else if ("wtabm_vaupdateself".equals(entityId)) {
            billApplyTypeEnum = BillApplyTypeEnum.SELF;
        } else {
            throw new KDBizException(ResManager.loadKDString("不支持的申请类型。", "VaUpdateMobChangePlugin_6", "wtc-wtabm-formplugin"));
        }
        this.getView().getModel().setValue("applytyperadio",billApplyTypeEnum.getCode() );
        this.getView().getModel().setValue("handperson", parentDynObj.getString("handperson"));
        this.getView().getModel().setValue("handreason", parentDynObj.getString("handreason"));
        // Existing entries are deleted first, so calling this again on a mode switch replaces rows
        // instead of adding to them.
        this.getView().getModel().deleteEntryData("entryentity");
        this.getModel().setValue("org",parentDynObj.getLong("org.id"));
        this.getModel().setValue("billstyle", parentDynObj.getString("billstyle"));

        DynamicObjectCollection parentEntry = parentDynObj.getDynamicObjectCollection("entryentity");
        // Live entry collection of this bill. Because it was just emptied, each createNewEntryRow
        // appends at the loop index that restoreEntry then fills.
        DynamicObjectCollection dynamicObjectCollection = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        this.getView().getPageCache().put("specialvamethod", "1");
        for (int index = 0; index < parentEntry.size(); ++index) {
            this.getView().getModel().createNewEntryRow("entryentity");
            restoreEntry(parentEntry, index, dynamicObjectCollection);
        }
        // Splitting runs only after all parent rows are rebuilt, and model ids are set after the
        // split so that added rows get them too.
        this.splitEntryData();
        BillCommonService.getInstance().setModelId(this.getModel().getDataEntity(), true, "entryentity");
        this.getView().getPageCache().remove("CACHE_KEY_SET_VAL_BY_PARENT");
    }

    /**
     * Copies one parent entry row into the change row at the same index through the model, so
     * field change handling runs for each value.
     */
    private void restoreEntry(DynamicObjectCollection parentEntry, int index, DynamicObjectCollection dynamicObjectCollection) {
        DynamicObject row = parentEntry.get(index);
        this.getView().getModel().setValue("entrystartmethod", row.get("entrystartmethod"), index);
        this.getView().getModel().setValue("entryendmethod", row.get("entryendmethod"), index);
        this.getView().getModel().setValue("entryreason", row.get("entryreason"), index);
        this.getView().getModel().setValue("specialvamethod", row.get("specialvamethod"), index);
        this.getView().getModel().setValue("specialvatype", row.get("specialvatype"), index);
        this.getView().getModel().setValue("specialextjson", row.get("specialextjson"), index);
        this.getView().getModel().setValue("owndate", row.get("owndate"), index);
        this.getView().getModel().setValue("entryunit", row.get("entryunit"), index);
        this.getView().getModel().setValue("entryvatimeday", row.get("entryvatimeday"), index);
        this.getView().getModel().setValue("entryvatimehour", row.get("entryvatimehour"), index);
        // The parent row's primary key is stored as "entryparentid"; the delete check later uses
        // it to find the parent row.
        this.getView().getModel().setValue("entryparentid", row.getPkValue(), index);
        this.getView().getModel().setValue("entrystartdate", row.get("entrystartdate"), index);
        this.getView().getModel().setValue("entryenddate", row.get("entryenddate"), index);
        this.getView().getModel().setValue("cancelstatus", row.get("cancelstatus"), index);
        this.getView().getModel().setValue("entryvacationtype", row.get("entryvacationtype"), index);
        // Sub-entries are copied by hand into the live row, because setting the entry fields does
        // not carry them over.
        this.copySubEntry(dynamicObjectCollection.get(index), row.getDynamicObjectCollection("vadetailentry"));
        //假期需要回写的属性赋值
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // The write-back copy runs only when the model has a row at this index.
        boolean entryNotNull = WTCCollections.isNotEmpty(entryEntity)
                && entryEntity.size() > index
                && entryEntity.get(index) != null;
        if(entryNotNull){
            DynamicObject targetEntry = entryEntity.get(index);
            BillCommonService.writeInfo2Model(row,targetEntry,getModel(),index);
        }
    }

    private void restoreEntryApplyTime(DynamicObject parentDynObj, int index){
        DynamicObject billDy = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = billDy.getDynamicObjectCollection("entryentity");
        // Clears the cancel flag on the row, then recomputes its apply time, its leave time and
        // the bill's total line in that order.
        this.getModel().setValue("cancelstatus",false,index);
        vaApplyService.refreshEntryApplyTime(this.getView(),this.getModel(),billDy,entryEntity.get(index),index);
        vaApplyMobBusiness.setEntryVaTime(this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"), this.getModel(),index);
        vaApplyMobBusiness.vaTotalTimeLineFeed(this.getView().getModel().getDataEntity(true), this.getView(),"vasumtimeflex", "vaapply");
    }

    /**
     * 变更的时候赋值要手动赋值下子体才能赋值上去
     * @param row
     * @param subEntries
     */
    private void copySubEntry(DynamicObject row, DynamicObjectCollection subEntries) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("VaUpdateMobChangePlugin.copySubEntry.subEntries:{}",SerializationUtils.toJsonString(subEntries));
        }
        // A null or empty sub-entry list leaves the row unchanged.
        if (CollectionUtils.isEmpty(subEntries)){
            return;
        }
        DynamicObjectCollection subEntriesDyn = row.getDynamicObjectCollection("vadetailentry");
        // New sub-rows are appended and existing ones are kept, so the target is expected to start
        // empty, as rows freshly made by copyModel do.
        for (DynamicObject subEntry : subEntries) {
            DynamicObject subEntryDyn = subEntriesDyn.addNew();
            doSetSubEntry(subEntryDyn, subEntry);
        }
    }

    /**
     * Copies the eight sub-entry fields one by one, from date and time range to sequence and unit.
     */
    private void doSetSubEntry(DynamicObject subEntryDyn, DynamicObject subEntry) {
        subEntryDyn.set("vaentrydate", subEntry.get("vaentrydate"));
        subEntryDyn.set("vaentrystarttime", subEntry.get("vaentrystarttime"));
        subEntryDyn.set("vaentryendtime", subEntry.get("vaentryendtime"));
        subEntryDyn.set("vaentrydatetype", subEntry.get("vaentrydatetype"));
        subEntryDyn.set("vaentryapplytimeday", subEntry.get("vaentryapplytimeday"));
        subEntryDyn.set("vaentryapplytimehour", subEntry.get("vaentryapplytimehour"));
        subEntryDyn.set("vaentryseq", subEntry.get("vaentryseq"));
        subEntryDyn.set("vaentryunit", subEntry.get("vaentryunit"));
    }

    /**
     * Picks the parent's entity from two flags. A changed parent with type "0" gives
     * "wtabm_vaupdateself" and with any other type "wtabm_vaupdate"; an unchanged parent gives
     * "wtabm_vaapplyself" or "wtabm_vaapply" by the same rule.
     */
    private String getEntityIdByDyn(DynamicObject parentDyn) {
        boolean parentIsChange = parentDyn.getBoolean("ischange");
        String parentApplyType = parentDyn.getString("applytyperadio");
        String entityType = null;
        if (parentIsChange) {
            if (StringUtils.equals(parentApplyType, "0")) {
                entityType = "wtabm_vaupdateself";
            } else {
                entityType = "wtabm_vaupdate";
            }
        }else {
            if (StringUtils.equals(parentApplyType, "0")) {
                entityType = "wtabm_vaapplyself";
            } else {
                entityType = "wtabm_vaapply";
            }
        }
        return entityType;
    }

    private void splitEntryData(){
        DynamicObject billDy = this.getModel().getDataEntity(true);
        List<Integer> recalOwnDateRowIndexList = new ArrayList<>(10);
        DynamicObjectCollection entrys = billDy.getDynamicObjectCollection("entryentity");
        // The entity name and app id go with the bill to the archive-control service, which
        // returns the split pieces tagged by entry index.
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("entityId",billDy.getDataEntityType().getName());
        paramMap.put("appId",this.getView().getFormShowParameter().getAppId());
        //分割数据
        List<ArchiveControlSplitData> splitDataList = VaTpArchiveControlCommonService.getInstance().getSplitDataListFormBill(billDy,-1, new VaBillEntityProp(),paramMap);

        //初始化数据
        int total = entrys.size();
        for (int entryIndex = 0; entryIndex < total; entryIndex++) {
            DynamicObject entryRow = entrys.get(entryIndex);
            long dataIndex = entryIndex;
            // Collects the pieces whose data index equals this row's position.
            List<ArchiveControlSplitData> filterSplitDataList = splitDataList.stream().filter(data -> (data.getDataIndex() == dataIndex)).collect(Collectors.toList());

            //分割后的数据不超过一条则无需拆分
            if(filterSplitDataList.size()==0 || filterSplitDataList.size()==1){
                continue;
            }
            for (int splitDataIndex = 0; splitDataIndex < filterSplitDataList.size(); splitDataIndex++) {
                ArchiveControlSplitData splitData = filterSplitDataList.get(splitDataIndex);
                //第一条就修改原本单据的休假明细 其他需要复制原本的数据
                int newIndex = entryIndex;
                DynamicObject newEntryDy = entryRow;
                // The first piece reuses the original row and only narrows its dates and start/end
                // methods. Each later piece gets a new row appended at the end; for example, with
                // 3 entries, the second piece of row 0 becomes row 3.
                if (0 == splitDataIndex) {
                    this.getModel().setValue("entrystartdate", splitData.getStartDate(), newIndex);
                    this.getModel().setValue("entryenddate", splitData.getEndDate(), newIndex);
                    this.getModel().setValue("entrystartmethod", splitData.getStartMethod(), newIndex);
                    this.getModel().setValue("entryendmethod", splitData.getEndMethod(), newIndex);
                } else {
                    newIndex = this.getModel().createNewEntryRow("entryentity");
                    DynamicObject row = entryRow;
                    // The new row is made current before its fields are set.
                    this.getModel().setEntryCurrentRowIndex("entryentity", newIndex);
                    this.getModel().setValue("entryvacationtype", row.getLong("entryvacationtype.id"), newIndex);
                    this.getModel().setValue("entryvatime", row.getBigDecimal("entryvatime"), newIndex);
                    this.getModel().setValue("entryreason", row.getString("entryreason"), newIndex);
                    this.getModel().setValue("entrystartdate", splitData.getStartDate(), newIndex);
                    this.getModel().setValue("entryenddate", splitData.getEndDate(), newIndex);
                    this.getModel().setValue("owndate", row.getDate("owndate"), newIndex);
                    this.getModel().setValue("entrystartmethod", splitData.getStartMethod(), newIndex);
                    this.getModel().setValue("entryendmethod", splitData.getEndMethod(), newIndex);
                    this.getModel().setValue("entryvalidtimehour", row.getBigDecimal("entryvalidtimehour"), newIndex);
                    this.getModel().setValue("entryvalidtimeday", row.getBigDecimal("entryvalidtimeday"), newIndex);
                    this.getModel().setValue("entrystarttimetext", VaApplyService.getDateStr(row, true), newIndex);
                    this.getModel().setValue("entryendtimetext", VaApplyService.getDateStr(row, false), newIndex);
                    this.getModel().setValue("cancelstatus", row.getBoolean("cancelstatus"), newIndex);
                    this.getModel().setValue("entryparentid", row.get("entryparentid"), newIndex);
                    this.getModel().setValue("specialvatype", row.get("specialvatype"), newIndex);
                    this.getModel().setValue("specialvamethod", row.get("specialvamethod"), newIndex);
                    this.getModel().setValue("specialextjson", row.get("specialextjson"), newIndex);
                    this.getModel().setValue("isdisposable", row.get("isdisposable"), newIndex);

                    // The appended row then gets the original row's write-back attributes.
                    newEntryDy = this.getModel().getEntryRowEntity("entryentity",newIndex);
                    BillCommonService.writeInfo2Model(row,newEntryDy);
                }
                // Every row touched by a split, reused or new, is recorded so the refresh below
                // knows a split took place.
                recalOwnDateRowIndexList.add(newIndex);
            }
        }
        // After any split the bill switches to multi style and is re-checked with sub-entry times
        // regenerated. The response is only logged and does not stop the form.
        if (WTCCollections.isNotEmpty(recalOwnDateRowIndexList)) {
            this.getModel().setValue("billstyle", BillOpenStyleEnum.MULTI.getCode());
            DynamicObject billDyn = this.getModel().getDataEntity();
            UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()),getView().getEntityId());
            applyAttr.setEntityNumber(getView().getEntityId());
            applyAttr.setOpKey("save");
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(billDyn),applyAttr);
            vaBillCheckService.setNeedReGenTime4SubEntry(true);
            BillResponse billResponse = vaBillCheckService.refresh();
            LOG.info("splitEntryData, refresh response is success : {}，message：{}", billResponse.isSuccess(), billResponse.getMessage());
        }
        // Storage info is shown for the split result whether or not any row was split.
        VaTpArchiveControlCommonService.getInstance().showEntryStorageInfo(getView(),splitDataList);
    }
}
