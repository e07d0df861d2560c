package com.dratator.mhy.service;

import com.dratator.mhy.entity.AccessPolicy;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.entity.PolicyStaff;
import com.dratator.mhy.vo.AccessRecordVo;
import com.dratator.mhy.vo.YtPolicyVo;

import java.util.List;

/**
 * The addPolicy and deletePolicy overloads are chosen by argument type at compile time. A bare
 * null second argument to addPolicy does not compile, because null matches both Boolean and
 * List<PolicyStaff>; cast it to pick one.
 */
public interface AccessPolicyService {

    int deleteByPrimaryKey(Integer id);

    int insert(AccessPolicy record);

    AccessPolicy selectByPrimaryKey(Integer id);

    List<AccessPolicy> selectAll();

    /**
     * selOtherInfo and selectOtherInfo are separate methods despite the near-identical names.
     * Check which one is meant before calling either.
     */
    void selOtherInfo(List<AccessPolicy> list);

    void selectOtherInfo(List<AccessPolicy> list);

    void selectOtherInfo(AccessPolicy accessPolicy);

    List<AccessPolicy> selectBySelf(AccessPolicy accessPolicy);

    int updateByPrimaryKey(AccessPolicy record);

    /**
     * 新增策略
     *
     * @param accessPolicy
     * @param hasGroup
     */
    void addPolicy(AccessPolicy accessPolicy, Boolean hasGroup);

    /**
     * 同步策略
     *
     * @param accessPolicy
     * @param hasGroup
     */
    void syncPolicy(AccessPolicy accessPolicy, Boolean hasGroup);

    void addPolicy(AccessPolicy accessPolicy, List<PolicyStaff> staffList);

    void delPolicy(AccessPolicy accessPolicy, List<PolicyStaff> staffList);


    /**
     * 删除策略（iot）
     *
     * @param ytId
     */
    void deletePolicy(String ytId);

    /**
     * 启用/禁用策略（iot）
     *
     * @param ytId
     * @param isEnable
     */
    void enablePolicy(String ytId, Boolean isEnable);

    /**
     * 会议策略生成及修改 接iot接口
     *
     * @param accessPolicy
     */
    void editPolicy4meeting(AccessPolicy accessPolicy);

    /**
     * Device ids come in here as a List<String>, while getYtIdByMeetingDeviceIds takes them as a
     * single String.
     */
    void removeMeetingDevice(String id, List<String> deviceIds);

    void addMeetingDevice(String id, List<String> deviceIds);

    void addPolicy(AccessPolicy accessPolicy);

    void updatePolicy(AccessPolicy accessPolicy);

    void deletePolicy(IdEntity idEntity);


    void updatePolicySmart(AccessPolicy accessPolicy);

    /**
     * isAdd is a primitive boolean, so unlike the Boolean flags elsewhere here it can
     * never be null.
     */
    void updatePolicySmartStaff(AccessPolicy accessPolicy, List<PolicyStaff> policyStaffList, boolean isAdd);


    /**
     * 查询某一个门禁在指定时间段内的通行记录
     * @param limit 每页条数
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 通行记录
     */
    List<AccessRecordVo> selectAccessRecord(Integer limit, String startDate, String endDate);

    /**
     * 人员门禁策略同步
     *
     * @return
     */
    List<AccessPolicy> selectPolicyRecord();

    List<YtPolicyVo> analysisPolicies();

    /**
     * 更新（域外/域内资源调配人员）策略
     *
     * @param policyId
     * @param isAdd
     * @return
     */
    Boolean changeNonMeetingPolicyByYtId(String policyId, Boolean isAdd);

    /**
     * 根据设备Ids查询会议设备在iot的唯一策略Id
     *
     * @param deviceIds
     * @return
     */
    String getYtIdByMeetingDeviceIds(String deviceIds);
}
