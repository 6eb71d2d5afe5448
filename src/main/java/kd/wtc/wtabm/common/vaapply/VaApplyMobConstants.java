package kd.wtc.wtabm.common.vaapply;

/**
 * <p> 移动端休假申请常量
 */
public interface VaApplyMobConstants {
}
