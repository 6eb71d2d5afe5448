/*
 * Holds the inputs of one quota lookup as a mutable, serializable value: the bill and its parent
 * bill, the employee and attendance file, the leave type, a single use date, a start–end range and
 * the bill's apply attributes. Every setter returns the same instance, so a caller can fill it in
 * one chained expression. Fields that are never set stay at 0 or null.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * <p> 额度查询参数
 * Whose quota for which leave type (0 = every type) on which day, for which bill.
 */
public class VaQuotaInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ids are primitives, so an id that was never set reads as 0, not null.
     */
    private long billId;
    private long parentBillId;
    /**
     * useDate is one day, while startDate and endDate form a range; this class checks neither that
     * they are set nor that the range is ordered.
     */
    private Date useDate;
    private long employeeId;
    private long vacationType;
    private long attFileVid;
    private long attFileBoid;
    private Date startDate;
    private Date endDate;
    /**
     * Held by reference: the setter stores the caller's instance, and so do the Date setters, so
     * later changes to that object show through here.
     */
    private UnifyBillApplyAttr applyAttr;

    public long getBillId() {
        return billId;
    }

    /**
     * Returning this lets calls chain, as in new VaQuotaInfoVo().setBillId(id).setEmployeeId(emp).
     */
    public VaQuotaInfoVo setBillId(long billId) {
        this.billId = billId;
        return this;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public VaQuotaInfoVo setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
        return this;
    }

    public Date getUseDate() {
        return useDate;
    }

    public VaQuotaInfoVo setUseDate(Date useDate) {
        this.useDate = useDate;
        return this;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public VaQuotaInfoVo setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
        return this;
    }

    public long getVacationType() {
        return vacationType;
    }

    public VaQuotaInfoVo setVacationType(long vacationType) {
        this.vacationType = vacationType;
        return this;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public VaQuotaInfoVo setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
        return this;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public VaQuotaInfoVo setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public VaQuotaInfoVo setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public VaQuotaInfoVo setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public VaQuotaInfoVo setApplyAttr(UnifyBillApplyAttr applyAttr) {
        this.applyAttr = applyAttr;
        return this;
    }
}
