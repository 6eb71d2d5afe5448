/* Replacement for the WTC base services' matching of imported bills to attendance files: the file of a bill's person number in effect on its date. */
package kd.wtc.wtbs.business.attfile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public abstract class AbstractMatchAttFileService {

    protected final String personNumberKey;
    /** A header field, or "entry.field" for a field of the bill's rows. */
    protected final String dateKey;
    protected final String attFileKey;

    protected AbstractMatchAttFileService(String personNumberKey, String dateKey, String attFileKey) {
        this.personNumberKey = personNumberKey;
        this.dateKey = dateKey;
        this.attFileKey = attFileKey;
    }

    /** Whether a bill is matched to its file on its start date (system parameter usestartdate, default true) or its end date. */
    public static boolean useStartDateCheckBill() {
        return Boolean.parseBoolean(SystemParamQueryUtil.getParam("usestartdate", "true"));
    }

    /** Writes into each parsed bill the attendance file of its person number on its first date of dateKey on the entryKey rows. */
    public static void buildBillData(AfterParseBillDataEventArgs args, String entryKey, String personNumberKey, String attFileKey,
            String dateKey) {
        new AbstractMatchAttFileService(personNumberKey, entryKey + "." + dateKey, attFileKey) {
        }.matchAttFile(args.getBillDatas());
    }

    /** The bill's dates of dateKey, earliest first. */
    public List<Date> getEntryDate(ImportBillData importBillData) {
        JSONObject bill = importBillData.getData().getJSONObject(importBillData.getMainEntityId());
        int dot = dateKey.indexOf('.');
        JSONArray rows = bill == null || dot < 0 ? null : bill.getJSONArray(dateKey.substring(0, dot));
        List<JSONObject> sources = bill == null ? Collections.emptyList() : dot < 0 ? Collections.singletonList(bill)
                : rows == null ? Collections.emptyList() : rows.toJavaList(JSONObject.class);
        String field = dateKey.substring(dot + 1);
        return sources.stream().map(row -> row.getDate(field)).filter(Objects::nonNull).sorted().collect(Collectors.toList());
    }

    /**
     * Each bill with a person number gets attFileKey {"number", "id"} of the file version of that
     * employee in effect on its first date, or none when there is no such version or date.
     */
    protected void matchAttFile(List<ImportBillData> billDataList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        for (ImportBillData importBillData : billDataList) {
            JSONObject bill = importBillData.getData().getJSONObject(importBillData.getMainEntityId());
            String personNumber = bill == null ? null : bill.getString(personNumberKey);
            if (WTCStringUtils.isBlank(personNumber)) {
                continue;
            }
            List<Date> dates = getEntryDate(importBillData);
            DynamicObject version = null;
            for (DynamicObject file : dates.isEmpty() ? new DynamicObject[0]
                    : helper.loadDynamicObjectArray(new QFilter("employee.number", "=", personNumber).toArray())) {
                if (WTCDateUtils.inRange(dates.get(0), file.getDate("bsed"), file.getDate("bsled"))) {
                    version = file;
                    break;
                }
            }
            if (version == null) {
                bill.remove(attFileKey);
            } else {
                JSONObject attFile = new JSONObject();
                attFile.put("number", version.getString("number"));
                attFile.put("id", version.getLong("id"));
                bill.put(attFileKey, attFile);
            }
        }
    }
}
