/*
 * Shows a text tip on a desktop form and, when its OK button is pressed, opens another form in a
 * new main tab. registerListener must subscribe btnok, or click never runs. afterCreateNewData
 * copies the TIPS parameter into the text area, hides two labels, and shows OK only when the
 * ENTITYID parameter is neither wtabm_vaupdate nor wtabm_vaapply. click builds a new
 * FormShowParameter and sets the same app id on it both as its app and as the checkRightAppId
 * custom parameter.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.infotips;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public final class VaPersonInfoTipsEdit extends HRDataBaseEdit {

    private static final String BTN_OK = "btnok";
    private static final String LABELAP = "labelap";
    private static final String LABELAP1 = "labelap1";
    private static final String TEXTAREAFIELD = "textareafield";
    /**
     * 当前应用id
     */
    private static final String APPID_HSSC = "hssc";
    /**
     * 跳转页面id
     */
    private static final String PAGE_PC_MYERMANFILE = "hspm_myermanfilereform";

    /**
     * Custom parameter key whose value the opener sets to the tip text; it is cast to String, so
     * any other value type fails at the cast.
     */
    public static final String TIPS = "TIPS";

    /**
     * Custom parameter key naming the entity of the opening page; it decides whether the OK button
     * is shown.
     */
    public static final String ENTITYID = "ENTITYID";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String tips = formShowParameter.getCustomParam(TIPS);
        this.getModel().setValue(TEXTAREAFIELD, tips);

        String entityId = formShowParameter.getCustomParam(ENTITYID);
        // Both labels are hidden whatever the entity, so only the text area and possibly the
        // button stay visible.
        this.getView().setVisible(Boolean.FALSE, LABELAP, LABELAP1);
        // For example, ENTITYID wtabm_vaapply hides OK, while any other entity value shows it.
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
        // Only btnok is registered here, but the key is still compared so that clicks from other
        // controls leave the view alone.
        if (StringUtils.equals(BTN_OK, key)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId(PAGE_PC_MYERMANFILE);
            // MainNewTabPage opens the target in its own tab of the main page instead of over this
            // tip form.
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setAppId(APPID_HSSC);
            formShowParameter.setCustomParam("checkRightAppId", APPID_HSSC);
            this.getView().showForm(formShowParameter);
        }
    }
}
