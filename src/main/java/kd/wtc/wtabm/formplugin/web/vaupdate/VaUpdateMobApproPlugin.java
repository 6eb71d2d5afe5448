/*
 * Drives a mobile, read-only view of a change bill and the pages reached from it. preOpenForm
 * resolves the bill id from the incoming show parameter and forces view status. beforeBindData
 * fills the approval panel and entry data, then initPage decides which panels are visible from
 * bill status, editability, bill style and apply type. Clicks page through entries or open a
 * history form, and operations move the user to edit, success, detail, change or source pages.
 * Throughout, an apply type of "0" selects the "self" variant of each target form id.
 */
package kd.wtc.wtabm.formplugin.web.vaupdate;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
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
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;

public final class VaUpdateMobApproPlugin extends AbstractMobFormPlugin implements VaApplyMobConstants, VaApplyConstants {
    private static final Log LOG = LogFactory.getLog(VaUpdateMobApproPlugin.class);

    /**
     * Shared helper held for the plugin's lifetime and used by the bind, click and operation
     * handlers.
     */
    private VaApplyMobBusiness vaApplyMobBusiness = VaApplyMobBusiness.getInstance();
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Every key registered here reaches click, which first passes it to setUpAndDown;
        // "tblmodity" is also screened in beforeClick before its click fires.
        this.addClickListeners(new String[]{"panelup", "paneldown", "lbl_up", "lbl_down", "tblmodity", "tblchange", "historyflex"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);

        //根据参数获取pkId
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) evt.getFormShowParameter();
        // The id comes from VaApplyService reading the show parameter; it is written back below so
        // the form loads that record.
        long pkId = new VaApplyService().getVaBillId(formShowParameter);

        LOG.info("VaUpdateMobApproPlugin.preOpenForm.pkId:{}",pkId);
        // Forcing VIEW makes the form open read-only whatever status the caller requested.
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        formShowParameter.setCaption(ResManager.loadKDString("休假变更申请","VaUpdateMobApproPlugin_0",
                "wtc-wtabm-formplugin"));
        formShowParameter.setPkId(pkId);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Loaded once and handed to every helper below so they all work on the same entity.
        DynamicObject vaApplyBill = this.getModel().getDataEntity(true);
        // 设置审核面板
        vaApplyMobBusiness.setVaApproInfo(vaApplyBill, this.getView(), 1);

        vaApplyMobBusiness.setApproEntity(vaApplyBill, this.getModel());
        // 根据单据状态等设置界面控件是否可见
        initPage(vaApplyBill);
        //设置经办人是否可见
        VaApplyMobBusiness.getInstance().setHandVisible(getView());
        BillUnifyService.setBillEntryStatus(this.getView(), "entryentity", "isnotleave", -1);
    }

    /**
     * Visibility rules run in sequence and later calls override earlier ones. Trace for status "A"
     * when not editable: everything is hidden, the A/G rule shows header, button and approval,
     * left and right are shown, the non-editable branch shows header and approval, then the final
     * "A" block re-shows header and button and hides approval.
     */
    public void initPage(DynamicObject mainEntity) {
        String billStatus = mainEntity.getString("billstatus");
        // 设置基本界面显示控制
        this.getView().setVisible(Boolean.FALSE, new String[]{"headerflex", "buttonflex", "changebuttonflex","approvalflex",
                "leftflex","rightflex","unsubmitbuttonflex"});

        if ("A".equals(billStatus) || "G".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"headerflex", "buttonflex", "approvalflex"});
        }

        this.getView().setVisible(Boolean.TRUE, new String[]{"leftflex"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"rightflex"});

        boolean editable = MobileCommonServiceHelper.getInstance().isEditable(getModel());
        // The editable check comes from the model, so it can show the button panel even when the
        // status is neither "A" nor "G".
        if (editable) {
            this.getView().setVisible(Boolean.TRUE, new String[]{ "headerflex", "buttonflex","approvalflex"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{ "headerflex", "approvalflex"});
            // Only in the non-editable case does status pick an action panel: "C" gets the change
            // buttons, "D" or "B" the unsubmit buttons, and any other status gets neither.
            if ("C".equals(billStatus)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{ "changebuttonflex"});
            } else if ("D".equals(billStatus) || "B".equals(billStatus)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{ "unsubmitbuttonflex"});
            }
        }
        // Because this runs after the editable branch, status "A" always ends with approvalflex
        // hidden at this point, even if the editable branch showed it.
        if ("A".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"headerflex", "buttonflex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"approvalflex"});
        }
        // With zero or one entry there is nothing to page to, so the up control is hidden.
        if (mainEntity.getDynamicObjectCollection("entryentity").size() <= 1) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"panelup"});
        }

        // The down control starts hidden whatever the entry count.
        this.getView().setVisible(Boolean.FALSE, new String[]{"paneldown"});

        String billStyle = mainEntity.getString("billstyle");
        // flexpanelap821 is hidden here only when both the style is SINGLE and the form is
        // wtabm_vaupdateself; other forms keep it.
        if (WTCStringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode())) {
            String entityId = this.getView().getEntityId();
            if (WTCStringUtils.equals("wtabm_vaupdateself", entityId)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap821"});
            }
        }
        // 设置由申请方式控制的界面属性
        String applyType = mainEntity.getString("applytyperadio");
        // Apply type "2" hides both panels regardless of style or form id.
        if ("2".equals(applyType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap821", "flexpanelap201"});
        }

        // Runs last so it has the final say on the approval panel after all the status rules.
        BillCommonService.getInstance().setMobWfsVisible(this.getView(), "approvalflex");

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Before the modify table's click proceeds, the bill is re-queried by id. If no row
        // matches, the user sees an error and the click is cancelled, so click never handles it.
        if (StringUtils.equals("tblmodity", key)) {
            long pkValue = this.getModel().getDataEntity().getLong("id");
            VaApplyServiceHelper vaApplyServiceHelper = new VaApplyServiceHelper();
            DynamicObject dynamicObject = vaApplyServiceHelper.queryOriginalOne("id", new QFilter("id", "=", pkValue));
            if (dynamicObject == null) {
                getView().showErrorNotification(VaKDStringHelper.dataNotExistFail());
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Every key goes to setUpAndDown first, including "historyflex", before the key-specific
        // handling below.
        vaApplyMobBusiness.setUpAndDown(key, this.getView(), this.getModel());

        if ("historyflex".equals(key)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // Only "0" selects "updateself"; any other value, such as "2" or null, leaves
            // "update".
            String apType = (String) this.getView().getModel().getValue("applytyperadio");
            String type = "update";
            if ("0".equals(apType)) {
                type = "updateself";
            }
            showParameter.setCustomParam("type", type);
            showParameter.setFormId("wtabm_vaupdate_his");
            // The history form receives the current bill id as a long custom parameter.
            showParameter.setCustomParam("pkId", this.getModel().getDataEntity().getLong("id"));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        final String operateKey = op.getOperateKey();
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();
        String applyType = (String) this.getView().getModel().getValue("applytyperadio");
        DynamicObject dataEntity = this.getModel().getDataEntity();

        //校验单据状态
        vaApplyMobBusiness.billStatusCheck(operateKey, dataEntity, args, this.getView());
        if (args.isCancel()) {
            return;
        }

        // Target names follow the apply type: "0" selects the self form ids, anything else the
        // general ones.
        if ("modify".equals(operateKey)) {
            String type = "wtabm_vaupdate";
            if ("0".equals(applyType)) {
                type = "wtabm_vaupdateself";
            }
            // If judgeAttFile returns false, the method leaves without cancelling the operation,
            // releasing the mutex or opening the edit page.
            if (!MobileCommonServiceHelper.getInstance().judgeAttFile
                    (this.getView(), BillTypeEnum.VACATIONBILL.getBillName())) {
                return;
            }
            // Uses the id stored on the show parameter in preOpenForm, which is the same bill as
            // the data entity id used below.
            vaApplyMobBusiness.releaseMutexIfIsCurrentUser((Long) formShowParameter.getPkId(),
                    type);
            String targetFormId = "wtabm_vaupdate_change";
            if ("0".equals(applyType)) {
                targetFormId = "wtabm_vaupdateself_change";
            }
            // The edit page receives the id twice: as its pk and as "changeId" in the custom
            // parameters.
            long pkId = dataEntity.getLong("id");
            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(2);
            customParams.put("changeId",pkId);

            LOG.info("点击编辑跳转页面, targetFormId:{}, pkId:{}, customParams:{}",targetFormId, pkId, customParams);
            BillContainerService.getInstance().openEditPage(this.getView(), targetFormId, pkId, customParams);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // Navigation happens only for a non-null, successful result; a failed operation leaves the
        // user on this page.
        if (operationResult != null && operationResult.isSuccess()) {
            if ("delete".equals(operateKey)) {
                LOG.info("变更单删除后页面跳转");
                // After a delete the bill is gone, so the view returns to the page it came from
                // instead of reloading.
                BillContainerService.getInstance().returnSource(this.getView());
            } else if ("submit".equals(operateKey)) {
                // Apply type "0" routes to wtabm_vaupdateappro_self and any other value to
                // wtabm_vaupdateappro. The success page shows the same localized caption key used
                // in preOpenForm.
                String applyType = (String) this.getView().getModel().getValue("applytyperadio");
                String type = "wtabm_vaupdateappro";
                if ("0".equals(applyType)) {
                    type = "wtabm_vaupdateappro_self";
                }
                String applyName = ResManager.loadKDString("休假变更申请","VaUpdateMobApproPlugin_0",
                        "wtc-wtabm-formplugin");
                long pkId = this.getModel().getDataEntity().getLong("id");
                LOG.info("变更单提交成功后跳转：applyName:{}, type:{}, pkId:{}",applyName,type,pkId);
                BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, type, pkId);
            } else if ("unsubmit".equals(operateKey)) {
                String applyType = (String) this.getView().getModel().getValue("applytyperadio");
                String targetFormId = "wtabm_vaupdateappro";
                if ("0".equals(applyType)) {
                    targetFormId = "wtabm_vaupdateappro_self";
                }
                long pkId = this.getModel().getDataEntity().getLong("id");
                Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(2);
                // Both flags are passed to openDetailPage along with the bill id for the reopened
                // detail view.
                customParams.put("flagWorkFlow",Boolean.FALSE);
                customParams.put("flagFromMyBill",Boolean.TRUE);
                LOG.info("撤销成功跳转页面，targetFormId:{}, pkId:{}, customParams:{}",targetFormId, pkId, customParams);
                BillContainerService.getInstance().openDetailPage(this.getView(), targetFormId, pkId,customParams);
            } else if ("update".equals(operateKey)) {
                MobileBillShowParameter mobileShowParameter = new MobileBillShowParameter();
                mobileShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                DynamicObject dataEntity = this.getModel().getDataEntity();
                long pkId = dataEntity.getLong("id");
                LOG.info("VaUpdateMobApproPlugin.click.pkId:{}",pkId);
                Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(2);
                customParams.put("changeId",pkId);
                //设置变更单容器
                BillCommonService billCommonService = new BillCommonService();
                // Unlike the other branches, the change form here is chosen by billChangeOpenType
                // on the full entity rather than by applytyperadio: SELF opens
                // wtabm_vaupdateself_change, any other result wtabm_vaupdate_change.
                BillApplyTypeEnum billApplyTypeEnum = billCommonService.billChangeOpenType(this.getModel().getDataEntity(true));
                String openChangePage = (billApplyTypeEnum == BillApplyTypeEnum.SELF)
                        ? "wtabm_vaupdateself_change" : "wtabm_vaupdate_change";
                LOG.info("点击变更跳转页面, openChangePage:{}, pkId:{}, customParams:{}", openChangePage, pkId, customParams);
                BillContainerService.getInstance().openChangePage(this.getView(), openChangePage,customParams);
            }
        }
    }
}
