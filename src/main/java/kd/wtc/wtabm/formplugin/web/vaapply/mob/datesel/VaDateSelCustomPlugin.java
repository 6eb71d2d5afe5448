/*
 * Confirms a leave-date selection on a mobile page and passes the chosen dates back to the leave
 * bill that opened it. The page expects the custom parameters attFileBo (a Long) and entryentity
 * (a Base64-serialized DynamicObject row). On confirm, submitCheck fills returnData and runs the
 * checks in order: entry assembly, tip check, parent page lookup, then the service checks. Any
 * failure returns true and keeps the page open. Only when every check passes does click return the
 * map to the parent and close this view.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.mob.datesel;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.validation.utils.BillValidationUtils;
import kd.wtc.wtbs.common.components.DateSelCustomConstants;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.web.mobile.DateSelCustomUtil;

public final class VaDateSelCustomPlugin extends AbstractMobFormPlugin implements DateSelCustomConstants {

    private static final Log LOG = LogFactory.getLog(VaDateSelCustomPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the confirm button is registered, so the switch in click sees no other keys.
        this.addClickListeners(new String[]{"btndetermine"});
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The switch throws a NullPointerException if a control has no key, but only registered
        // controls reach this method.
        switch (key) {
            case "btndetermine":
                // The initial capacity of 16 only sizes the map; submitCheck fills it with the
                // values to return to the parent.
                Map<String, String> returnData = new HashMap<>(16);
                LOG.info("VaDateSelCustomPlugin.click.DATERMINE.starttime:{}", System.currentTimeMillis());
                // 点击确定按钮时，先提交校验，而后再将校验结果返回到请假单据上
                if (this.submitCheck(returnData)) {
                    return;
                }
                LOG.info("VaDateSelCustomPlugin.click.DATERMINE.endtime:{}", System.currentTimeMillis());
                LOG.info("VaDateSelCustomPlugin.click.DATERMINE.returndata:{}", returnData);
                // Returning the data before closing lets the parent receive the values in its
                // close callback.
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 保存前置业务校验
     */
    private boolean submitCheck(Map<String, String> returnData) {

        Long attFileBo = this.getView().getFormShowParameter().getCustomParam("attFileBo");
        String entryEntityStr = this.getView().getFormShowParameter().getCustomParam("entryentity");
        // The entry is rebuilt from the serialized copy, not read from the parent model, so
        // changes to it do not reach the parent row.
        DynamicObject entryEntity = (DynamicObject) SerializationUtils.deSerializeFromBase64(entryEntityStr);

        // 校验明细 打开页面的明细回填所选日期
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;

        // 组装返回父页面的明细数据
        boolean entryReturnDataSuccess = DateSelCustomUtil.setEntityReturnData(this.getModel(), this.getView(), returnData, entryEntity,
                "entrystartdate", "entryenddate", "entrystarttimetext", "entryendtimetext", "entrystartmethod", "entryendmethod");
        // If assembly fails, no service check runs and nothing is returned.
        if (!entryReturnDataSuccess) {
            // 明细数据组装失败，无法将数据回填到请假单据
            return true;
        }

        LOG.info("DateSelCustomPlugin.submitCheck.VAAPPLY.attFileBo:{}, entryEntity:{}", attFileBo, entryEntity);

        // 进行明细校验
        if (DateSelCustomUtil.showTipCheck(this.getView(), returnData, entryEntity, "entrystartdate", "entryenddate")) {
            return true;
        }

        // 创建校验上下文
        VaEntityCheckService billCommonCheckHelper = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        // The parent model is read without triggering its plugins, so the check context sees the
        // bill as it is.
        IFormView viewNoPlugin = this.getView().getViewNoPlugin(parentPageId);
        // A missing parent view means there is no bill to check against, so the confirm is blocked
        // instead of returning data.
        if (viewNoPlugin == null) {
            LOG.info("获取父页面ID失败，可能是页面已失效。");
            return true;
        }
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView()), viewNoPlugin.getEntityId());
        // seq is one-based and the context needs a zero-based row index; for example, seq 3 gives
        // index 2.
        applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(viewNoPlugin.getModel().getDataEntity(), entryEntity, entryEntity.getInt("seq") - 1, "entryentity"));
        applyAttr.setBillDys(WTCCollections.modifiableList(viewNoPlugin.getModel().getDataEntity()));
        applyAttr.setEntityNumber(BillValidationUtils.getEntityNumber(this.getView(), true));
        // 设置操作为【保存】
        applyAttr.setOpKey("save");
        // initBean must run before any of the check calls below, because those calls take no
        // arguments and work on the state it sets.
        billCommonCheckHelper.initBean(attFileBo, UnifyBillEnum.VA, checkEnum, entryEntity, applyAttr);

        // 已选休假类型时优先校验基础设置
        if (entryEntity.get("entryvacationtype") != null) {
            // 哺乳假类型不校验基础设置
            DynamicObject baseSetDy = null;
            BillResponse response = billCommonCheckHelper.checkAndGetBaseSetDy();
            if (response.isSuccess()) {
                baseSetDy = (DynamicObject) response.getData();
            }
            // If the base setting marks the type as lactation leave, the method returns false at
            // once and skips checkBaseSet; a failed lookup leaves baseSetDy null, so checkBaseSet
            // still runs.
            if (baseSetDy != null && StringUtils.equals(baseSetDy.getString("specialdaytype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                return false;
            }
            LOG.info("VaDateSelCustomPlugin.submitCheck.entryvacationtype.starttime:{}", System.currentTimeMillis());
            BillResponse billResponse = billCommonCheckHelper.checkBaseSet();
            LOG.info("VaDateSelCustomPlugin.submitCheck.entryvacationtype.endtime:{}", System.currentTimeMillis());
            if (!billResponse.isSuccess()) {
                // Only the first message of a failed response is shown to the user.
                this.getView().showTipNotification(billResponse.getMessage().get(0));
                return true;
            }
        } else {
            // 未选休假类型时校验起始终止时间
            BillResponse billResponse = billCommonCheckHelper.checkStartDateAndEndDate();
            if (!billResponse.isSuccess()) {
                // 判断明细数据是否有效，无效直接提示错误
                this.getView().showTipNotification(billResponse.getMessage().get(0));
                return true;
            }
        }
        // false means every applicable check passed, and click may return the data.
        return false;
    }
}
