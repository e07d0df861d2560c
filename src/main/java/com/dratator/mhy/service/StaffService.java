/*
 * Declares staff operations: MDM employee lookups returning raw JSONObject, Staff filtering,
 * insert, update and delete, creation and editing from YtEmployee, card management, group queries
 * and department reassignment.
 */
package com.dratator.mhy.service;

import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.dto.EmployeeAddDto;
import com.dratator.mhy.dto.ReturnApiDto;
import com.dratator.mhy.dto.Staff4GroupDto;
import com.dratator.mhy.dto.StaffCopyAuthDto;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.entity.YtEmployee;
import com.dratator.mhy.vo.EmpCardVo;
import com.dratator.mhy.vo.StaffCardExportVo;

import java.util.List;

public interface StaffService {

    JSONObject searchMdmEmpByDomain(String domain);

    JSONObject searchMdmEmpByEmpNo(String number);

    List<Staff> selectStaffList(Staff staff);

    /**
     * The two overloads with a Boolean flag differ in its meaning: here it is includeRedundant,
     * while in the selectStaffList overload it is conditionCard.
     */
    List<Staff> selectStaff(Staff staff, Boolean includeRedundant);

    List<Staff> selectStaffList(Staff staff, Boolean conditionCard);

    int insertStaff(Staff staff);

    int deleteStaffById(long id);

    int updateStaff(Staff staff);

    /**
     * selectStaffByNumber and selectStaff8EmployeeId both take a String parameter named number.
     */
    Staff selectStaffByNumber(String number);

    Staff selectStaff8EmployeeId(String number);

    Staff selectStaffById(long id);

    Staff mergeStaff8SerialNumber(Staff staffS);

    Staff addStaffCard(YtEmployee staffDto);

    Staff addStaff(YtEmployee staffDto);

    ReturnApiDto addEmployee(EmployeeAddDto employeeAddDto);

    ReturnApiDto copyEmployeeAuth(StaffCopyAuthDto staffCopyAuthDto);

    Staff editStaff(YtEmployee staffDto);

    List<Staff> selectStaff8Group(Integer groupId);

    List<Staff4GroupDto> selectStaff5Group(Staff4GroupDto group5Staff);

    /**
     * Changes a card by database id and returns ReturnApiDto, the same response type that
     * addEmployee and copyEmployeeAuth use.
     */
    ReturnApiDto updateStaffCard(Long id, String cardId);

    List<StaffCardExportVo> exportStaffCard(Staff staff);

    Staff getJobCardStaffByDomainNo(String domainId);

    String getEmployeeIdByDomainNo(String domainNo);

    List<EmpCardVo> selectEmpCards();

    /**
     * 通过编号[serialNumber]将人员调配至[departmentId]
     * @param serialNumber
     * @param departmentId
     * @return
     */
    Boolean updateDepartmentBySerialNumber(String serialNumber, Integer departmentId);
}
