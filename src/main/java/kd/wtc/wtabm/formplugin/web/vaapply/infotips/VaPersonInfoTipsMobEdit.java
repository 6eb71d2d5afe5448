/*
 * Mobile form that shows a text tip and, when OK is pressed, opens another form floating above it.
 * registerListener subscribes btnok, and click depends on that. afterCreateNewData writes the TIPS
 * parameter into the first text area and hides the label and the second text area. It keeps OK
 * visible only when ENTITYID is neither wtabm_vaupdate nor wtabm_vaapply. click opens a new form
 * and passes the same app id both as its app and as checkRightAppId.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.infotips;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public final class VaPersonInfoTipsMobEdit extends HRDataBaseEdit {

    private static final String BTN_OK = "btnok";
    private static final String LABELAP = "labelap";
    private static final String TEXTAREAFIELD = "textareafield";
    private static final String TEXTAREAFIELD1 = "textareafield1";
    /**
     * 当前应用id
     */
    private static final String APPID_HSSC = "hssc";
    /**
     * 跳转页面id
     */
    private static final String PAGE_MOB_MYERMANFILE = "hspm_ermanfilemob";

    /**
     * Custom parameter key for the tip text; its value must be a String because of the cast.
     */
    public static final String TIPS = "TIPS";

    /**
     * Custom parameter key for the opening entity, which controls whether OK is visible.
     */
    public static final String ENTITYID = "ENTITYID";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String tips = formShowParameter.getCustomParam(TIPS);
        this.getModel().setValue(TEXTAREAFIELD, tips);

        String entityId = formShowParameter.getCustomParam(ENTITYID);
        // TEXTAREAFIELD1 is hidden on every open, so the tip always appears only in TEXTAREAFIELD.
        this.getView().setVisible(Boolean.FALSE, LABELAP, TEXTAREAFIELD1);
        // For example, ENTITYID wtabm_vaupdate hides OK, and any other entity value shows it.
        if (StringUtils.equalsAny(entityId, "wtabm_vaupdate", "wtabm_vaapply")) {
            this.getView().setVisible(Boolean.FALSE, BTN_OK);
        } else {
            this.getView().setVisible(Boolean.TRUE, BTN_OK);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Clicks from other controls fall through, and nothing opens.
        if (StringUtils.equals(BTN_OK, key)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId(PAGE_MOB_MYERMANFILE);
            // Floating shows the target over the current mobile page instead of replacing it.
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            formShowParameter.setAppId(APPID_HSSC);
            formShowParameter.setCustomParam("checkRightAppId", APPID_HSSC);
            this.getView().showForm(formShowParameter);
        }
    }
}
