/*
 * Drives the child dialog where one leave entry of a batch leave application is added or edited.
 * On binding it copies the organisation, state flags and the date span and count of the parent's
 * other entries into this model. Before the ensure operation runs, its date rules are checked, and
 * the operation then carries the serialized parent bill and the edited row index as variables.
 * After ensure, edit mode hands the data entity straight back to the parent, while add mode drops
 * failed rows and writes a serialized check result into the parent's page cache, sometimes opening
 * a check-result form there. F7 hooks narrow the attendance file and leave type lookups, and most
 * methods share the lazily cached parent view.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaInfoService;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public final class BatchVaInfoEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener, BatchVaInfoConstants {

    private static final Log LOG = LogFactory.getLog(BatchVaInfoEdit.class);


    /**
     * Service bean fetched once per plugin instance; used to initialise the edit form and to check
     * date rules before ensure.
     */
    private BatchVaInfoService batchVaInfoService = WTCAppContextHelper.getBean(BatchVaInfoService.class);

    /**
     * Holds the parent view once found; stays null until getParentPageView first succeeds.
     */
    private IFormView parentPageView = null;

    /**
     * 获取父级页面
     *
     * @return 父级页面，不存在时抛出异常
     */
    private IFormView getParentPageView() {
        // The parent is looked up without its plugins, by the parent page id of this form's show
        // parameter; after one successful lookup the cached view is reused.
        if (parentPageView == null) {
            this.parentPageView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter()
                    .getParentPageId());
        }

        // If the lookup still yields null the method throws, so callers never receive null.
        if (parentPageView == null) {
            throw new KDBizException(VaKDStringHelper.parentPageViewErr());
        }
        return parentPageView;
    }

    @Override
    public void registerListener(EventObject event) {
        // Both F7 fields register this plugin so beforeF7Select can dispatch by control key; a
        // field absent from the form is simply skipped.
        BasedataEdit attFileEdit = this.getControl("attfilef7");
        if (attFileEdit != null) {
            attFileEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit vaTypeEdit = this.getView().getControl("vacationtype");
        if (vaTypeEdit != null) {
            vaTypeEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // New entries get a time range model built from an empty VaInfoVo in EDIT mode, and the
        // apply time text stays hidden until a value exists.
        boolean addNew = OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus();
        if (addNew) {
            CustomControl customControl = this.getView().getControl("wtctimerange");
            WtcTimeRangeModel wtcTimeRangeModel = VaInfoService.initWtcTimeRangeModel(new VaInfoVo(), WtcTimeRangeTypeEnum.EDIT);
            customControl.setData(wtcTimeRangeModel);
            this.getView().setVisible(Boolean.FALSE, "applytimetxt");
            this.syncMainToInfo();
        } else {
            // When editing, the advconap panel is hidden, the form is initialised from the service
            // before parent data is synced, then the leave duration text is computed and
            // flexpanelap3 refreshed to show it.
            this.getView().setVisible(Boolean.FALSE, "advconap");
            this.getView().setVisible(Boolean.TRUE, "applytimetxt");
            this.batchVaInfoService.initEditVaInfoForm(this.getView());
            this.syncMainToInfo();
            // 设置请假时长
            BatchVaApplyService.getInstance().setVaTimeText(this.getModel());
            this.getView().updateView("flexpanelap3");
        }

    }

    /**
     * 同步主单数据到请假数据
     * 这里的主单是指批量请假申请单
     */
    private void syncMainToInfo() {
        // getParentPageView throws when no parent view exists.
        IFormView parentView = this.getParentPageView();
        if (parentView != null) {
            IDataModel parentModel = parentView.getModel();
            DynamicObject parentDataEntity = parentModel.getDataEntity(true);
            // A parent entity without an adminorg property ends the sync before anything is
            // written.
            if (!parentDataEntity.containsProperty("adminorg")) {
                return;
            }
            IDataModel model = this.getModel();
            // All writes below sit between beginInit and endInit, and every path after this point
            // reaches endInit.
            model.beginInit();
            model.setValue("adminorg", parentDataEntity.get("adminorg"));
            model.setValue("org", parentDataEntity.get("org"));
            // isfromdb records whether the parent bill entity was loaded from the database.
            model.setValue("isfromdb", parentDataEntity.getDataEntityState().getFromDatabase());
            model.setValue("ischangebill", parentModel.getValue("ischangebill"));
            DynamicObjectCollection vaInfoEntryColl = parentDataEntity.getDynamicObjectCollection("entryentity");
            // 获取编辑的行号
            int editIndex = -1;
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // entryCurrentRowIndex is present only when an existing row is edited; it is parsed
            // from its string form and picks the parent row whose ids are copied here.
            Object editIndexObj = formShowParameter.getCustomParam("entryCurrentRowIndex");
            if (editIndexObj != null) {
                editIndex = Integer.parseInt(String.valueOf(editIndexObj));
                DynamicObject vaInfoEntryDy = vaInfoEntryColl.get(editIndex);
                model.setValue("parentid", vaInfoEntryDy.get("entryparent"));
                DynamicObjectCollection subEntryEntityColl = vaInfoEntryDy.getDynamicObjectCollection("subentryentity");
                // A row with no sub-entries leaves entryparentid unchanged.
                if (WTCCollections.isNotEmpty(subEntryEntityColl)) {
                    model.setValue("entryparentid", subEntryEntityColl.get(0).get("entryparentid"));
                }
            }

            // The loop finds the earliest start and latest end over all other entries, truncated
            // to midnight, skipping the edited row so its old dates do not bound the edit.
            // Example: row 0 spans day 3 to day 5, row 1 spans day 10 to day 12, editing row 1
            // gives min day 3 and max day 5.
            Date maxVaDate = null;
            Date minVaDate = null;
            if (WTCCollections.isNotEmpty(vaInfoEntryColl)) {
                for (int index = 0; index < vaInfoEntryColl.size(); index++) {
                    if (index != editIndex) {
                        DynamicObject vaInfoEntryDy = vaInfoEntryColl.get(index);
                        Date startDate = vaInfoEntryDy.getDate("startdate");
                        Date endDate = vaInfoEntryDy.getDate("enddate");
                        // Null dates are ignored; if every date is null, both fields are written
                        // as null.
                        if (startDate != null) {
                            startDate = WTCDateUtils.getZeroDate(startDate);
                            if (minVaDate == null) {
                                minVaDate = startDate;
                            } else {
                                if (startDate.compareTo(minVaDate) < 0) {
                                    minVaDate = startDate;
                                }
                            }
                        }

                        if (endDate != null) {
                            endDate = WTCDateUtils.getZeroDate(endDate);
                            if (maxVaDate == null) {
                                maxVaDate = endDate;
                            } else {
                                if (endDate.compareTo(maxVaDate) > 0) {
                                    maxVaDate = endDate;
                                }
                            }
                        }
                    }

                }
                // These fields are written only when the parent has entries; an empty parent
                // leaves maxvadate, minvadate and countvaentry untouched.
                model.setValue("maxvadate", maxVaDate);
                model.setValue("minvadate", minVaDate);
                // The count excludes the row being edited: three parent entries while editing one
                // gives 2.
                int totalEntrySize = vaInfoEntryColl.size();
                if (editIndex > -1) {
                    totalEntrySize = totalEntrySize - 1;
                }
                model.setValue("countvaentry", totalEntrySize);
            }
            model.endInit();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // A cleared leave type shows "-" as the apply time text; a new type recomputes leave time
        // only outside add mode, and in add mode nothing happens.
        if ("vacationtype".equals(name)) {
            ChangeData[] changeSet = args.getChangeSet();
            if (changeSet != null && changeSet.length > 0) {
                Object newValue = changeSet[0].getNewValue();
                OperationStatus status = this.getView().getFormShowParameter().getStatus();
                if (newValue == null) {
                    this.getModel().setValue("applytimetxt", "-");
                } else {
                    if (OperationStatus.ADDNEW != status) {
                        BatchVaApplyService.getInstance().refreshVaTime(this.getView());
                    }
                }
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // 选择考勤档案
        if (WTCStringUtils.equals(operateKey, "addentry")) {
            BasedataEdit control = this.getControl("attfilef7");
            control.click();
        } else if (WTCStringUtils.equals(operateKey, "ensure")) {
            // 日期的校验
            BillResponse billResponse = batchVaInfoService.checkDateRule(getModel());
            if (!billResponse.isSuccess()) {
                boolean showMsg = true;
                OperateOption option = source.getOption();
                // When ensure was triggered with triggerFrom set to dateChange, the failure is
                // silent and only the cancel applies.
                if (option.containsVariable("triggerFrom")) {
                    showMsg = !"dateChange".equals(option.getVariableValue("triggerFrom"));
                }
                if (showMsg) {
                    this.getView().showTipNotification(billResponse.topErrMsg());
                }
                args.setCancel(true);
                return;
            }

            // On a pass, the option carries the parent bill and the row index so the operation
            // side can read them.
            OperateOption option = source.getOption();
            setEnsureOperation(option);

            // Logs the admin org id only when debug logging is on.
            if (LOG.isDebugEnabled()) {
                LOG.debug("BatchVaInfoEdit.syncMainToInfo,adminorg:{}", this.getModel().getDataEntity().get("adminorg.id"));
            }
        }
    }

    /**
     * 设置确认操作参数
     *
     * @param option 操作选项
     */
    private void setEnsureOperation(OperateOption option) {
        // The parent entity is sent as a Base64 string because option variables hold strings; the
        // row index is also stringified and is -1 when adding.
        DynamicObject parentBillModel = this.getParentPageView().getModel().getDataEntity(true);
        option.setVariableValue("parentbillmodel", SerializationUtils.serializeToBase64(parentBillModel));

        int entryCurrentRowIndex = getEditRowIndex();
        option.setVariableValue("entryCurrentRowIndex", String.valueOf(entryCurrentRowIndex));
    }

    /**
     * 获取编辑分录行号
     *
     * @return 编辑分录行号，新增时为-1
     */
    private int getEditRowIndex() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object editRowIndexObj = formShowParameter.getCustomParam("entryCurrentRowIndex");
        // Yields -1 when the parameter is absent; a value that is not an integer makes
        // Integer.parseInt throw.
        return editRowIndexObj == null ? -1 : Integer.parseInt(String.valueOf(editRowIndexObj));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (WTCStringUtils.equals(operateKey, "ensure")) {
            // Only ensure is handled here; a row index of 0 or more means edit mode, -1 means add
            // mode.
            int editRowIndex = getEditRowIndex();
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (editRowIndex >= 0) {
                // 表示编辑模式
                FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
                OperateOption option = formOperate.getOption();

                handleEditVaInfoCheckResult(operationResult, option);
            }else {
                handleAddVaInfoCheckResult(operationResult);
            }
        }
    }

    /**
     * 处理编辑请假信息的校验结果
     *
     * @param operationResult 操作结果
     * @param option 操作选项
     */
    private void handleEditVaInfoCheckResult(OperationResult operationResult, OperateOption option) {
        // On success the entity is returned and the dialog closed, except when triggerFrom is
        // dateChange, which keeps the dialog open.
        if (operationResult.isSuccess()) {
            // 操作成功关闭当前页面
            String triggerFrom = "";
            if (option.containsVariable("triggerFrom")) {
                triggerFrom = option.getVariableValue("triggerFrom");
            }
            if (!"dateChange".equals(triggerFrom)) {
                this.getView().returnDataToParent(this.getModel().getDataEntity());
                this.getView().close();
            }
        } else {
            // 避免带下异常详情
            operationResult.setShowMessage(false);
            // 操作失败获取错误列表中的错误信息
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            // 提示第一个操作错误，避免页面上弹出一片提示
            if (WTCCollections.isNotEmpty(allErrorOrValidateInfo)) {
                // Only the first error message is shown as a tip, even when several rows failed.
                String message = allErrorOrValidateInfo.get(0).getMessage();
                this.getView().showTipNotification(message);
            }
            // Leave time text is recomputed after a failure so the displayed duration matches the
            // current values.
            BatchVaApplyService.getInstance().setVaTimeText(this.getModel());
        }
    }

    /**
     * 处理添加请假参数的校验结果
     *
     * @param operationResult 操作的结果
     */
    private void handleAddVaInfoCheckResult(OperationResult operationResult) {
        // 避免出现异常详情
        operationResult.setShowMessage(false);
        // On failure, when showCheckResultIfAllFail returns true nothing more is done and the
        // dialog stays open.
        if (!operationResult.isSuccess()) {
            int entryRowCount = this.getModel().getEntryRowCount("entryentity");
            if (BatchBillUnifyService.getInstance().showCheckResultIfAllFail(operationResult, this.getView(), entryRowCount)) {
                return;
            }
            // The check-result form is built from the result, the parent's page cache and this
            // model's row count; null means the plain operation result is shown instead.
            FormShowParameter showParameter = BatchBillUnifyService.getInstance().getBatchBillCheckResultForm(
                    null, operationResult, getParentPageView().getPageCache(), entryRowCount);
            if (showParameter == null) {
                // 无校验结果表单时直接展示操作结果
                this.getView().showOperationResult(operationResult);
            } else {
                // 在父页面弹出批量校验结果表单
                showParameter.setCloseCallBack(new CloseCallBack(
                        BatchVaApplyBillEdit.class.getName(), "ensure"));
                // The form opens on the parent with a close callback to BatchVaApplyBillEdit's
                // ensure action; sendFormAction then pushes the parent's queued actions, failed
                // rows are dropped and the partial result is returned before closing.
                // 校验结果表单不显示标题
                showParameter.setShowTitle(false);
                this.getParentPageView().showForm(showParameter);
                // 向父页面下发动作
                this.getView().sendFormAction(this.getParentPageView());
                // 当前页面返回校验失败的校验的结果
                this.returnDataToParent(false);
                this.getView().close();
            }
        } else {
            // 全部校验成功
            this.returnDataToParent(true);
            this.getView().close();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the attendance file F7 callback is handled, delegated to the shared batch bill
        // helper with this view.
        if (WTCStringUtils.equals(actionId, "attfilef7")) {
            BatchBillUnifyService.batchBillAttFileF7CloseCallback(closedCallBackEvent, this.getView());
        }
    }


    /**
     * 父页面返回参数
     *
     * @param allSuccess 全部校验是否都成功
     */
    private void returnDataToParent(boolean allSuccess) {
        IDataModel model = this.getModel();
        // On partial success, rows whose checksuccess is false are removed from entryentity in
        // place, so the returned data holds only passing rows. Example: five rows with two
        // failures leave three.
        if (!allSuccess) {
            // 移除校验失败的真实的请假数据
            DynamicObject dataEntity = model.getDataEntity(true);
            DynamicObjectCollection attFileEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
            attFileEntryColl.removeIf(item -> !item.getBoolean("checksuccess"));
        }
        // The flag and entity are serialized together and placed in the parent's page cache under
        // vaReturnToParentData, where the parent side reads them instead of receiving returned
        // view data.
        BatchBillCheckResult billCheckResult = new BatchBillCheckResult();
        billCheckResult.setAllSuccess(allSuccess);
        billCheckResult.setData(model.getDataEntity(true));
        IFormView parentPageView = this.getParentPageView();
        // 给父页面赋值校验的返回对象
        parentPageView.getPageCache().put("vaReturnToParentData", SerializationUtils.serializeToBase64(billCheckResult));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (WTCStringUtils.equals(key, "attfilef7")) {
            // The shared helper gets a callback to this plugin keyed attfilef7, which
            // closedCallBack handles, a function giving the admin org limit for an id, and the
            // batch apply entity name with this view.
            BatchBillCommonHelper.attFileBeforeF7Select(evt, new CloseCallBack(this, "attfilef7"),
                    id -> VaBaseService.getInstance().getBatchVaLimitAdminOrg(id),
                    new AbstractMap.SimpleEntry<>("wtabm_batchvaapply", this.getView()));
        }else if (WTCStringUtils.equals(key, "vacationtype")) {
            handleVaTypeF7(evt);
        }
    }

    /**
     * Builds the leave type list filters: valid history status plus the org's base data filter,
     * and in edit mode with entries a further restriction to the ids VaApplyService.getVaTypes
     * returns.
     */
    private void handleVaTypeF7(BeforeF7SelectEvent evt) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        QFilter filter = WTCHisServiceHelper.statusValidQFilter();
        DynamicObject orgDy = dataEntity.getDynamicObject("org");
        // An organisation must be chosen first; without one the F7 is stopped with an exception.
        if (orgDy != null) {
            long orgId = orgDy.getLong("id");
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_vacationtype", orgId);
            if (baseDataFilter != null) {
                filter.and(baseDataFilter);
            }

            List<QFilter> filters = Lists.newArrayListWithExpectedSize(2);
            filters.add(filter);

            DynamicObjectCollection vaInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The id restriction applies only in EDIT status with at least one entry, and uses the
            // first entry's attendance file boid.
            if(WTCCollections.isNotEmpty(vaInfoColl) && OperationStatus.EDIT == formShowParameter.getStatus()){
                long parentBillId = dataEntity.getLong("parentid");
                long entryParentId = dataEntity.getLong("entryparentid");
                DynamicObject vaInfoDy = vaInfoColl.get(0);
                long attfileBoid = vaInfoDy.getLong("attfilebasef7.boid");
                DynamicObject parentBillDyn = null;
                // wtabm_vaapply is the entity used to load the parent bill by parentid; afterwards
                // entityId is replaced by the parent view's entity id for the apply attributes.
                String entityId = "wtabm_vaapply";
                // A parentid of 0 means no saved bill, so null is passed to getVaTypes.
                if(parentBillId != 0L) {
                    parentBillDyn = HRBaseServiceHelper.create(entityId).loadSingle(parentBillId);
                }
                IFormView parentView = this.getParentPageView();
                if(parentView != null){
                    entityId = parentView.getEntityId();
                }

                String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
                UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, entityId);
                // The apply attributes carry an empty bill list, this view's entity number and the
                // save operation key.
                applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[0]));
                applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(this.getView(), true));
                applyAttr.setOpKey("save");
                Collection<VaTypeSelectVo> changeVaTypes =
                        VaApplyService.getVaTypes(attfileBoid, parentBillDyn, entryParentId, applyAttr);
                // Leave type ids are gathered into a set, so duplicates collapse before the in
                // filter is built.
                Set<Long> vaTypeIdSet = changeVaTypes.stream().map(m -> m.getVaTypeId()).collect(Collectors.toSet());
                QFilter vaTypeIdFilter = new QFilter("id", "in", vaTypeIdSet);
                filters.add(vaTypeIdFilter);
            }
            ListShowParameter showParameter = evt.getFormShowParameter();
            // Filters are appended to the list's existing ones, and results are sorted by number.
            showParameter.getListFilterParameter().getQFilters().addAll(filters);
            showParameter.getListFilterParameter().setOrderBy("number");
        }else {
            // Raised when no attendance management organisation is set, so the lookup cannot be
            // scoped.
            throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。",
                    "VaApplyService_08", "wtc-wtabm-formplugin"));
        }
    }

}
