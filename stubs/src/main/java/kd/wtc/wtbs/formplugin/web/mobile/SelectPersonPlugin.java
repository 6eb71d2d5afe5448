/* Replacement for the WTC base services' person chooser of mobile bills: the attendance files the user may apply on (self: the user's own; for others: those of the user's apply orgs, of the bill's org when given), the tapped one handed back. */
package kd.wtc.wtbs.formplugin.web.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;

public class SelectPersonPlugin extends TypeSelCusStylePlugin {

    /** Each file: its name and number, the file, its version in effect today (else the file row) and its employee. */
    @Override
    protected List<Map<String, String>> choices() {
        FormShowParameter param = getView().getFormShowParameter();
        boolean self = BillApplyTypeEnum.SELF.getCode().equals(param.getCustomParam("applytype"));
        Object orgId = param.getCustomParam("orgId");
        QFilter filter = self ? new QFilter("employee", "=", BillUnifyService.getEmployeeBoId()) : new QFilter("enable", "=", "1");
        VaAutoOperator operator = new VaAutoOperator();
        List<Map<String, String>> choices = new ArrayList<>();
        for (DynamicObject file : new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(filter.toArray())) {
            long boid = file.getLong("boid");
            if (file.getLong("id") != boid || !self && (!BillEntityCheckService.hasApplyRight(file)
                    || orgId != null && !orgId.toString().equals(String.valueOf(file.getLong("org.id"))))) {
                continue;
            }
            DynamicObject version = operator.getFileVersion(boid, new Date());
            Map<String, String> choice = new LinkedHashMap<>();
            choice.put("name", file.getString("name") + " " + file.getString("number"));
            choice.put("attfile", String.valueOf(boid));
            choice.put("attfilebasef7", String.valueOf(version == null ? boid : version.getLong("id")));
            choice.put("employee", String.valueOf(file.getLong("employee.id")));
            choices.add(choice);
        }
        return choices;
    }
}
