/*
 * Mobile form that lists vacation types passed in by the caller: a header label text and a list of
 * maps arrive as custom show parameters. Each map fills the entry row with the same index, with
 * the deduction flag, remaining time and unit, a minimum-application tip and a total text. The
 * string fields hold the entry field keys that setType writes to.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.components.TypeSelCusStyleConstants;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

public final class VaApplyTypeEdit extends AbstractMobFormPlugin implements TypeSelCusStyleConstants {
    private static final Log LOG = LogFactory.getLog(VaApplyTypeEdit.class);
    String REMAINTIME = "remaintime";

    String UNIT = "unit";

    String VOAPPLYMODE = "voapplymode";

    String TOTALTIME = "totaltime";

    String ISDEDUCTION = "isdeduction";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Label label = this.getView().getControl("labtype");
        // The label shows the caller's headtext parameter as given.
        label.setText(showParameter.getCustomParam("headtext"));
        // Each map is expected to use the keys isdeduction, remaintime, remainunit, minApplyTime
        // and unit, all as strings.
        List<Map<String, String>> typeList = showParameter.getCustomParam("selcusstyle");
        if (WTCCollections.isNotEmpty(typeList)) {
            this.setType(typeList);
        }
    }

    private void setType(List<Map<String, String>> typeList) {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        // Map i fills entry row i, so the entry collection must already hold at least as many rows
        // as there are maps.
        for (int index = 0; index < typeList.size(); ++index) {
            Map<String, String> typeMap = typeList.get(index);
            // Only the exact string "true" counts as deducting; any other value, including a
            // missing key, stores false and leaves the remaining time and unit unset. The
            // remaining unit is localised from remainunit, not from unit.
            if (StringUtils.equals(typeMap.get("isdeduction"), Boolean.TRUE.toString())) {
                dynamicObjectCollection.get(index).set(this.ISDEDUCTION, Boolean.TRUE);
                dynamicObjectCollection.get(index).set(this.REMAINTIME, typeMap.get("remaintime"));
                dynamicObjectCollection.get(index).set(this.UNIT, BaseSetTimeUnitEnum.getLocalName(typeMap.get("remainunit")));
            } else {
                dynamicObjectCollection.get(index).set(this.ISDEDUCTION, Boolean.FALSE);
            }
            // The tip is written only when both minApplyTime and unit are present; otherwise
            // voapplymode keeps its previous value.
            if ((typeMap.get("minApplyTime") != null) && (typeMap.get(this.UNIT) != null)) {
                String minApplyTime = typeMap.get("minApplyTime");
                // A minimum of "0.00" is shown as "-", so the tip reads "-" followed by the unit
                // name instead of zero. Any other value, such as "0.50", is shown unchanged.
                if ("0.00".equals(typeMap.get("minApplyTime"))) {
                    minApplyTime = "-";
                }
                String tips = String.format(ResManager.loadKDString("按%1$s请假，%2$s%3$s起申请。", "VaApplyTypeEdit_6", "wtc-wtabm-formplugin"), BaseSetTimeUnitEnum.getLocalName(typeMap.get(this.UNIT)), minApplyTime, BaseSetTimeUnitEnum.getLocalName(typeMap.get(this.UNIT)));
                dynamicObjectCollection.get(index).set(this.VOAPPLYMODE, tips);
            }
            // The total text is written on every row: its first placeholder gets the loop index, 0
            // for the first row, then a space, then the localised unit name.
            String totalTime = String.format(ResManager.loadKDString("共%1$s%2$s%3$s。", "VaApplyTypeEdit_7", "wtc-wtabm-formplugin"), index, " ", BaseSetTimeUnitEnum.getLocalName(typeMap.get(this.UNIT)));
            dynamicObjectCollection.get(index).set(this.TOTALTIME, totalTime);
        }
    }
}
