/*
 * Maps links between access policies and staff through MyBatis-Plus BaseMapper plus its own
 * statements. Paged listings come in pairs, a page list and a count over the same DTO, and both
 * are needed to build one page. Relation state changes in two steps: a no-argument query collects
 * ids of expired or newly valid rows, and that list is then passed to the cancel or open
 * statement. Cancelling can also be done for a whole policy or a whole staff member.
 */
package com.dratator.mhy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dratator.mhy.dto.PolicyRelationDto;
import com.dratator.mhy.dto.StaffRelationDto;
import com.dratator.mhy.entity.PolicyStaff;
import com.dratator.mhy.vo.PolicyExportVo;
import com.dratator.mhy.vo.PolicyRelationVo;
import com.dratator.mhy.vo.StaffRelationVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface PolicyStaffMapper extends BaseMapper<PolicyStaff> {

    @Override
    int insert(PolicyStaff record);

    int deleteByPrimaryKey(Integer id);

    int updateByPrimaryKey(PolicyStaff policyStaff);

    PolicyStaff selectByPrimaryKey(Integer id);

    List<PolicyStaff> selectByPrimaryKeys(@Param("ids") List<Integer> ids);

    /**
     * Single-object result: null for no match, TooManyResultsException for several.
     */
    PolicyStaff selectByPolicyIdAndStaffId(Integer policyId, Integer staffId);

    int selectCount(Integer policyId, Integer staffId);

    List<PolicyRelationVo> policyRelationPageList(PolicyRelationDto policyRelationDto);

    int policyRelationPageCount(PolicyRelationDto policyRelationDto);

    List<StaffRelationVo> staffRelationPageList(StaffRelationDto staffRelationDto);

    int staffRelationPageCount(StaffRelationDto staffRelationDto);

    List<Integer> selectIdsByRelationExpire();

    //关系失效
    int cancelPolicyRelationStaff(@Param("ids") List<Integer> ids);

    int cancelRelationByPolicyId(@Param("policyId") Integer policyId);

    int cancelRelationByStaffId(@Param("staffId")Integer staffId);

    List<Integer> selectIdsByRelationValid();

    /**
     * 关系生效
     */
    int openPolicyRelationStaff(@Param("ids") List<Integer> ids);

    /**
     * 导出关系列表
     */
    List<PolicyExportVo> exportPolicyList(@Param("policyName") String policyName,
                                          @Param("classifyIds") List<String> classifyIds);

    int queryCountByPolicyId(Integer policyId);

    /**
     * Returns one String rather than a list, so any several names arrive already combined by the
     * statement.
     */
    String queryPolicyNamesByStaffId(Integer staffId);
    //根据Id查询员工列表
    List<String> getEmployeeIdByPolicyId(Integer policyId);
}
