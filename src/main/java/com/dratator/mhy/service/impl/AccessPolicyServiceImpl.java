/*
 * Keeps local access-policy rows, with their device, group and staff link rows, in step with
 * policies held by the access service injected as SmartAccessService. A local policy is tied to
 * its remote copy through ytId. An empty ytId means no remote policy exists: the sync paths then
 * delete the local row, and updatePolicySmartStaff creates a new remote policy instead. Every call
 * that changes a remote policy is skipped when the test flag is true. Reads such as the info
 * fillers and the paged listings call the service regardless. Remote names are cleaned by one
 * shared character filter, and an unset validity window defaults to 00:00–23:59 on weekdays 1 to
 * 7.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AccessPolicyCreate;
import com.hxmz.dto.business.AccessPolicyQuery;
import com.hxmz.dto.business.AccessPolicyUpdate;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.AccessRecordQuery;
import com.hxmz.dto.business.ValidTime;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.AccessService;
import com.dratator.common.exception.BusinessException;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.entity.AccessDevice;
import com.dratator.mhy.entity.AccessGroup;
import com.dratator.mhy.entity.AccessPolicy;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.entity.PolicyStaff;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.mapper.AccessDeviceMapper;
import com.dratator.mhy.mapper.AccessGroupMapper;
import com.dratator.mhy.mapper.AccessPolicyMapper;
import com.dratator.mhy.mapper.PolicyStaffMapper;
import com.dratator.mhy.mapper.StaffGroupSMapper;
import com.dratator.mhy.mapper.StaffMapper;
import com.dratator.mhy.service.AccessPolicyService;
import com.dratator.mhy.service.DeviceLayService;
import com.dratator.mhy.service.StaffGroupService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.util.YTDateUtil;
import com.dratator.mhy.vo.AccessRecordVo;
import com.dratator.mhy.vo.YtPolicyVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class AccessPolicyServiceImpl implements AccessPolicyService {

    private static final Logger log = LoggerFactory.getLogger(AccessPolicyServiceImpl.class);

    @Autowired
    YtConfig ytConfig;

    @Autowired
    AccessPolicyMapper accessPolicyMapper;
    @Autowired
    StaffMapper staffMapper;

    /**
     * Every remote policy create, read, update and delete and every access-record query goes
     * through this bean; the calls that write remotely are each guarded by the test flag.
     */
    @Resource(name = "SmartAccessService")
    AccessService accessService;

    @Autowired
    DeviceLayService deviceLayService;

    @Autowired
    StaffGroupService staffGroupService;

    @Autowired
    StaffService staffService;

    @Autowired
    StaffGroupSMapper staffGroupSMapper;

    @Autowired
    AccessGroupMapper accessGroupMapper;

    @Autowired
    AccessDeviceMapper accessDeviceMapper;

    /**
     * Holds the per-policy staff rows whose isRelation and asyncStatus flags
     * updatePolicySmartStaff sets; it is also the source of relation counts for non-general
     * policies.
     */
    @Autowired
    PolicyStaffMapper policyStaffMapper;

    /**
     * When true, each method that would create, update or delete a remote policy skips that call,
     * and addPolicy stores the literal "test" as ytId.
     */
    @Value("${yt.test}")
    Boolean test;

    @Value("${yt.department-id}")
    String departmentId;

    /**
     * Sent as the only department id in the payload of every policy whose members are given by
     * employee id, that is non-general and staff-synced policies.
     */
    @Value("${yt.department-null-id}")
    String departmentNullId;

    @Override
    public int deleteByPrimaryKey(Integer id) {
        // Link rows are removed before the policy row, so no device or group row is left pointing
        // at a deleted policy id.
        accessDeviceMapper.deleteBySelf(AccessDevice.builder().accessId(id).build());
        accessGroupMapper.deleteBySelf(AccessGroup.builder().accessId(id).build());
        // The returned count reflects only the policy row; rows removed from the two link tables
        // are not counted.
        return accessPolicyMapper.deleteByPrimaryKey(id);
    }

    @Override
    public int insert(AccessPolicy record) {
        return accessPolicyMapper.insert(record);
    }

    @Override
    public AccessPolicy selectByPrimaryKey(Integer id) {
        AccessPolicy accessPolicy = accessPolicyMapper.selectByPrimaryKey(id);
        if (accessPolicy != null) {
            // The single policy is wrapped in a one-element list so that it goes through the same
            // filler as selectAll.
            selOtherInfo(CollUtil.toList(accessPolicy));
        }
        return accessPolicy;
    }

    @Override
    public List<AccessPolicy> selectAll() {
        List<AccessPolicy> list = accessPolicyMapper.selectAll();
        selOtherInfo(list);
        return list;
    }

    @Override
    public void selOtherInfo(List<AccessPolicy> list) {
        if (CollUtil.isNotEmpty(list)) {
            list.stream().forEach(accessPolicy -> {
                // For a general policy ("1") the remote copy is the source of device ids; any
                // groupIds already on the object stay as they are.
                if (StrUtil.equals(accessPolicy.getIsGeneral(), "1")) {

                    // This remote read runs even in test mode, and its device list replaces
                    // whatever deviceIds the row carried.
                    com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());
                    accessPolicy.setDeviceIds(Arrays.asList(accessPolicySmart.deviceIds));
                } else {
                    // Non-general policies take their group and device ids from the local link
                    // tables, filtered by accessId.
                    List<AccessGroup> accessGroups = accessGroupMapper.selectBySelf(AccessGroup.builder().accessId(accessPolicy.getId()).build());
                    if (CollUtil.isNotEmpty(accessGroups)) {
                        accessPolicy.setGroupIds(accessGroups.stream().map(accessGroup -> accessGroup.getGroupId()).collect(Collectors.toList()));
                    }
                    // When no link rows exist, the deviceIds field keeps the value the mapper left
                    // on the object.
                    List<AccessDevice> accessDevices = accessDeviceMapper.selectBySelf(AccessDevice.builder().accessId(accessPolicy.getId()).build());
                    if (CollUtil.isNotEmpty(accessDevices)) {
                        accessPolicy.setDeviceIds(accessDevices.stream().map(accessDevice -> accessDevice.getDeviceId()).collect(Collectors.toList()));
                    }
                }
            });
        }
    }

    /**
     * 补充策略列表的关联人数和门禁设备id列表
     *
     * @param list
     */
    @Override
    public void selectOtherInfo(List<AccessPolicy> list) {
        if (CollUtil.isNotEmpty(list)) {
            list.stream().forEach(accessPolicy -> {
                // Unlike selOtherInfo, this variant fills relationCount instead of groupIds, and
                // computes it differently for general and non-general policies.
                if (StrUtil.equals(accessPolicy.getIsGeneral(), "1")) {
                    // The local departmentId shadows the injected field of the same name; a blank
                    // mapping yields a count of 0 and no database query.
                    String departmentId = ytConfig.getDepartmentIdByPolicyId(accessPolicy.getYtId());
                    int relationCount = StrUtil.isBlank(departmentId) ? 0 : staffMapper.getStaffCountByDepartmentId(departmentId);
                    accessPolicy.setRelationCount(relationCount);

                    com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());
                    accessPolicy.setDeviceIds(Arrays.asList(accessPolicySmart.deviceIds));
                } else {
                    // For non-general policies the count comes from policy_staff rows for this
                    // policy id, not from a department.
                    int relationCount = policyStaffMapper.queryCountByPolicyId(accessPolicy.getId());
                    accessPolicy.setRelationCount(relationCount);

                    List<AccessDevice> accessDevices = accessDeviceMapper.selectBySelf(AccessDevice.builder().accessId(accessPolicy.getId()).build());
                    if (CollUtil.isNotEmpty(accessDevices)) {
                        accessPolicy.setDeviceIds(accessDevices.stream().map(accessDevice -> accessDevice.getDeviceId()).collect(Collectors.toList()));
                    }
                }
            });
        }
    }

    /**
     * 补充单个策略的关联人数和门禁设备id列表
     *
     * @param accessPolicy
     */
    @Override
    public void selectOtherInfo(AccessPolicy accessPolicy) {
        // This single-policy version always counts via policyStaffMapper, even for a general
        // policy, whereas the list version counts a general policy by department.
        int relationCount = policyStaffMapper.queryCountByPolicyId(accessPolicy.getId());
        accessPolicy.setRelationCount(relationCount);

        if (StrUtil.equals(accessPolicy.getIsGeneral(), "1")) {
            com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());
            accessPolicy.setDeviceIds(Arrays.asList(accessPolicySmart.deviceIds));
        } else {
            List<AccessDevice> accessDevices = accessDeviceMapper.selectBySelf(AccessDevice.builder().accessId(accessPolicy.getId()).build());
            if (CollUtil.isNotEmpty(accessDevices)) {
                accessPolicy.setDeviceIds(accessDevices.stream().map(accessDevice -> accessDevice.getDeviceId()).collect(Collectors.toList()));
            }
        }
    }

    @Override
    public List<AccessPolicy> selectBySelf(AccessPolicy accessPolicy) {
        List<AccessPolicy> list = accessPolicyMapper.selectBySelf(accessPolicy);
        // It uses selectOtherInfo, not selOtherInfo, so the returned policies carry relation
        // counts and device ids but no group ids.
        selectOtherInfo(list);
        return list;
    }

    @Override
    public int updateByPrimaryKey(AccessPolicy record) {
        return accessPolicyMapper.updateByPrimaryKey(record);
    }


    @Override
    public void addPolicy(AccessPolicy accessPolicy, Boolean hasGroup) {

        // The filter keeps CJK characters in the range U+4E00–U+9FA5, underscore, ASCII letters,
        // digits, '.', '·' and '-'; for example "Room 3/A" becomes "Room3A".
        accessPolicy.setYtName(accessPolicy.getName().replaceAll("[^\\u4e00-\\u9fa5_a-zA-Z0-9.·-]", ""));
        // Policies created here are always non-general ("2"), so later reads take their devices
        // from local link rows.
        accessPolicy.setIsGeneral("2");

        // classifyId is captured before insert and written by a separate update after it, using
        // the id present on the record once insert returns.
        String classifyId = accessPolicy.getClassifyId();

        if (!test) {

            String[] employeeIds = getEmployeeIds(accessPolicy);

            // A remote policy is created only when at least one employee id resolves; otherwise
            // the row is still saved locally and ytId stays as the caller set it.
            if (ArrayUtil.isNotEmpty(employeeIds)) {
                // The remote payload uses the placeholder department, deduplicated device ids, an
                // enable flag that defaults to false unless enable is exactly 1, and the default
                // time window.
                AccessPolicyCreate accessPolicyCreate = AccessPolicyCreate.builder().employeeDepartmentIds(new String[]{departmentNullId})
                        .deviceIds(getDeviceYtIds(accessPolicy))
                        .employeeIds(getEmployeeIds(accessPolicy))
                        .enable(accessPolicy.getEnable() != null ? accessPolicy.getEnable() == 1 : false)
                        .name(accessPolicy.getYtName())
                        .validTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                                .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                                .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                                .build())
                        .build();

                com.hxmz.dto.business.AccessPolicy accessPolicyCreated = accessService.createAccessPolicies(accessPolicyCreate);
                // ytId is set before insert, so the inserted row already carries the remote link.
                accessPolicy.setYtId(accessPolicyCreated.id);
            }

        } else {
            accessPolicy.setYtId("test");
        }

        insert(accessPolicy);
        accessPolicyMapper.updateClassifyIdByPrimaryKey(accessPolicy.getId(), classifyId);

        // When hasGroup is true, groupIds must be non-null because it is streamed directly; each
        // id becomes one access_group row.
        if (hasGroup) {
            accessPolicy.getGroupIds().stream().forEach(id -> {
                accessGroupMapper.insert(AccessGroup.builder().accessId(accessPolicy.getId()).groupId(id).build());
            });
        }

        // deviceIds must be non-null here; each entry becomes one access_device row, duplicates
        // included, even though the remote payload was deduplicated.
        accessPolicy.getDeviceIds().stream().forEach(id -> {
            accessDeviceMapper.insert(AccessDevice.builder().accessId(accessPolicy.getId()).deviceId(id).build());
        });
    }

    /**
     * Returns the policy's own device ids with duplicates removed, or null when the list is null
     * or empty; it performs no lookup or translation.
     */
    private String[] getDeviceYtIds(AccessPolicy accessPolicy) {

        String[] deviceIds = null;
        if (CollUtil.isNotEmpty(accessPolicy.getDeviceIds())) {

            // Going through a HashSet drops duplicates but also drops the original order, so the
            // remote device order may differ from the input.
            Set<String> deviceYtIds = CollUtil.newHashSet(accessPolicy.getDeviceIds());
            deviceIds = deviceYtIds.toArray(new String[0]);
        }
        return deviceIds;
    }

    /**
     * Resolves employee ids, preferring groups: when groupIds is non-empty, any explicit
     * employeeIds are ignored. Returns null when neither list has entries.
     */
    private String[] getEmployeeIds(AccessPolicy accessPolicy) {
        String[] result = null;
        if (CollUtil.isNotEmpty(accessPolicy.getGroupIds())) {

            Set<String> employeeIds = new HashSet<>();
            Set<String> employeeNames = new HashSet<>();

            accessPolicy.getGroupIds().stream().forEach(id -> {
                // Each group's staff are merged into sets. For example, group g1 holding E1 and
                // group g2 holding E1 and E2 give the set {E1, E2}.
                List<Staff> staffs = staffService.selectStaff8Group(id);
                if (CollUtil.isNotEmpty(staffs))
                    staffs.stream().forEach(staff -> {
                        employeeIds.add(staff.getEmployeeId());
                        // Display names are deduplicated by their "serialNumber:name" string, not
                        // by employee id.
                        employeeNames.add(staff.getSerialNumber() + ":" + staff.getName());
                    });
            });
            // This is a side effect: operatedName is overwritten on every call that takes the
            // group path, and becomes "" when the groups have no staff.
            accessPolicy.setOperatedName(CollUtil.join(employeeNames, ","));
            // Groups with no staff give an empty array rather than null; callers test both cases
            // with ArrayUtil.isNotEmpty.
            result = employeeIds.toArray(new String[0]);
        } else if (CollUtil.isNotEmpty(accessPolicy.getEmployeeIds())) {
            // The explicit employee list is used as given, without deduplication.
            result = accessPolicy.getEmployeeIds().toArray(new String[0]);
        }
        return result;
    }

    /**
     * Pushes an edited policy to its existing remote copy and, for non-general policies, rewrites
     * the local row and its link rows. Only the classifyId update runs before the branch on ytId.
     */
    @Override
    public void syncPolicy(AccessPolicy accessPolicy, Boolean hasGroup) {

        // The policy id is required because both the stored row and every link-table change are
        // keyed by it.
        if (accessPolicy.getId() == null) {
            throw new BusinessException("参数异常");
        }

        AccessPolicy accessPolicyExist = accessPolicyMapper.selectByPrimaryKey(accessPolicy.getId());
        // classifyId is written before the ytId check, so it is updated even when the policy is
        // deleted right after.
        accessPolicyMapper.updateClassifyIdByPrimaryKey(accessPolicy.getId(), accessPolicy.getClassifyId());

        // A stored row with no remote link is removed together with its link rows, and no remote
        // call is made.
        if (StrUtil.isEmpty(accessPolicyExist.getYtId())) {
            deleteByPrimaryKey(accessPolicyExist.getId());
            return;
        }

        accessPolicy.setYtName(accessPolicy.getName().replaceAll("[^\\u4e00-\\u9fa5_a-zA-Z0-9.·-]", ""));

        // ytId always comes from the stored row, so a ytId sent by the caller is ignored.
        accessPolicy.setYtId(accessPolicyExist.getYtId());

        if (!test) {
            // The current remote copy is read so that its enable flag, and for general policies
            // its department ids, carry over unchanged.
            com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());

            // General branch: devices, name and time window are updated remotely, while the local
            // row and its link rows are left untouched.
            if (StrUtil.equals(accessPolicy.getIsGeneral(), "1")) {
                accessService.updateAccessPolicies(accessPolicy.getYtId(), AccessPolicyUpdate.builder()
                        .deviceIds(getDeviceYtIds(accessPolicy))
                        .enable(accessPolicySmart.enable)
                        .name(accessPolicy.getYtName())
                        .employeeDepartmentIds(accessPolicySmart.employeeDepartmentIds)
                        .validTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                                .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                                .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                                .build())
                        .build());
            } else {
                // Non-general branch: remote members are rebuilt from groups or explicit
                // employees, with the placeholder department.
                String[] employeeIds = getEmployeeIds(accessPolicy);

                // With no resolvable employees the remote update is skipped, but the local row and
                // link rows below are still rewritten.
                if (ArrayUtil.isNotEmpty(employeeIds)) {
                    accessService.updateAccessPolicies(accessPolicy.getYtId(), AccessPolicyUpdate.builder().deviceIds(getDeviceYtIds(accessPolicy))
                            .enable(accessPolicySmart.enable)
                            .employeeDepartmentIds(new String[]{departmentNullId})
                            .employeeIds(getEmployeeIds(accessPolicy))
                            .name(accessPolicy.getYtName())
                            .validTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                                    .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                                    .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                                    .build())
                            .build());
                }

                // The remaining local fields are saved only on this non-general, non-test path; in
                // test mode syncPolicy writes only classifyId.
                updateByPrimaryKey(accessPolicy);

                if (hasGroup) {
                    // Group links are replaced as a whole, deleting the old rows and inserting the
                    // new ones, only when hasGroup is true; groupIds must then be non-null.
                    accessGroupMapper.deleteBySelf(AccessGroup.builder().accessId(accessPolicy.getId()).build());
                    accessPolicy.getGroupIds().stream().forEach(id -> {
                        accessGroupMapper.insert(AccessGroup.builder().accessId(accessPolicy.getId()).groupId(id).build());
                    });
                }

                // Device links are always replaced on this path, so deviceIds must be non-null.
                accessDeviceMapper.deleteBySelf(AccessDevice.builder().accessId(accessPolicy.getId()).build());
                accessPolicy.getDeviceIds().stream().forEach(id -> {
                    accessDeviceMapper.insert(AccessDevice.builder().accessId(accessPolicy.getId()).deviceId(id).build());
                });
            }
        }
    }

    /**
     * Updates an existing remote policy from the given local policy and saves the local row. Link
     * rows are not touched, and policyStaffs is not read.
     */
    @Override
    public void addPolicy(AccessPolicy accessPolicy, List<PolicyStaff> policyStaffs) {
        if (accessPolicy.getId() == null) {
            throw new BusinessException("参数异常");
        }


        // Without a ytId the local policy and its link rows are deleted instead.
        if (StrUtil.isEmpty(accessPolicy.getYtId())) {
            deleteByPrimaryKey(accessPolicy.getId());
            return;
        }

        accessPolicy.setYtName(accessPolicy.getName().replaceAll("[^\\u4e00-\\u9fa5_a-zA-Z0-9.·-]", ""));

        if (!test) {
            com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());

            if (StrUtil.equals(accessPolicy.getIsGeneral(), "1")) {
                accessService.updateAccessPolicies(accessPolicy.getYtId(), AccessPolicyUpdate.builder()
                        .deviceIds(getDeviceYtIds(accessPolicy))
                        .enable(accessPolicySmart.enable)
                        .name(accessPolicy.getYtName())
                        .employeeDepartmentIds(accessPolicySmart.employeeDepartmentIds)
                        .validTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                                .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                                .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                                .build())
                        .build());
            } else {
                // The gate checks the explicit employeeIds list, but the payload uses
                // getEmployeeIds, which prefers groupIds when that list is non-empty.
                if (CollUtil.isNotEmpty(accessPolicy.getEmployeeIds())) {
                    accessService.updateAccessPolicies(accessPolicy.getYtId(), AccessPolicyUpdate.builder().deviceIds(getDeviceYtIds(accessPolicy))
                            .enable(accessPolicySmart.enable)
                            .employeeDepartmentIds(new String[]{departmentNullId})
                            .employeeIds(getEmployeeIds(accessPolicy))
                            .name(accessPolicy.getYtName())
                            .validTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                                    .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                                    .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                                    .build())
                            .build());
                }

                // The local row is saved only for non-general policies outside test mode.
                updateByPrimaryKey(accessPolicy);
            }
        }

    }

    /**
     * Deletes only the remote policy, by ytId; the local row, its link rows and staff rows are
     * left as they are.
     */
    @Override
    public void delPolicy(AccessPolicy accessPolicy, List<PolicyStaff> staffList) {
        if (accessPolicy.getId() == null) {
            throw new BusinessException("参数异常");
        }

        if (!test) {
            accessService.deleteAccessPolicies(accessPolicy.getYtId());

        }
    }

    @Override
    public void deletePolicy(String ytPolicyId) {
        if (!test) {
            accessService.deleteAccessPolicies(ytPolicyId);
        }
    }

    /**
     * Read-modify-write: every field is copied from the current remote policy and only enable is
     * replaced.
     */
    @Override
    public void enablePolicy(String ytPolicyId, Boolean enable) {
        if (!test) {
            com.hxmz.dto.business.AccessPolicy accessPolicy = accessService.getAccessPolicies(ytPolicyId);
            if (ArrayUtil.isNotEmpty(accessPolicy)) {
                accessService.updateAccessPolicies(ytPolicyId, AccessPolicyUpdate.builder().deviceIds(accessPolicy.deviceIds)
                        .enable(enable)
                        .employeeDepartmentIds(accessPolicy.employeeDepartmentIds)
                        .employeeIds(accessPolicy.employeeIds)
                        .name(accessPolicy.name)
                        .validTime(accessPolicy.validTime)
                        .build());
            }

        }
    }

    /**
     * Replaces the remote policy's devices and employees with the given lists as they are, keeping
     * its enable flag and department ids; both lists must be non-null.
     */
    @Override
    public void editPolicy4meeting(AccessPolicy accessPolicy) {
        if (!test) {
            com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());

            // ytName is refreshed only outside test mode, because this line sits inside the guard.
            accessPolicy.setYtName(accessPolicy.getName().replaceAll("[^\\u4e00-\\u9fa5_a-zA-Z0-9.·-]", ""));

            accessService.updateAccessPolicies(accessPolicy.getYtId(), AccessPolicyUpdate.builder()
                    .deviceIds(accessPolicy.getDeviceIds().toArray(new String[0]))
                    .enable(accessPolicySmart.enable)
                    .employeeDepartmentIds(accessPolicySmart.employeeDepartmentIds)
                    .employeeIds(accessPolicy.getEmployeeIds().toArray(new String[0]))
                    .name(accessPolicy.getYtName())
                    .validTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                            .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                            .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                            .build())
                    .build());
        }
    }

    /**
     * Removes devices from a remote policy's current device list and writes the list back,
     * retrying the update.
     */
    @Override
    public void removeMeetingDevice(String policyId, List<String> deviceIds) {

        if (!test) {
            com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(policyId);
            // A mutable copy is needed because removeAll and addAll change the list in place.
            List<String> deviceList = CollUtil.toList(accessPolicySmart.deviceIds);
            // removeAll drops every occurrence of each given id; ids that are not present are
            // ignored.
            deviceList.removeAll(deviceIds);

            // Up to three attempts with a 200 ms pause after each failure, counting i from 3 down
            // to 1. If all three fail, the method returns normally with nothing thrown.
            int i = 3;
            while (i > 0) {
                try {
                    accessService.updateAccessPolicies(policyId, AccessPolicyUpdate.builder().deviceIds(deviceList.toArray(new String[0]))
                            .enable(accessPolicySmart.enable)
                            .employeeDepartmentIds(accessPolicySmart.employeeDepartmentIds)
                            .employeeIds(accessPolicySmart.employeeIds)
                            .name(accessPolicySmart.name)
                            .validTime(accessPolicySmart.validTime)
                            .build());
                    // A successful update leaves the loop at once, so no further attempts are
                    // made.
                    break;
                } catch (Exception e) {
                    // The logged number is the remaining-attempt counter (3, 2 or 1), not the
                    // attempt number.
                    log.error("removeMeetingDevice error " + i);
                    ThreadUtil.sleep(200);
                }
                i--;
            }
        }
    }

    @Override
    public void addMeetingDevice(String policyId, List<String> deviceIds) {
        if (!test) {

            com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(policyId);
            List<String> deviceList = CollUtil.toList(accessPolicySmart.deviceIds);
            // The given ids are appended to the current remote list before the same three-attempt
            // update as removeMeetingDevice.
            deviceList.addAll(deviceIds);

            int i = 3;
            while (i > 0) {
                try {
                    accessService.updateAccessPolicies(policyId, AccessPolicyUpdate.builder().deviceIds(deviceList.toArray(new String[0]))
                            .enable(accessPolicySmart.enable)
                            .employeeDepartmentIds(accessPolicySmart.employeeDepartmentIds)
                            .employeeIds(accessPolicySmart.employeeIds)
                            .name(accessPolicySmart.name)
                            .validTime(accessPolicySmart.validTime)
                            .build());
                    break;
                } catch (Exception e) {
                    log.error("addMeetingDevice error " + i);
                    ThreadUtil.sleep(200);
                }
                i--;

            }
        }
    }

    /**
     * Local-only creation: no remote policy is made, the policy is forced to enabled, and its
     * device links are written.
     */
    @Override
    public void addPolicy(AccessPolicy accessPolicy) {

        accessPolicy.setEnable(1);
        accessPolicyMapper.insert(accessPolicy);

        // Any access_device rows already keyed by this id are cleared first, so the new list is
        // the only one stored.
        accessDeviceMapper.deleteByMap(MapUtil.of("access_id", accessPolicy.getId()));

        accessPolicy.getDeviceIds().stream().forEach(id -> accessDeviceMapper.insert(AccessDevice.builder().accessId(accessPolicy.getId()).deviceId(id).build()));
    }

    /**
     * Copies name, device ids and classifyId onto the stored row, saves it, replaces its device
     * links, and then pushes the result remotely.
     */
    @Override
    public void updatePolicy(AccessPolicy accessPolicy) {
        AccessPolicy existPolicy = accessPolicyMapper.selectById(accessPolicy.getId());
        existPolicy.setName(accessPolicy.getName());
        // Setting deviceIds on the stored copy is what makes the following remote push use the new
        // devices; other fields, such as times, come from the stored row.
        existPolicy.setDeviceIds(accessPolicy.getDeviceIds());
        existPolicy.setClassifyId(accessPolicy.getClassifyId());
        accessPolicyMapper.updateById(existPolicy);

        accessDeviceMapper.deleteByMap(MapUtil.of("access_id", accessPolicy.getId()));

        // The link rows are rewritten before the push, and a failed push is only logged inside
        // updatePolicySmart, so local changes stand either way.
        accessPolicy.getDeviceIds().stream().forEach(id -> accessDeviceMapper.insert(AccessDevice.builder().accessId(accessPolicy.getId()).deviceId(id).build()));
        // 同步到智能侧
        updatePolicySmart(existPolicy);
    }

    /**
     * Soft delete: the row is kept but disabled, its staff relations are cancelled, and its remote
     * copy is deleted when one exists.
     */
    @Override
    public void deletePolicy(IdEntity policyId) {
        AccessPolicy accessPolicy = accessPolicyMapper.selectById(policyId.getId());
        accessPolicy.setEnable(0);
        if (!test && StrUtil.isNotEmpty(accessPolicy.getYtId())) {
            // 在智能侧删除策略
            try {
                accessService.deleteAccessPolicies(accessPolicy.getYtId());
            } catch (Exception e) {
                log.error("delete policy error" + accessPolicy.getYtId(), e);
            } finally {
                // ytId is cleared in finally, so the local link to the remote policy is dropped
                // even when the remote delete throws. In test mode ytId is kept.
                accessPolicy.setYtId("");
            }
        }
        // Relations are cancelled before the row update; both happen whether or not the remote
        // delete succeeded.
        policyStaffMapper.cancelRelationByPolicyId(accessPolicy.getId());
        accessPolicyMapper.updateById(accessPolicy);
    }

    /**
     * Pushes local name, devices and time window onto an existing remote policy, keeping its
     * enable flag. Every failure is logged and swallowed.
     */
    @Override
    public void updatePolicySmart(AccessPolicy accessPolicy) {
        // Without a ytId there is no remote policy to update, so the method returns before logging
        // anything.
        if (StrUtil.isEmpty(accessPolicy.getYtId())) {
            return;
        }
        try {
            log.info("更新策略参数：{}", accessPolicy.toString());
            if (!test) {
                com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());
                String policyName = accessPolicy.getName().replaceAll("[^\\u4e00-\\u9fa5_a-zA-Z0-9.·-]", "");
                // When the local device list is empty, the remote's current devices are kept
                // rather than sent as empty.
                AccessPolicyUpdate accessPolicyUpdate = AccessPolicyUpdate.builder().build();
                // 组装设备id
                accessPolicyUpdate.setDeviceIds(ArrayUtil.defaultIfEmpty(getDeviceYtIds(accessPolicy), accessPolicySmart.deviceIds));
                // 保持智能侧原有的启用状态
                accessPolicyUpdate.setEnable(accessPolicySmart.enable);
                // 策略名称
                accessPolicyUpdate.setName(policyName);
                // 组装时间组部分
                accessPolicyUpdate.setValidTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                        .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                        .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                        .build());

                // 通用策略组装形式
                if (StrUtil.equals(accessPolicy.getIsGeneral(), "1")) {
                    // 组装部门id信息
                    accessPolicyUpdate.setEmployeeDepartmentIds(accessPolicySmart.employeeDepartmentIds);
                } else {
                    // 组装空部门id信息
                    accessPolicyUpdate.setEmployeeDepartmentIds(new String[]{departmentNullId});
                    // 沿用智能侧原有的人员信息
                    accessPolicyUpdate.setEmployeeIds(accessPolicySmart.employeeIds);
                }
                log.info("更新策略参数2：ytid:{},{}", accessPolicy.getYtId(), accessPolicyUpdate.toString());
                // For a non-general policy the remote employees are carried over unchanged, so
                // membership changes go through updatePolicySmartStaff instead.
                accessService.updateAccessPolicies(accessPolicy.getYtId(), accessPolicyUpdate);
            }
        } catch (Exception e) {
            // Callers are never told of a failed push; only this log entry records it.
            log.error("更新策略异常：", e);
        }
    }

    /**
     * Adds or removes staff on a policy's remote copy and updates each PolicyStaff row's
     * isRelation and asyncStatus to match. It creates the remote policy on the first add and
     * deletes it once no members remain.
     */
    @Override
    public void updatePolicySmartStaff(AccessPolicy accessPolicy, List<PolicyStaff> policyStaffs, boolean isAdd) {
        // Staff ids resolve to employee ids one by one; unknown staff and blank employee ids are
        // dropped, and duplicates collapse in the set.
        Set<String> employeeIds = policyStaffs.stream().map(item -> {
            Integer staffId = item.getStaffId();
            Staff staff = staffService.selectStaffById(staffId);
            return staff == null ? null : staff.getEmployeeId();
        }).filter(item -> StrUtil.isNotBlank(item)).collect(Collectors.toSet());
        // The cleaned name is used only when a new remote policy is created; updates keep the
        // remote name.
        String policyName = accessPolicy.getName().replaceAll("[^\\u4e00-\\u9fa5_a-zA-Z0-9.·-]", "");

        if (StrUtil.isEmpty(accessPolicy.getYtId())) {
            // 智能侧不存在策略时，移除人员无需处理
            if (!isAdd) {
                return;
            }
            // 查询策略设备
            List<AccessDevice> accessDevices = accessDeviceMapper.selectByMap(MapUtil.of("access_id", accessPolicy.getId()));
            log.info("accessDevices is null: {}", (accessDevices == null || accessDevices.size() == 0));
            // These stored device rows serve as a fallback when the policy object carries no
            // device ids.
            String[] deviceIds = accessDevices.stream().map(item -> item.getDeviceId()).collect(Collectors.toList()).toArray(new String[0]);

            // 智能侧不存在策略，发送请求创建
            AccessPolicyCreate accessPolicyCreate = AccessPolicyCreate.builder()
                    .employeeDepartmentIds(new String[]{departmentNullId})
                    .deviceIds(ArrayUtil.defaultIfEmpty(getDeviceYtIds(accessPolicy), deviceIds))
                    .employeeIds(employeeIds.toArray(new String[0]))
                    .enable(true)
                    .name(policyName)
                    .validTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                            .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                            .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                            .build())
                    .build();

            // In test mode no remote call is made and ytId stays empty, yet the row update and
            // staff marking below still run.
            if (!test) {
                com.hxmz.dto.business.AccessPolicy accessPolicyCreated = accessService.createAccessPolicies(accessPolicyCreate);
                log.info("sync access policy create accessPolicyCreate:{}", accessPolicyCreate.toString());
                accessPolicy.setYtId(accessPolicyCreated.id);
            } else {
                log.info("createAccessPolicies");
            }

            // Saving the row stores the new ytId, so later calls take the update branch.
            accessPolicyMapper.updateById(accessPolicy);

            // Added staff are marked related with asyncStatus "1" after the create succeeds; if
            // create throws, this code is not reached.
            policyStaffs.forEach(item -> {
                item.setIsRelation(true);
                item.setAsyncStatus("1");
                policyStaffMapper.updateById(item);
            });
        } else {
            // 存在策略，向智能侧发送消息更新策略
            if (test) {
                log.info("updateAccessPolicies");
            } else {
                try {
                    log.info("sync access policy update：ytId:{}, ytName:{}, policyName:{}", accessPolicy.getYtId(), accessPolicy.getYtName(), accessPolicy.getName());
                    // The current remote members are the base set; the requested change is applied
                    // to a copy of them.
                    com.hxmz.dto.business.AccessPolicy accessPolicySmart = accessService.getAccessPolicies(accessPolicy.getYtId());
                    Set<String> employeeIdSet = CollUtil.newHashSet(accessPolicySmart.employeeIds);
                    if (isAdd) {
                        employeeIdSet.addAll(employeeIds);

                        // Rows are marked before the remote update. If that update then fails,
                        // the catch below marks added staff as not yet opened again, so the next
                        // open sweep retries them.
                        policyStaffs.forEach(item -> {
                            item.setIsRelation(true);
                            item.setAsyncStatus("1");
                            policyStaffMapper.updateById(item);
                        });
                    } else {
                        // For example, remote {A, B} minus B leaves {A}, which is sent as an
                        // update; removing both A and B leaves an empty set.
                        employeeIdSet.removeAll(employeeIds);

                        // Removed rows are unlinked and their validity dates cleared before the
                        // remote call is made.
                        policyStaffs.forEach(item -> {
                            item.setIsRelation(false);
                            item.setAsyncStatus("2");
                            item.setValidStartDate(null);
                            item.setValidEndDate(null);
                            policyStaffMapper.updateById(item);
                        });
                    }
                    // An empty member set deletes the remote policy. A failed delete is only
                    // logged, and the local link is cleared regardless.
                    if (CollUtil.isEmpty(employeeIdSet)) {
                        try {
                            accessService.deleteAccessPolicies(accessPolicy.getYtId());
                            log.info("sync access policy delete：ytId:{}, ytName:{}, policyName : {}", accessPolicy.getYtId(), accessPolicy.getYtName(), accessPolicy.getName());
                        } catch (Exception e) {
                            log.error("deleteAccessPolicies error " + accessPolicy.getId(), e);
                        }

                        // With ytId emptied, the next add for this policy goes through the create
                        // path.
                        accessPolicy.setYtId("");
                        accessPolicyMapper.updateById(accessPolicy);
                    } else {
                        // The update keeps the remote devices, enable flag, name and departments,
                        // but takes the time window from the local policy.
                        AccessPolicyUpdate accessPolicyUpdate = AccessPolicyUpdate.builder().build();
                        accessPolicyUpdate.setDeviceIds(accessPolicySmart.deviceIds);
                        accessPolicyUpdate.setEnable(accessPolicySmart.enable);
                        accessPolicyUpdate.setName(accessPolicySmart.name);
                        accessPolicyUpdate.setValidTime(ValidTime.builder().startTime(StrUtil.emptyToDefault(accessPolicy.getStartTime(), "00:00"))
                                .endTime(StrUtil.emptyToDefault(accessPolicy.getEndTime(), "23:59"))
                                .validWeekday(new Integer[]{1, 2, 3, 4, 5, 6, 7})
                                .build());
                        accessPolicyUpdate.setEmployeeDepartmentIds(accessPolicySmart.employeeDepartmentIds);
                        accessPolicyUpdate.setEmployeeIds(employeeIdSet.toArray(new String[0]));
                        log.info("sync access policy update：ytId:{},{}", accessPolicy.getYtId(), accessPolicyUpdate.toString());
                        accessService.updateAccessPolicies(accessPolicy.getYtId(), accessPolicyUpdate);
                    }
                } catch (Exception e) {
                    // This catch covers the remote read, the remote update and the row updates in
                    // both branches, but not a failed remote delete, which is caught on its own
                    // above.
                    log.error("同步异常", e);

                    // 移除人员同步失败时，标记为未关联
                    if (!isAdd) {
                        // On a failed removal the rows are rewritten with isRelation false and
                        // asyncStatus "2"; the validity dates were already cleared above.
                        policyStaffs.forEach(item -> {
                            item.setIsRelation(false);
                            item.setAsyncStatus("2");
                            policyStaffMapper.updateById(item);
                        });
                    } else {
                        // 添加人员同步失败时，标记为未开通
                        policyStaffs.forEach(item -> {
                            // On a failed add, isRelation stays true from the earlier marking, and
                            // only asyncStatus changes to "2".
                            item.setAsyncStatus("2");
                            policyStaffMapper.updateById(item);
                        });
                    }
                }
            }
        }
    }

    /**
     * Collects every access record in an optional date range by paging the access service,
     * converting record times back to local strings.
     */
    @Override
    public List<AccessRecordVo> selectAccessRecord(Integer limit, String startTime, String endTime) {
        ArrayList<AccessRecordVo> result = new ArrayList<>();
        AccessRecordQuery accessRecordQuery = AccessRecordQuery.builder().build();
        if (StrUtil.isNotBlank(startTime)) {
            // Start and end dates are widened to whole days, 00:00:00 and 23:59:59, and converted
            // from CST to UTC for the query.
            accessRecordQuery.setStartTime(YTDateUtil.cstStrToUtcStr(String.format("%s 00:00:00", startTime)));
        }
        if (StrUtil.isNotBlank(endTime)) {
            accessRecordQuery.setEndTime(YTDateUtil.cstStrToUtcStr(String.format("%s 23:59:59", endTime)));
        }
        log.info("select access record startTime : " + startTime + ", endTime : " + endTime);

        Integer start = 1;
        PagedQuery pagedQuery = PagedQuery.builder().build();
        // 2 is a placeholder that lets the first page run; the real page count replaces it once
        // the first response arrives.
        int totalPage = 2;

        // A limit of zero or below falls back to 5000 records per page.
        if (limit <= 0) {
            limit = 5000;
        }

        while (start <= totalPage) {
            // Offsets are zero-based; with a limit of 5000, pages 1, 2 and 3 start at 0, 5000 and
            // 10000.
            pagedQuery.setStart((start - 1) * limit);
            pagedQuery.setLimit(limit);
            PagedResponse<AccessRecord> response;
            try {
                response = accessService.queryAccessRecords(accessRecordQuery, pagedQuery);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                break;
            }

            // An empty page or a non-positive total also stops the loop, even before totalPage is
            // reached.
            if (response == null || response.total <= 0 || CollectionUtils.isEmpty(response.result)) {
                break;
            }
            if (start == 1) {
                // This is a ceiling division: a total of 12001 with a limit of 5000 gives 2 plus 1
                // for the remainder, so 3 pages.
                totalPage = response.total / limit + (response.total % limit != 0 ? 1 : 0);
                log.info("access record total : " + response.total + ", totalPage : " + totalPage);
            }
            log.info("access record current page : " + start);
            List<AccessRecordVo> collect = response.result.stream().map(item -> {
                AccessRecordVo accessRecordVo = new AccessRecordVo();
                accessRecordVo.setName(item.getName());
                accessRecordVo.setCardNumber(item.getCardNumber());
                accessRecordVo.setPersonType(item.getPersonType());
                accessRecordVo.setDeviceName(item.getDeviceName());
                // Record times come back in UTC and are converted to CST strings for display.
                accessRecordVo.setTime(YTDateUtil.utcStrToCstStr(item.getTime()));
                accessRecordVo.setPassResult(item.getPassResult());
                return accessRecordVo;
            }).collect(Collectors.toList());

            result.addAll(collect);
            start++;
        }
        return result;
    }

    /**
     * Lists every remote policy as a lightweight local AccessPolicy, carrying only ytId, name,
     * devices, employees and the enable flag.
     */
    @Override
    public List<AccessPolicy> selectPolicyRecord() {
        List<AccessPolicy> accessPolicies = new ArrayList<>();
        List<com.hxmz.dto.business.AccessPolicy> ytPolicies = getYtPolicies();

        if (CollectionUtils.isEmpty(ytPolicies)) {
            // The raw empty list returned here is immutable, so callers must not add to it.
            return Collections.EMPTY_LIST;
        }

        List<AccessPolicy> collect = ytPolicies.stream().map(item -> {
            AccessPolicy accessPolicy = new AccessPolicy();
            accessPolicy.setYtId(item.id);
            accessPolicy.setName(item.name);
            accessPolicy.setDeviceIds(Arrays.asList(item.deviceIds));
            accessPolicy.setEmployeeIds(Arrays.asList(item.employeeIds));
            // The remote boolean is mapped to the local 1/0 enable convention.
            accessPolicy.setEnable(item.enable ? 1 : 0);
            return accessPolicy;
        }).collect(Collectors.toList());

        accessPolicies.addAll(collect);

        return accessPolicies;
    }

    /**
     * Pages through all remote policies 500 at a time, using the same placeholder page count and
     * ceiling formula as selectAccessRecord.
     */
    private List<com.hxmz.dto.business.AccessPolicy> getYtPolicies() {

        Integer start = 1;
        Integer limit = 500;
        Integer totalPage = 2;

        List<com.hxmz.dto.business.AccessPolicy> accessPolicies = new ArrayList<>();

        while (start <= totalPage) {
            // A fresh, unfiltered query and page object are built for each page.
            AccessPolicyQuery accessPolicyQuery = AccessPolicyQuery.builder().build();
            PagedQuery pagedQuery = PagedQuery.builder().build();

            pagedQuery.setStart((start - 1) * limit);
            pagedQuery.setLimit(limit);

            PagedResponse<com.hxmz.dto.business.AccessPolicy> response;
            try {
                response = accessService.queryAccessPolicies(accessPolicyQuery, pagedQuery);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                break;
            }

            if (response == null || response.total <= 0 || CollectionUtils.isEmpty(response.result)) {
                break;
            }
            if (start == 1) {
                // For example, a total of 1000 gives exactly 2 pages with no remainder, and a
                // total of 1001 gives 3.
                totalPage = response.total / limit + (response.total % limit != 0 ? 1 : 0);
                log.info("access policy record total : " + response.total + ", totalPage : " + totalPage);
            }
            log.info("access policy record current page : " + start);

            accessPolicies.addAll(response.result);

            start++;
        }
        return accessPolicies;
    }

    /**
     * Indexes remote policies by id; if two share an id, the later one wins.
     */
    private Map<String, com.hxmz.dto.business.AccessPolicy> getYtPolicyMap() {
        Map<String, com.hxmz.dto.business.AccessPolicy> ytPolicyMap = new HashMap<>();
        List<com.hxmz.dto.business.AccessPolicy> ytPolicies = getYtPolicies();
        if (CollectionUtils.isEmpty(ytPolicies)) {
            return ytPolicyMap;
        }
        ytPolicies.forEach(item -> {
            ytPolicyMap.put(item.id, item);
        });
        return ytPolicyMap;
    }

    /**
     * Builds a side-by-side report for each policy from getGeneralPolicies, comparing local device
     * links and policy_staff employee ids with the remote copy's devices and employees.
     */
    @Override
    public List<YtPolicyVo> analysisPolicies() {
        List<YtPolicyVo> ytPolicies = new ArrayList<>();
        Map<String, com.hxmz.dto.business.AccessPolicy> ytPolicyMap = getYtPolicyMap();
        List<AccessPolicy> accessPolicies = accessPolicyMapper.getGeneralPolicies();
        for (AccessPolicy item : accessPolicies) {
            // The remote listing is fetched once; a policy with no remote match reports an empty
            // name, zero counts and empty lists on the remote side.
            com.hxmz.dto.business.AccessPolicy policy = ytPolicyMap.get(item.getYtId());
            List<String> deviceIds = accessDeviceMapper.getDeviceIdByAccessId(item.getId());
            List<String> employeeIds = policyStaffMapper.getEmployeeIdByPolicyId(item.getId());

            YtPolicyVo ytPolicy = YtPolicyVo.builder()
                    .ytId(item.getYtId())
                    .policyName(item.getName())
                    .deviceNum(CollectionUtils.isEmpty(deviceIds) ? 0 : deviceIds.size())
                    .deviceIds(deviceIds)
                    .employeeNum(CollectionUtils.isEmpty(employeeIds) ? 0 : employeeIds.size())
                    .employeeIds(employeeIds)
                    .ytPolicyName(policy == null ? "" : policy.name)
                    .ytDeviceNum(policy == null || policy.deviceIds == null ? 0 : policy.deviceIds.length)
                    .ytDeviceIds(policy == null || policy.deviceIds == null ? Collections.EMPTY_LIST : Arrays.asList(policy.deviceIds))
                    .ytEmployeeNum(policy == null || policy.employeeIds == null ? 0 : policy.employeeIds.length)
                    .ytEmployeeIds(policy == null || policy.employeeIds == null ? Collections.EMPTY_LIST : Arrays.asList(policy.employeeIds))
                    .build();
            ytPolicies.add(ytPolicy);
        }

        return ytPolicies;
    }

    /**
     * Records the nonMeeting flag locally by ytId and uses the same flag as the remote enable
     * state. It returns false only for missing input, an unknown ytId or a policy with no meeting
     * devices.
     */
    @Transactional
    @Override
    public Boolean changeNonMeetingPolicyByYtId(String ytId, Boolean nonMeeting) {
        log.info("change non meeting policy param : " + ytId + ":" + nonMeeting);
        if (StrUtil.isBlank(ytId) || nonMeeting == null) {
            log.info("change non meeting policy params return false");
            return false;
        }
        AccessPolicy accessPolicy = accessPolicyMapper.selectByYtId(ytId);
        // Only policies with non-blank meetingDeviceIds take part; any other policy returns false
        // without changes.
        if (accessPolicy == null || StrUtil.isBlank(accessPolicy.getMeetingDeviceIds())) {
            log.info("change non meeting policy datas return false");
            return false;
        }
        // If the stored value already matches (1 for true, 0 for false), nothing is written and
        // true is returned; for example, nonMeeting true with a stored 1 is a no-op.
        if (nonMeeting ? 1 == accessPolicy.getNonMeeting() : 0 == accessPolicy.getNonMeeting()) {
            log.info("change non meeting policy return true");
            return true;
        }
        log.info("change non meeting policy begin");
        // The remote enable is changed only when the local update touched at least one row, so a
        // missed update leaves the remote state as it was.
        int updateRows = accessPolicyMapper.updateNonMeetingByYtId(ytId, nonMeeting);
        if (updateRows > 0) {
            enablePolicy(ytId, nonMeeting);
        }
        log.info("change non meeting policy end");
        return true;
    }

    /**
     * A blank device-id string returns null without querying the mapper.
     */
    @Override
    public String getYtIdByMeetingDeviceIds(String deviceIds) {
        if (StrUtil.isBlank(deviceIds)) {
            return null;
        }
        return accessPolicyMapper.getYtIdByMeetingDeviceIds(deviceIds);
    }
}
