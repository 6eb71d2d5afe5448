/*
 * Vacation type list that can add each type's quota text to its name column. beforePackageData
 * runs only when the isShowQuota parameter equals "true". It then parses the ids and dates from
 * the opener's parameters, rebuilds the leave bill from the bill and parent pages if both can be
 * found, and asks VaBaseService for quota info keyed by vacation type id. packageData then reads
 * that shared map once for each name cell. When quotas are not requested, the map stays null and
 * packageData leaves every cell unchanged.
 */
package kd.wtc.wtabm.formplugin.web.vaapply.vatype;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.params.VaProjectParamsUtils;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public final class VaTypeList extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(VaTypeList.class);

    /**
     * Stays null unless quotas are requested; packageData treats null as a sign to format nothing.
     * The nullable map lets lookups pass through entries whose value is null.
     */
    private NullableConcurrentHashMap<Long, VaQuotaResInfo> vaQuotasMap = null;

    VaBaseService vaBaseService = VaBaseService.getInstance();

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String isShowQuota = formShowParameter.getCustomParam("isShowQuota");
        // The parameter is compared as the exact string "true"; any other value, or a missing one,
        // skips the quota lookup.
        if ("true".equals(isShowQuota)) {
            // Each of these ids must arrive as a decimal string, because Long.parseLong throws
            // NumberFormatException on null or non-numeric text.
            long attFileBoId = Long.parseLong((String) formShowParameter.getCustomParam("attFileBoId"));
            long attFileVId = Long.parseLong((String) formShowParameter.getCustomParam("attFileVId"));
            long employeeId = Long.parseLong((String) formShowParameter.getCustomParam("employeeId"));
            long billId = Long.parseLong((String) formShowParameter.getCustomParam("billId"));
            long parentBillId = Long.parseLong((String) formShowParameter.getCustomParam("parentBillId"));
            // All three dates are parsed with the pattern yyyy-MM-dd, so the opener must send them
            // in that form.
            Date useDate = WTCDateUtils.str2Date((String) formShowParameter.getCustomParam("useDate"), "yyyy-MM-dd");
            Date startDate = WTCDateUtils.str2Date((String) formShowParameter.getCustomParam("startDate"), "yyyy-MM-dd");
            Date endDate = WTCDateUtils.str2Date((String) formShowParameter.getCustomParam("endDate"), "yyyy-MM-dd");

            String billPageId = formShowParameter.getCustomParam("billPageId");
            String status = formShowParameter.getCustomParam("status");
            String parentViewId = formShowParameter.getParentPageId();
            DynamicObject billDy = null;
            int rowIndex = -1;
            // billDy is built only when both page ids are given and both views still exist;
            // otherwise it stays null and is passed on as it is.
            if (WTCStringUtils.isNotEmpty(billPageId) && WTCStringUtils.isNotEmpty(parentViewId)) {
                IFormView billView = this.getView().getViewNoPlugin(billPageId);
                IFormView parentView = this.getView().getViewNoPlugin(parentViewId);
                if (billView != null && parentView != null) {
                    DynamicObject billDyn = billView.getModel().getDataEntity(true);
                    VaInfoVo vaInfoVo = VaInfoService.getVaInfoVoFromModel(parentView, new BillApplyTimeResult());
                    // status must match an OperationStatus constant name, because Enum.valueOf
                    // throws IllegalArgumentException for any other string.
                    billDy = VaInfoService.generateVaApplyBill(billDyn, vaInfoVo, OperationStatus.valueOf(status), null);
                    rowIndex = vaInfoVo.getRowIndex();
                }
            }
            // This uses the list's own parent page for the entity id, separate from the optional
            // bill view above.
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            String entityId = parentView.getEntityId();
            String appId = this.getView().getFormShowParameter().getAppId();
            UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, entityId);
            applyAttr.setBillDys(WTCCollections.modifiableList(billDy));
            // Only the bill's rows before the row entered or edited draw on the quota shown.
            applyAttr.setBillEntityCheckContext(new UnifyBillEntityCheckContext(billDy, null, rowIndex, "entryentity"));
            VaQuotaInfoVo vaQuotaInfoVo = new VaQuotaInfoVo().setBillId(billId).setParentBillId(parentBillId).setUseDate(useDate).setEmployeeId(employeeId).setVacationType(0L).setAttFileVid(attFileVId).setApplyAttr(applyAttr);
            vaQuotaInfoVo.setAttFileBoid(attFileBoId);
            vaQuotaInfoVo.setStartDate(startDate);
            vaQuotaInfoVo.setEndDate(endDate);
            Map<Long, VaQuotaResInfo> vaTypeQuotaInfo = this.vaBaseService.getVaTypeQuotaInfo(vaQuotaInfoVo);
            // The result is copied into the concurrent map, and that map is what packageData reads
            // for every row.
            this.vaQuotasMap = new NullableConcurrentHashMap<>(vaTypeQuotaInfo);
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        if (this.vaQuotasMap == null) {
            return;
        }
        AbstractColumnDesc source = (AbstractColumnDesc) evt.getSource();
        String fieldKey = source.getFieldKey();
        // The set of vacation type numbers whose quota must not be shown is fetched on every cell
        // call, including non-name columns.
        Set<String> notShowQuotaVaTypeNumbers = VaProjectParamsUtils.getNotShowQuotaVaTypeIdList();
        // Only the name column is reformatted, and other columns keep their default display.
        if ("name".equals(fieldKey)) {
            DynamicObject rowData = evt.getRowData();
            long id = rowData.getLong("id");
            VaQuotaResInfo vaQuotaResInfo = this.vaQuotasMap.get(id);
            // Types missing from the quota map keep their plain name, because no format value is
            // set.
            if (vaQuotaResInfo != null) {
                String quotaStr = rowData.getString("name");
                // For example, a type whose number is not in the excluded set shows its name
                // followed by its quota string, while an excluded type shows its name alone.
                if (!notShowQuotaVaTypeNumbers.contains(rowData.getString("number"))) {
                    quotaStr += vaQuotaResInfo.getQuotaStr();
                }
                evt.setFormatValue(quotaStr);
            }
        }
    }
}
