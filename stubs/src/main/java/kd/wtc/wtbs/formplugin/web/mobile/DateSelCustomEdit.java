/* Replacement for the WTC base services' mobile date page: it opens on the dates and methods its opener passes (startdate, startdatestr, startmethod, and the end's). */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.Date;
import java.util.EventObject;

import org.apache.commons.lang3.StringUtils;

import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DateSelCustomEdit extends AbstractMobFormPlugin {

    /** A clock time comes from the time text ("yyyy-MM-dd HH:mm"), other methods take the day; the method is the whole day by default. */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter param = getView().getFormShowParameter();
        getModel().beginInit();
        for (String side : new String[] {"start", "end"}) {
            String method = StringUtils.defaultIfEmpty(param.getCustomParam(side + "method"), WtcTimeRangeBtnTypeEnum.DAY.value);
            Date time = WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)
                    ? WTCDateUtils.str2Date(param.getCustomParam(side + "datestr"), "yyyy-MM-dd HH:mm") : null;
            getModel().setValue(side + "date", time != null ? time : WTCDateUtils.str2Date(param.getCustomParam(side + "date"), "yyyy-MM-dd"));
            getModel().setValue(side + "method", method);
        }
        getModel().endInit();
    }
}
