package kd.wtc.wtabm.common.params;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * <p> 休假项目参数
 * Read from the system parameters (wtbs_sysparam).
 */
public final class VaProjectParamsUtils {

    /** Leave type numbers whose quota is not shown, as a comma list. */
    private static final String PARAM_NOT_SHOW_QUOTA_VA_TYPE = "notshowquotavatype";

    private VaProjectParamsUtils() {
    }

    /**
     * 不展示额度的假期类型编码
     *
     * @return the leave type numbers; empty when the parameter is unset
     */
    public static Set<String> getNotShowQuotaVaTypeIdList() {
        return Arrays.stream(SystemParamQueryUtil.getParam(PARAM_NOT_SHOW_QUOTA_VA_TYPE, "").split(","))
                .map(String::trim).filter(WTCStringUtils::isNotEmpty).collect(Collectors.toSet());
    }
}
