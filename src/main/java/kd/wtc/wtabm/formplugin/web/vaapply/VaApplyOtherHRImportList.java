/*
 * Handles HR batch import of vacation applications: it matches each imported row to an attendance
 * file by person number and an entry date, validates the rows, and finishes the saved bills. The
 * start page stores the permission app id and bill form id as JSON extension parameters, which the
 * custom validator reads back later. The validator fills three maps keyed by attendance file
 * number. Row checks and the pre-operation step both read those maps, so the validator must run on
 * this instance before beforeCallOperation.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.wtc.wtabm.business.vaapply.checker.VaApplyHRImptCheckService;
import kd.wtc.wtbs.business.attfile.AbstractMatchAttFileService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillImportExportService;
import kd.wtc.wtbs.business.bill.BillImportMatchAttFileService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;

public class VaApplyOtherHRImportList extends HRCoreBaseBillList implements HRImportPlugin {

    private static final Log LOG = LogFactory.getLog(VaApplyOtherHRImportList.class);
    private static final String VAENTRY_STARTDATE = "vaentrystartdate";
    private static final String VAENTRY_ENDDATE = "vaentryenddate";

    /**
     * Keyed by attendance file number and filled by initBillImportDataByHRImp during validation;
     * checkBill reads this one as the effective file and beforeCallOperation writes it into
     * attfilebasef7.
     */
    private Map<String, DynamicObject> numberAndTop1 = new NullableConcurrentHashMap<>(16);
    /**
     * Employee object per attendance file number, filled in the same call as numberAndTop1 and
     * copied into the bill's employee field.
     */
    private Map<String, DynamicObject> numberAndEmployeeDy = new NullableConcurrentHashMap<>(16);
    /**
     * Current attendance file object per number; checkBill validates this one and
     * beforeCallOperation writes it into attfile.
     */
    private Map<String, DynamicObject> numberAndAttFileBoDy = new NullableConcurrentHashMap<>(16);

    private Long cache_employeeId = null;

    /**
     * Looks the employee id up on first call only and returns the same value for the rest of this
     * plugin instance's life.
     */
    private Long getCache_employeeId() {
        if (this.cache_employeeId == null) {
            this.cache_employeeId = BillUnifyService.getEmployeeBoId();
        }
        return this.cache_employeeId;
    }

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        HRImportPlugin.super.afterLoadStartPage(args);
        IFormView view = SessionManager.getCurrent().getView(args.getPageId());
        // Extension parameters are only set when the start page view can still be found in the
        // session.
        if (view != null) {
            Map<String, String> map = new HashMap<>(16);
            map.put("checkRightAppId", view.getFormShowParameter().getCheckRightAppId());
            if (view.getFormShowParameter() instanceof ListShowParameter) {
                // The bill form id is only added when the page was opened as a list.
                map.put("formId", ((ListShowParameter) view.getFormShowParameter()).getBillFormId());
            }
            args.setExtParams(SerializationUtils.toJsonString(map));
        }
    }

    @Override
    public void afterParseBillData(AfterParseBillDataEventArgs args) {
        HRImportPlugin.super.afterParseBillData(args);
        // The date that picks the attendance file is the entry start date when
        // useStartDateCheckBill is true, otherwise the entry end date.
        AbstractMatchAttFileService.buildBillData(args, "entryentity", "personnumber",
                "attfilebasef7",
                AbstractMatchAttFileService.useStartDateCheckBill() ? VAENTRY_STARTDATE : VAENTRY_ENDDATE);
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HRImportPlugin.super.beforeValidate(args);

        // The date field sits on the entry rows, so its path is prefixed with the entry entity
        // key.
        String dateKey =
                "entryentity." + (AbstractMatchAttFileService.useStartDateCheckBill() ? VAENTRY_STARTDATE : VAENTRY_ENDDATE);
        // No import log is passed here, so this pass only sets file numbers on the source data.
        new BillImportMatchAttFileService("personnumber", dateKey, "attfilebasef7",
                BillTypeEnum.VACATIONBILL.getBillName()).setSourceDataAttFileNum(args.getBillDatas(), null);

    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HRImportPlugin.super.beforeInitValidator(args);
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                // Runs after the built-in validators, so the rows they already flagged can be
                // skipped through getImportErrorRowNumber below.
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> list, kd.hr.impt.common.dto.ImportLog importLog) {
                if (WTCCollections.isNotEmpty(list)) {
                    VaApplyHRImptCheckService checkService = VaApplyHRImptCheckService.getInstance();
                    // Reads back the JSON that afterLoadStartPage stored, to get the app id used
                    // for permission checks.
                    Map<String, String> map = SerializationUtils.fromJsonString(args.getExtParams(), Map.class);
                    String checkRightAppId = map.get("checkRightAppId");
                    String dateKey = "entryentity." + (AbstractMatchAttFileService.useStartDateCheckBill() ? VAENTRY_STARTDATE : VAENTRY_ENDDATE);
                    BillImportMatchAttFileService billImportMatchAttFileService = new BillImportMatchAttFileService("personnumber", dateKey, "attfilebasef7", BillTypeEnum.VACATIONBILL.getBillName());
                    // Matches file numbers again, this time passing the import log.
                    billImportMatchAttFileService.setSourceDataAttFileNum(list, importLog);

                    // Loads the three shared maps for the whole batch before any row is checked;
                    // checkBill and beforeCallOperation depend on them.
                    new BillCommonService().initBillImportDataByHRImp(checkRightAppId, "wtabm_vaapply",
                            list, numberAndTop1, numberAndEmployeeDy, numberAndAttFileBoDy);
                    // 预处理
                    Set<Integer> errorRowNumber = BillImportExportService.getImportErrorRowNumber(importLog);
                    for (ImportBillData importBillData : list) {
                        if (!"wtabm_vaapply".equals(importBillData.getMainEntityId())) {
                            continue;
                        }
                        // Rows with no entry date cannot be matched to a file and are left alone
                        // here.
                        if (WTCCollections.isEmpty(billImportMatchAttFileService.getEntryDate(importBillData))) {
                            continue;
                        }
                        JSONObject billData = importBillData.getData().getJSONObject("wtabm_vaapply");
                        Integer rowNumber = billData.getInteger("$excelIndex");
                        // Each row gets at most one error in the log: rows already in error are
                        // skipped, and a failing first-layer check skips the second layer.
                        if (errorRowNumber.contains(rowNumber)) {
                            continue;
                        }
                        // 第一层校验，头上的
                        List<String> errorMsgList = checkService.checkBillByHRImp(billData);
                        if (WTCCollections.isNotEmpty(errorMsgList)) {
                            // Only the first message from the header check is written.
                            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsgList.get(0));
                            continue;
                        }
                        //第二层校验，基础人员档案中的
                        String errorStr = checkBill(billData);
                        if (WTCStringUtils.isNotEmpty(errorStr)) {
                            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(),
                                    importBillData.getEndIndex(), errorStr);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);
        // Each object passed by the import framework is treated as a bill DynamicObject and
        // finished one by one.
        for (DynamicObject dynamicObject : args.getDynamicObjects()) {
            beforeCallOperation(dynamicObject);
        }
    }

    /**
     * 校验业务数据
     *
     * @param billData :
     * @return java.lang.String
     */
    private String checkBill(JSONObject billData) {
        // Checks stop at the first failure and return its message; null means the row passed. A
        // missing attendance file gives a person-number message if a personnumber value is
        // present, otherwise a "file required" message.
        JSONObject attFileF7 = billData.getJSONObject("attfilebasef7");
        boolean hasPersonNum = null != billData.get("personnumber");
        if (attFileF7 == null) {
            if (hasPersonNum) {
                return BillUnifyKDStringHelper.attErrorByPersonNum(billData.getString("personnumber"));
            } else {
                return BillUnifyKDStringHelper.attFileNotEmpty(BillTypeEnum.VACATIONBILL.getBillName());
            }
        }
        String number = attFileF7.getString("number");

        DynamicObject curAttFileDy = numberAndAttFileBoDy.get(number);
        DynamicObject effAttFileDy = numberAndTop1.get(number);
        DynamicObject employeeDy = numberAndEmployeeDy.get(number);
        // If any of the three lookups is missing, the file is treated as out of reach. For
        // example, if number "A" is in the file map but not in the employee map, a row with a
        // person number gets personNumForAttError, and a row without one gets the data-permission
        // message naming "A".
        if (ObjectUtils.anyNull(curAttFileDy, effAttFileDy, employeeDy)) {
            if (hasPersonNum) {
                return BillUnifyKDStringHelper.personNumForAttError(BillTypeEnum.VACATIONBILL.getBillName());
            } else {
                return ResManager.loadKDString("您未有“档案编号”为%s的数据权限，新增数据失败。", "VaApplyImportEdit_1",
                        "wtc-wtabm-formplugin", number);
            }
        }

        // 验证档案是否存在
        String attFileError = BillCommonService.getInstance().judgeAttFile(curAttFileDy, BillTypeEnum.VACATIONBILL.getBillName());
        if (WTCStringUtils.isNotEmpty(attFileError)) {
            return attFileError;
        }
        // 验证员工任职信息是否与档案员工一致
        String attFileByOrgErr = BillCommonService.getInstance().checkAttFileByOrg(curAttFileDy, billData.getJSONObject("org"), BillTypeEnum.VACATIONBILL);
        if (WTCStringUtils.isNotEmpty(attFileByOrgErr)) {
            return attFileByOrgErr;
        }
        return null;
    }

    /**
     * 处理主表附属设置和分录入账日期
     *
     * @param dataEntity
     */
    public void beforeCallOperation(DynamicObject dataEntity) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("VaApplyOtherHRImportList.beforeCallOperation.billDys:{}", dataEntity);
        }

        DynamicObject attFileF7 = dataEntity.getDynamicObject("attfilebasef7");
        // The hand-in person and reason are cleared unless isneedhand is set, so stale values are
        // not saved.
        if (!dataEntity.getBoolean("isneedhand")) {
            dataEntity.set("handperson", null);
            dataEntity.set("handreason", null);
        }
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("entryentity");
        // 入账开始日期 入账结束日期 赋值为 自己修改的生效日期
        int entryCount = dynamicObjectCollection.size();
        // Every entry's posting dates are copied from the vacation entry dates and owndate gets
        // the current time; this runs even when no attendance file is set.
        for (int idx = 0; idx < entryCount; idx++) {
            DynamicObject entry = dynamicObjectCollection.get(idx);
            entry.set("entrystartdate", entry.get("vaentrystartdate"));
            entry.set("entryenddate", entry.get("vaentryenddate"));
            entry.set("owndate", new Date());
        }

        // Without an attendance file there is no number to look up, so the file and employee
        // references are left as imported.
        if (attFileF7 == null) {
            return;
        }
        String number = attFileF7.getString("number");
        DynamicObject curAttFileDy = numberAndAttFileBoDy.get(number);
        DynamicObject effAttFileDy = numberAndTop1.get(number);
        DynamicObject employeeDy = numberAndEmployeeDy.get(number);
        // The three references come from the maps filled during validation; a number missing from
        // a map sets that field to null.
        dataEntity.set("attfilebasef7", effAttFileDy);
        dataEntity.set("attfile", curAttFileDy);
        dataEntity.set("employee", employeeDy);
    }

}
