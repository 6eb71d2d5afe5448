/*
 * Rewrites the rows of an HR export after the query runs, so each leave bill appears labelled as
 * the original ("原单") or as the nth change, with formatted entry times and durations. For rows
 * flagged ischange, it loads every bill sharing the same originalid in batches and groups them by
 * originalid and then by id. resetChangeBillDesc then walks parentid links from the change row
 * back to the original, labelling each bill and adding it to the output. Only rows that have a
 * changenum property are written to the new list, which replaces the query result.
 */
package kd.wtc.wtabm.formplugin.web.vaapply;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaApplyServiceHelper;
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * hr组件导出
 */
public class VaApplyOtherHRExportList implements HRExportPlugin {

    /**
     * Maximum number of ids sent in one "in" filter when loading change bills.
     */
    private static final int DEFAULT_PAGESIZE = 2000;

    /**
     * Loads bills by filter to find every bill that shares an original id.
     */
    private final HRBaseServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);

    private final VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);

    @Override
    public void afterQueryData(AfterQueryDataEventArgs args) {
        HRExportPlugin.super.afterQueryData(args);
        List<DynamicObject> dataList = args.getDataList();
        // With no data, the list is returned untouched.
        if (WTCCollections.isEmpty(dataList)) {
            return;
        }

        DynamicObject[] dataArr = dataList.toArray(new DynamicObject[0]);

        if (dataArr.length > 0) {
            // Only change rows contribute original ids, so original bills alone cause no extra
            // queries.
            List<Long> originalIdArr = Arrays.stream(dataArr).filter(queryRes -> queryRes.getBoolean("ischange"))
                    .map(dy -> dy.getLong("originalid")).collect(Collectors.toList());
            List<DynamicObject> newResults = Lists.newArrayListWithExpectedSize(dataArr.length * 2);

            // 按原始单id、再按单据id分组
            Map<Long, Map<Long, DynamicObject>> groupedTwiceMap = Collections.emptyMap();
            if (CollectionUtils.isNotEmpty(originalIdArr)) {
                // 通过原始单id查询相关的变更单
                List<List<Long>> originalIdBatches = Lists.partition(originalIdArr,DEFAULT_PAGESIZE);
                List<DynamicObject> changeBillOriginals = Lists.newArrayListWithExpectedSize(originalIdArr.size());
                for (List<Long> originalIdList : originalIdBatches) {
                    DynamicObject[] queryOriRes = vaApplyServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("originalid", "in", originalIdList)});
                    changeBillOriginals.addAll(Arrays.asList(queryOriRes));
                }
                // Groups by originalid and then by bill id. When an id appears twice, the first
                // object is kept.
                groupedTwiceMap = changeBillOriginals.stream().collect(Collectors.groupingBy(res -> (res.getLong("originalid")),
                        Collectors.toMap(re -> re.getLong("id"), re -> re, (vo1, vo2) -> vo1)));
            }

            String originalBillDesc = ResManager.loadKDString("原单", "VaApplyBillList_20", "wtc-wtabm-formplugin");
            // Rows without a changenum property are exported as they are, with their entry texts
            // rebuilt.
            for (DynamicObject queryResult : dataArr) {
                // 原始单id
                long originalId = queryResult.getLong("originalid");
                // Null for an original id that was not loaded. The map is empty when no row is a
                // change bill.
                Map<Long, DynamicObject> parentBillMap = groupedTwiceMap.get(originalId);
                if (queryResult.containsProperty("changenum")) {
                    if (!queryResult.getBoolean("ischange")) {
                        queryResult.set("changenum", originalBillDesc);
                        newResults.add(queryResult);
                        parseBillEntry(queryResult);
                    } else {
                        // 设置变更单描述，按照层级
                        resetChangeBillDesc(queryResult, parentBillMap, originalBillDesc, newResults);
                    }
                } else {
                    newResults.add(queryResult);
                    parseBillEntry(queryResult);
                }
            }
            args.setDataList(newResults);
        }
    }


    /**
     * Only fields whose properties all exist on the entry row are rewritten. Each time text is
     * rebuilt from its date plus its method through getEntryDateStr. The duration takes the day
     * value when the unit is DAY and the hour value otherwise, rounded to 2 places HALF_UP, so
     * 1.005 becomes 1.01.
     */
    private void parseBillEntry(DynamicObject dyn) {
        if (dyn.containsProperty("entryentity")) {
            DynamicObjectCollection entryDyns = dyn.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDyn : entryDyns) {
                if (entryDyn.containsProperty("entrystarttimetext") && entryDyn.containsProperty("entrystartdate") && entryDyn.containsProperty("entrystartmethod")) {
                    String entryDateStr = vaApplyService.getEntryDateStr(entryDyn.getDate("entrystartdate"), entryDyn.getString("entrystartmethod"));
                    entryDyn.set("entrystarttimetext", entryDateStr);
                }
                if (entryDyn.containsProperty("entryendtimetext") && entryDyn.containsProperty("entryenddate") && entryDyn.containsProperty("entryendmethod")) {
                    String entryEndDateStr = vaApplyService.getEntryDateStr(entryDyn.getDate("entryenddate"), entryDyn.getString("entryendmethod"));
                    entryDyn.set("entryendtimetext", entryEndDateStr);
                }

                // 时长导出纠正
                if (entryDyn.containsProperty("entryapplytime") && entryDyn.containsProperty("entryvatimeday")
                        && entryDyn.containsProperty("entryvatimehour") && entryDyn.containsProperty("entryunit")) {
                    String entryUnit = entryDyn.getString("entryunit");
                    if (StringUtils.equals(ApplyBillTimeUnitEnum.DAY.unit, entryUnit)) {
                        entryDyn.set("entryapplytime", entryDyn.getBigDecimal("entryvatimeday").setScale(2, RoundingMode.HALF_UP));
                    } else {
                        entryDyn.set("entryapplytime", entryDyn.getBigDecimal("entryvatimehour").setScale(2, RoundingMode.HALF_UP));
                    }
                }
            }
        }
    }

    /**
     * When the map for this original is null or empty, the change row is not added at all.
     * Otherwise the row and each ancestor it reaches are appended in order from newest to oldest.
     * A bill reached from several change rows is appended once.
     */
    private void resetChangeBillDesc(DynamicObject queryResult, Map<Long, DynamicObject> parentBillMap,
                                     String originalBillDesc, List<DynamicObject> newResults) {
        // 设置该原始单下所有单据的描述，原单及变更单
        if (MapUtils.isNotEmpty(parentBillMap)) {
            newResults.add(queryResult);
            parseBillEntry(queryResult);
            // 指向最近的上一轮变更
            long parentId = queryResult.getLong("parentid");
            // 当前变更次数
            int num = 0;
            // The number of ancestors the row reaches in the map is its change count. For example,
            // a second change reaches its first change and the original, so it is labelled
            // "第2次变更", and num drops to 1 for its parent.
            for (long id = parentId; parentBillMap.containsKey(id); id = parentBillMap.get(id).getLong("parentid")) {
                num++;
            }
            String changeBillDesc = ResManager.loadKDString("第{0}次变更", "VaApplyBillList_21", "wtc-wtabm-formplugin",num--);
            queryResult.set("changenum",changeBillDesc);
            // The walk ends at parentid 0 or at a parent missing from the loaded map.
            while (parentId != 0) {
                // 找到上一轮变更单
                DynamicObject parentBillDyn = parentBillMap.get(parentId);
                if (parentBillDyn != null) {
                    if (parentBillDyn.getBoolean("ischange")) {
                        parentBillDyn.set("changenum",ResManager.loadKDString("第{0}次变更", "VaApplyBillList_21", "wtc-wtabm-formplugin",num));
                    } else {
                        parentBillDyn.set("changenum",originalBillDesc);
                    }
                    if (!newResults.contains(parentBillDyn)) {
                        newResults.add(parentBillDyn);
                    }
                    parseBillEntry(parentBillDyn);
                    parentId = parentBillDyn.getLong("parentid");
                } else {
                    parentId = 0;
                }
                // Each step up the chain lowers num by one, so successive parents get change
                // numbers one smaller until the original is labelled "原单".
                num--;
            }
        }
    }
}
