/*
 * Drives the mobile view page of one vacation request bill. preOpenForm resolves the bill id and
 * forces view status. beforeBindData fills the approval panel and entry, then sets which panels
 * and button groups show from the bill status and editability. Panel clicks go to the shared
 * VaApplyMobBusiness helper. Modify is guarded by an existence check, a status check and an
 * attachment check before the edit page opens. After a successful delete, submit, unsubmit or
 * update, the page moves on through BillContainerService, picking a self-service or general form
 * id from whether "applytyperadio" is "0".
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtabm.business.vaapply.VaApplyMobBusiness;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

/**
 * @Description 休假申请审批页
 */
public final class VaApplyMobApproPlugin extends AbstractMobFormPlugin implements VaApplyMobConstants, VaApplyConstants {

    private static final Log LOG = LogFactory.getLog(VaApplyMobApproPlugin.class);
    private VaApplyMobBusiness vaApplyMobBusiness = VaApplyMobBusiness.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        // The keys registered below are the only controls whose clicks reach beforeClick and
        // click. "tblmodity" is also checked in beforeClick before its click is handled.
        super.registerListener(evt);
        //绑定点击事件
        addClickListeners(new String[] {"panelup", "paneldown", "lbl_up", "lbl_down", "tblmodity", "tblchange"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileBillShowParameter formShowParameter =
            (MobileBillShowParameter)evt.getFormShowParameter();
        // VaApplyService derives the bill id from the show parameter, and that id becomes the
        // page's primary key below.
        long pkId = new VaApplyService().getVaBillId(formShowParameter);
        LOG.info("VaApplyMobApproPlugin.preOpenForm.pkId:{}", pkId);
        // The page always opens in VIEW status, whatever status the caller asked for.
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        formShowParameter.setCaption(ResManager.loadKDString("休假申请","VaApplyMobApproPlugin_0","wtc-wtabm-formplugin"));
        formShowParameter.setPkId(pkId);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // This one bill object feeds the approval info panel, the approval entry and initPage,
        // which also reads its entry rows.
        DynamicObject vaApplyBill = getModel().getDataEntity(true);
        //设置审批中信息面板
        vaApplyMobBusiness.setVaApproInfo(vaApplyBill,getView(),0);
        //设置审批entry
        vaApplyMobBusiness.setApproEntity(vaApplyBill,getModel());
        //设置页面
        initPage(vaApplyBill);
        // Runs after initPage, so any visibility it sets on the same controls overrides what
        // initPage decided.
        VaApplyMobBusiness.getInstance().setHandVisible(getView());
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        //修改操作需判断原单是否已被删除
        if(StringUtils.equals("tblmodity",key)){
            // Re-queries the original record by the current id. A null result means it was
            // deleted, so an error is shown and the click is cancelled before any modify handling
            // runs.
            long pkValue = getModel().getDataEntity().getLong("id");
            VaApplyServiceHelper vaApplyServiceHelper = new VaApplyServiceHelper();
            DynamicObject dynamicObject = vaApplyServiceHelper.queryOriginalOne("id",new QFilter("id", "=", pkValue));
            if(dynamicObject==null){
                getView().showErrorNotification(VaKDStringHelper.dataNotExistFail());
                evt.setCancel(true);
            }
        }
    }

    /**
     * 面板点击展示跟隐藏
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Every registered key, including "tblmodity" and "tblchange", is passed to setUpAndDown,
        // which decides what each key means.
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        //设置面板展开与收起
        vaApplyMobBusiness.setUpAndDown(key,getView(),getModel());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        MobileBillShowParameter formShowParameter =
            (MobileBillShowParameter)this.getView().getFormShowParameter();
        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        DynamicObject vaUpdateBill = getModel().getDataEntity(true);
        //判断单据状态
        vaApplyMobBusiness.billStatusCheck(operateKey,vaUpdateBill,args,getView());
        // billStatusCheck may cancel the operation. Returning here keeps a rejected modify from
        // releasing the mutex or opening the edit page.
        if (args.isCancel()) {
            return;
        }
        // Apply type "0" selects "wtabm_vaapplyself". Any other value, including null (since
        // "0".equals(null) is false), keeps "wtabm_vaapply".
        if ("modify".equals(operateKey)) {
            String type = "wtabm_vaapply";
            if ("0".equals(applyType)) {
                type = "wtabm_vaapplyself";
            }
            // If judgeAttFile reports false, the operation is cancelled before the mutex is
            // touched.
            boolean flag = MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(),
                    BillTypeEnum.VACATIONBILL.getBillName());
            if (!flag) {
                args.setCancel(true);
                return;
            }
            // Releases the mutex on the page's pk id (set in preOpenForm) for the chosen entity,
            // then opens the edit page. The modify operation itself is not cancelled.
            vaApplyMobBusiness.releaseMutexIfIsCurrentUser((Long)formShowParameter.getPkId(), type);
            this.showVaApplyMob();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A missing or failed result leaves the page where it is; no navigation happens.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        if ("delete".equals(operateKey)) {
            LOG.info("删除成功跳转。");
            BillContainerService.getInstance().returnSource(this.getView());
        } else if ("submit".equals(operateKey)) {
            // Same rule as modify: "0" opens the self-service approval view
            // "wtabm_vaapplyappro_self", anything else opens "wtabm_vaapplyappro".
            String applyType = (String) this.getView().getModel().getValue("applytyperadio");
            String type = "wtabm_vaapplyappro";
            if ("0".equals(applyType)) {
                type = "wtabm_vaapplyappro_self";
            }
            String applyName = ResManager.loadKDString("休假申请","VaApplyMobApproPlugin_0", "wtc-wtabm-formplugin");
            long pkValue = getModel().getDataEntity().getLong("id");
            LOG.info("提交成功跳转查看页， applyName:{}, type:{}, id:{}",
                applyName, type, pkValue);
            BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, type, pkValue);
        } else if ("unsubmit".equals(operateKey)) {
            String applyType = (String) this.getView().getModel().getValue("applytyperadio");
            String type = "0".equals(applyType)?"wtabm_vaapplyappro_self":"wtabm_vaapplyappro";
            // These two flags go to the detail page opened after unsubmit.
            Map<String, Object> customParams = new HashMap<>(2);
            customParams.put("flagWorkFlow", Boolean.FALSE);
            customParams.put("flagFromMyBill", Boolean.TRUE);
            long pkValue = getModel().getDataEntity().getLong("id");
            LOG.info("撤销成功跳转， type:{}, id:{}", type, pkValue);
            BillContainerService.getInstance().openDetailPage(this.getView(), type, pkValue, customParams);
        } else if ("update".equals(operateKey)) {
            long pkId = getModel().getDataEntity().getLong("id");
            BillCommonService billCommonService = new BillCommonService();
            // Only BillApplyTypeEnum.SELF selects the self change form. Any other value, including
            // null, opens "wtabm_vaupdate_change".
            BillApplyTypeEnum billApplyTypeEnum = billCommonService.
                    billChangeOpenType(this.getModel().getDataEntity(true));
            String openChangePage = billApplyTypeEnum == BillApplyTypeEnum.SELF ?
                "wtabm_vaupdateself_change" : "wtabm_vaupdate_change";
            Map<String, Object> customParams = Maps.newHashMap();
            // The change page receives the current bill id as "changeId".
            customParams.put("changeId", pkId);
            LOG.info("点击变更跳转页面.pkId:{}, openChangePage:{}", pkId, openChangePage);
            BillContainerService.getInstance().openChangePage(this.getView(), openChangePage, customParams);
        }

    }

    /**
     * 设置页面字段
     */
    private void initPage(DynamicObject mainEntity) {
        String billStatus = mainEntity.getString("billstatus");
        // Hides all seven groups first so every later rule only needs to turn groups on, and state
        // from an earlier bind cannot leak through.
        this.getView().setVisible(Boolean.FALSE, new String[]{"headerflex", "buttonflex", "changebuttonflex", "approvalflex", "leftflex", "rightflex","unsubmitbuttonflex"});
        if ("A".equals(billStatus) || "G".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"headerflex", "buttonflex", "approvalflex"});
        }
        // leftflex and rightflex are always shown.
        this.getView().setVisible(Boolean.TRUE, new String[]{"leftflex"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"rightflex"});
        // Editable bills get the main button group. Otherwise only status "C" adds the change
        // buttons and "D" adds the unsubmit buttons. Example: status "C" and not editable ends
        // with headerflex, approvalflex, changebuttonflex, leftflex and rightflex visible.
        boolean editable = MobileCommonServiceHelper.getInstance().isEditable(this.getModel());
        if (editable) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"headerflex", "buttonflex", "approvalflex"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"headerflex", "approvalflex"});
            if ("C".equals(billStatus)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"changebuttonflex"});
            } else if ("D".equals(billStatus)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"unsubmitbuttonflex"});
            }
        }
        // Status "A" overrides the rules above. Example: status "A" and not editable first gets
        // approvalflex from the checks at 190 and 199, and ends with headerflex, buttonflex,
        // leftflex and rightflex visible but approvalflex hidden.
        if ("A".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"headerflex", "buttonflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"approvalflex"});
        }
        // With zero or one entry rows there is nothing to expand, so panelup is hidden. paneldown
        // always starts hidden, and the click handlers toggle both later.
        if (mainEntity.getDynamicObjectCollection("entryentity").size() <= 1) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"panelup"});
        }
        this.getView().setVisible(Boolean.FALSE, new String[]{"paneldown"});
        String billStyle = mainEntity.getString("billstyle");
        // flexpanelap20 is hidden when the bill style is SINGLE, and also when the apply type is
        // "2".
        if (WTCStringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap20"});
        }
        String applyType = mainEntity.getString("applytyperadio");
        if ("2".equals(applyType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap20"});
        }
        // Called last, so setMobWfsVisible has the final say over approvalflex.
        BillCommonService.getInstance().setMobWfsVisible(getView(), "approvalflex");
    }

    /**
     * 跳转休假申请修改页面
     */
    private void showVaApplyMob() {
        // "0" opens the self-service edit form. Any other value, including null, opens
        // "wtabm_vaapplymob".
        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        String targetFormId;
        if ("0".equals(applyType)) {
            targetFormId = "wtabm_vaapplymob_self";
        } else {
            targetFormId = "wtabm_vaapplymob";
        }
        long pkId = getModel().getDataEntity().getLong("id");
        Map<String, Object> customParams = new HashMap<>(2);
        // The edit page always receives isAbnormal as false from this path.
        customParams.put("isAbnormal", Boolean.FALSE);
        LOG.info("跳转修改页， targetFormId:{}, pkId:{}, customParams:{}",
            targetFormId, pkId, customParams);
        BillContainerService.getInstance().openEditPage(this.getView(), targetFormId, pkId, customParams);
    }

}
