/* Replacement for the WTC base services' limit-scope service: a scope is a comma list of org ids (empty: every file). */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public class AttfileLimitScopeServiceImpl implements IAttfileLimitScopeService {

    /** The scope data of each file's version in effect today: its org and employee. */
    @Override
    public Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> attFileBoIds, List<Long> employeeIds) {
        VaAutoOperator operator = new VaAutoOperator();
        Map<Long, AttfileLimitScope> scopes = new HashMap<>();
        for (Long boId : attFileBoIds) {
            DynamicObject version = operator.getFileVersion(boId, new Date());
            if (version != null) {
                scopes.put(boId, toLimitScope(version));
            }
        }
        return scopes;
    }

    public AttfileLimitScope toLimitScope(DynamicObject version) {
        return new AttfileLimitScope(version.getLong("org.id"));
    }

    @Override
    public boolean matchLimit(AttfileLimitScope limitScope, String limitScopeJson) {
        if (limitScopeJson == null || limitScopeJson.trim().isEmpty()) {
            return true;
        }
        return limitScope != null && Arrays.asList(limitScopeJson.split(",")).contains(String.valueOf(limitScope.getOrgId()));
    }
}
