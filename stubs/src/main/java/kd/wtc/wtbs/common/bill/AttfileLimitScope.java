/* Replacement for the WTC base services' limit scope data of an attendance file: the org a rule's limitscope is matched against. */
package kd.wtc.wtbs.common.bill;

public class AttfileLimitScope {

    private final long orgId;

    public AttfileLimitScope(long orgId) {
        this.orgId = orgId;
    }

    /** The file's attendance management org. */
    public long getOrgId() {
        return orgId;
    }
}
