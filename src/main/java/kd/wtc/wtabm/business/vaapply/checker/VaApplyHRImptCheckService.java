/*
 * Checks the header of an imported leave bill held as JSON. It gathers every broken rule's
 * localized message into one list, so a single pass reports all failures, and it is reached
 * through a shared singleton.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 休假单导入的单头校验：考勤管理组织、工作交接人、休假信息及其休假类型。
 */
public class VaApplyHRImptCheckService {

    private static final VaApplyHRImptCheckService INSTANCE = new VaApplyHRImptCheckService();
    private static final String PROJECT = "wtc-wtabm-business";

    public static VaApplyHRImptCheckService getInstance() {
        return INSTANCE;
    }

    /** The failures of an imported bill's header rules, in order; empty when it passes. */
    public List<String> checkBillByHRImp(JSONObject billData) {
        List<String> errors = new ArrayList<>();
        if (billData.get("org") == null) {
            errors.add(ResManager.loadKDString("请填写考勤管理组织。", "VaApplyHRImptCheckService_1", PROJECT));
        }
        // getBooleanValue treats a missing isneedhand as false, so a handover person is required
        // only when the flag is actually set.
        if (billData.getBooleanValue("isneedhand") && WTCStringUtils.isBlank(billData.getString("handperson"))) {
            errors.add(ResManager.loadKDString("需要工作交接时请填写工作交接人。", "VaApplyHRImptCheckService_2", PROJECT));
        }
        JSONArray rows = billData.getJSONArray("entryentity");
        if (rows == null || rows.isEmpty()) {
            errors.add(ResManager.loadKDString("请填写休假信息。", "VaApplyHRImptCheckService_3", PROJECT));
            // With no leave rows there is nothing to check per row, so the list is returned at
            // once.
            return errors;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).get("entryvacationtype") == null) {
                // The row number in the message is one-based: the third row (i = 2) is reported as
                // 3.
                errors.add(ResManager.loadKDString("第%s条休假信息请填写休假类型。", "VaApplyHRImptCheckService_4", PROJECT, i + 1));
            }
        }
        return errors;
    }
}
