/* Replacement for the WTC base services' mobile bill helpers: the bill's edit lock, its file and editability, the current user's person and files, and the rows a card keeps. */
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;

public class MobileCommonServiceHelper {

    /** The operation of the lock a stored bill takes while a mobile edit page has it open. */
    public static final String LOCK_OP = "modify";
    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();
    private static final String PROJECT = "wtc-wtbs-business";

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /** A stored bill opens locked for the current user; while another user holds the lock it does not open. */
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter param = args.getFormShowParameter();
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (pk != null && Long.parseLong(pk.toString()) != 0L && !DataMutex.create().requireMutex(pk.toString(),
                EntityMetadataCache.getDataEntityType(param.getFormId()).getName(), LOCK_OP)) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("单据正在被其他用户修改，请稍后再试。", "MobileCommonServiceHelper_1", PROJECT));
        }
    }

    /** The bill's attendance file may take the bill (it exists, is in use, and for others the user may apply on it); else a tip. */
    public boolean judgeAttFile(IFormView view, String billName) {
        DynamicObject bill = view.getModel().getDataEntity();
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").loadSingle(bill.getLong("attfile.id"));
        String tip = file == null ? ResManager.loadKDString("考勤档案不存在，不能修改%s。", "MobileCommonServiceHelper_2", PROJECT, billName)
                : BillCommonService.getInstance().judgeAttFile(file, billName);
        if (tip == null && BillApplyTypeEnum.OTHER.getCode().equals(bill.getString("applytyperadio")) && !BillEntityCheckService.hasApplyRight(file)) {
            tip = ResManager.loadKDString("您没有考勤档案%s的代申请权限。", "MobileCommonServiceHelper_3", PROJECT, file.getString("name"));
        }
        if (tip != null) {
            view.showTipNotification(tip);
        }
        return tip == null;
    }

    /** The bill may still be edited: saved only, or sent back. */
    public boolean isEditable(IDataModel model) {
        return StringUtils.equalsAny(model.getDataEntity().getString("billstatus"), "A", "G");
    }

    /** The employee of the current user, if any. */
    public Optional<Long> getEmployeeId() {
        return Optional.of(BillUnifyService.getEmployeeBoId()).filter(id -> id != 0L);
    }

    /** The employee's attendance files (id, number, name, org), the file rows themselves (not their other versions). */
    public List<Map<String, String>> getAttFile(long employeeBoId) {
        List<Map<String, String>> files = new ArrayList<>();
        Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter("employee", "=", employeeBoId).toArray()))
                .filter(f -> f.getLong("id") == f.getLong("boid")).forEach(f -> {
                    Map<String, String> file = new LinkedHashMap<>();
                    file.put("id", String.valueOf(f.getLong("id")));
                    file.put("number", f.getString("number"));
                    file.put("name", f.getString("name"));
                    file.put("org", String.valueOf(f.getLong("org.id")));
                    files.add(file);
                });
        return files;
    }

    /** The card keeps at least one row: deleting the last one is refused with a tip (true). */
    public boolean checkMinEntryCount(IFormView view, BeforeDoOperationEventArgs args, String entryKey) {
        if (view.getModel().getEntryRowCount(entryKey) > 1) {
            return false;
        }
        view.showTipNotification(ResManager.loadKDString("请至少保留一条记录。", "MobileCommonServiceHelper_4", PROJECT));
        args.setCancel(true);
        return true;
    }
}
