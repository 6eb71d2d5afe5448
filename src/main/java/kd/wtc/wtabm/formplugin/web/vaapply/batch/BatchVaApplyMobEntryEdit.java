/*
 * Runs the mobile page that lists a batch vacation bill's entries with text search. Typing stores
 * the text in the page cache under "mobilesearchap" and triggers the "refresh" operation. After
 * each rebind, the entries are filtered in memory by that cached text. An empty-result panel
 * appears when no rows remain, and cancelling the search closes the page.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.batch;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.MobileSearchCancelListener;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileSearch;
import kd.wtc.wtabm.business.vaapply.batch.BatchVaApplyService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtabm.common.utils.VaScaleUtils;

/**
 * 移动端批量休假申请 - 明细信息页面插件
 */
public final class BatchVaApplyMobEntryEdit extends AbstractMobFormPlugin implements MobileSearchTextChangeListener, MobileSearchCancelListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MobileSearch ms = this.getView().getControl("mobilesearchap");
        ms.addMobileSearchTextChangeListener(this);
        ms.addMobileSearchCancelListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        VaScaleUtils.setMobEntryFieldScale(this.getView(), "applytime");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Date info is filled before filtering, so the rows kept already carry their dates.
        BatchVaApplyService.getInstance().fillVaEntryDateInfo(this.getView(), -1);
        // An empty or missing cached text skips filtering, so every entry is shown.
        if (WTCStringUtils.isNotEmpty(this.getView().getPageCache().get("mobilesearchap"))) {
            entryFilter(this.getView().getPageCache().get("mobilesearchap"));
        }
        // Runs after filtering, so "flexpanelap1" also appears when a search matches no rows.
        this.getView().setVisible(WTCCollections.isEmpty(getModel().getEntryEntity("entryentity")),
                new String[]{"flexpanelap1"});
        this.getView().updateView("entryentity");
        this.getModel().setDataChanged(false);
    }

    @Override
    public void click(MobileSearchTextChangeEvent evt) {
        String searchText = evt.getText();
        // The text survives the refresh only through the page cache; afterBindData reads it back
        // on the new binding.
        this.getPageCache().put("mobilesearchap", searchText);
        this.getView().invokeOperation("refresh");
    }

    private void entryFilter(String searchText) {
        // A row is removed only when neither "attfile.textname" nor "attfile.number" is a String
        // containing the text. For example, searching "00" keeps a row whose number is "A001" even
        // if its name lacks "00". The match is case-sensitive, and the rows are removed only from
        // the bound model.
        this.getModel().getEntryEntity("entryentity").removeIf(
                dy -> (!(dy.get("attfile.textname") instanceof String)
                        || !WTCStringUtils.isNotEmpty(dy.getString("attfile.textname"))
                        || !dy.getString("attfile.textname").contains(searchText))
                        && (!(dy.get("attfile.number") instanceof String) || !((String) dy.get("attfile.number")).contains(searchText))
        );
    }

    @Override
    public void cancel() {
        this.getView().close();
    }
}
