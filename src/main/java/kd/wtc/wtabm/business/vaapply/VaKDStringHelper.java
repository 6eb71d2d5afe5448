/*
 * Static accessors that load the localized texts of the leave bill pages through ResManager, each
 * by its own resource key under one project name; two of them fill a bill description into the
 * loaded text with String.format.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.bos.dataentity.resource.ResManager;

/**
 * 休假单多语言文本
 */
public final class VaKDStringHelper {

    /**
     * Passed with each key so the lookup finds the text among this project's resources.
     */
    private static final String PROJECT = "wtc-wtabm-business";

    /**
     * No instances; every member is static.
     */
    private VaKDStringHelper() {
    }

    public static String singlePageClosedErr() {
        return ResManager.loadKDString("休假信息页面已关闭，请重新打开单据。", "VaKDStringHelper_1", PROJECT);
    }

    public static String parentPageViewErr() {
        return ResManager.loadKDString("未找到单据页面，请重新打开页面。", "VaKDStringHelper_2", PROJECT);
    }

    /**
     * Separator for joining names, as BatchVaApplyService.fillRow joins a row's leave type names.
     */
    public static String split() {
        return ResManager.loadKDString("、", "VaKDStringHelper_3", PROJECT);
    }

    public static String changeSetDesc() {
        return ResManager.loadKDString("已修改：", "VaKDStringHelper_4", PROJECT);
    }

    public static String omit() {
        return ResManager.loadKDString("等", "VaKDStringHelper_5", PROJECT);
    }

    public static String checkedChange() {
        return ResManager.loadKDString("检测到您有更改内容。", "VaKDStringHelper_6", PROJECT);
    }

    public static String lostChange() {
        return ResManager.loadKDString("直接退出将不保存这些更改，是否退出？", "VaKDStringHelper_7", PROJECT);
    }

    public static String dataNotExistFail() {
        return ResManager.loadKDString("数据不存在，可能已被删除。", "VaKDStringHelper_8", PROJECT);
    }

    public static String vacationTypeCheckErr() {
        return ResManager.loadKDString("哺乳假不能与其他假期类型在同一张单据中申请。", "VaKDStringHelper_9", PROJECT);
    }

    public static String vaReasonMustInput() {
        return ResManager.loadKDString("请填写休假事由。", "VaKDStringHelper_10", PROJECT);
    }

    public static String chooseAdminOrg() {
        return ResManager.loadKDString("请先选择考勤管理组织。", "VaKDStringHelper_11", PROJECT);
    }

    /**
     * The loaded text holds one %s that billDesc fills, so each translation must keep that
     * placeholder.
     */
    public static String notFindRuleCantChange(String billDesc) {
        return String.format(ResManager.loadKDString("未找到%s规则，不能变更。", "VaKDStringHelper_12", PROJECT), billDesc);
    }

    public static String canNotChange(String billDesc) {
        return String.format(ResManager.loadKDString("%s规则不允许变更。", "VaKDStringHelper_13", PROJECT), billDesc);
    }
}
