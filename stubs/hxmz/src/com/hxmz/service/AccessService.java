// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import cn.hutool.core.util.IdUtil;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AccessPolicy;
import com.hxmz.dto.business.AccessPolicyCreate;
import com.hxmz.dto.business.AccessPolicyQuery;
import com.hxmz.dto.business.AccessPolicyUpdate;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.AccessRecordQuery;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

import java.util.Objects;

/** Access policies (who may pass which devices, when) and the access records of passages. */
public class AccessService extends BaseService {

    /** Null for an unknown id. */
    public AccessPolicy getAccessPolicies(String id) {
        return copy(byId(Store.DATA.accessPolicies, id, policy -> policy.id));
    }

    public AccessPolicy createAccessPolicies(AccessPolicyCreate accessPolicyCreate) {
        AccessPolicy policy = merge(new AccessPolicy(), accessPolicyCreate);
        policy.id = IdUtil.fastSimpleUUID();
        Store.DATA.accessPolicies.add(policy);
        return copy(policy);
    }

    /** Null for an unknown id. */
    public AccessPolicy updateAccessPolicies(String id, AccessPolicyUpdate accessPolicyUpdate) {
        return update(Store.DATA.accessPolicies, id, policy -> policy.id, accessPolicyUpdate);
    }

    public void deleteAccessPolicies(String id) {
        Store.DATA.accessPolicies.removeIf(policy -> Objects.equals(policy.id, id));
    }

    public PagedResponse<AccessPolicy> queryAccessPolicies(AccessPolicyQuery accessPolicyQuery, PagedQuery pagedQuery) {
        return page(Store.DATA.accessPolicies.stream(), pagedQuery);
    }

    public PagedResponse<AccessRecord> queryAccessRecords(AccessRecordQuery query, PagedQuery pagedQuery) {
        return page(Store.DATA.accessRecords.stream().filter(record -> is(query.getPersonId(), record.getPersonId())
                && is(query.getPersonType(), record.getPersonType())
                && in(query.getDeviceIds(), record.getDeviceId())
                && in(query.getPassResults(), record.getPassResult())
                && within(record.getTime(), query.getStartTime(), query.getEndTime())), pagedQuery);
    }
}
