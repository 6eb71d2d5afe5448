/* Replacement for the WTC base services' request for a leave type's apply time settings: where the type keeps them, the type, the file and the row's current times. */
package kd.wtc.wtbs.common.bill;

import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

public class ApplyTimeTypeParam {

    private String entity;
    private String applyTimeTypeField;
    private String jumpStepField;
    private Long typeId;
    private Long attFileBoId;
    private Date oriStartTime;
    private Date oriEndTime;
    private WtcTimeRangeBtnTypeEnum oriStartBtnTypeEnum;
    private WtcTimeRangeBtnTypeEnum oriEndBtnTypeEnum;
    private String disableTip;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getApplyTimeTypeField() {
        return applyTimeTypeField;
    }

    public void setApplyTimeTypeField(String applyTimeTypeField) {
        this.applyTimeTypeField = applyTimeTypeField;
    }

    public String getJumpStepField() {
        return jumpStepField;
    }

    public void setJumpStepField(String jumpStepField) {
        this.jumpStepField = jumpStepField;
    }

    public Long getTypeId() {
        return typeId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getOriStartTime() {
        return oriStartTime;
    }

    public void setOriStartTime(Date oriStartTime) {
        this.oriStartTime = oriStartTime;
    }

    public Date getOriEndTime() {
        return oriEndTime;
    }

    public void setOriEndTime(Date oriEndTime) {
        this.oriEndTime = oriEndTime;
    }

    public WtcTimeRangeBtnTypeEnum getOriStartBtnTypeEnum() {
        return oriStartBtnTypeEnum;
    }

    public void setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum oriStartBtnTypeEnum) {
        this.oriStartBtnTypeEnum = oriStartBtnTypeEnum;
    }

    public WtcTimeRangeBtnTypeEnum getOriEndBtnTypeEnum() {
        return oriEndBtnTypeEnum;
    }

    public void setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum oriEndBtnTypeEnum) {
        this.oriEndBtnTypeEnum = oriEndBtnTypeEnum;
    }

    public String getDisableTip() {
        return disableTip;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }
}
