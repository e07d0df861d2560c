/*
 * Counts access records from a remote access service, copies them into a local table, and compares
 * the remote employee and policy lists with the local staff and policy tables. Date arguments get
 * a time of day appended, so they are taken as whole days, and are passed through cstStrToUtcStr
 * before each query. Record times in results are passed through UTCToCSTString. Paged reads fetch
 * page one, derive the page count from its total, then fetch pages two onward, and several methods
 * retry a failing page before skipping it. The class keeps no state between calls beyond its
 * injected mappers and services.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.util.StrUtil;

import com.hxmz.api.IEmployeesService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AccessPolicy;
import com.hxmz.dto.business.AccessPolicyQuery;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.AccessRecordQuery;
import com.hxmz.dto.business.Employee;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.AccessService;
import com.dratator.mhy.dto.BaseStaff;
import com.dratator.mhy.dto.PolicyVerifyDto;
import com.dratator.mhy.entity.PersonPassage;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.mapper.AccessPolicyMapper;
import com.dratator.mhy.mapper.PersonPassageMapper;
import com.dratator.mhy.mapper.PolicyStaffMapper;
import com.dratator.mhy.mapper.StaffMapper;
import com.dratator.mhy.service.PersonPassageService;
import com.dratator.mhy.util.YTDateUtil;
import com.dratator.mhy.vo.EmployeePassageVo;
import com.dratator.mhy.vo.PersonPassageAvgVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class PersonPassageServiceImpl implements PersonPassageService {

    /**
     * Local passage table that syncPersonPassages writes into and that the top-5 and average-score
     * queries read back.
     */
    @Resource
    private PersonPassageMapper personPassageMapper;

    /**
     * Remote source for access records and access policies, injected by bean name.
     */
    @Resource(name = "SmartAccessService")
    private AccessService accessService;

    /**
     * Remote employee listing, used only by checkEmployees.
     */
    @Resource(name = "SmartEmployeesService")
    private IEmployeesService employeesService;

    /**
     * Local staff rows: the sync loop, the serial-number lookups in getEmployeePassages and the id
     * map in checkEmployees all read from here.
     */
    @Resource
    private StaffMapper staffMapper;

    /**
     * Local policies that checkPolicies compares against the remote ones.
     */
    @Resource
    private AccessPolicyMapper accessPolicyMapper;

    /**
     * Links local policies to employee ids for checkPolicies.
     */
    @Resource
    private PolicyStaffMapper policyStaffMapper;

    /**
     * Returns one device's records for the current day, as a single page of at most 100, so
     * records past the first 100 are not returned.
     */
    @Override
    public List<AccessRecord> queryAccessRecord(String deviceId) {

        Date currentDate = new Date();
        // %tF formats the date as yyyy-MM-dd, so the two bounds span the whole current day before
        // conversion.
        String startTime = YTDateUtil.cstStrToUtcStr(String.format("%tF 00:00:00", currentDate));
        String endTime = YTDateUtil.cstStrToUtcStr(String.format("%tF 23:59:59", currentDate));

        AccessRecordQuery query = AccessRecordQuery.builder().build();

        query.setDeviceIds(new String[]{deviceId}).setStartTime(startTime).setEndTime(endTime);

        PagedQuery paged = PagedQuery.builder().start(0).limit(100).build();
        PagedResponse<AccessRecord> response = accessService.queryAccessRecords(query, paged);
        return response.result;
    }

    /**
     * Only response.total is read, so a page size of 1 is enough. A blank argument leaves that
     * filter unset, so a blank personId counts records of every person. A null response gives 0.
     */
    @Override
    public Integer queryPersonPassageCount(String personId, String startTime, String endTime) {

        AccessRecordQuery accessRecordQuery = AccessRecordQuery.builder().build();
        if (StrUtil.isNotBlank(personId)) {
            accessRecordQuery.setPersonId(personId);
        }
        if (StrUtil.isNotBlank(startTime)) {
            accessRecordQuery.setStartTime(YTDateUtil.cstStrToUtcStr(String.format("%s 00:00:00", startTime)));
        }
        if (StrUtil.isNotBlank(endTime)) {
            accessRecordQuery.setEndTime(YTDateUtil.cstStrToUtcStr(String.format("%s 23:59:59", endTime)));
        }
        PagedQuery pagedQuery = PagedQuery.builder().build();
        pagedQuery.setStart(0);
        pagedQuery.setLimit(1);

        PagedResponse<AccessRecord> response = accessService.queryAccessRecords(accessRecordQuery, pagedQuery);

        if (response == null) {
            return 0;
        }
        return response.total;
    }

    /**
     * Copies, for every staff row with an employee id, that employee's records in the range into
     * the local table, 500 per page. Each page goes through selectAccessRecord, so it gets the
     * same retries, and a page that still fails is skipped while the loop goes on.
     */
    @Override
    public void syncPersonPassages(String startTime, String endTime) {

        Integer limit = 500;
        Integer currEmpNo = 0;

        List<Staff> staffs = staffMapper.selectStaff(null);

        log.info("async person passages total person nums :: " + staffs.size());

        for (Staff staff : staffs) {

            // The counter moves before the blank-id check, so the progress log counts skipped rows
            // as well.
            currEmpNo += 1;

            String employeeId = staff.getEmployeeId();

            if (StrUtil.isBlank(employeeId)) {
                continue;
            }

            log.info("current person num :: " + currEmpNo + " , residue person num :: " + (staffs.size() - currEmpNo));

            PagedResponse<AccessRecord> response = this.selectAccessRecord(1, limit, employeeId, startTime, endTime);

            // If the first page fails or is empty, no later page is tried for this employee.
            if (response == null || response.total <= 0 || CollectionUtils.isEmpty(response.result)) {
                continue;
            }

            // Ceiling of total / limit, e.g. total 1201 with limit 500 gives 2 + 1 = 3, so pages 2
            // and 3 are fetched below.
            Integer totalPage = response.total / limit + (response.total % limit != 0 ? 1 : 0);

            // The first page is stored before the page count decides whether more requests are
            // needed.
            this.insertPersonPassage(staff, response.result);

            if (totalPage <= 1) {
                continue;
            }

            for (int i = 2; i <= totalPage; i++) {
                response = this.selectAccessRecord(i, limit, employeeId, startTime, endTime);
                if (response == null || response.total <= 0 || CollectionUtils.isEmpty(response.result)) {
                    continue;
                }
                this.insertPersonPassage(staff, response.result);
            }

        }

    }

    /**
     * Writes one row per record, with one mapper call each. domainNo and serialNumber come from
     * the local staff row and the rest from the record. A null score or similarity is stored as 0,
     * and a blank time as a null passage time.
     */
    private void insertPersonPassage(Staff staff, List<AccessRecord> accessRecords) {
        accessRecords.forEach(item -> {
            PersonPassage personPassage = PersonPassage.builder().personId(item.getPersonId()).personName(item.getName())
                    .domainNo(staff.getDomainNo()).serialNumber(staff.getSerialNumber()).deviceId(item.getDeviceId())
                    .deviceName(item.getDeviceName()).faceImageId(item.getFaceImageId()).personImageId(item.getPersonImageId())
                    .personType(item.getPersonType()).score(item.getScore() == null ? 0D : item.getScore().doubleValue())
                    .similarityRecent(item.getSimilarityRecent() == null ? 0D : item.getSimilarityRecent().doubleValue())
                    .passageTime(StrUtil.isBlank(item.getTime()) ? null : YTDateUtil.UTCToCSTString(item.getTime()))
                    .passResult(item.getPassResult()).build();
            personPassageMapper.insertPersonPassage(personPassage);
        });
    }

    /**
     * pageNo is 1-based and becomes an offset: page 3 with limit 500 starts at 1000. Blank filters
     * are left unset, as in queryPersonPassageCount.
     */
    @Override
    public PagedResponse<AccessRecord> selectAccessRecord(Integer pageNo, Integer limit, String personId, String startTime, String endTime) {

        AccessRecordQuery accessRecordQuery = AccessRecordQuery.builder().build();
        if (StrUtil.isNotBlank(personId)) {
            accessRecordQuery.setPersonId(personId);
        }
        if (StrUtil.isNotBlank(startTime)) {
            accessRecordQuery.setStartTime(YTDateUtil.cstStrToUtcStr(String.format("%s 00:00:00", startTime)));
        }
        if (StrUtil.isNotBlank(endTime)) {
            accessRecordQuery.setEndTime(YTDateUtil.cstStrToUtcStr(String.format("%s 23:59:59", endTime)));
        }
        PagedQuery pagedQuery = PagedQuery.builder().build();
        pagedQuery.setStart((pageNo - 1) * limit);
        pagedQuery.setLimit(limit);

        PagedResponse<AccessRecord> response = null;
        Integer retryNum = 0;
        // Makes up to four calls. An exception is printed and counts as a failed attempt, like a
        // null, zero-total or empty page.
        while (true) {
            try {
                response = accessService.queryAccessRecords(accessRecordQuery, pagedQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty result counts as a failure here, so a page past the end of the data is
            // retried until the limit.
            if (response != null && response.total > 0 && !CollectionUtils.isEmpty(response.result)) {
                break;
            }
            retryNum += 1;
            // retryNum passes 3 only after the fourth failed call. Callers then still get the last
            // response, which may be empty, so they check it again.
            if (retryNum > 3) {
                log.info("async person access record fail :: person id :: " + personId + " , pageNo :: " + pageNo + " , limit :: " + limit);
                break;
            }
            log.info("waiting for retry ...");
        }

        // Null only when no call returned a response at all.
        if (response == null) {
            return null;
        }
        // The page count is used only for the log line.
        Integer totalPage = response.total / limit + (response.total % limit != 0 ? 1 : 0);
        log.info("total page :: " + totalPage + ", current page :: " + pageNo + " , residue page :: " + (totalPage - pageNo));
        return response;
    }

    /**
     * Unlike queryPersonPassageCount, all three filters are always set and calls are retried. Only
     * exceptions count toward the limit of four, after which 0 is returned. Any non-null response
     * ends the loop, even one with a total of 0.
     */
    @Override
    public Integer selectPassageNumberByPersonId(String personId, String startTime, String endTime) {
        PagedResponse<AccessRecord> response = null;
        AccessRecordQuery accessRecordQuery = AccessRecordQuery.builder().personId(personId)
                .startTime(YTDateUtil.cstStrToUtcStr(String.format("%s 00:00:00", startTime)))
                .endTime(YTDateUtil.cstStrToUtcStr(String.format("%s 23:59:59", endTime))).build();
        PagedQuery pagedQuery = PagedQuery.builder().start(0).limit(1).build();
        Integer retryNum = 0;
        while (true) {
            try {
                response = accessService.queryAccessRecords(accessRecordQuery, pagedQuery);
            } catch (Exception e) {
                e.printStackTrace();
                retryNum += 1;
                if (retryNum > 3) {
                    log.error("query person access record fail :: person id :: " + personId);
                    break;
                }
                log.info("waiting for retry ...");
            }
            if (response != null) {
                break;
            }
        }
        return response == null ? 0 : response.total;
    }

    @Override
    public List<String> getTop5FaceImageIds(String personId) {
        // Reads the local table filled by syncPersonPassages, not the remote service.
        return personPassageMapper.getTop5FaceImageIds(personId);
    }

    @Override
    public List<PersonPassageAvgVo> getAvgScoreLess85Point() {
        // Also answered from the local table rather than the remote service.
        return personPassageMapper.getAvgScoreLess85Point();
    }

    /**
     * Resolves the serial number to a local employee id and name, then gathers every page of that
     * employee's records, 500 at a time, into view rows. Nothing is stored.
     */
    @Override
    public List<EmployeePassageVo> getEmployeePassages(String serialNumber, String startTime, String endTime) {
        String employeeId = staffMapper.getEmployeeIdBySerialNumber(serialNumber);
        String employeeName = staffMapper.getNameBySerialNumber(serialNumber);

        // An unknown serial number returns the immutable empty list. A failed first page further
        // down returns the mutable empty ArrayList instead.
        if (StrUtil.isBlank(employeeId)) {
            return Collections.EMPTY_LIST;
        }

        Integer pageNo = 1;
        Integer limit = 500;

        List<EmployeePassageVo> passages = new ArrayList<>();

        PagedResponse<AccessRecord> response = this.selectAccessRecord(pageNo, limit, employeeId, startTime, endTime);

        if (response == null || response.total <= 0 || CollectionUtils.isEmpty(response.result)) {
            return passages;
        }

        response.result.forEach(item -> {
            EmployeePassageVo empPassage = EmployeePassageVo.builder().employeeName(employeeName).serialNumber(serialNumber)
                    .deviceName(item.getDeviceName()).passageTime(StrUtil.isBlank(item.getTime()) ? null : YTDateUtil.UTCToCSTString(item.getTime())).build();
            passages.add(empPassage);
        });

        Integer totalPage = response.total / limit + (response.total % limit != 0 ? 1 : 0);

        if (totalPage > 1) {
            for (int i = 2; i <= totalPage; i++) {
                response = this.selectAccessRecord(i, limit, employeeId, startTime, endTime);
                // Later pages are skipped only for a null or non-positive total. An empty result
                // adds nothing through forEach.
                if (response == null || response.total <= 0) {
                    continue;
                }
                response.result.forEach(item -> {
                    EmployeePassageVo empPassage = EmployeePassageVo.builder().employeeName(employeeName).serialNumber(serialNumber)
                            .deviceName(item.getDeviceName()).passageTime(StrUtil.isBlank(item.getTime()) ? null : YTDateUtil.UTCToCSTString(item.getTime())).build();
                    passages.add(empPassage);
                });
            }
        }
        return passages;
    }

    /**
     * Collects every remote policy, with no filter, 200 per page. The first page is a single call
     * with no retry, and a failure there returns an empty list.
     */
    @Override
    public List<AccessPolicy> queryAccessPolicies() {
        List<AccessPolicy> container = new ArrayList<>();
        Integer pageNo = 1;
        Integer pageSize = 200;
        AccessPolicyQuery accessPolicyQuery = AccessPolicyQuery.builder().build();
        PagedQuery pagedQuery = PagedQuery.builder().start((pageNo - 1) * pageSize).limit(pageSize).build();

        PagedResponse<AccessPolicy> response = accessService.queryAccessPolicies(accessPolicyQuery, pagedQuery);
        if (response == null || response.total <= 0) {
            return container;
        }
        container.addAll(response.result);
        // e.g. total 450 with page size 200 gives 2 + 1 = 3 pages.
        Integer totalPage = response.total / pageSize + (response.total % pageSize != 0 ? 1 : 0);
        if (totalPage <= 1) {
            return container;
        }
        for (int i = 2; i <= totalPage; i++) {
            Integer retryNum = 0;
            // pagedQuery is reused, so only its offset changes for each page: page 2 starts at
            // 200.
            pagedQuery.setStart((i - 1) * pageSize);
            // drop the previous page's response so a failed call is not mistaken for success
            response = null;

            // A page is added only when it reports a positive total. After four failed calls (an
            // exception, no response or no total) the page is skipped and the loop moves on.
            while (true) {
                try {
                    response = accessService.queryAccessPolicies(accessPolicyQuery, pagedQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null && response.total > 0) {
                    container.addAll(response.result);
                    break;
                }
                retryNum += 1;
                if (retryNum > 3) {
                    log.error("query access policy fail :: page no :: " + i);
                    break;
                }
                log.info("waiting for retry ...");
            }
        }
        return container;
    }

    /**
     * Returns one page of remote policies, without retry.
     */
    @Override
    public List<AccessPolicy> queryAccessPolicies(Integer pageNo, Integer pageSize) {
        // A null page number or one below 2 becomes 1, and a page size that is null or at most 1
        // becomes 10. With pageNo 3 and pageSize 20 the offset is 40.
        pageNo = pageNo != null && pageNo > 1 ? pageNo : 1;
        pageSize = pageSize != null && pageSize > 1 ? pageSize : 10;

        AccessPolicyQuery accessPolicyQuery = AccessPolicyQuery.builder().build();
        PagedQuery pagedQuery = PagedQuery.builder().start((pageNo - 1) * pageSize).limit(pageSize).build();
        PagedResponse<AccessPolicy> response = accessService.queryAccessPolicies(accessPolicyQuery, pagedQuery);
        // A total of 0 gives the immutable empty list. Any other total returns the page's result
        // as it is.
        if (response == null || response.total == 0) {
            return Collections.EMPTY_LIST;
        }
        return response.result;
    }

    /**
     * Lists remote employees whose id is not a key in the local staff map, reading 500 per page.
     * The first page has no retry. Later pages retry only on exceptions, up to four times, and any
     * non-null response ends that loop.
     */
    @Override
    public List<BaseStaff> checkEmployees() {
        List<BaseStaff> results = new ArrayList<>();
        // Only the keys of this map are used, matched against remote employee ids.
        Map<String, Map> empMaps = staffMapper.getEmpMaps();
        Integer pageSize = 500;
        PagedQuery pagedQuery = PagedQuery.builder().start(0).limit(pageSize).build();
        PagedResponse<Employee> response = employeesService.queryEmployeePaged(pagedQuery);
        // A total of 0 ends the check with an empty result.
        if (response == null || response.total <= 0) {
            return results;
        }

        // Results from all pages go into the same list, so the output keeps remote page order.
        this.setCheckEmployeesResult(empMaps, response.result, results);

        Integer totalPage = response.total / pageSize + (response.total % pageSize != 0 ? 1 : 0);

        for (int i = 2; totalPage > 1 && i <= totalPage; i++) {

            pagedQuery.setStart((i - 1) * pageSize);
            // drop the previous page's response so a failed call is not mistaken for success
            response = null;
            Integer retryNum = 0;

            while (true) {
                try {
                    response = employeesService.queryEmployeePaged(pagedQuery);
                    log.info("query employee info :: total page :: " + totalPage + " :: page no :: " + i);
                } catch (Exception e) {
                    e.printStackTrace();
                    retryNum += 1;
                    if (retryNum > 3) {
                        log.info("query employee info fail :: page no :: " + i);
                        break;
                    }
                }

                if (response != null) {
                    break;
                }
            }

            // A page that still fails, or reports a total of 0, adds nothing.
            if(response == null || response.total <= 0){
                continue;
            }

            this.setCheckEmployeesResult(empMaps, response.result, results);
        }
        return results;
    }

    /**
     * Adds each remote employee that is missing from empMaps to container. The remote cardNumber
     * is stored as ytNumber.
     */
    private void setCheckEmployeesResult(Map<String, Map> empMaps, List<Employee> result, List<BaseStaff> container) {
        result.forEach(item -> {
            if (!empMaps.containsKey(item.id)) {
                BaseStaff staff = new BaseStaff();
                staff.setEmployeeId(item.id);
                staff.setName(item.name);
                staff.setSerialNumber(item.serialNumber);
                staff.setYtNumber(item.cardNumber);
                container.add(staff);
            }
        });
    }

    /**
     * Keys every remote policy by its id, and with duplicate ids the later one wins. All pages are
     * fetched through queryAccessPolicies on every call.
     */
    private Map<String, AccessPolicy> getYtAccessPoliciesMap() {
        Map<String, AccessPolicy> container = new HashMap<>();
        List<AccessPolicy> policies = this.queryAccessPolicies();
        if (CollectionUtils.isEmpty(policies)) {
            return container;
        }
        policies.forEach(policy -> {
            container.put(policy.id, policy);
        });
        return container;
    }

    /**
     * For each local general policy, finds the remote policy whose id equals the local ytId and
     * compares the two member lists. diffEmployeeIds gets the ids found in only one list: local
     * [a, b] against remote [b, c] gives [a, c], local-only ids first.
     */
    @Override
    public List<PolicyVerifyDto> checkPolicies() {
        ArrayList<PolicyVerifyDto> policyVerifies = new ArrayList<>();
        Map<String, AccessPolicy> ytPoliciesMap = this.getYtAccessPoliciesMap();

        List<com.dratator.mhy.entity.AccessPolicy> accessPolicies = accessPolicyMapper.getGeneralPolicies();

        accessPolicies.forEach(access -> {

            List<String> ytEmployeeIds = new ArrayList<>();

            // With no remote match, ytPolicyName and ytPersonNum stay unset and the remote list
            // stays empty, so every local id counts as a difference.
            AccessPolicy ytPolicy = ytPoliciesMap.get(access.getYtId());

            List<String> employeeIds = policyStaffMapper.getEmployeeIdByPolicyId(access.getId());

            PolicyVerifyDto policyVerify = new PolicyVerifyDto();
            policyVerify.setPolicyName(access.getName());
            policyVerify.setPersonNum(CollectionUtils.isEmpty(employeeIds) ? 0 : employeeIds.size());

            if (ytPolicy != null) {
                // A null or empty remote id array leaves the list empty, giving a remote count of
                // 0.
                if (ytPolicy.employeeIds != null && ytPolicy.employeeIds.length > 0) {
                    ytEmployeeIds.addAll(Arrays.stream(ytPolicy.employeeIds).collect(Collectors.toList()));
                }
                policyVerify.setYtPolicyName(ytPolicy.name);
                policyVerify.setYtPersonNum(ytEmployeeIds.size());
            }

            List<String> diffIds = new ArrayList<>();

            // If both lists are empty, no branch runs and the policy is still reported, with no
            // differing ids.
            if (!CollectionUtils.isEmpty(employeeIds) && !CollectionUtils.isEmpty(ytEmployeeIds)) {
                List<String> diffEmployeeIds = employeeIds.stream().filter(item -> !ytEmployeeIds.contains(item)).collect(Collectors.toList());
                List<String> diffYtEmployeeIds = ytEmployeeIds.stream().filter(item -> !employeeIds.contains(item)).collect(Collectors.toList());
                diffIds.addAll(diffEmployeeIds);
                diffIds.addAll(diffYtEmployeeIds);
            } else if (!CollectionUtils.isEmpty(employeeIds) && CollectionUtils.isEmpty(ytEmployeeIds)) {
                diffIds.addAll(employeeIds);
            } else if (CollectionUtils.isEmpty(employeeIds) && !CollectionUtils.isEmpty(ytEmployeeIds)) {
                diffIds.addAll(ytEmployeeIds);
            }
            policyVerify.setDiffEmployeeIds(diffIds);
            policyVerifies.add(policyVerify);
        });
        return policyVerifies;
    }
}
