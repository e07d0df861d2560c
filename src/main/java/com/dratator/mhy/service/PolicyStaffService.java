package com.dratator.mhy.service;

import com.dratator.common.page.TableData;
import com.dratator.mhy.dto.PolicyRelationDto;
import com.dratator.mhy.dto.PolicyStaffDto;
import com.dratator.mhy.dto.StaffRelationDto;
import com.dratator.mhy.entity.PolicyStaff;
import com.dratator.mhy.vo.PolicyExportVo;

import java.util.Date;
import java.util.List;

/**
 * The relation and validity updates return a primitive boolean, never null.
 * cancelPolicyRelationStaff and openPolicyRelationStaff take no arguments, so a caller cannot
 * limit them to one policy. syncAccessPolicy here takes policy-staff rows, unlike
 * StaffGroupService.syncAccessPolicy, which takes a group id.
 */
public interface PolicyStaffService {

    /**
     * 策略关联人
     *
     * @param policyStaffDto
     */
    boolean policyRelationStaff(PolicyStaffDto policyStaffDto);

    /**
     * 取消策略关联人员
     */
    void cancelPolicyRelationStaff();

    /**
     * 恢复策略关联人员
     */
    void openPolicyRelationStaff();

    /**
     * 延长策略研判（或授权范围）有效期
     *
     * @param id
     * @param validStartDateTime
     * @param validEndDateTime
     * @return
     */
    boolean updateValidDateByPrimaryKey(Integer id, Date validStartDateTime, Date validEndDateTime);

    /**
     * 获取门禁策略分页
     *
     * @param policyRelationDto
     * @return
     */
    TableData policyRelationPage(PolicyRelationDto policyRelationDto);

    /**
     * 获取人员关联门禁分页
     *
     * @param staffRelationDto
     * @return
     */
    TableData staffRelationPage(StaffRelationDto staffRelationDto);

    /**
     * 更新策略认证模块
     *
     * @param policyStaffs
     * @param isAdd
     */
    void syncAccessPolicy(List<PolicyStaff> policyStaffs, Boolean isAdd);

    /**
     * 导出门禁策略列表
     *
     * @param policyName
     * @param classifyIds
     * @return
     */
    public List<PolicyExportVo> exportPolicyList(String policyName, List<String> classifyIds);
}
