/* Replacement for the WTC base services' attendance file service: files with their attendance management org. */
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

public final class WTCAttFileService {

    private WTCAttFileService() {
    }

    /** Each file found (its own row, the current version), with its org. */
    public static List<AttFileInfo> queryAttFileInfoByIds(List<Long> attFileBoIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");
        List<AttFileInfo> infos = new ArrayList<>();
        for (Long boid : attFileBoIds) {
            DynamicObject file = helper.loadSingle(boid);
            if (file != null) {
                infos.add(new AttFileInfo(new AttFileAuthBase(boid, new AttFileAuthBase(file.getLong("org.id"), null))));
            }
        }
        return infos;
    }
}
