/*
 * Keeps the local staff table in step with platform employee records and with platform access
 * policies. Creation runs through saveStaff: duplicate checks, toEmployee (which uploads the
 * photo), the platform create, then the local insert with the returned id. Edits, card binding and
 * department changes likewise call the platform before writing the local row. addEmployee combines
 * create-or-edit by employee number with permission copying and policy membership, the latter kept
 * by appending employee ids to a policy's list. HR master data is fetched over HTTP with an md5
 * token built from time, lookup key and secret.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hxmz.api.IEmployeesService;
import com.hxmz.api.IImagesService;
import com.hxmz.dto.business.AccessPolicy;
import com.hxmz.dto.business.AccessPolicyUpdate;
import com.hxmz.dto.business.Employee;
import com.hxmz.service.AccessService;
import com.dratator.common.exception.BusinessException;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.dto.EmployeeAddDto;
import com.dratator.mhy.dto.MihoyoStaffQueryDto;
import com.dratator.mhy.dto.ReturnApiDto;
import com.dratator.mhy.dto.Staff4GroupDto;
import com.dratator.mhy.dto.StaffCopyAuthDto;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.entity.YtEmployee;
import com.dratator.mhy.mapper.StaffMapper;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.vo.EmpCardVo;
import com.dratator.mhy.vo.StaffCardExportVo;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;

/**
 * 员工: 本地staff表与平台人员同步维护
 */
@Service
public class StaffServiceImpl implements StaffService {

    /**
     * Appended after time and lookup key when searchMdmEmp signs its query.
     */
    private static final String yiTuSecret = "YITU_SECRET_PLACEHOLDER";

    /**
     * Base address of the HR service; searchMdmEmp appends the endpoint path.
     */
    @Value("${mihoyo.url}")
    String mihoyoUrl;
    @Resource
    StaffMapper staffMapper;
    @Resource(name = "SmartEmployeesService")
    IEmployeesService employeesService;
    @Resource(name = "SmartAccessService")
    AccessService accessService;
    @Autowired
    IImagesService imagesService;
    @Autowired
    YtConfig ytConfig;

    /**
     * Sets only the domain field, and the same value is the condition inside the token.
     */
    @Override
    public JSONObject searchMdmEmpByDomain(String domain) {
        MihoyoStaffQueryDto query = new MihoyoStaffQueryDto();
        query.setDomain(domain);
        return searchMdmEmp(query, domain);
    }

    @Override
    public JSONObject searchMdmEmpByEmpNo(String number) {
        MihoyoStaffQueryDto query = new MihoyoStaffQueryDto();
        query.setEmpNo(number);
        return searchMdmEmp(query, number);
    }

    /**
     * 查询HR主数据, token = md5(time + 工号或域账号 + secret)
     */
    private JSONObject searchMdmEmp(MihoyoStaffQueryDto query, String condition) {
        // time is set before the token so body and digest carry the same value: time "1000" with
        // empNo "E1" signs md5 of "1000E1" followed by the secret.
        query.setTime(String.valueOf(System.currentTimeMillis()));
        query.setToken(DigestUtils.md5DigestAsHex((query.getTime() + condition + yiTuSecret).getBytes()));
        String ret = HttpUtil.post(mihoyoUrl + "/mdm-svc/v1/hrEmployee/getEmpInfoByYiTu", JSONUtil.toJsonStr(query));
        // An empty body and a non-zero code both raise BusinessException, so callers get only the
        // data object, which fastjson returns as null when absent.
        if (StrUtil.isEmpty(ret)) {
            throw new BusinessException("未知错误");
        }
        JSONObject retJson = JSON.parseObject(ret);
        if (retJson.getIntValue("code") != 0) {
            throw new BusinessException(StrUtil.format("查询员工失败:{}", retJson.getString("message")));
        }
        return retJson.getJSONObject("data");
    }

    @Override
    public List<Staff> selectStaffList(Staff staff) {
        return staffMapper.selectStaffList(staff);
    }

    @Override
    public List<Staff> selectStaff(Staff staff, Boolean includeRedundant) {
        // The flag goes into the caller's own params map, where the mapper SQL reads it, so the
        // passed Staff is changed as a side effect.
        staff.getParams().put("includeRedundant", includeRedundant);
        return staffMapper.selectStaff(staff);
    }

    @Override
    public List<Staff> selectStaffList(Staff staff, Boolean conditionCard) {
        staff.getParams().put("conditionCard", conditionCard);
        return staffMapper.selectStaffList(staff);
    }

    @Override
    public int insertStaff(Staff staff) {
        return staffMapper.insertStaff(staff);
    }

    @Override
    public int deleteStaffById(long id) {
        return staffMapper.deleteStaffById(id);
    }

    @Override
    public int updateStaff(Staff staff) {
        return staffMapper.updateStaff(staff);
    }

    @Override
    public Staff selectStaffByNumber(String number) {
        return staffMapper.selectStaffByNumber(number);
    }

    @Override
    public Staff selectStaff8EmployeeId(String number) {
        return staffMapper.selectStaff8EmployeeId(number);
    }

    @Override
    public Staff selectStaffById(long id) {
        return staffMapper.selectStaffById(id);
    }

    /**
     * 按工号合并卡号: 已有员工则更新卡号(平台同步), 没有则新增一条工卡人员
     */
    @Override
    public Staff mergeStaff8SerialNumber(Staff staffS) {
        // serialNumber is the match key. A new row is inserted only locally, with dataSrc "1" and
        // no platform employee; an existing row gets its card through updateStaffCard, which also
        // pushes it to the platform when linked, and is then reread. If another staff holds the
        // card, updateStaffCard returns an error result without changing anything, and the
        // unchanged row comes back.
        Staff staff = staffMapper.selectStaff8SerialNumber(staffS.getSerialNumber());
        if (staff == null) {
            staffS.setDataSrc("1");
            staffMapper.insertStaff(staffS);
            return staffS;
        }
        updateStaffCard(staff.getId(), staffS.getYtNumber());
        return staffMapper.selectStaffById(staff.getId());
    }

    @Override
    public Staff addStaffCard(YtEmployee staffDto) {
        // Same path as addStaff; only the dataSrc stored locally differs, "1" here and "2" there.
        return saveStaff(staffDto, "1");
    }

    @Override
    public Staff addStaff(YtEmployee staffDto) {
        return saveStaff(staffDto, "2");
    }

    /**
     * 平台新增人员后保存本地员工
     */
    private Staff saveStaff(YtEmployee staffDto, String dataSrc) {
        // Duplicate serial numbers are rejected only when one is given; an empty serial skips the
        // check.
        if (StrUtil.isNotEmpty(staffDto.getSerialNumber()) && staffMapper.selectStaff8SerialNumber(staffDto.getSerialNumber()) != null) {
            throw new BusinessException("工号已存在");
        }
        // 0L is passed because no local row exists yet.
        checkYtNumber(0L, staffDto.getYtNumber());
        Employee employee = toEmployee(staffDto);
        // toEmployee leaves the department unset, so the configured one is filled in here.
        employee.departmentId = ytConfig.getDepartmentId();
        // The platform create comes before the local insert, and the local row takes its
        // employeeId and departmentId from the returned employee.
        employee = employeesService.createEmployee(employee);
        Staff staff = Staff.builder().name(staffDto.getName()).serialNumber(staffDto.getSerialNumber()).ytNumber(staffDto.getYtNumber())
                .domainNo(staffDto.getDomainNo()).employeeId(employee.id).dataSrc(dataSrc).departmentId(employee.departmentId).build();
        staffMapper.insertStaff(staff);
        return staff;
    }

    private Employee toEmployee(YtEmployee staffDto) {
        Employee employee = new Employee();
        employee.name = staffDto.getName();
        employee.serialNumber = staffDto.getSerialNumber();
        // A null card becomes an empty string before it is sent.
        employee.cardNumber = StrUtil.nullToEmpty(staffDto.getYtNumber());
        String image = staffDto.getRetrievalImages();
        if (StrUtil.isNotEmpty(image)) {
            // 照片地址先取回图片, 平台收的是 Base64 内容
            if (StrUtil.startWithAnyIgnoreCase(image, "http://", "https://")) {
                image = Base64.encode(HttpUtil.downloadBytes(image));
            }
            // imageId is set only when a photo is given; otherwise the field stays unset in the
            // request.
            employee.imageId = imagesService.uploadImage(true, image);
        }
        return employee;
    }

    private void checkYtNumber(long id, String ytNumber) {
        // An empty card is never checked; any positive count from the mapper raises the error.
        if (StrUtil.isNotEmpty(ytNumber) && staffMapper.exsitOtherStaffByYtNumber(id, ytNumber) > 0) {
            throw new BusinessException(StrUtil.format("卡号{}已被其他员工绑定", ytNumber));
        }
    }

    /**
     * 米哈游推送员工: 按工号新增或更新, 可复制他人权限并加入指定策略
     */
    @Override
    public ReturnApiDto addEmployee(EmployeeAddDto employeeAddDto) {
        YtEmployee dto = new YtEmployee();
        dto.setName(employeeAddDto.getName());
        dto.setSerialNumber(employeeAddDto.getEmployId());
        dto.setYtNumber(employeeAddDto.getCardNumber());
        dto.setDomainNo(employeeAddDto.getDomainNumber());
        dto.setRetrievalImages(employeeAddDto.getPhotoUrl());
        // employId decides the path: no row means create on the platform and locally, an existing
        // row means edit both.
        Staff staff = staffMapper.selectStaff8SerialNumber(employeeAddDto.getEmployId());
        if (staff == null) {
            staff = addStaff(dto);
        } else {
            dto.setId(staff.getId());
            // Only a null card falls back to the stored one: null with stored "A1" keeps "A1",
            // while "" stays "" and is written as empty.
            dto.setYtNumber(StrUtil.nullToDefault(dto.getYtNumber(), staff.getYtNumber()));
            staff = editStaff(dto);
        }
        if (StrUtil.isNotEmpty(employeeAddDto.getEmployIdCopy())) {
            // Runs after the save so both staff rows exist; its result is not inspected, so a
            // missing source staff leaves the returned success as it is.
            copyEmployeeAuth(new StaffCopyAuthDto().setEmployId(employeeAddDto.getEmployId()).setEmployIdCopy(employeeAddDto.getEmployIdCopy()));
        }
        // Ids are trimmed and blanks dropped: "p1, ,p2" gives p1 and p2, and a null or empty
        // string gives none. An unknown id throws after the staff is saved and earlier policies
        // are updated.
        for (String policyId : StrUtil.split(employeeAddDto.getAccessPolicyIds(), ',', true, true)) {
            AccessPolicy policy = accessService.getAccessPolicies(policyId);
            if (policy == null) {
                throw new BusinessException(StrUtil.format("策略{}不存在", policyId));
            }
            addToPolicy(policy, staff.getEmployeeId());
        }
        return ReturnApiDto.success(staff);
    }

    private void addToPolicy(AccessPolicy policy, String employeeId) {
        // A policy with no members counts as an empty list; the contains check makes repeats
        // harmless, and the whole list goes back with the id appended, so [e1] plus e2 becomes
        // [e1, e2].
        String[] employeeIds = ArrayUtil.nullToEmpty(policy.employeeIds);
        if (!ArrayUtil.contains(employeeIds, employeeId)) {
            accessService.updateAccessPolicies(policy.id, AccessPolicyUpdate.builder().employeeIds(ArrayUtil.append(employeeIds, employeeId)).build());
        }
    }

    /**
     * 复制权限: employId 得到 employIdCopy 的部门与其所在的人员策略
     */
    @Override
    public ReturnApiDto copyEmployeeAuth(StaffCopyAuthDto staffCopyAuthDto) {
        Staff staff = staffMapper.selectStaff8SerialNumber(staffCopyAuthDto.getEmployId());
        Staff from = staffMapper.selectStaff8SerialNumber(staffCopyAuthDto.getEmployIdCopy());
        if (staff == null || from == null) {
            return ReturnApiDto.error("员工不存在");
        }
        Employee source = employeesService.getEmployeeById(from.getEmployeeId());
        if (source == null) {
            return ReturnApiDto.error("平台人员不存在");
        }
        // Only departmentId is filled, taken from the source's platform record rather than its
        // local row.
        Employee target = new Employee();
        target.departmentId = source.departmentId;
        employeesService.updateEmployee(staff.getEmployeeId(), target);
        staff.setDepartmentId(source.departmentId);
        staffMapper.updateStaff(staff);
        // Scans the policies from the unfiltered query and adds the target to each one listing the
        // source; a null member array matches nothing. The target's existing policies are left
        // alone, so rights are added, never removed.
        for (AccessPolicy policy : accessService.queryAccessPolicies(null, null).result) {
            if (ArrayUtil.contains(policy.employeeIds, from.getEmployeeId())) {
                addToPolicy(policy, staff.getEmployeeId());
            }
        }
        return ReturnApiDto.success();
    }

    @Override
    public Staff editStaff(YtEmployee staffDto) {
        // A null id is reported the same way as a missing row.
        Staff staff = staffDto.getId() == null ? null : staffMapper.selectStaffById(staffDto.getId());
        if (staff == null) {
            throw new BusinessException("员工不存在");
        }
        // The row's own id goes to the conflict check, where create passes 0L.
        checkYtNumber(staff.getId(), staffDto.getYtNumber());
        Employee employee = toEmployee(staffDto);
        // A row with no employeeId, such as one inserted by mergeStaff8SerialNumber, is created on
        // the platform here with the configured department; a linked row is updated, and a null
        // result means the platform record is gone.
        if (StrUtil.isEmpty(staff.getEmployeeId())) {
            // 只有工卡的员工此时才建到平台
            employee.departmentId = ytConfig.getDepartmentId();
            staff.setEmployeeId(employeesService.createEmployee(employee).id);
            staff.setDepartmentId(employee.departmentId);
        } else if (employeesService.updateEmployee(staff.getEmployeeId(), employee) == null) {
            throw new BusinessException("平台人员不存在");
        }
        // Local fields are overwritten only after the platform call succeeds and take the DTO
        // values as given, nulls included.
        staff.setName(staffDto.getName());
        staff.setSerialNumber(staffDto.getSerialNumber());
        staff.setYtNumber(staffDto.getYtNumber());
        staff.setDomainNo(staffDto.getDomainNo());
        staffMapper.updateStaff(staff);
        return staff;
    }

    @Override
    public List<Staff> selectStaff8Group(Integer groupId) {
        return staffMapper.selectStaff8Group(groupId);
    }

    @Override
    public List<Staff4GroupDto> selectStaff5Group(Staff4GroupDto group5Staff) {
        return staffMapper.selectStaff5Group(group5Staff);
    }

    /**
     * 绑定(cardId为空时解绑)员工工卡, 卡号不能被其他员工占用
     */
    @Override
    public ReturnApiDto updateStaffCard(Long id, String cardId) {
        Staff staff = staffMapper.selectStaffById(id);
        if (staff == null) {
            return ReturnApiDto.error("员工不存在");
        }
        // Same conflict rule as checkYtNumber, reported as an error result instead of an
        // exception.
        if (StrUtil.isNotEmpty(cardId) && staffMapper.exsitOtherStaffByYtNumber(id, cardId) > 0) {
            return ReturnApiDto.error(StrUtil.format("卡号{}已被其他员工绑定", cardId));
        }
        // Rows not yet on the platform change only locally; unbinding sends an empty card number.
        if (StrUtil.isNotEmpty(staff.getEmployeeId())) {
            Employee employee = new Employee();
            employee.cardNumber = StrUtil.nullToEmpty(cardId);
            employeesService.updateEmployee(staff.getEmployeeId(), employee);
        }
        staff.setYtNumber(cardId);
        // updateTime is what the card export shows as the binding date.
        staff.setUpdateTime(new Date());
        staffMapper.updateStaff(staff);
        return ReturnApiDto.success(StrUtil.isEmpty(cardId) ? "解绑成功" : "绑定成功");
    }

    @Override
    public List<StaffCardExportVo> exportStaffCard(Staff staff) {
        return staffMapper.exportStaffCard(staff);
    }

    @Override
    public Staff getJobCardStaffByDomainNo(String domainId) {
        return staffMapper.getJobCardStaffByDomainNo(domainId);
    }

    @Override
    public String getEmployeeIdByDomainNo(String domainNo) {
        return staffMapper.getEmployeeIdByDomainNo(domainNo);
    }

    @Override
    public List<EmpCardVo> selectEmpCards() {
        return staffMapper.selectEmpCards();
    }

    @Override
    public Boolean updateDepartmentBySerialNumber(String serialNumber, Integer departmentId) {
        Staff staff = staffMapper.selectStaff8SerialNumber(serialNumber);
        if (staff == null) {
            return false;
        }
        Employee employee = new Employee();
        // The argument is mapped through getDepartmentIdByPolicyFlag and the mapped id is what
        // gets stored; false means no staff, a null platform update or no local row updated.
        employee.departmentId = ytConfig.getDepartmentIdByPolicyFlag(departmentId);
        if (employeesService.updateEmployee(staff.getEmployeeId(), employee) == null) {
            return false;
        }
        staff.setDepartmentId(employee.departmentId);
        return staffMapper.updateStaff(staff) > 0;
    }
}
