/*
 * Drives the edit form of a vacation change bill that is created from an existing parent bill,
 * whose id arrives as the "parentid" custom parameter. Opening takes a data mutex on that parent,
 * and pageRelease frees it under the same key. For a new page, binding copies the parent's header,
 * entry rows, detail sub-rows and attachments, then splits rows into per-archive pieces. Switching
 * between keeping and cancelling the leave rebuilds the rows from the parent. Row operations and
 * save/submit are checked or prepared in beforeDoOperation, and a history list of the bill's
 * change chain is shown in "flexformhis".
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlSplitData;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.business.bill.BillChangeDetailService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillFormInteractiveService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.common.archctrl.VaBillEntityProp;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;

/**
 * 假勤-变更申请单
 *
 */
public final class VaUpdateBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOG = LogFactory.getLog(VaUpdateBillEdit.class);
    /**
     * Bound to "wtabm_vaupdate"; used only by getParentIdList and getChildIdList to walk the
     * change chain. isHaveChange creates its own local helper with the same entity instead.
     */
    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaupdate");
    /**
     * service-helper
     */
    private static final VaApplyServiceHelper VA_APPLY_SERVICE_HELPER =
            WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
    /**
     * Service that does the shared leave work: storage checks, apply-time refresh, type summaries,
     * quota visibility and operation-line visibility.
     */
    VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);


    /**
     * Opening is refused when the mutex on the parent bill, keyed by its id with "wtabm_vaapply"
     * and "update", cannot be taken. The message filled into errMsg becomes the cancel message.
     * pageRelease releases the same key, so the two must stay in step.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        BillShowParameter billShowParameter = (BillShowParameter) evt.getFormShowParameter();
        Long parentId = billShowParameter.getCustomParam("parentid");
        // Pages opened without a parent id take no lock, and pageRelease likewise releases nothing
        // for them.
        if (parentId != null) {
            StringBuilder errMsg = new StringBuilder();
            boolean require =
                    WTCBillViewUtils.requireMutex(String.valueOf(parentId), "wtabm_vaapply", "update", errMsg);
            if (!require) {
                evt.setCancel(true);
                evt.setCancelMessage(errMsg.toString());
            }
        }
    }


    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
    }

    /**
     * Fills or adjusts the model after binding. A new page copies everything from the parent. An
     * existing page only re-splits its rows when the archive-control service asks for it based on
     * the stored bill status and the page status. The method then refreshes history, the
     * bill-state radio, field visibility and the operation lines.
     */
    @Override
    public void afterBindData(EventObject object) {
        super.afterBindData(object);
        // The copy and split writes below run between beginInit and endInit. endInit must come
        // after updateEntryCache.
        getModel().beginInit();
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        BillOperationStatus status = formShowParameter.getBillStatus();
        if (status.equals(BillOperationStatus.ADDNEW)) {
            Long parentId = formShowParameter.getCustomParam("parentid");
            // copyModel fills header and rows from the parent first. copyAttachment then assigns
            // the bill's new id, which the copied attachments point to, so these calls must keep
            // this order.
            copyModel(parentId);
            BillUnifyService.setPersonInfo(getView());
            this.copyAttachment(parentId);
            // 设置modelId
            BillCommonService.getInstance().setModelId(getModel().getDataEntity(true), true, "entryentity");
        } else {
            String billStatus = getModel().getDataEntity().getString("billstatus");
            // Rows of an already saved bill are re-split only when needSplitEntryData returns true
            // for this billstatus and page status.
            if (VaTpArchiveControlCommonService.getInstance().needSplitEntryData(billStatus, status)) {
                splitEntryData();
            }
        }
        // Pushes the row collection, which may have grown through splitting, into the model's
        // entry cache before init ends.
        getModel().updateEntryCache(getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"));
        getModel().endInit();
        getView().updateView("attachflex");
        this.loadHisInfo();
        this.loadBillState();
        // The values written while loading would otherwise leave the page marked as changed, and
        // closing it would then raise a prompt.
        getModel().setDataChanged(false);
        this.getView().setVisible(Boolean.FALSE, new String[]{"lab_changeperson"});
        this.getView().setEnable(Boolean.FALSE, new String[]{"attfilebasef7", "org"});
        Long id = (Long) getModel().getValue("id");
        // Change information for the attendance file is shown only for a page that has no
        // persisted id yet: a new page, a null id, or an id of 0.
        if (status.equals(BillOperationStatus.ADDNEW) || id == null || id == 0) {
            BillCommonService billCommonService = new BillCommonService();
            UnifyBillApplyAttr unifyBillApplyAttr =
                    new UnifyBillApplyAttr(billCommonService.getAuthAppIdForFormPlugin(this.getView())
                            , this.getView().getEntityId(), "attfilebasef7");
            billCommonService.showAttFileChangeInfoAndUpdate(this.getView(), this.getView().getModel(),
                    unifyBillApplyAttr);
        }
        // Applies the hand-over field rules for the stored isnotleave state. For a cancelled leave
        // this also stashes the hand-over values and zeroes applytime.
        boolean isNotLeave = (boolean) getModel().getValue("isnotleave");
        dealIsNeedHand(isNotLeave);
        this.vaApplyService.setOpLineVisable(this.getModel(), this.getView());
    }

    /**
     * Keeps the "billstate" radio consistent with the isnotleave flag. true gives "2" and false
     * gives "1".
     */
    private void loadBillState() {
        boolean isNotLeave = (boolean) getModel().getValue("isnotleave");
        getModel().setValue("billstate", isNotLeave ? "2" : "1");
    }

    /**
     * Copies the parent's attachments to this bill. No parent means no copy and no new id.
     */
    private void copyAttachment(Long parentId) {
        if (parentId == null) {
            return;
        }
        //获取新id
        Long pkValue = DB.genGlobalLongId();
        // The new global id becomes this bill's primary key before it is saved. The copied
        // attachments store it in finterid. The id is set even when the parent has no attachments.
        getModel().getDataEntity().set("id", pkValue);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        QFilter filter = new QFilter("finterid", "=", parentId.toString());
        DynamicObject[] originalAttachments = helper.loadDynamicObjectArray(new QFilter[]{filter});

        // A null or empty result from the load means nothing is copied. The id assigned above is
        // kept.
        if (originalAttachments == null || originalAttachments.length == 0) {
            return;
        }

        DynamicObject[] attachments = new DynamicObject[originalAttachments.length];
        for (int i = 0; i < originalAttachments.length; i++) {
            DynamicObject attachment = originalAttachments[i];
            DynamicObject newAttachment = helper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(attachment, newAttachment);
            // Each copy keeps every field of the original except fbilltype and finterid, which are
            // rebound to this form and the new id.
            newAttachment.set("fbilltype", getView().getFormShowParameter().getFormId());
            newAttachment.set("finterid", pkValue);
            attachments[i] = newAttachment;
        }
        // The copies are persisted here, while the form is loading, independent of any later save
        // of the bill.
        helper.save(attachments);


    }

    /**
     * Handles the answer to the confirm that propertyChanged raises when the processing mode
     * changes and the rows already differ from the parent.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {
            case "isrevokecancel":
                // Yes switches to cancelling the leave ("2"). Any other result puts isnotleave and
                // billstate back to keeping the leave ("1").
                if (result == MessageBoxResult.Yes) {
                    this.getModel().setValue("isnotleave", true);
                    this.getModel().setValue("billstate", "2");
                } else {
                    this.getModel().setValue("isnotleave", false);
                    this.getModel().setValue("billstate", "1");
                }
                break;
            default:
        }
    }


    /**
     * React only to changes that carry a change set. A change of "billstate" decides whether
     * isnotleave may flip. A change of "isnotleave" rebuilds the rows from the parent bill.
     * Operation-line visibility is refreshed after either.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();

        if (args.getChangeSet() != null && args.getChangeSet().length > 0) {
            if (StringUtils.equals("billstate", name)) {
                // Only the first change in the set is read. Its new value is the selected radio
                // code.
                String billState = (String) args.getChangeSet()[0].getNewValue();
                boolean isNotLeave = (boolean) getModel().getValue("isnotleave");
                boolean changeNotLeave = StringUtils.equals(billState, "1");
                // 1休假 2取消休假
                if (isNotLeave && changeNotLeave) {
                    // Moving back to "1" while the leave is cancelled only clears isnotleave. The
                    // isnotleave branch below then rebuilds the rows as a kept leave.
                    getModel().setValue("isnotleave", false);
                } else if (!isNotLeave && !changeNotLeave) {
                    // Moving to "2": if any row is blocked by entry storage, both fields are
                    // reverted to the keep-leave state and nothing else runs.
                    if (vaApplyService.checkAllEntryStorage(this.getView(), this.getModel())) {
                        getModel().setValue("isnotleave", false);
                        getModel().setValue("billstate", "1");
                        return;
                    }
                    // When the rows already differ from the parent, the switch waits for the user
                    // in confirmCallBack. Otherwise it is applied at once, setting isnotleave true
                    // and billstate "2".
                    if (isHaveChange()) {
                        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("isrevokecancel",
                                this);
                        this.getView().showConfirm(ResManager.loadKDString("更改变更处理方式，会清空操作记录，是否继续",
                                "VaUpdateBillEdit_01", "wtc-wtabm-formplugin")
                                , MessageBoxOptions.OKCancel, confirmCallBackListener);
                    } else {
                        getModel().setValue("isnotleave", true);
                        getModel().setValue("billstate", "2");
                    }
                }
                // Runs for every billstate change, including reverted or no-op ones, so the row
                // model ids are always reset.
                BillCommonService.getInstance().setModelId(getModel().getDataEntity(), true, "entryentity");
                this.vaApplyService.setOpLineVisable(this.getModel(), this.getView());
            }
            if (StringUtils.equals("isnotleave", name)) {
                // The parent bill is reloaded from the database on every flip. The current rows
                // are deleted and recreated one-for-one from the parent's rows, so all edits made
                // on this page are dropped.
                long parentId = (long) getModel().getValue("parentid");
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(this.getView().getEntityId());
                DynamicObject parentDynObj = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
                DynamicObjectCollection parentEntry = parentDynObj.getDynamicObjectCollection("entryentity");
                this.getModel().deleteEntryData("entryentity");
                this.getModel().batchCreateNewEntryRow("entryentity", parentEntry.size());
                this.copyEntry(parentEntry);
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                boolean isNotLeave = (boolean) getModel().getValue("isnotleave");
                dealIsNeedHand(isNotLeave);
                // Cancelling the leave zeroes every row's apply time, day time and hour time, and
                // also the header apply time. Keeping the leave recomputes the times through the
                // check service.
                if (isNotLeave) {
                    for (int index = 0; index < entryEntity.size(); index++) {
                        getModel().setValue("entryapplytime", 0, index);
                        getModel().setValue("entryvatimeday", 0, index);
                        getModel().setValue("entryvatimehour", 0, index);
                    }
                    getModel().setValue("applytime", 0);
                } else {
                    refreshApplyTimes();
                }
                // The summary, quota visibility and model ids are all recomputed after the rows
                // are rebuilt, because they depend on the new row contents.
                dealSingle(entryEntity);
                vaApplyService.dealBreastfeedingLeave(this.getView());
                // 汇总
                VaApplyService.summaryVaTypeTime(this.getView());
                // 控制字段显示
                this.vaApplyService.handleVisForQuota(this.getView());
                // 重置modelId
                BillCommonService.getInstance().setModelId(getModel().getDataEntity(), true, "entryentity");
            }
            this.vaApplyService.setOpLineVisable(this.getModel(), this.getView());
        }
    }

    /**
     * The single-row page is shown in its container only when the bill style is SINGLE and at
     * least one row exists.
     */
    private void dealSingle(DynamicObjectCollection entryEntity) {
        String billStyle = this.getModel().getDataEntity().getString("billstyle");
        if (StringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode()) && WTCCollections.isNotEmpty(entryEntity)) {
            VaApplyService.showSinglePageInContainer(this.getView());
        }
    }

    /**
     * Hides or restores the hand-over fields. The page cache holds the previous values across a
     * switch to a cancelled leave and back.
     */
    private void dealIsNeedHand(boolean isNotLeave) {
        DynamicObject dataEntity = getModel().getDataEntity();
        IPageCache pageCache = this.getView().getPageCache();
        // The cache keeps the current isneedhand as "true" or "false", plus handperson and
        // handreason. Then isneedhand is cleared and hidden, and applytime is zeroed.
        if (isNotLeave) {
            Map<String, String> handInfoMap = WTCCollections.
                    modifiableMap("isneedhand", String.valueOf(dataEntity.getBoolean("isneedhand")));
            handInfoMap.put("handperson", dataEntity.getString("handperson"));
            handInfoMap.put("handreason", dataEntity.getString("handreason"));
            pageCache.put(handInfoMap);
            getModel().setValue("isneedhand", false);
            this.getView().setVisible(false, new String[]{"isneedhand"});
            getModel().setValue("applytime", 0);
        } else {
            // The cached values are restored only when the cache says "true". For example, "true"
            // with person P brings back isneedhand true and person P. "false" or no entry leaves
            // the fields as they are. The cache is not cleared, so an older stash can be restored
            // again.
            String isNeedHandStr = pageCache.get("isneedhand");
            if (WTCStringUtils.isNotEmpty(isNeedHandStr)) {
                if (Boolean.parseBoolean(isNeedHandStr)) {
                    getModel().setValue("isneedhand", true);
                    getModel().setValue("handperson", pageCache.get("handperson"));
                    getModel().setValue("handreason", pageCache.get("handreason"));
                }
            }
            this.getView().setVisible(true, new String[]{"isneedhand"});
        }
    }

    /**
     * isnotleave, entryparentid and entrystatus are passed to setDataChangeFalse before the form
     * closes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        DynamicObject dataEntity = getModel().getDataEntity();
        BillFormInteractiveService.setDataChangeFalse(dataEntity,
                Sets.newHashSet("isnotleave", "entryparentid", "entrystatus"), false);
    }

    /**
     * 判断该变更单，是否与母单有差异
     */
    private boolean isHaveChange() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaupdate");
        // A bill without a parent (parentid 0) never counts as changed.
        if (getModel().getDataEntity().getLong("parentid") == 0) {
            return false;
        } else {
            // The parent is loaded through the "wtabm_vaupdate" entity by its parentid.
            DynamicObjectCollection preEntryEntity =
                    serviceHelper.loadSingle(getModel().getDataEntity().getLong("parentid")).
                            getDynamicObjectCollection("entryentity");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");

            // 解析需要对比的字段
            List<String> extFields =
                    BillCommonService.getInstance().getExtFields(getView()) ;
            // The detail service compares the parent rows with the current rows over the standard
            // fields plus the extension fields from getExtFields. One row with a non-empty change
            // list is enough to return true.
            Map<Long, List<BillEntryChgDetailVo>> changeDetails =
                    BillChangeDetailService.getVaBillEntryChgDetailVos(preEntryEntity, entryEntity, extFields);
            for (List<BillEntryChgDetailVo> list : changeDetails.values()) {
                if (list != null && !list.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the id set of the whole change chain and shows it as a list in the "flexformhis"
     * container. Bills without a parent show nothing.
     */
    private void loadHisInfo() {
        long parentId = getModel().getDataEntity().getLong("parentid");
        Long pkValue = (Long) getModel().getDataEntity().getPkValue();
        boolean isHaveChange = getModel().getDataEntity().getBoolean("ishavechange");
        if (parentId == 0) {
            return;
        }
        List<Long> list = new ArrayList<>();
        // The ancestors come first, then this bill. For example, bill C whose parent B is a change
        // of bill A gives [B, A, C], because the walk stops at A, whose ischange is false.
        this.getParentIdList(list, parentId);
        list.add(pkValue);
        // Successor bills are added only when this bill has been changed again. They are matched
        // by parent id and the same attendance file.
        if (isHaveChange) {
            long attFileId = getModel().getDataEntity().getLong("attfile.id");
            this.getChildIdList(list, pkValue, attFileId);
        }
        ListShowParameter lsp = new ListShowParameter();
        ListFilterParameter fParameter = new ListFilterParameter();
        QFilter filter = new QFilter("id", "in", list);
        fParameter.setFilter(filter);
        lsp.setListFilterParameter(fParameter);
        // The list opens inside this page, filtered to the collected ids. It receives the bill
        // number and the caller's "wtcbill_hasright" parameter.
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.setBillFormId(this.getView().getFormShowParameter().getFormId());
        lsp.setFormId("wtbs_rimlesslist");
        lsp.getOpenStyle().setTargetKey("flexformhis");
        lsp.setHasRight(true);
        lsp.setCustomParam("billno",getModel().getDataEntity().getString("billno"));
        // 可以自己定义参数
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        lsp.setCustomParam("wtcbill_hasright",formShowParameter.getCustomParam("wtcbill_hasright"));
        this.getView().showForm(lsp);
    }


    /**
     * Adds parentId when that bill exists. It recurses through that bill's own parentid for as
     * long as the ischange flag is set. A missing bill ends the walk without adding anything.
     */
    private void getParentIdList(List<Long> list, Long parentId) {
        DynamicObject parentDynObj = serviceHelper.queryOne(String.join(",", "ischange", "parentid"),
                new QFilter("id", "=", parentId));
        if (parentDynObj != null) {
            boolean isChange = parentDynObj.getBoolean("ischange");
            list.add(parentId);
            if (isChange) {
                Long id = parentDynObj.getLong("parentid");
                this.getParentIdList(list, id);
            }
        }
    }

    /**
     * Follows the chain forward. Each step adds the one bill whose parentid is the given id and
     * whose attfile matches. It continues while that bill's ishavechange is set.
     */
    private void getChildIdList(List<Long> list, Long id, Long attFileId) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("VaUpdateBillEdit getChildIdList id:{},attFileId:{}", id, attFileId);
        }
        QFilter qFilter = new QFilter("parentid", "=", id);
        qFilter.and("attfile", "=", attFileId);
        // queryOne returns a single bill, so only one successor per step is followed even if
        // several bills match the filter.
        DynamicObject childDyn = serviceHelper.queryOne(String.join(",", "id", "ishavechange"), qFilter);
        if (childDyn != null) {
            boolean isHaveChange = childDyn.getBoolean("ishavechange");
            long childId = (long) childDyn.getPkValue();
            list.add(childId);
            if (isHaveChange) {
                getChildIdList(list, childId, attFileId);
            }
        }
    }

    /**
     * Fills a new change bill from its parent. The header fields are copied first. The rows are
     * sized to the parent's, filled by copyEntry and then split by archive control. A null
     * parentId leaves the page empty.
     */
    private void copyModel(Long parentId) {
        if (parentId == null) {
            return;
        }
        // The parent is loaded through the entity of this view, so parent and change bill share
        // the same entity structure.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(this.getView().getEntityId());
        DynamicObject parentDynObj = serviceHelper.loadDynamicObject(new QFilter("id",
                "=", parentId));
        getModel().setValue("parentid", parentId);
        getModel().setValue("originalid", parentDynObj.getLong("originalid"));
        getModel().setValue("attfile", parentDynObj.get("attfile"));
        getModel().setValue("employee", parentDynObj.get("employee"));
        getModel().setValue("attfilebasef7", parentDynObj.get("attfilebasef7"));
        getModel().setValue("org", parentDynObj.get("org"));
        this.getView().updateView("attfilebasef7");
        DynamicObjectCollection dynamicObjectCollection =
                getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        boolean isNeedHand = parentDynObj.getBoolean("isneedhand");
        this.getModel().setValue("isneedhand", isNeedHand);
        this.getModel().setValue("handperson", parentDynObj.getString("handperson"));
        this.getModel().setValue("handreason", parentDynObj.getString("handreason"));
        // applytyperadio comes from the form id: "0" for the self-service form, "1" otherwise.
        // beforeDoOperation later checks for "1".
        String applyTypeRadio = this.getApplyTypeRadio();
        this.getModel().setValue("applytyperadio", applyTypeRadio);
        this.getModel().setValue("attfilebasef7", parentDynObj.getLong("attfilebasef7.id"));
        FieldEdit handPerson = this.getView().getControl("handperson");
        FieldEdit handReason = this.getView().getControl("handreason");
        // The handperson and handreason fields follow the parent's isneedhand for both visibility
        // and mandatory input.
        this.getView().setVisible(isNeedHand, new String[]{"handperson", "handreason"});
        handPerson.setMustInput(isNeedHand);
        handReason.setMustInput(isNeedHand);
        this.getView().updateView("fieldsetpanelap21");
        this.getModel().setValue("isnotleave", parentDynObj.getBoolean("isnotleave"));
        //执行休假的起始时间
        this.getModel().setValue("startdatestr", parentDynObj.getString("startdatestr"));
        this.getModel().setValue("enddatestr", parentDynObj.getString("enddatestr"));
        this.getModel().setValue("billstyle", parentDynObj.getString("billstyle"));

        DynamicObjectCollection parentEntry = parentDynObj.getDynamicObjectCollection("entryentity");
        // Empty rows are added to the data entity first, because copyEntry writes by index and
        // expects a row at each of the parent's positions.
        for (int index = 0; index < parentEntry.size(); index++) {
            dynamicObjectCollection.addNew();
        }
        copyEntry(parentEntry);
        // Splitting runs after the copy, so it works on the parent's dates now held by this bill.
        splitEntryData();
    }

    /**
     * Splits each row whose date range spans more than one archive-control piece. The first piece
     * reuses the row and later pieces become new rows. When any row was split, the bill is
     * switched to multi-row style and the sub-row times are flagged for regeneration.
     */
    private void splitEntryData() {
        DynamicObject billDy = getModel().getDataEntity(true);
        // 保存待修改数据实体索引
        List<Integer> recalOwnDateRowIndexList = new ArrayList<>(10);
        DynamicObjectCollection entrys = billDy.getDynamicObjectCollection("entryentity");
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("entityId", billDy.getDataEntityType().getName());
        String appId = getView().getFormShowParameter().getAppId();
        paramMap.put("appId", appId);
        // Passing -1 as the index requests the split data for every row at once. Each piece
        // carries the index of the row it belongs to.
        List<ArchiveControlSplitData> splitDataList = VaTpArchiveControlCommonService.getInstance()
                .getSplitDataListFormBill(billDy, -1, new VaBillEntityProp(), paramMap);
        // total is captured before the loop. Rows appended during splitting are therefore never
        // split again.
        for (int entryIndex = 0, total = entrys.size(); entryIndex < total; entryIndex++) {
            DynamicObject entryRow = entrys.get(entryIndex);
            long dataIndex = entryIndex;
            List<ArchiveControlSplitData> filterSplitDataList =
                    splitDataList.stream().filter(data -> data.getDataIndex() == dataIndex).collect(Collectors.toList());
            // A row with zero or one piece is left as it is.
            if (filterSplitDataList.size() == 0 || filterSplitDataList.size() == 1) {
                continue;
            }
            for (int splitDataIndex = 0; splitDataIndex < filterSplitDataList.size(); splitDataIndex++) {
                ArchiveControlSplitData splitData = filterSplitDataList.get(splitDataIndex);
                int newIndex = entryIndex;
                DynamicObject newEntryDy = entryRow;
                // For example, a row at index 0 with three pieces keeps the first piece's dates
                // and methods in place. The other two pieces are appended at the end of the
                // collection, not next to the row.
                if (0 == splitDataIndex) {
                    getModel().setValue("entrystartdate", splitData.getStartDate(), newIndex);
                    getModel().setValue("entryenddate", splitData.getEndDate(), newIndex);
                    getModel().setValue("entrystartmethod", splitData.getStartMethod(), newIndex);
                    getModel().setValue("entryendmethod", splitData.getEndMethod(), newIndex);
                    getModel().setValue("entrystarttimetext", VaApplyService.getDateStr(entryRow, true), newIndex);
                    getModel().setValue("entryendtimetext", VaApplyService.getDateStr(entryRow, false), newIndex);
                } else {
                    // The new row copies the type, times, reason, owndate, status, parent link and
                    // special fields from the source row. Its dates and methods come from the
                    // piece.
                    newIndex = getModel().createNewEntryRow("entryentity");
                    DynamicObject row = entryRow;
                    getModel().setValue("entryvacationtype", row.getLong("entryvacationtype.id"), newIndex);
                    getModel().setValue("entryvatime", row.getBigDecimal("entryvatime"), newIndex);
                    getModel().setValue("entryreason", row.getString("entryreason"), newIndex);
                    getModel().setValue("entrystartdate", splitData.getStartDate(), newIndex);
                    getModel().setValue("entryenddate", splitData.getEndDate(), newIndex);
                    getModel().setValue("owndate", row.getDate("owndate"), newIndex);
                    getModel().setValue("entrystartmethod", splitData.getStartMethod(), newIndex);
                    getModel().setValue("entryendmethod", splitData.getEndMethod(), newIndex);
                    getModel().setValue("entryvalidtimehour", row.getBigDecimal("entryvalidtimehour"), newIndex);
                    getModel().setValue("entryvalidtimeday", row.getBigDecimal("entryvalidtimeday"), newIndex);
                    getModel().setValue("entrystarttimetext", VaApplyService.getDateStr(row, true), newIndex);
                    getModel().setValue("entryendtimetext", VaApplyService.getDateStr(row, false), newIndex);
                    getModel().setValue("cancelstatus", row.getBoolean("cancelstatus"), newIndex);
                    getModel().setValue("entryparentid", row.get("entryparentid"), newIndex);
                    getModel().setValue("specialvatype", row.get("specialvatype"), newIndex);
                    getModel().setValue("specialvamethod", row.get("specialvamethod"), newIndex);
                    getModel().setValue("specialextjson", row.get("specialextjson"), newIndex);
                    getModel().setValue("isdisposable", row.get("isdisposable"), newIndex);
                    newEntryDy = getModel().getEntryRowEntity("entryentity", newIndex);
                    BillCommonService.writeInfo2Model(row, newEntryDy);
                }
                recalOwnDateRowIndexList.add(newIndex);
            }
        }
        // The list holds the index of every row touched by a split, so it is non-empty exactly
        // when some row had two or more pieces.
        if (WTCCollections.isNotEmpty(recalOwnDateRowIndexList)) {
            getModel().setValue("billstyle", BillOpenStyleEnum.MULTI.getCode());
            getView().getPageCache().put("needReGenTime4SubEntry", Boolean.TRUE.toString());
        }
        // Storage information is shown for all pieces, whether or not any row was split.
        VaTpArchiveControlCommonService.getInstance().showEntryStorageInfo(getView(), splitDataList);
    }

    /**
     * Only the form "wtabm_vaupdateself" yields "0". Every other form id yields "1".
     */
    private String getApplyTypeRadio() {
        String entityId = this.getView().getFormShowParameter().getFormId();
        if (StringUtils.equals(entityId, "wtabm_vaupdateself")) {
            return "0";
        }
        return "1";
    }

    /**
     * Copies the parent's rows into the rows already present at the same indexes. Header-level row
     * fields go through the model, and detail sub-rows are appended straight onto the data entity
     * rows.
     */
    private void copyEntry(DynamicObjectCollection parentEntry) {
        for (int index = 0; index < parentEntry.size(); index++) {
            // Throws if the bill has fewer rows than the parent, so callers create the rows before
            // calling.
            DynamicObject entry = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity").get(index);
            DynamicObject row = parentEntry.get(index);
            this.copyEntryProp(row, index, true);
            this.copySubEntry(entry, row.getDynamicObjectCollection("vadetailentry"));
        }
        // The model cache is refreshed because the sub-rows were added on the entity and not
        // through setValue.
        getModel().updateCache();
    }

    /**
     * Writes one source row into the row at index. With isParent true the source is a parent row
     * and its own id becomes entryparentid. With false the source is already this bill's row and
     * its entryparentid is kept.
     */
    private void copyEntryProp(DynamicObject row, int index, boolean isParent) {
        String entryUnit = row.getString("entryunit");
        getModel().setValue("entryvacationtype", row.getLong("entryvacationtype.id"), index);
        // The shown apply time follows the unit. For example, unit "A" with day 1.5 and hour 12
        // shows 1.5, and any other unit shows 12.
        getModel().setValue("entryapplytime", StringUtils.equals("A", entryUnit) ? row.getBigDecimal("entryvatimeday") :
                row.getBigDecimal("entryvatimehour"), index);
        getModel().setValue("entryvatime", row.getBigDecimal("entryvatime"), index);
        getModel().setValue("entryreason", row.getString("entryreason"), index);
        getModel().setValue("entrystartdate", row.getDate("entrystartdate"), index);
        getModel().setValue("entryenddate", row.getDate("entryenddate"), index);
        getModel().setValue("owndate", row.getDate("owndate"), index);
        getModel().setValue("entryunit", entryUnit, index);
        getModel().setValue("entrystartmethod", row.getString("entrystartmethod"), index);
        getModel().setValue("entryendmethod", row.getString("entryendmethod"), index);
        getModel().setValue("entryvatimeday", row.getBigDecimal("entryvatimeday"), index);
        getModel().setValue("entryvatimehour", row.getBigDecimal("entryvatimehour"), index);
        getModel().setValue("entryvalidtimehour", row.getBigDecimal("entryvalidtimehour"), index);
        getModel().setValue("entryvalidtimeday", row.getBigDecimal("entryvalidtimeday"), index);
        getModel().setValue("entrystarttimetext", VaApplyService.getDateStr(row, true), index);
        getModel().setValue("entryendtimetext", VaApplyService.getDateStr(row, false), index);
        getModel().setValue("cancelstatus", row.getBoolean("cancelstatus"), index);
        if (isParent) {
            getModel().setValue("entryparentid", row.getLong("id"), index);
        } else {
            getModel().setValue("entryparentid", row.getLong("entryparentid"), index);
        }
        getModel().setValue("specialvatype", row.get("specialvatype"), index);
        getModel().setValue("specialvamethod", row.get("specialvamethod"), index);
        getModel().setValue("specialextjson", row.get("specialextjson"), index);
        getModel().setValue("isdisposable", row.get("isdisposable"), index);
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        // writeInfo2Model runs only when a row exists at that index, so a short or empty
        // collection skips it.
        boolean entryNotNull = WTCCollections.isNotEmpty(entryEntity) && entryEntity.size() > index
                && entryEntity.get(index) != null;
        if (entryNotNull) {
            DynamicObject targetEntry = entryEntity.get(index);
            BillCommonService.writeInfo2Model(row, targetEntry, getModel(), index);
        }

    }

    /**
     * An empty or null source collection adds nothing.
     */
    private void copySubEntry(DynamicObject row, DynamicObjectCollection subEntries) {
        if (CollectionUtils.isEmpty(subEntries)) {
            return;
        }
        DynamicObjectCollection subEntriesDyn = row.getDynamicObjectCollection("vadetailentry");
        // Sub-rows are appended without clearing the target, so calling this twice on the same row
        // duplicates them.
        for (DynamicObject subEntry : subEntries) {
            DynamicObject subEntryDyn = subEntriesDyn.addNew();
            doSetSubEntry(subEntryDyn, subEntry);
        }
    }

    /**
     * Copies the eight detail fields that describe one day of the leave: date, start and end time,
     * date type, day and hour apply time, sequence and unit.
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
     * Runs the per-operation checks and preparation before an operation executes. editrow,
     * deleterow and revokecancel are cancelled when the entry-storage check fails. deleterow
     * cancels the row's leave after validating the parent row's rule and change-set data. save and
     * submit on a new page first re-apply the row values.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        BillShowParameter formShowParameter = (BillShowParameter) getView().getFormShowParameter();
        BillOperationStatus pageStatus = formShowParameter.getBillStatus();

        final AbstractOperate op = (AbstractOperate) args.getSource();
        final String operateKey = op.getOperateKey();

        DynamicObject dataEntity = getModel().getDataEntity(true);

        // unsubmit on an unsaved page is cancelled with a tip. save and the submit variants
        // re-apply every row before running.
        if (BillOperationStatus.ADDNEW.equals(pageStatus)) {
            if (HRStringUtils.equals("unsubmit", operateKey)) {
                getView().showTipNotification(ResManager.loadKDString("请先保存单据。", "VaUpdateBillEdit_02", "wtc-wtabm-formplugin"));
                args.setCancel(true);
            }
            if (HRStringUtils.equals("save", operateKey) ||
                    HRStringUtils.equals("submit", operateKey) ||
                    HRStringUtils.equals("submit-audit", operateKey) ||
                    HRStringUtils.equals("submiteffect", operateKey)) {
                getModel().updateEntryCache(getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"));
                // Each row is rewritten through the model from its own current values, with
                // isParent false so entryparentid is kept. Then the model ids are reset.
                copyEntryEntity(getModel().getDataEntity().getDynamicObjectCollection("entryentity"));
                // 重置modelId
                BillCommonService.getInstance().setModelId(getModel().getDataEntity(true), true, "entryentity");
            }
        }


        // editrow is cancelled when checkEntryStorage returns true for the current rows.
        if ("editrow".equals(operateKey)) {
            if (vaApplyService.checkEntryStorage(this.getView(), this.getModel())) {
                args.setCancel(true);
                return;
            }
        }

        if (StringUtils.equals("deleterow", operateKey)) {
            if (vaApplyService.checkEntryStorage(this.getView(), this.getModel())) {
                args.setCancel(true);
                return;
            }
            // The current row is matched to its parent row through entryparentid. The parent bill
            // is loaded with the class-level service helper.
            long parentId = dataEntity.getLong("parentid");
            DynamicObjectCollection entries = dataEntity.getDynamicObjectCollection("entryentity");
            int rowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject changeEntry = entries.get(rowIndex);
            long parentEntryId = changeEntry.getLong("entryparentid");
            DynamicObject parentBillDyn = VA_APPLY_SERVICE_HELPER.loadSingle(parentId);
            Optional<DynamicObject> first = parentBillDyn.getDynamicObjectCollection("entryentity").stream()
                    .filter(et -> (long) et.getPkValue() == parentEntryId).findFirst();
            // When no parent row matches, the rule checks are skipped and the row is cancelled
            // directly.
            if (first.isPresent()) {
                DynamicObject entryRow = first.get();
                String authAppIdForFormPlugin = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
                UnifyBillApplyAttr applyAttr =
                        new UnifyBillApplyAttr(authAppIdForFormPlugin, this.getView().getEntityId());
                applyAttr.setEntityNumber(this.getView().getEntityId());
                applyAttr.setOpKey("save");
                applyAttr.setBillDys(WTCCollections.modifiableList(dataEntity));
                long attFileBoId = dataEntity.getLong("attfile.id");
                // The attendance-file permission is checked only for applytyperadio "1", the
                // non-self-service form.
                boolean needCheckAttFileAuth = "1".equals(dataEntity.getString("applytyperadio"));
                VaEntityCheckService changeCheckHelper =
                        VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION
                                , entryRow, needCheckAttFileAuth, applyAttr);
                // Both maps are keyed by date across the parent row's start-to-end range, for its
                // attendance file and vacation type.
                Map<Date, DynamicObject> changeSetDyMap = changeCheckHelper.getBillAutoOperator().getChangeSetDy(
                        attFileBoId,
                        entryRow.getDate("entrystartdate"),
                        entryRow.getDate("entryenddate"),
                        entryRow.getLong("entryvacationtype.id")
                );
                Map<Date, DynamicObject> ruleCalDyMap = changeCheckHelper.getBillAutoOperator().getRuleCalDy(
                        attFileBoId,
                        entryRow.getDate("entrystartdate"),
                        entryRow.getDate("entryenddate"),
                        entryRow.getLong("entryvacationtype.id")
                );
                // No rule or attendance calculation data means the change is refused with a tip.
                // The operation itself is not cancelled, but the row is left unchanged.
                if (MapUtils.isEmpty(ruleCalDyMap)) {
                    //无规则/考勤
                    String failMsg =
                            VaKDStringHelper.notFindRuleCantChange(UnifyBillEnum.VA.getDescriptionStr());
                    this.getView().showTipNotification(failMsg);
                    return;
                }
                boolean useStartOrEnd = changeCheckHelper.getUseStartOrEnd();
                DynamicObject ruleDy = null;
                DynamicObject changeSetDy = null;
                if (MapUtils.isNotEmpty(ruleCalDyMap)) {
                    // The date that counts is picked from the sorted keys. With 1, 3 and 5 March,
                    // useStartOrEnd true uses the 1 March record and false uses the 5 March
                    // record.
                    List<Date> sortedKeys = ruleCalDyMap.keySet().stream().sorted().collect(Collectors.toList());
                    ruleDy = useStartOrEnd ? ruleCalDyMap.get(sortedKeys.get(0)) : ruleCalDyMap.get(sortedKeys.get(sortedKeys.size() - 1));
                }
                if (MapUtils.isNotEmpty(changeSetDyMap)) {
                    List<Date> sortedKeys = changeSetDyMap.keySet().stream().sorted().collect(Collectors.toList());
                    changeSetDy = useStartOrEnd ? changeSetDyMap.get(sortedKeys.get(0)) : changeSetDyMap.get(sortedKeys.get(sortedKeys.size() - 1));
                }
                // Repeats the rule check on the record actually picked, which covers a date whose
                // value is null.
                if (MapUtils.isEmpty(ruleCalDyMap) || ruleDy == null) {
                    //无规则/考勤
                    String failMsg =
                            VaKDStringHelper.notFindRuleCantChange(UnifyBillEnum.VA.getDescriptionStr());
                    this.getView().showTipNotification(failMsg);
                    return;
                }
                // Without a change-set record for the picked date the row may not be cancelled.
                // The tip is shown and the row is left unchanged.
                if (MapUtils.isEmpty(changeSetDyMap) || changeSetDy == null) {
                    //无变更，提示信息，不允许取消
                    String failMsg =
                            VaKDStringHelper.canNotChange(UnifyBillEnum.VA.getDescriptionStr());
                    this.getView().showTipNotification(failMsg);
                    return;
                }
            }
            // The row data is reset and the page change flag cleared before the row is marked
            // cancelled and its times zeroed.
            VaApplyMobBusiness.getInstance().resetEntryData(this.getView(), rowIndex, changeEntry, true);
            this.getModel().setDataChanged(false);
            this.cancelEntry(changeEntry);
        }

        // revokecancel reverses the cancel on the current row once the storage check passes.
        if (StringUtils.equals("revokecancel", operateKey)) {
            if (vaApplyService.checkEntryStorage(this.getView(), this.getModel())) {
                args.setCancel(true);
                return;
            }
            this.restoreApplyTime();
        }

        // Opens the change-record dialog for the current row, passing the row id, the entity name
        // and the parent bill id.
        if (StringUtils.equals("changeddetail", operateKey)) {
            DynamicObject curEntry = this.getModel()
                    .getEntryRowEntity("entryentity", this.getModel().getEntryCurrentRowIndex("entryentity"));
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("wtbs_showchangedetail");
            OpenStyle style = new OpenStyle();
            style.setShowType(ShowType.Modal);
            showParameter.setOpenStyle(style);
            showParameter.setCaption(ResManager.loadKDString("变更记录",
                    "VaUpdateBillEdit_04", "wtc-wtabm-formplugin"));
            showParameter.setCustomParam("entryid", curEntry.getLong("id"));
            showParameter.setCustomParam("entityName", "wtabm_vaupdate");
            showParameter.setCustomParam("parentid", this.getModel().getDataEntity().getLong("parentid"));
            this.getView().showForm(showParameter);
        }

    }


    /**
     * Marks the row as cancelled and zeroes its day and hour times. It then recomputes the row's
     * shown apply time and the per-type summary from those zeros.
     */
    private void cancelEntry(DynamicObject changeEntry) {

        changeEntry.set("cancelstatus", true);
        changeEntry.set("entryvatimehour", BigDecimal.ZERO);
        changeEntry.set("entryvatimeday", BigDecimal.ZERO);
        this.refreshCurEntryApplyTimes(changeEntry);
        VaApplyService.summaryVaTypeTime(this.getView());
    }


    /**
     * Clears the cancel mark on the current row and recomputes its apply time through the service.
     * Then it re-summarises the types, refreshes the operation lines and redraws the row grid.
     */
    private void restoreApplyTime() {
        DynamicObject billDy = getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = billDy.getDynamicObjectCollection("entryentity");
        int rowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        getModel().setValue("cancelstatus", false, rowIndex);
        vaApplyService.refreshEntryApplyTime(this.getView(), this.getModel(), billDy, entryEntity.get(
                rowIndex), rowIndex);
        VaApplyService.summaryVaTypeTime(this.getView());
        this.vaApplyService.setOpLineVisable(this.getModel(), this.getView());
        // 界面刷新
        this.getView().updateView("entryentity");
    }

    /**
     * Reloads the history list after the operations that change the bill's status or existence.
     * deleterow redraws the rows. Every operation then refreshes operation-line and quota
     * visibility.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equalsAny(operateKey, "submit", "submiteffect",
                "unsubmit", "discard", "delete")) {
            this.loadHisInfo();
        }
        if (StringUtils.equalsAny(operateKey, "deleterow")) {
            this.getView().updateView("entryentity");
            this.vaApplyService.handleVisForQuota(this.getView());
        }
        this.vaApplyService.setOpLineVisable(this.getModel(), this.getView());
        this.vaApplyService.handleVisForQuota(this.getView());
    }


    /**
     * Releases the mutex taken in preOpenForm, using the same parent id, entity and operation.
     * Pages without a parent id took no lock.
     */
    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);
        Long parentId = this.getView().getFormShowParameter().getCustomParam("parentid");
        if (parentId != null) {
            DataMutex dataMutex = DataMutex.create();
            dataMutex.release(parentId.toString(), "wtabm_vaapply", "update");
        }
    }


    /**
     * Before save or submit on a new page, re-applies every row's own values through
     * copyEntryProp, keeping entryparentid. An empty or null collection is skipped.
     */
    private void copyEntryEntity(DynamicObjectCollection entryEntity) {
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject row = entryEntity.get(index);
            this.copyEntryProp(row, index, false);
            // Source and target are the same sub-row, so each of the eight detail fields is set to
            // its own current value.
            for (DynamicObject subEntry : row.getDynamicObjectCollection("vadetailentry")) {
                doSetSubEntry(subEntry, subEntry);
            }
        }
    }

    /**
     * Sets the row's shown apply time from day or hour by unit, written on the entity rather than
     * through the model. After cancelEntry both are 0, so the result is 0.
     */
    private void refreshCurEntryApplyTimes(DynamicObject row) {
        String entryUnit = row.getString("entryunit");
        BigDecimal entryApplyTimeShow =
                StringUtils.equals("A", entryUnit) ? row.getBigDecimal("entryvatimeday") :
                        row.getBigDecimal("entryvatimehour");
        row.set("entryapplytime", entryApplyTimeShow);
    }

    /**
     * Recomputes the leave information for the whole bill through the vacation check service, then
     * refreshes every row's shown apply time from the unit.
     */
    private void refreshApplyTimes() {
        DynamicObject billDyn = getModel().getDataEntity();
        UnifyBillApplyAttr applyAttr =
                new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView())
                        , this.getView().getEntityId());
        applyAttr.setEntityNumber(getView().getEntityId());
        applyAttr.setOpKey("save");
        BillCheckService vaBillCheckService =
                new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA
                        , Collections.singletonList(billDyn), applyAttr);
        // The refresh response is only logged. A failed check does not stop the apply times from
        // being written from whatever the rows hold.
        BillResponse billResponse = vaBillCheckService.refresh();

        DynamicObjectCollection entryEntity = billDyn.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject row = entryEntity.get(index);
            String entryUnit = row.getString("entryunit");
            BigDecimal entryApplyTimeShow =
                    StringUtils.equals("A", entryUnit) ? row.getBigDecimal("entryvatimeday") :
                            row.getBigDecimal("entryvatimehour");
            getModel().setValue("entryapplytime", entryApplyTimeShow, index);
        }
        LOG.info("重新校验所有校验项并生成休假信息结果：{}，提示信息：{}", billResponse.isSuccess(), billResponse.getMessage());
    }
}
