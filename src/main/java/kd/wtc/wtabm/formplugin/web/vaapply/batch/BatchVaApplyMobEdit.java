/*
 * Adds behaviour to the mobile page of a batch vacation bill. Before binding it sets the
 * "applytime" field scale. After binding it rebuilds the summary and entry date info, shows the
 * change-type panel only for change bills, and clears the modified flag. Tapping the "searchimage"
 * image opens the entry detail page for the same bill as a read-only floating form.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.EventObject;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * 移动端批量休假申请单据编辑插件
 */
public final class BatchVaApplyMobEdit extends AbstractMobFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both item-click and click listeners are registered for "searchimage", but only click()
        // below acts on it, and only when the source is an Image.
        addItemClickListeners("searchimage");
        addClickListeners("searchimage");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        VaScaleUtils.setMobEntryFieldScale(this.getView(), "applytime");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        BatchVaApplyService batchVaApplyService = BatchVaApplyService.getInstance();
        // 刷新摘要信息
        batchVaApplyService.refreshVaInfoSummary(this.getView());
        // 填充单据体的日期信息
        batchVaApplyService.fillVaEntryDateInfo(this.getView(),-1);
        // "flexchangetype" is shown only when the bound bill has "ischangebill" set.
        this.getView().setVisible(getModel().getDataEntity(true).getBoolean("ischangebill"), new String[]{"flexchangetype"});
        this.getView().updateView("entryentity");
        // Cleared last so the field fills above don't count as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Image && "searchimage".equals(((Image)evt.getSource()).getKey())) {
            MobileBillShowParameter fsp = new MobileBillShowParameter();
            // The detail page receives this bill's id, so it shows the same bill's entries.
            fsp.setPkId(getModel().getDataEntity(true).getLong("id"));
            fsp.setStatus(OperationStatus.VIEW);
            fsp.setFormId("wtabm_batchvaentrymob");
            fsp.setHasRight(true);
            fsp.getOpenStyle().setShowType(ShowType.Floating);
            getView().showForm(fsp);
        }
    }
}
