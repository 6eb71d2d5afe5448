/*
 * Edit-page plugin for a vacation application that switches between a single-page layout and the
 * list and entry layout, based on the billstyle value. New bills default to single style only when
 * the system is configured for it, the applicant applies for themselves and the bill is not a
 * change. The single-page container is re-rendered through VaApplyService when the attendance file
 * changes in single mode, and after certain operations succeed.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public final class VaApplySingleEdit extends HRCoreBaseBillEdit {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        //如果系统配置为单页、本人申请且非「修改」状态，则单页新增数据
        boolean sysSingleStyle = BillStyleService.getInstance().sysSingleStyle(this.getView());
        // Self-application is detected by comparing the applytyperadio value with the SELF code.
        boolean selfApply = BillApplyTypeEnum.SELF.getCode().equals(getModel().getValue("applytyperadio"));
        boolean isChange = getModel().getDataEntity().getBoolean("ischange");
        // All three conditions must hold; change bills keep whatever billstyle they already have.
        if (!isChange && sysSingleStyle && selfApply) {
            getModel().setValue("billstyle", BillOpenStyleEnum.SINGLE.getCode());
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        showPageStyle();
    }

    private void showPageStyle() {
        // 按单据样式切换单页与列表布局
        boolean isSingle = WTCStringUtils.equals(getModel().getDataEntity().getString("billstyle"), BillOpenStyleEnum.SINGLE.getCode());
        // Visibility is only toggled on data binding, so the single flex and the toolbar, summary
        // and entry grid are never shown together.
        getView().setVisible(isSingle, "single_flex");
        getView().setVisible(!isSingle, "advcontoolbarap",
                "sumflex", "entryentity");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // 单页
        boolean isSingle = WTCStringUtils.equals(getModel().getDataEntity().getString("billstyle"), BillOpenStyleEnum.SINGLE.getCode());
        // 单页模式下考勤档案变化时刷新单页内容
        if (isSingle && WTCStringUtils.equals(propertyName, "attfile")) {
            VaApplyService.showSinglePageInContainer(getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Assumes the event source is an AbstractOperate, which is where the operation key comes
        // from.
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        // 操作成功后刷新单页内容
        if (StringUtils.equalsAny(operateKey, "submit", "unsubmit", "submit-audit",
                "submiteffect", "discard")
                && afterDoOperationEventArgs.getOperationResult() != null
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            VaApplyService.showSinglePageInContainer(getView());

        }
    }
}
