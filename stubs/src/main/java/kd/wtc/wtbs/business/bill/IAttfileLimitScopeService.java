/* Replacement for the WTC base services' limit-scope service: whether a rule's scope takes an attendance file. */
package kd.wtc.wtbs.business.bill;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public interface IAttfileLimitScopeService {

    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> attFileBoIds, List<Long> employeeIds);

    boolean matchLimit(AttfileLimitScope limitScope, String limitScopeJson);
}
