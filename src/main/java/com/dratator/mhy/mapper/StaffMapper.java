/*
 * Staff data access through MyBatis. Besides list and write statements, it offers many single-row
 * lookups keyed by employee number, serial number, domain number or id, each returning one object
 * or one String. Two map-building queries key every row by its employee_id column so callers can
 * look staff up in memory.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.dto.BaseStaff;
import com.dratator.mhy.dto.Staff4GroupDto;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.vo.EmpCardVo;
import com.dratator.mhy.vo.StaffCardExportVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface StaffMapper {
    //查询员工列表
    List<Staff> selectStaff(Staff staff);

    /**
     * Takes the same Staff filter as selectStaff but is bound to its own statement.
     */
    List<Staff> selectStaffList(Staff staff);
    //插入指定员工
    int insertStaff(Staff staff);

    //删除指定id员工
    int deleteStaffById(long id);

    //更新指定员工
    int updateStaff(Staff staff);

    //更新指定序列号为新域编号
    int updateDomainNoBySerialNumber(String serialNumber, String newDomainNo);

    //查询指定员工编号人员
    Staff selectStaffByNumber(String number);

    //查询指定序列号员工
    Staff selectStaff8SerialNumber(String serialNumber);

    //查询指定id人员
    Staff selectStaffById(long id);

    //排除已存在后查询是否存在指定工号员工
    int exsitOtherStaffByYtNumber(long id,String ytNumber);
    //根据人员组查找人员
    List<Staff> selectStaff8Group(Integer groupId);

    //根据对应的人员组查找人员
    List<Staff4GroupDto> selectStaff5Group(Staff4GroupDto staff4GroupDto);

    /**
     * Like the other single-row lookups, this gives null when nothing matches and throws
     * TooManyResultsException when several rows do.
     */
    Staff selectStaff8EmployeeId(String employeeId);

    List<StaffCardExportVo> exportStaffCard(Staff staff);

    //查询员工数量
    int getStaffCount();

    Staff getJobCardStaffByDomainNo(String no);

    /**
     * Returns one String, so a domain number matching several rows fails instead of picking one.
     */
    String getEmployeeIdByDomainNo(String domainNo);

    String getEmployeeIdBySerialNumber(String serialNumber);

    String getNameBySerialNumber(String serialNumber);

    List<EmpCardVo> selectEmpCards();

    Staff selectOneBySerialNumber(String serialNumber);

    int getStaffCountByDepartmentId(String superiorDeptNo);

    List<BaseStaff> selectBaseStaff();

    @MapKey("employee_id")
    Map<String,Map> getEmpMaps();

    /**
     * Keyed by employee_id in the same way, with the same overwrite on duplicates.
     */
    @MapKey("employee_id")
    Map<String,Map> getEmpIdAndSerialNumberMaps();
}
