/* Replacement for the WTC base services' mobile components: the date, choice and time-frame pages a mobile bill opens for its caller (event). */
package kd.wtc.wtbs.business.mobile;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;

public class ComComponentsHelper {

    /** The chooser without help texts: one card row per choice ("selcusstyle"), the tapped one handed back. */
    private static final String FORM_TYPE_SEL = "wtbs_typeselcusstyle";
    private static final ComComponentsHelper INSTANCE = new ComComponentsHelper();

    public static ComComponentsHelper getInstance() {
        return INSTANCE;
    }

    /** The caller's date page in date mode (whole days), with the dates the parameters give. */
    public void openConSelectDate(IFormView view, String event, Map<String, Object> dateParams, CloseCallBack closeCallBack) {
        MobileFormShowParameter param = param(TypeSelCusStyleEnum.of(event).getDateForm(), event, ShowType.Floating, closeCallBack);
        param.setCustomParams(dateParams);
        view.showForm(param);
    }

    public void openNoHelpTypePage(IFormView view, String title, String event, List<Map<String, String>> params, CloseCallBack closeCallBack) {
        MobileFormShowParameter param = param(FORM_TYPE_SEL, event, ShowType.Modal, closeCallBack);
        param.setCustomParam("headtext", title);
        param.setCustomParam("selcusstyle", params);
        view.showForm(param);
    }

    /** The caller's time-frame page on the slots of timeFrameJson (null: none yet). */
    public void openTimeFramePage(IFormView view, String event, String timeFrameJson, CloseCallBack closeCallBack) {
        MobileFormShowParameter param = param(TypeSelCusStyleEnum.of(event).getTimeFrameForm(), event, ShowType.Floating, closeCallBack);
        param.setCustomParam("selcusstyle", timeFrameJson);
        view.showForm(param);
    }

    private static MobileFormShowParameter param(String formId, String event, ShowType showType, CloseCallBack closeCallBack) {
        MobileFormShowParameter param = new MobileFormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(showType);
        param.setCustomParam("pagetype", event);
        param.setCloseCallBack(closeCallBack);
        return param;
    }
}
