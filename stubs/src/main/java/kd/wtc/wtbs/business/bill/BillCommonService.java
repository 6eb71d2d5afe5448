/* Replacement for the WTC base services' bill helpers: the app a form checks rights in, row ids, copying a page's data into a bill row, the attendance files of imported bills, extension fields, file version changes and warning confirms. */
package kd.wtc.wtbs.business.bill;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import static kd.wtc.wtbs.common.enums.ApplyBillCheckEnum.VACATION;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    /** The app of the leave bills, when the page names none. */
    private static final String APP_ID = "wtabm";
    /** Callback id prefix of a warning confirm; the operation key follows. */
    private static final String WARN_CALLBACK = "warnconfirm_";
    /** A row's keys (its id, the row it changes) and leave time, which the callers of writeInfo2Model set themselves. */
    private static final Set<String> NOT_WRITTEN = Set.of("id", "seq", "entryparentid", VACATION.getOwndate(), VACATION.getStartDate(),
            VACATION.getEndDate(), VACATION.getStartMethod(), VACATION.getEndMethod(), VACATION.getVaType());

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The app the page checks rights in: its "checkRightAppId" or its app, else the leave app. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        String appId = view.getFormShowParameter().getCheckRightAppId();
        return appId == null || appId.isEmpty() ? APP_ID : appId;
    }

    /** Gives the bill, and with includeEntry the rows of entryKey, new ids where they have none. */
    public void setModelId(DynamicObject billDy, boolean includeEntry, String entryKey) {
        if (billDy.getLong("id") == 0L) {
            billDy.set("id", DB.genGlobalLongId());
        }
        if (includeEntry) {
            billDy.getDynamicObjectCollection(entryKey).stream().filter(row -> row.getLong("id") == 0L)
                    .forEach(row -> row.set("id", DB.genGlobalLongId()));
        }
    }

    /**
     * For each imported bill of the entity whose attfilebasef7 names a file the user may apply on
     * (BillEntityCheckService.hasApplyRight), keyed by the file number: the version matched (its
     * "id", else the current one), the file itself (id == boid) and its employee.
     */
    public void initBillImportDataByHRImp(String checkRightAppId, String entityNumber, List<ImportBillData> billDataList,
            Map<String, DynamicObject> numberAndTop1, Map<String, DynamicObject> numberAndEmployeeDy,
            Map<String, DynamicObject> numberAndAttFileBoDy) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        for (ImportBillData billData : billDataList) {
            JSONObject bill = entityNumber.equals(billData.getMainEntityId()) ? billData.getData().getJSONObject(entityNumber) : null;
            JSONObject attFile = bill == null ? null : bill.getJSONObject("attfilebasef7");
            String number = attFile == null ? null : attFile.getString("number");
            if (number == null || numberAndTop1.containsKey(number)) {
                continue;
            }
            List<DynamicObject> versions = Arrays.asList(helper.loadDynamicObjectArray(new QFilter("number", "=", number).toArray()));
            DynamicObject version = versions.stream().filter(v -> v.getLong("id") == attFile.getLongValue("id")).findFirst()
                    .orElse(versions.stream().filter(v -> v.getBoolean("iscurrentversion")).findFirst().orElse(null));
            if (version != null && BillEntityCheckService.hasApplyRight(version)) {
                numberAndTop1.put(number, version);
                numberAndAttFileBoDy.put(number, helper.loadSingle(version.getLong("boid")));
                numberAndEmployeeDy.put(number, version.getDynamicObject("employee"));
            }
        }
    }

    /** Why a bill may not be made on the file: it is not in use; null when it may. */
    public String judgeAttFile(DynamicObject attFileDy, String billName) {
        return "1".equals(attFileDy.getString("enable")) ? null : ResManager.loadKDString("考勤档案%s已停用，不能申请%s。",
                "BillCommonService_1", "wtc-wtbs-business", attFileDy.getString("name"), billName);
    }

    /** Why the file does not fit the bill's org ({"id"} or {"number"}): it belongs to another; null when it fits or no org is given. */
    public String checkAttFileByOrg(DynamicObject attFileDy, JSONObject orgJson, BillTypeEnum billTypeEnum) {
        DynamicObject org = attFileDy.getDynamicObject("org");
        if (orgJson == null || org != null && (orgJson.getLongValue("id") == org.getLong("id")
                || Objects.equals(org.getString("number"), orgJson.getString("number")))) {
            return null;
        }
        return ResManager.loadKDString("考勤档案%s不属于考勤管理组织%s，不能申请%s。", "BillCommonService_2", "wtc-wtbs-business",
                attFileDy.getString("name"), orgJson.containsKey("number") ? orgJson.getString("number") : orgJson.getString("id"),
                billTypeEnum.getBillName());
    }

    /** Copies the source's plain fields that the target also has into the target, but not the row's keys and leave time (NOT_WRITTEN). */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target) {
        writeInfo2Model(source, target, null, -1);
    }

    /** As above; with a model, through the model on the entry row, so that its plugins hear the changes. */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target, IDataModel model, int rowIndex) {
        for (IDataEntityProperty p : target.getDynamicObjectType().getProperties()) {
            String name = p.getName();
            if (p instanceof EntryProp || NOT_WRITTEN.contains(name) || !source.containsProperty(name)) {
                continue;
            }
            if (model == null) {
                target.set(name, source.get(name));
            } else {
                model.setValue(name, source.get(name), rowIndex);
            }
        }
    }

    /** The fields an extension adds to the rows (entryentity) of the page's entity: those the entity of its stored table lacks. */
    public List<String> getExtFields(IFormView view) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(view.getEntityId());
        EntryProp own = (EntryProp) type.getProperty("entryentity");
        EntryProp stored = (EntryProp) EntityMetadataCache.getDataEntityType(type.getAlias()).getProperty("entryentity");
        return own.getItemType().getProperties().stream().map(IDataEntityProperty::getName)
                .filter(name -> stored.getItemType().getProperty(name) == null).collect(Collectors.toList());
    }

    /**
     * The version of the bill's attendance file in effect at its first leave day (today without one):
     * when the page's version field (applyAttr's) holds another, it takes this one and says so.
     */
    public void showAttFileChangeInfoAndUpdate(IFormView view, IDataModel model, UnifyBillApplyAttr applyAttr) {
        DynamicObject bill = model.getDataEntity();
        List<DynamicObject> rows = bill.getDynamicObjectCollection("entryentity");
        Date date = rows.isEmpty() || rows.get(0).getDate("entrystartdate") == null ? new Date() : rows.get(0).getDate("entrystartdate");
        DynamicObject version = bill.getLong("attfile.id") == 0L ? null : new VaAutoOperator().getFileVersion(bill.getLong("attfile.id"), date);
        String field = applyAttr.getAttFileField();
        if (version != null && field != null && version.getLong("id") != bill.getLong(field + ".id")) {
            model.setValue(field, version.getLong("id"));
            view.showTipNotification(ResManager.loadKDString("考勤档案已变更，已按%s生效的版本更新。", "BillCommonService_3", "wtc-wtbs-business",
                    WTCDateUtils.date2Str(version.getDate("bsed"), "yyyy-MM-dd")));
        }
    }

    /** The result failed with warnings only, which the user may pass. */
    public boolean isAllWarnInfo(OperationResult operationResult) {
        return operationResult != null && !operationResult.isSuccess() && !operationResult.getAllErrorOrValidateInfo().isEmpty()
                && operationResult.getAllErrorOrValidateInfo().stream().allMatch(info -> info.getLevel() == ErrorLevel.Warning);
    }

    /** For a result with warnings only, asks whether to go on with the operation (answered in the plugin's confirmCallBack); false otherwise. */
    public boolean showWarningConfirm(OperationResult operationResult, BeforeDoOperationEventArgs args, IFormPlugin plugin) {
        if (!isAllWarnInfo(operationResult)) {
            return false;
        }
        String warnings = operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.joining("\n"));
        plugin.getView().showConfirm(warnings + "\n" + ResManager.loadKDString("是否继续？", "BillCommonService_4", "wtc-wtbs-business"),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(WARN_CALLBACK + ((AbstractOperate) args.getSource()).getOperateKey(), plugin));
        return true;
    }

    /** A yes to the warning confirm runs the operation again with the option variable "ignorewarn", which lets warnings pass. */
    public void confirmWarningCallBackAndDoOp(MessageBoxClosedEvent event, IFormView view) {
        String callBackId = event.getCallBackId();
        if (callBackId != null && callBackId.startsWith(WARN_CALLBACK) && event.getResult() == MessageBoxResult.Yes) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("ignorewarn", "true");
            view.invokeOperation(callBackId.substring(WARN_CALLBACK.length()), option);
        }
    }

    /** How a change of the bill opens: by its apply type (self, for others, batch); null for an unknown one. */
    public kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum billChangeOpenType(DynamicObject billDy) {
        return Arrays.stream(kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum.values())
                .filter(type -> type.getCode().equals(billDy.getString("applytyperadio"))).findFirst().orElse(null);
    }

    /** The mobile workflow panel shows once the bill has entered the workflow (its status is no longer saved only). */
    public void setMobWfsVisible(IFormView view, String flexKey) {
        view.setVisible(!"A".equals(view.getModel().getDataEntity().getString("billstatus")), flexKey);
    }

    /** The page was opened from the workflow (custom parameter "flagWorkFlow"). */
    public boolean sourceWF(IFormView view) {
        return Boolean.parseBoolean(String.valueOf(view.getFormShowParameter().<Object>getCustomParam("flagWorkFlow")));
    }
}
