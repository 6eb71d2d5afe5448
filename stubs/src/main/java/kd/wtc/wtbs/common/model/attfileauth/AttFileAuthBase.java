/* Replacement for the WTC base services' authorised basedata reference: the business id of an attendance file or org. */
package kd.wtc.wtbs.common.model.attfileauth;

public class AttFileAuthBase {

    private final long boid;
    private final AttFileAuthBase org;

    /** @param org the owning org (the attendance management org of a file); null for an org itself */
    public AttFileAuthBase(long boid, AttFileAuthBase org) {
        this.boid = boid;
        this.org = org;
    }

    public long getBoid() {
        return boid;
    }

    public AttFileAuthBase getOrg() {
        return org;
    }
}
