/*
 * Drives a mobile vacation application form. On a new bill it adds one entry row, then sets the
 * apply type and a bill number from the entity id. On binding a self-service bill it checks the
 * attendance file and hides panels when the bill uses single-page style. Picking an organization
 * goes through a detour: the standard lookup is cancelled, the user confirms that bill data will
 * be cleared, and a floating organization list opens whose selection is written back to "org" in
 * the close callback. The page cache carries the original lookup filters from beforeF7Select to
 * confirmCallBack, and the callback id "changeorg" links the confirm, the list and the close
 * handler. A successful save opens the detail page and releases the lock, and a successful submit
 * opens a success page.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

/**
 * The class registers itself as the before-F7 listener on the org field, so every org lookup
 * reaches beforeF7Select first.
 */
public final class VaApplyMobAlonePlugin extends AbstractMobFormPlugin  implements VaApplyMobConstants, VaApplyConstants , BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(VaApplyMobDetailPlugin.class);

    /**
     * One business helper, taken from getInstance, is shared by every handler of this plugin
     * instance.
     */
    private VaApplyMobBusiness vaApplyMobBusiness = VaApplyMobBusiness.getInstance();
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The cast assumes the "org" control is a basedata edit, and the listener is attached only
        // to that control.
        BasedataEdit org = this.getView().getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // Exactly one row is created in "entryentity", so the entry card has a row to bind to
        // before its header is shown.
        this.getView().getModel().batchCreateNewEntryRow("entryentity", 1);
        // 显示分录卡片头
        vaApplyMobBusiness.showEntryCardHeader(this.getView());

        // 获取开始时间
        TextEdit entrystarttimetext = getControl("entrystarttimetext");
        // 获取结束时间
        TextEdit entryendtimetext = getControl("entryendtimetext");
        // 开始、结束时间文本非必录
        entrystarttimetext.setMustInput(false);
        entryendtimetext.setMustInput(false);

        // 自助申请单，设置申请类型为自助申请
        String entityId =  this.getView().getEntityId();
        // The entity id picks the apply type: "wtabm_vaapplyself" gets "0" and "wtabm_vaapply"
        // gets "1". Any other entity keeps the model defaults and gets no bill number here. The
        // detail and success pages later read this value back to choose between self-service and
        // agent forms.
        if ("wtabm_vaapplyself".equals(entityId)) {
            this.getView().getModel().setValue("applytyperadio", "0");
            // 生成编号规则
            String billNo = vaApplyMobBusiness.generateOneCodeRule("billno", "wtabm_vaapplyself", this.getView().getModel().getDataEntity());
            this.getView().getModel().setValue("billno", billNo);

            // Single-page style is applied only when it is configured and the bill is not a
            // business change. For example, ischange true with single style configured leaves
            // billstyle as the model had it.
            boolean sysSingleStyle = BillStyleService.getInstance().sysSingleStyle(this.getView());
            // 是否业务变动
            boolean isChange = this.getModel().getDataEntity().getBoolean("ischange");
            // 只有当没有业务关联变动信息，且配置为单页面，才按整单处理
            if (!isChange && sysSingleStyle){
                this.getModel().setValue("billstyle", BillOpenStyleEnum.SINGLE.getCode());
            }
            // 代申请单，设置申请类型为代申请
        } else if ("wtabm_vaapply".equals(entityId)) {
            this.getView().getModel().setValue("applytyperadio", "1");
            // 生成编号规则
            String billNo = vaApplyMobBusiness.generateOneCodeRule("billno", "wtabm_vaapply", this.getView().getModel().getDataEntity());
            this.getView().getModel().setValue("billno", billNo);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject mainEntity = this.getModel().getDataEntity();
        // An attendance file id of 0 means none is chosen. The check is then skipped and
        // showPageStyle is not called, so the panels keep their default visibility.
        long attFileBo = mainEntity.getLong("attfile.id");
        String entityId = this.getView().getEntityId();
        // 自助休假申请单，校验考勤档案有效性
        if (StringUtils.equals(entityId, "wtabm_vaapplyself")
                && attFileBo != 0 ) {
            // 代申请时需校验考勤档案权限
            boolean needCheckAttFileAuth = "1".equals(mainEntity.getString("applytyperadio"));
            // Builds the context the check service needs: the app id used for authority, the
            // entity number, "save" as the operation key, the main entity as the only bill, and an
            // entry check context on "entryentity".
            UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(getView()), entityId);
            applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(getView(), false));
            applyAttr.setOpKey("save");
            applyAttr.setBillDys(WTCCollections.modifiableList(new DynamicObject[]{mainEntity}));
            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(mainEntity, null, 0, "entryentity"));

            // needCheckAttFileAuth is true only when applytyperadio is "1". A self bill created in
            // afterCreateNewData was set to "0", so the authority check stays off for it.
            BillEntityCheckService billCommonCheckHelper = VaEntityCheckService.createService(attFileBo, ApplyBillCheckEnum.VACATION, null, needCheckAttFileAuth, applyAttr);
            BillResponse personResponse = billCommonCheckHelper.checkAttfile();
            // A failed check only shows the first message as a tip; the form stays open and
            // editable.
            if (!personResponse.isSuccess()) {
                this.getView().showTipNotification(personResponse.getMessage().get(0));
            }
            this.showPageStyle();
        }
    }

    // 根据单页面配置控制面板显示
    private void showPageStyle() {
        // 如果是单页面，隐藏以下面板
        boolean isSingle = WTCStringUtils.equals(this.getModel().getDataEntity().getString("billstyle"), BillOpenStyleEnum.SINGLE.getCode());
        // Both panels are hidden in single style and shown otherwise. A null or unknown billstyle
        // counts as not single.
        this.getView().setVisible(!isSingle, new String[]{"flexpanelap9"});
        this.getView().setVisible(!isSingle, new String[]{"flexpanelap13"});
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Events for any property other than org return at once, before the lookup is cancelled.
        if (!"org".equals(beforeF7SelectEvent.getProperty().getName())) {
            return;
        }
        LOG.info("mobilehome supsign beforeF7Select:{}",beforeF7SelectEvent.getFormShowParameter());

        FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
        // The filters prepared for the org lookup are cached as text, because this lookup is
        // cancelled and a different list form is opened later in confirmCallBack.
        Object otherFilters = formShowParameter.getCustomParams().get("_otherFilters_");
        this.getView().getPageCache().put("otherFilters", otherFilters.toString());

        // "changeorg" is the callback id that confirmCallBack matches on.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("changeorg", this);
        this.getView().showConfirm(ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "VaApplyMobAlonePlugin_2",
                        "wtc-wtabm-formplugin"),
                MessageBoxOptions.OKCancel, confirmCallBackListener);

        // Cancelling stops the standard F7, so org can change only through the confirm dialog and
        // the list opened on Yes. Answering Cancel leaves org unchanged.
        beforeF7SelectEvent.setCancel(true);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // 确认消息框
        if (MessageBoxResult.Yes.equals(result) && "changeorg".equals(messageBoxClosedEvent.getCallBackId())) {
            // Builds a floating, single-select organization list for bos_org. Its close callback
            // reuses "changeorg" so that closedCallBack can route the result.
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setLocate(false);
            showParameter.setDebugModel(false);
            showParameter.setFormId("bos_mobileorglist");
            showParameter.setCaption(mainOrgName());
            showParameter.getOpenStyle().setNoSwitchFocus(false);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.getOpenStyle().setClientShowType(ShowType.Floating);
            CloseCallBack closeCallBack = new CloseCallBack(this, "changeorg");
            showParameter.setCloseCallBack(closeCallBack);
            Map<String, Object> customMap = new HashMap<>();
            customMap.put("isMulti", false);
            customMap.put("mustInput", true);
            customMap.put("_F7Style_", 0);
            customMap.put("isOnlyDisplayOrgLeaves", false);
            customMap.put("islookup", true);
            customMap.put("orgFuncId", "26");
            customMap.put("entityId", "bos_org");
            customMap.put("islockfunc", true);
            customMap.put("isOrgBaseAdmin", false);

            String otherFilters = this.getView().getPageCache().get("otherFilters");
            // When no filters were cached, the list opens without extra filters.
            if (otherFilters != null) {
                customMap.put("_otherFilters_", otherFilters);
            }
            showParameter.setCustomParams(customMap);
            showParameter.setShowTitle(true);
            showParameter.setShowClose(true);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // Only "changeorg" results are processed; every other close action is ignored.
        switch (actionId) {
            case "changeorg":
                Object orgReturnData = event.getReturnData();
                // If the list closes without a ListSelectedRowCollection, or with an empty one,
                // org keeps its old value.
                if (orgReturnData instanceof ListSelectedRowCollection) {
                    if (((ListSelectedRowCollection) orgReturnData).size() > 0) {
                        // 标记已选择组织
                        this.getPageCache().put("org", "org");

                        // Only the first selected row is used, even though the list is
                        // single-select. The page-cache "org" mark records that an organization
                        // was picked through this path.
                        this.getModel().setValue("org", ((ListSelectedRowCollection) orgReturnData).get(0).getPrimaryKeyValue());
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // The panel is hidden on every attfile change, including clearing the field, and nothing
        // in this class shows it again.
        if (WTCStringUtils.equals("attfile", propertyName)) {
            // 选择考勤档案后，隐藏flexpanelbreleave面板
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelbreleave"});
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The cast assumes every operation reaching this handler comes from a FormOperate.
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        switch (operateKey) {
            case "save":
                //保存操作处理
                boolean isSuccess = args.getOperationResult().isSuccess();
                //保存成功，跳转详情界面
                if (isSuccess) {
                    showVaApplyDetail();
                }
                break;
            case "submit":
                //提交操作处理
                boolean isSuccessSub = args.getOperationResult().isSuccess();
                // setShowDate runs on the full entry collection whether or not the submit
                // succeeded. getDataEntity(true) makes sure the entries are loaded.
                DynamicObjectCollection busChangeBillEntry = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                vaApplyMobBusiness.setShowDate(busChangeBillEntry, this.getModel());
                //提交成功，跳转反馈界面
                if (isSuccessSub) {
                    showFeedBackPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An apply type of "0" maps to the self-service forms, and any other value, null included,
     * maps to the agent forms. For example, "1" opens "wtabm_vaapplyappro" with the saved id and
     * then releases the lock for "wtabm_vaapply". The lock is released only after the detail page
     * has been requested.
     */
    private void showVaApplyDetail() {
        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        String formId;
        String entityNumber;
        if ("0".equals(applyType)) {
            formId = "wtabm_vaapplyappro_self";
            entityNumber = "wtabm_vaapplyself";
        } else {
            formId = "wtabm_vaapplyappro";
            entityNumber = "wtabm_vaapply";
        }
        // 使用统一打开方式打开申请的详情
        BillContainerService.getInstance().openDetailPageOfSave(this.getView(), formId, this.getModel().getDataEntity().getLong("id"), Maps.newHashMap());
        // 释放BO互斥锁
        vaApplyMobBusiness.releaseMutexIfIsCurrentUser(this.getModel().getDataEntity().getLong("id"), entityNumber);
    }

    /**
     * Uses the same "0" test as showVaApplyDetail, but only the form id varies. The page title
     * comes from a localized resource, and the saved bill id identifies the record.
     */
    private void showFeedBackPage() {
        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        String type = "wtabm_vaapplyappro";
        if ("0".equals(applyType)) {
            type = "wtabm_vaapplyappro_self";
        }
        String applyName = ResManager.loadKDString("休假申请", "VaApplyMobAlonePlugin_0",
                "wtc-wtabm-formplugin");
        BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, type, this.getModel().getDataEntity().getLong("id"));
    }
    /**
     * Localized caption shown on the organization list opened from confirmCallBack.
     */
    private static String mainOrgName() {
        return ResManager.loadKDString("考勤管理组织", "VaApplyMobAlonePlugin_1",
                "wtc-wtabm-formplugin");
    }
}
