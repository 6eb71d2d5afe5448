/* Replacement for the WTC base services' attendance file info: the file with its org. */
package kd.wtc.wtbs.common.model.attfileauth;

public class AttFileInfo {

    private final AttFileAuthBase attFile;

    public AttFileInfo(AttFileAuthBase attFile) {
        this.attFile = attFile;
    }

    public AttFileAuthBase getAttFile() {
        return attFile;
    }
}
