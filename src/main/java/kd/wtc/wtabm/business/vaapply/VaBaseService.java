package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntityCheckContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假基础服务：假期额度（可用、已用、冻结、透支）的计算与试冻结，额度提示文本，版本日期。
 * 额度来自额度明细，已提交与已审核的休假单（及批量休假单的行）按其时长计入冻结与已用。
 */
public final class VaBaseService {

    private static final VaBaseService INSTANCE = new VaBaseService();
    private static final String PROJECT = "wtc-wtabm-business";

    private final VaAutoOperator autoOperator = new VaAutoOperator();

    public static VaBaseService getInstance() {
        return INSTANCE;
    }

    /** The date a leave row takes its file version, rules and quotas from: its own date, else its start, else today. */
    public Date getUseVersionDate(DynamicObject dataEntity, ApplyBillCheckEnum checkEnum) {
        Date ownDate = dataEntity.getDate(checkEnum.getOwndate());
        Date start = dataEntity.getDate(checkEnum.getStartDate());
        return WTCDateUtils.getDayStart(ownDate != null ? ownDate : start != null ? start : new Date());
    }

    /** The apply orgs of the current user, which batch bills are limited to. */
    public Set<Long> getBatchVaLimitAdminOrg(Long attFileBoId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").loadSingle(RequestContext.get().getCurrUserId());
        Set<Long> orgs = new LinkedHashSet<>();
        String permOrgs = user == null ? null : user.getString("permorgs");
        if (permOrgs != null) {
            Arrays.stream(permOrgs.split(",")).filter(s -> !s.trim().isEmpty()).forEach(s -> orgs.add(Long.valueOf(s.trim())));
        }
        return orgs;
    }

    /**
     * The usable quota of a file's quota type at a date: the quota rows in use that day, less what
     * the file's current bills (other than excludeBillId) use (audited) or freeze (submitted); the
     * source bill's own use is reported apart, because a change of it gives that back. Null when the
     * file has no quota of the type that day.
     */
    public UsableQuotaQueryResult queryUsable(long attFileBoId, long qtTypeId, Date date, long excludeBillId,
            long srcBillId, BigDecimal canBeOverdraft) {
        Usage u = usage(attFileBoId, qtTypeId, date, excludeBillId, srcBillId);
        return u.quotas.length == 0 ? null : new UsableQuotaQueryResult(u.own.subtract(u.used).subtract(u.frozen)
                .subtract(u.srcUsed).subtract(u.srcFrozen), u.srcUsed, u.srcFrozen,
                canBeOverdraft == null ? BigDecimal.ZERO : canBeOverdraft, u.unit);
    }

    /** A quota type's rows of the file in use at a date, and what the file's bills use and freeze of it. */
    private record Usage(DynamicObject[] quotas, BigDecimal own, BigDecimal used, BigDecimal frozen, BigDecimal srcUsed,
            BigDecimal srcFrozen, String unit) {
    }

    private Usage usage(long attFileBoId, long qtTypeId, Date date, long excludeBillId, long srcBillId) {
        QFilter filter = new QFilter("attfile", "=", attFileBoId).and("qttype", "=", qtTypeId)
                .and("usestartdate", "<=", date).and("useenddate", ">=", date);
        DynamicObject[] quotas = new HRBaseServiceHelper("wtp_quotadetail").loadDynamicObjectArray(filter.toArray());
        BigDecimal own = BigDecimal.ZERO;
        BigDecimal used = BigDecimal.ZERO;
        BigDecimal frozen = BigDecimal.ZERO;
        String unit = BaseSetTimeUnitEnum.DATE.code;
        for (DynamicObject quota : quotas) {
            own = own.add(quota.getBigDecimal("ownvalue"));
            used = used.add(quota.getBigDecimal("usedvalue"));
            frozen = frozen.add(quota.getBigDecimal("freezevalue"));
            unit = quota.getString("unit");
        }
        BigDecimal[] srcUse = {BigDecimal.ZERO, BigDecimal.ZERO};
        for (DynamicObject bill : autoOperator.loadLeaveBills(attFileBoId, new QFilter("billstatus", "in", Arrays.asList("B", "C", "D")))) {
            long billId = bill.getLong("id");
            if (billId == excludeBillId || bill.getBoolean("ishavechange") && billId != srcBillId) {
                continue;
            }
            boolean audited = "C".equals(bill.getString("billstatus"));
            BigDecimal value = deducted(bill, qtTypeId, unit);
            int slot = audited ? 0 : 1;
            if (billId == srcBillId) {
                srcUse[slot] = srcUse[slot].add(value);
            } else if (audited) {
                used = used.add(value);
            } else {
                frozen = frozen.add(value);
            }
        }
        return new Usage(quotas, own, used, frozen, srcUse[0], srcUse[1], unit);
    }

    /** The time of a bill's rows (not cancelled) whose rule deducts the quota type, in the quota's unit. */
    private BigDecimal deducted(DynamicObject bill, long qtTypeId, String unit) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            DynamicObject rule = row.getBoolean("cancelstatus") ? null
                    : autoOperator.getRuleEntry(bill.getLong("attfile.id"), row.getDate("owndate"), row.getLong("entryvacationtype.id"));
            if (rule != null && rule.getLong("deductrule.qttype.id") == qtTypeId) {
                total = total.add(inUnit(row, unit));
            }
        }
        return total;
    }

    private static BigDecimal inUnit(DynamicObject row, String unit) {
        return BaseSetTimeUnitEnum.DATE.code.equals(unit) ? row.getBigDecimal("entryvatimeday") : row.getBigDecimal("entryvatimehour");
    }

    /** The usable quota of each leave type of the file that deducts a quota, at today's rules. */
    public Map<Long, UsableQuotaQueryResult> getVaTypeSelectVos(long attFileBoId, DynamicObject billDy, long parentBillId,
            UnifyBillApplyAttr applyAttr) {
        Date today = WTCDateUtils.getDayStart(new Date());
        long billId = billDy == null ? 0L : billDy.getLong("id");
        Map<Long, UsableQuotaQueryResult> result = new LinkedHashMap<>();
        for (DynamicObject rule : ruleEntries(attFileBoId, today)) {
            DynamicObject deductRule = rule.getDynamicObject("deductrule");
            if (deductRule != null && deductRule.getDynamicObject("qttype") != null) {
                UsableQuotaQueryResult usable = queryUsable(attFileBoId, deductRule.getLong("qttype.id"), today, billId,
                        parentBillId, deductRule.getBigDecimal("canbeod"));
                if (usable != null) {
                    result.put(rule.getLong("vatype.id"), usable);
                }
            }
        }
        return result;
    }

    private List<DynamicObject> ruleEntries(long attFileBoId, Date date) {
        DynamicObject version = autoOperator.getFileVersion(attFileBoId, date);
        DynamicObject rule = version == null ? null : version.getDynamicObject("varule");
        if (rule == null) {
            return Collections.emptyList();
        }
        return rule.getDynamicObjectCollection("entryentity").stream()
                .map(entry -> autoOperator.getRuleEntry(attFileBoId, date, entry.getLong("vatype.id")))
                .filter(entry -> entry != null).collect(java.util.stream.Collectors.toList());
    }

    /**
     * The quota text shown beside each leave type name (or the one type asked for): what is left, less
     * what the open bill's rows (applyAttr's bill) before the leave's row draw, as tryFrozen draws them.
     */
    public Map<Long, VaQuotaResInfo> getVaTypeQuotaInfo(VaQuotaInfoVo vaQuotaInfoVo) {
        Date date = vaQuotaInfoVo.getUseDate() == null ? WTCDateUtils.getDayStart(new Date()) : vaQuotaInfoVo.getUseDate();
        Map<Long, VaQuotaResInfo> result = new HashMap<>();
        Map<Long, BigDecimal> drawn = new HashMap<>();
        UnifyBillApplyAttr attr = vaQuotaInfoVo.getApplyAttr();
        DynamicObject openBill = attr == null || attr.getBillDys() == null || attr.getBillDys().isEmpty() ? null : attr.getBillDys().get(0);
        if (openBill != null) {
            int rows = openBill.getDynamicObjectCollection("entryentity").size();
            UnifyBillEntityCheckContext context = attr.getBillEntityCheckContext();
            tryFrozen(openBill, context == null ? rows : Math.min(context.getRowIndex(), rows), drawn);
        }
        for (DynamicObject rule : ruleEntries(vaQuotaInfoVo.getAttFileBoid(), date)) {
            long typeId = rule.getLong("vatype.id");
            DynamicObject deductRule = rule.getDynamicObject("deductrule");
            if (deductRule == null || deductRule.getDynamicObject("qttype") == null
                    || vaQuotaInfoVo.getVacationType() != 0L && vaQuotaInfoVo.getVacationType() != typeId) {
                continue;
            }
            UsableQuotaQueryResult usable = queryUsable(vaQuotaInfoVo.getAttFileBoid(), deductRule.getLong("qttype.id"), date,
                    vaQuotaInfoVo.getBillId(), vaQuotaInfoVo.getParentBillId(), deductRule.getBigDecimal("canbeod"));
            if (usable == null) {
                continue;
            }
            BigDecimal left = usable.getUsable().add(usable.getSrcBillUsed()).add(usable.getSrcBillFrozen())
                    .subtract(drawn.getOrDefault(deductRule.getLong("qttype.id"), BigDecimal.ZERO));
            result.put(typeId, new VaQuotaResInfo(String.format(ResManager.loadKDString("（剩余%s%s）", "VaBaseService_1", PROJECT),
                    VaEntityCheckService.show(left), BaseSetTimeUnitEnum.getLocalName(usable.getUnit()))));
        }
        return result;
    }

    /**
     * The quota popup's rows: each quota type the file's rules deduct at the date (of the type asked
     * for, or of all), with what is owned, used and frozen by the file's stored bills, and usable.
     */
    public List<UsableQuotaInfo> getUsableQuotaInfos(VaQuotaInfoVo vaQuotaInfoVo) {
        Date date = vaQuotaInfoVo.getUseDate() == null ? WTCDateUtils.getDayStart(new Date()) : vaQuotaInfoVo.getUseDate();
        Map<Long, UsableQuotaInfo> infos = new LinkedHashMap<>();
        for (DynamicObject rule : ruleEntries(vaQuotaInfoVo.getAttFileBoid(), date)) {
            DynamicObject deductRule = rule.getDynamicObject("deductrule");
            long qtTypeId = deductRule == null ? 0L : deductRule.getLong("qttype.id");
            if (qtTypeId == 0L || infos.containsKey(qtTypeId)
                    || vaQuotaInfoVo.getVacationType() != 0L && vaQuotaInfoVo.getVacationType() != rule.getLong("vatype.id")) {
                continue;
            }
            Usage u = usage(vaQuotaInfoVo.getAttFileBoid(), qtTypeId, date, 0L, 0L);
            if (u.quotas.length == 0) {
                continue;
            }
            UsableQuotaInfo info = new UsableQuotaInfo();
            info.setQtTypeId(qtTypeId);
            info.setOwnValue(u.own);
            info.setUsedValue(u.used);
            info.setFreezeValue(u.frozen);
            info.setUsableValue(u.own.subtract(u.used).subtract(u.frozen));
            info.setCanBeOdValue(deductRule.getBigDecimal("canbeod"));
            info.setUseOdValue(info.getUsableValue().negate().max(BigDecimal.ZERO));
            info.setUnit(u.unit);
            info.setUseStartDate(u.quotas[0].getDate("usestartdate"));
            info.setUseEndDate(u.quotas[0].getDate("useenddate"));
            info.setDesc(u.quotas[0].getString("desc"));
            infos.put(qtTypeId, info);
        }
        return new ArrayList<>(infos.values());
    }

    /**
     * Tries to freeze the quota the bill's rows need, without storing anything: for each row whose
     * rule deducts a quota, the need in the quota's unit against what is usable (with the source
     * bill's own use given back and the rule's overdraft), rows of one quota type drawing in turn.
     * Fails when a quota-controlled row finds no quota of its type at its date.
     */
    public FrozenResult tryFrozen(VaEntityCheckService checkService, DynamicObject billDy, int rowIndex) {
        return tryFrozen(billDy, billDy.getDynamicObjectCollection("entryentity").size(), new HashMap<>());
    }

    /** tryFrozen of the bill's rows before the index (a row not dated yet draws nothing); drawn collects their draws by quota type. */
    private FrozenResult tryFrozen(DynamicObject billDy, int before, Map<Long, BigDecimal> drawn) {
        long attFileBoId = billDy.getLong("attfile.id");
        List<BillApplyEntryFrozenResult> results = new ArrayList<>();
        for (DynamicObject row : billDy.getDynamicObjectCollection("entryentity").subList(0, before)) {
            DynamicObject rule = row.getBoolean("cancelstatus") || row.getDate("owndate") == null ? null
                    : autoOperator.getRuleEntry(attFileBoId, row.getDate("owndate"), row.getLong("entryvacationtype.id"));
            DynamicObject deductRule = rule == null ? null : rule.getDynamicObject("deductrule");
            if (deductRule == null || deductRule.getDynamicObject("qttype") == null) {
                // one result a row: the mobile bill reads its row's result by position
                results.add(new BillApplyEntryFrozenResult(row.getLong("id"), true, null));
                continue;
            }
            long qtTypeId = deductRule.getLong("qttype.id");
            UsableQuotaQueryResult usable = queryUsable(attFileBoId, qtTypeId, row.getDate("owndate"), billDy.getLong("id"),
                    billDy.getLong("parentid"), deductRule.getBigDecimal("canbeod"));
            if (usable == null && rule.getBoolean("isquota")) {
                results.add(new BillApplyEntryFrozenResult(row.getLong("id"), false, String.format(ResManager.loadKDString(
                        "未找到%s在%s可用的%s。", "VaBaseService_2", PROJECT), billDy.getString("attfile.name"),
                        WTCDateUtils.date2Str(row.getDate("owndate"), "yyyy-MM-dd"), deductRule.getString("qttype.name"))));
                continue;
            }
            if (usable == null) {
                usable = new UsableQuotaQueryResult(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, deductRule.getBigDecimal("canbeod"),
                        row.getString("entryunit"));
            }
            BigDecimal available = usable.getUsable().add(usable.getSrcBillUsed()).add(usable.getSrcBillFrozen())
                    .subtract(drawn.getOrDefault(qtTypeId, BigDecimal.ZERO));
            BigDecimal need = inUnit(row, usable.getUnit());
            drawn.merge(qtTypeId, need, BigDecimal::add);
            results.add(new BillApplyEntryFrozenResult(row.getLong("id"), deductRule.getString("qttype.name"),
                    usable.getUnit(), need, available, usable.getCanBeOverdraft()));
        }
        return new FrozenResult(results);
    }

    /** The reason of the first row that could not freeze. */
    public String getQuotaExeptionDesc(FrozenResult frozenResult) {
        return frozenResult.getBillFrozenResultList().stream().filter(r -> !r.isSuccess()).map(BillApplyEntryFrozenResult::getMsg)
                .findFirst().orElse(null);
    }

    /**
     * Reads one row's freeze: within the usable quota it passes; into the overdraft it passes with a
     * tip; beyond it a quota-controlled rule refuses, any other rule passes with a tip and records the
     * file's type among the leave taken without quota.
     */
    public BillResponse parseTryFrozenRes(DynamicObject billDy, BillApplyEntryFrozenResult entryFrozenResult, DynamicObject vaTypeDy,
            DynamicObject matchRule, List<VaNonQtApplyCache> nonQtApplyCaches) {
        BigDecimal need = entryFrozenResult.getNeedValue();
        BigDecimal usable = entryFrozenResult.getUsableValue();
        BigDecimal beyond = need.subtract(usable.max(BigDecimal.ZERO).add(entryFrozenResult.getCanBeOdValue()));
        String unit = BaseSetTimeUnitEnum.getLocalName(entryFrozenResult.getUnit());
        String quota = entryFrozenResult.getQtTypeName();
        BillResponse response = BillResponse.success();
        if (beyond.signum() > 0) {
            if (matchRule.getBoolean("isquota")) {
                return BillResponse.error(String.format(ResManager.loadKDString(
                        "%s不足，可用%s%s，本次申请%s%s。", "VaBaseService_3", PROJECT), quota,
                        VaEntityCheckService.show(usable.max(BigDecimal.ZERO)), unit, VaEntityCheckService.show(need), unit));
            }
            long attFileBoId = billDy.getLong("attfile.id");
            if (nonQtApplyCaches.stream().noneMatch(c -> c.getAttFileBoid() == attFileBoId && c.getVaTypeId() == vaTypeDy.getLong("id"))) {
                nonQtApplyCaches.add(new VaNonQtApplyCache(attFileBoId, vaTypeDy.getLong("id")));
            }
            response.getMessage().add(String.format(ResManager.loadKDString("%s不足，超出的%s%s按无额度休假处理。", "VaBaseService_4",
                    PROJECT), quota, VaEntityCheckService.show(beyond), unit));
        } else if (need.compareTo(usable) > 0) {
            response.getMessage().add(String.format(ResManager.loadKDString("本次申请将透支%s%s%s。", "VaBaseService_5", PROJECT),
                    VaEntityCheckService.show(need.subtract(usable.max(BigDecimal.ZERO))), unit, quota));
        }
        return response;
    }
}
