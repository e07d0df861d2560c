/*
 * Adds and removes employees at the request of an external caller, with both endpoints mapped at
 * the root path. An add goes entirely through StaffService. A delete looks up the local Staff
 * record, removes the employee in the external employees service, and then removes the local row.
 * Both endpoints return ReturnApiDto and turn thrown exceptions into error results that carry the
 * exception message, so failures show up in the body rather than as HTTP errors.
 */
package com.dratator.mhy.controller;

import cn.hutool.core.util.StrUtil;

import com.hxmz.api.IEmployeesService;
import com.hxmz.api.expand.IEmployeesExpandService;
import com.dratator.common.annotation.Log;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.dto.EmployeeAddDto;
import com.dratator.mhy.dto.EmployeeDelDto;
import com.dratator.mhy.dto.ReturnApiDto;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.service.StaffService;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 员工controller
 */
@RestController
public class EmployeeController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(EmployeeController.class);
    @Autowired
    StaffService staffService;
    @Autowired
    IEmployeesExpandService employeesExpandService;
    /**
     * Selected by bean name, so the SmartEmployeesService implementation is the one used for the
     * external delete.
     */
    @Resource(name = "SmartEmployeesService")
    IEmployeesService employeesService;
    @Value("${mihoyo.photo-prefix-map}")
    String photoPrefixMap;

    @Autowired
    YtConfig ytConfig;

    /**
     * 新增员工到米哈游
     * @return com.dratator.mhy.dto.ReturnApiDto
     */
    @Log(title = "新增员工(米哈游)", operated = "",businessType = BusinessType.INSERT)
    @ApiOperation(value = "新增员工米哈游用")
    @PostMapping("/addEmploy")
    public ReturnApiDto addEmploy(@RequestBody @Valid EmployeeAddDto employeeDto){
        try{
            return staffService.addEmployee(employeeDto);
        }catch (Exception e){
            // Only exceptions thrown inside addEmployee arrive here; validation errors on the body
            // occur before the method runs. The stack trace is not logged, and only the message is
            // returned.
            return ReturnApiDto.error(e.getMessage());
        }
    }

    /**
     * 删除员工(米哈游)
     * @return com.dratator.mhy.dto.ReturnApiDto
     */
    @Log(title = "删除员工(米哈游)",businessType = BusinessType.DELETE)
    @ApiOperation(value = "删除员工(米哈游)")
    @PostMapping("/delEmploy")
    public ReturnApiDto delEmploy(@RequestBody @Valid EmployeeDelDto employeeDelDto){
        long timeStart = System.currentTimeMillis();
        logger.info(StrUtil.format("删除员工(米哈游)接口调用开始,入参:{}",employeeDelDto.toString()));
        // The record found here supplies two different ids: getEmployeeId for the external delete
        // and getId for the local row.
        Staff staff = staffService.selectStaffByNumber(employeeDelDto.getEmployId());
        if (null != staff){
            long costHx = 0l;
            try {
                long timeStartHx = System.currentTimeMillis();
                // The external delete runs first. If it throws, the local row is kept and an error
                // is returned. If the local delete fails afterwards, the external delete is not
                // reversed.
                employeesService.deleteEmployeeById(staff.getEmployeeId());
                // When the external call throws, costHx stays 0, so the log in finally then
                // reports 0 ms for it.
                costHx = System.currentTimeMillis() - timeStartHx;
                return ReturnApiDto.success(staffService.deleteStaffById(staff.getId()));
            }catch (Exception e){
                logger.error("删除员工(米哈游)接口异常：",e);
                return ReturnApiDto.error(e.getMessage());
            }finally {
                // This runs on both the success return and the error return, so every request
                // whose staff is found logs its timing.
                long costAll = System.currentTimeMillis() - timeStart;
                logger.info(StrUtil.format("删除员工执行完毕，总耗时：{}毫秒;其中慧悉明智接口耗时：{}毫秒",costAll,costHx));
            }
        }
        // Reached only when no Staff matches the number; nothing is deleted and no timing is
        // logged.
        return ReturnApiDto.error("删除员工执行异常：员工不存在!");
    }


}
