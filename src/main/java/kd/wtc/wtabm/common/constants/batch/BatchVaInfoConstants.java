package kd.wtc.wtabm.common.constants.batch;

/**
 * <p> 批量休假信息常量
 */
public interface BatchVaInfoConstants {

    /** 批量休假单添加、修改休假信息的子页面 */
    String FORM_BATCH_VA_INFO = "wtabm_batchvainfo";
}
