/*
 * Runs the server-side check for save and the submit operations of a leave bill. Rows that lack
 * per-day split records are recomputed through VaBillCheckService, and the header totals are
 * summed again. Unless the bill records leave not taken, each active row is then checked for
 * overlap and the bill's quota freezing is tried. Last, a new non-change bill gets its own id as
 * originalid. The first failure at any stage adds one error and ends the check.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 休假单保存、提交（服务端）：没有按日拆分的分录（如导入的，或重新打开单据时被清空拆分的）按休假引擎重新计算时长与按日拆分，
 * 单头汇总类型、时长与起止，与PC单据一致；计算不通过时单据不保存。未作废的分录须与本单其他分录及已存休假不重叠、额度足够
 * （与休假信息确认时同样的校验）。新单（非变更单）首次保存时最初单据（originalid）为其本身。
 */
public class VaApplySaveOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void checkBill(String operateKey, OperateOption option, DynamicObject bill, OperationResult result) {
        if (!StringUtils.equalsAny(operateKey, "save", "submit", "submit-audit", "submiteffect")) {
            return;
        }
        VaBillCheckService checker = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                Collections.singletonList(bill), new UnifyBillApplyAttr(null, bill.getDynamicObjectType().getName()));
        // Span checking is switched on, so a recomputed row must also respect the plan's shortest
        // and longest leave.
        checker.setCheckApplySpan(true);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        boolean computed = false;
        for (int i = 0; i < rows.size(); i++) {
            long rowId = rows.get(i).getLong("id");
            // A row that already has a datesplitentry record whose vaentryid equals its id counts
            // as computed and is skipped. Other rows, such as imported ones, have their time and
            // splits rebuilt by refreshEntry.
            if (bill.getDynamicObjectCollection("datesplitentry").stream().anyMatch(split -> split.getLong("vaentryid") == rowId)) {
                continue;
            }
            List<String> messages = checker.refreshEntry(bill, rows.get(i), i);
            if (!messages.isEmpty()) {
                result.addErrorInfo(new OperateErrorInfo(null, messages.get(0), bill.getPkValue()));
                // Only the first message of the first failing row is reported, and the rows after
                // it are left unrecomputed.
                return;
            }
            computed = true;
        }
        // The header summary runs only when at least one row was recomputed, so an unchanged bill
        // keeps its stored totals.
        if (computed) {
            VaApplyService.summaryVaTypeTime(bill, bill::set);
        }
        String broken = bill.getBoolean("isnotleave") ? null : checkLeaveRules(bill);
        if (broken != null) {
            result.addErrorInfo(new OperateErrorInfo(null, broken, bill.getPkValue()));
            return;
        }
        // A zero id is generated here so that originalid can point at it. A change bill, or a bill
        // that already has an originalid, keeps its value.
        if (!bill.getBoolean("ischange") && bill.getLong("originalid") == 0L) {
            if (bill.getLong("id") == 0L) {
                bill.set("id", DB.genGlobalLongId());
            }
            bill.set("originalid", bill.getLong("id"));
        }
    }

    /** The first of the bill's rows (not cancelled) that overlaps another row or stored leave, or draws beyond its quota: why; else null. */
    private static String checkLeaveRules(DynamicObject bill) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : rows) {
            // Cancelled rows and rows without both dates are left out of the overlap check.
            if (!row.getBoolean("cancelstatus") && row.getDate("entrystartdate") != null && row.getDate("entryenddate") != null) {
                BillResponse repeat = VaInfoService.checkRowRepeat(bill, row);
                if (!repeat.isSuccess()) {
                    return repeat.topErrMsg();
                }
            }
        }
        // Freezing is tried once for all rows together; if the try fails, its quota exception
        // description becomes the error.
        FrozenResult frozen = VaBaseService.getInstance().tryFrozen(null, bill, rows.size());
        if (!frozen.isSuccess()) {
            return VaBaseService.getInstance().getQuotaExeptionDesc(frozen);
        }
        VaAutoOperator autoOperator = new VaAutoOperator();
        List<BillApplyEntryFrozenResult> results = frozen.getBillFrozenResultList();
        for (int i = 0; i < results.size(); i++) {
            DynamicObject row = rows.get(i);
            // Results are matched to rows by position, and a result whose getQtTypeName is null is
            // skipped without a rule lookup.
            if (results.get(i).getQtTypeName() == null) {
                continue;
            }
            DynamicObject rule = autoOperator.getRuleEntry(bill.getLong("attfile.id"), row.getDate("owndate"), row.getLong("entryvacationtype.id"));
            BillResponse quota = VaBaseService.getInstance().parseTryFrozenRes(bill, results.get(i), row.getDynamicObject("entryvacationtype"),
                    rule, new ArrayList<>());
            if (!quota.isSuccess()) {
                return quota.topErrMsg();
            }
        }
        return null;
    }
}
