/*
 * Exposes the /staff REST endpoints for staff records. They cover paged queries, adding, editing
 * and deleting staff, binding or unbinding work cards, looking up directory records by domain
 * account or employee number, and Excel import and export. Each handler hands the business work to
 * StaffService and wraps the outcome in HttpResult or TableData. Paged endpoints call startPage
 * with the request DTO before the query and getDataTable on the result. Deletion also removes the
 * employee through the separately injected IEmployeesService and writes its own SysLog entry.
 * Excel imports turn every row into a header-keyed map and process rows one at a time, counting
 * failures instead of stopping, while exports stream a hutool workbook straight to the servlet
 * response.
 */
package com.dratator.mhy.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.alibaba.fastjson.JSONObject;
import com.hxmz.api.IEmployeesService;
import com.hxmz.api.expand.IEmployeesExpandService;
import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessStatus;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.exception.BusinessException;
import com.dratator.common.page.TableData;
import com.dratator.common.util.ServletUtils;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.dto.EmployeeAddDto;
import com.dratator.mhy.dto.ReturnApiDto;
import com.dratator.mhy.dto.Staff4GroupDto;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.entity.YtEmployee;
import com.dratator.mhy.service.StaffGroupService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.util.ConstUtil;
import com.dratator.mhy.util.FileUtil;
import com.dratator.mhy.util.SecurityUtils;
import com.dratator.mhy.vo.StaffCardExportVo;
import com.dratator.system.entity.SysLog;
import com.dratator.system.service.SysLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 员工接口
 */
@Validated
@Api(tags = "员工接口")
@RestController
@RequestMapping("/staff")
public class StaffController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(StaffController.class);

    @Autowired
    StaffService staffService;
    @Autowired
    IEmployeesExpandService employeesExpandService;
    /**
     * Injected by bean name rather than by type, so a bean registered under exactly
     * "SmartEmployeesService" must exist; remove uses it to delete the employee from the external
     * employee store.
     */
    @Resource(name = "SmartEmployeesService")
    IEmployeesService employeesService;
    @Autowired
    YtConfig ytConfig;
    @Autowired
    SysLogService sysLogService;
    @Autowired
    StaffGroupService staffGroupService;

    @ApiOperation("查询员工")
    @PostMapping("/list")
    public TableData list(@RequestBody Staff staff) {
        // The data source is forced to "2" whatever the client sent, so this endpoint can never
        // list rows of another source.
        staff.setDataSrc("2");
        startPage(staff);
        List<Staff> list = staffService.selectStaffList(staff, false);
        return getDataTable(list);
    }

    @ApiOperation("查询员工带分组关联")
    @PostMapping("/listGroup")
    public TableData listGroup(@RequestBody Staff4GroupDto staff) {
        //已关联分组的员工排在前面
        staff.setOrderByColumn("g.staff_id is not null");
        staff.setIsAsc("desc");
        startPage(staff);
        List<Staff4GroupDto> list = staffService.selectStaff5Group(staff);
        return getDataTable(list);
    }

    @Log(title = "新增员工", businessType = BusinessType.INSERT)
    @ApiOperation("新增员工")
    @PostMapping("/add")
    public HttpResult addSave(@RequestBody @Valid YtEmployee ytEmployee) {
        // A BusinessException from the service becomes an error result with code -1 and the
        // exception message. Any other exception propagates out of the handler.
        try {
            staffService.addStaff(ytEmployee);
            return httpResponse(1);
        } catch (BusinessException e) {
            return HttpResult.error(-1, e.getMessage());
        }
    }

    @Log(title = "添加工卡人员", businessType = BusinessType.INSERT)
    @PostMapping("/addStaffCard")
    public HttpResult addStaffCard(@RequestBody @Valid YtEmployee ytEmployee) {
        try {
            staffService.addStaffCard(ytEmployee);
            return httpResponse(1);
        } catch (BusinessException e) {
            return HttpResult.error(-1, e.getMessage());
        }
    }

    @Log(title = "更新员工", businessType = BusinessType.UPDATE)
    @ApiOperation("更新员工")
    @PostMapping("/edit")
    public HttpResult editSave(@RequestBody @Valid YtEmployee ytEmployee) {
        try {
            staffService.editStaff(ytEmployee);
            return httpResponse(1);
        } catch (BusinessException e) {
            return HttpResult.error(-1, e.getMessage());
        }
    }

    @Log(title = "删除员工", businessType = BusinessType.DELETE)
    @ApiOperation("删除员工")
    @PostMapping("/remove")
    public HttpResult remove(@RequestBody @Valid IdEntity idEntity) {
        // This handler builds and inserts its own SysLog entry by hand, separate from whatever the
        // @Log annotation records.
        SysLog sysLog = getSysLog("删除员工", ".remove()", idEntity);
        sysLog.setBusinessType(BusinessType.DELETE.ordinal());
        Staff staff = staffService.selectStaffById(idEntity.getId());
        if (staff != null) {
            // The operated name joins card serial number and name with a colon, for example
            // "A001:" followed by the staff name.
            sysLog.setOperatedName(staff.getSerialNumber() + ":" + staff.getName());
            try {
                // The external employee is deleted first and the log is written after it. If
                // either step throws, the catch branch still deletes the local row and returns its
                // result. A failure in the external deletion also skips the log insert.
                employeesService.deleteEmployeeById(staff.getEmployeeId());
                sysLogService.insertLog(sysLog);
            } catch (Throwable thr) {
                return httpResponse(staffService.deleteStaffById(staff.getId()));
            }
            return httpResponse(staffService.deleteStaffById(staff.getId()));
        } else {
            // For an unknown id nothing is deleted; the error result itself is serialised into the
            // log's jsonResult before the log is saved.
            HttpResult result = HttpResult.error("员工不存在!");
            sysLog.setJsonResult(JSONObject.toJSONString(result));
            sysLogService.insertLog(sysLog);
            return result;
        }
    }

    /**
     * Fills a success-status log entry with the current user, the caller's remote address, and the
     * method path made from this class name plus the given suffix, for example
     * "com.dratator.mhy.controller.StaffController.remove()". param must be non-null because
     * toString is called on it.
     */
    private SysLog getSysLog(String title, String method, Object param) {
        SysLog sysLog = new SysLog();
        sysLog.setTitle(title);
        sysLog.setStatus(BusinessStatus.SUCCESS.ordinal());
        sysLog.setOperName(SecurityUtils.getUserName());
        final HttpServletRequest request = ServletUtils.getRequest();
        sysLog.setOperIp(request.getRemoteAddr());
        sysLog.setMethod(this.getClass().getName() + method);
        sysLog.setOperParam(param.toString());
        return sysLog;
    }

    @Log(title = "下载模板", businessType = BusinessType.EXPORT)
    @GetMapping("/downloadImportTemp")
    public ResponseEntity<byte[]> download() throws IOException {
        // The template is read from the classpath on every request and returned as a download
        // under a fixed Chinese file name.
        byte[] tempFile = ResourceUtil.readBytes("template/importStaffBatch.xls");
        return FileUtil.downloadAssist(tempFile, "员工批量导入模板.xls");
    }

    @Log(title = "导出全部员工", businessType = BusinessType.EXPORT)
    @GetMapping("/exportStaffAll")
    public void exportStaffAll(HttpServletResponse response) {
        // An empty Staff filter is passed so the query is not narrowed by any field, giving the
        // whole export.
        Staff staff = new Staff();
        List<Staff> list = staffService.selectStaffList(staff, false);
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.clearHeaderAlias();
        writer.addHeaderAlias("name", "姓名");
        writer.addHeaderAlias("serialNumber", "工号");
        writer.addHeaderAlias("ytNumber", "卡号");
        writer.addHeaderAlias("domainNo", "域账号");
        writer.addHeaderAlias("groupNames", "员工策略");
        //合并单元格后的标题行，使用默认标题样式
        writer.merge(4, "员工信息表");
        //一次性写出内容，使用默认样式，强制输出标题
        writer.setOnlyAlias(true);
        writer.write(list, true);
        writer.autoSizeColumnAll();
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        // DateUtil.now() gives "yyyy-MM-dd HH:mm:ss", so the name becomes for example
        // "StaffInfo2000-01-01 12:00:00.xls".
        String filename = StrUtil.utf8Str("StaffInfo" + DateUtil.now());
        response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + ".xls\"");
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            // On an IOException the stack trace is printed and the response is left partly
            // written. The writer is closed in every case, and IoUtil.close quietly closes the
            // stream afterwards, even when it is still null.
            writer.flush(out, true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.close();
        }
        IoUtil.close(out);
    }

    @Log(title = "批量导入", businessType = BusinessType.IMPORT)
    @PostMapping("/importStaffBatch")
    public HttpResult importStaffBatch(@RequestParam("file") MultipartFile file) throws IOException {
        // The first sheet row is read as headers and each later row becomes a map keyed by those
        // header texts, so the column titles must match the Chinese keys used below exactly.
        ExcelReader reader = ExcelUtil.getReader(file.getInputStream());
        List<Map<String, Object>> list = reader.readAll();
        reader.close();
        if (CollUtil.isNotEmpty(list)) {
            // Atomic counters are used because the lambda cannot reassign local ints. Each row is
            // handled independently, so one bad row only raises the failure count.
            AtomicInteger suc = new AtomicInteger();
            AtomicInteger fail = new AtomicInteger();
            list.stream().forEach(item ->
            {
                try {
                    EmployeeAddDto employee = new EmployeeAddDto();
                    employee.setName(Convert.toStr(item.get("姓名")));
                    employee.setEmployId(Convert.toStr(item.get("工号")));
                    // The photo address cell is passed through ConstUtil.getMappedPhotoUrl before
                    // it is stored on the DTO.
                    employee.setPhotoUrl(ConstUtil.getMappedPhotoUrl(Convert.toStr(item.get("照片地址"))));
                    employee.setDomainNumber(Convert.toStr(item.get("域账号")));
                    employee.setCardNumber(Convert.toStr(item.get("物理卡号")));
                    staffService.addEmployee(employee);
                    suc.getAndIncrement();
                } catch (Exception e) {
                    e.printStackTrace();
                    fail.getAndIncrement();
                }
            });
            // For example three rows with one throwing give "批量导入员工成功2个，失败1个". A sheet with no
            // data rows skips this and returns "上传成功".
            return HttpResult.success(StrUtil.format("批量导入员工成功{}个，失败{}个", suc, fail));
        }

        return HttpResult.success("上传成功");
    }

    @ApiOperation(value = "更新员工工卡")
    @PostMapping("/updateStaffCardById")
    public HttpResult updateStaffCardById(@NotNull(message = "员工id不能为空") Long staffId
            , @NotBlank(message = "员工卡号不能为空") String ytNumber) {
        ReturnApiDto returnApiDto = staffService.updateStaffCard(staffId, ytNumber);
        int code = returnApiDto.getCode();
        // A service code of 0 means success; any other code becomes an error result carrying the
        // service message.
        if (code == 0) {
            return HttpResult.success(returnApiDto.getMsg());
        } else {
            return HttpResult.error(returnApiDto.getMsg());
        }
    }

    @ApiOperation(value = "解绑员工工卡")
    @PostMapping("/unbindingStaffCardById")
    public HttpResult unbindingStaffCardById(@NotNull(message = "员工id不能为空") Long staffId) {
        // Unbinding reuses the card update with an empty card number rather than a separate
        // service call.
        ReturnApiDto returnApiDto = staffService.updateStaffCard(staffId, "");
        int code = returnApiDto.getCode();
        if (code == 0) {
            return HttpResult.success(returnApiDto.getMsg());
        } else {
            return HttpResult.error(returnApiDto.getMsg());
        }
    }

    @PostMapping("/searchByDomain")
    public HttpResult searchByDomain(@RequestBody Staff staff) {
        JSONObject ret = staffService.searchMdmEmpByDomain(staff.getDomainNo());
        return HttpResult.success(ret);
    }

    @PostMapping("/searchMdmEmp")
    public HttpResult searchMdmEmp(@NotBlank String flag, @NotBlank String condition) {
        // The flag picks the lookup: "domain" searches by domain account and "empNo" by employee
        // number. Any other value returns an error without calling the service.
        if ("domain".equals(flag)) {
            return HttpResult.success(staffService.searchMdmEmpByDomain(condition));
        } else if ("empNo".equals(flag)) {
            return HttpResult.success(staffService.searchMdmEmpByEmpNo(condition));
        }
        return HttpResult.error("查询标识错误");
    }

    @ApiOperation("查询员工工卡")
    @PostMapping("/staffCardPage")
    public TableData staffCardPage(@RequestBody Staff staff) {
        startPage(staff);
        // Unlike list, this calls the one-argument selectStaffList and sets no data source, so
        // only the client's filter fields apply.
        List<Staff> list = staffService.selectStaffList(staff);
        return getDataTable(list);
    }

    @Log(title = "导出关联策略", businessType = BusinessType.EXPORT)
    @GetMapping("/exportStaffCard/{name}/{serialNumber}/{ytNumber}/{domainNo}")
    public void exportStaffCard(@PathVariable(name = "name") String name,
                                @PathVariable(name = "serialNumber") String serialNumber,
                                @PathVariable(name = "ytNumber") String ytNumber,
                                @PathVariable(name = "domainNo") String domainNo,
                                HttpServletRequest request,
                                HttpServletResponse response) {
        Staff staff = new Staff();
        // Path variables cannot be empty, so the client sends the literal text "null" or
        // "undefined" for an unused filter. Those values are skipped and leave the field unset.
        if (!"null".equals(name) && !"undefined".equals(name)) {
            staff.setName(name);
        }
        if (!"null".equals(serialNumber) && !"undefined".equals(serialNumber)) {
            staff.setSerialNumber(serialNumber);
        }
        if (!"null".equals(ytNumber) && !"undefined".equals(ytNumber)) {
            staff.setYtNumber(ytNumber);
        }
        if (!"null".equals(domainNo) && !"undefined".equals(domainNo)) {
            staff.setDomainNo(domainNo);
        }
        List<StaffCardExportVo> staffExportList = staffService.exportStaffCard(staff);
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.addHeaderAlias("staffName", "姓名");
        writer.addHeaderAlias("domainNo", "域账号");
        writer.addHeaderAlias("serialNumber", "工号");
        writer.addHeaderAlias("ytNumber", "卡号");
        writer.addHeaderAlias("updateTime", "绑卡日期");
        //合并单元格后的标题行，使用默认标题样式
        writer.merge(4, "工卡信息表");
        //一次性写出内容，使用默认样式，强制输出标题
        writer.write(staffExportList, true);

        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        String filename = StrUtil.utf8Str("staff-card-" + DateUtil.now());
        response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + ".xls\"");
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            // Streaming mirrors exportStaffAll: an IOException is only printed, the writer is
            // always closed, and the output stream is closed quietly afterwards.
            writer.flush(out, true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.close();
        }
        IoUtil.close(out);
    }

    @Log(title = "导入部门策略", businessType = BusinessType.IMPORT)
    @PostMapping("/importDeportment")
    public HttpResult importDeportment(@RequestParam("file") MultipartFile file) throws IOException {
        ExcelReader reader = ExcelUtil.getReader(file.getInputStream());
        List<Map<String, Object>> list = reader.readAll();
        reader.close();
        if (CollUtil.isNotEmpty(list)) {
            AtomicInteger suc = new AtomicInteger();
            AtomicInteger fail = new AtomicInteger();
            // A synchronized list is used so failed serial numbers can be added from inside the
            // lambda.
            List<String> failSerialNumbers = Collections.synchronizedList(new ArrayList<>());
            list.stream().forEach(item ->
            {
                try {
                    String serialNumber = Convert.toStr(item.get("工号"));
                    // Convert.toInt yields null when the park number cell is not numeric.
                    Integer policyFlag =  Convert.toInt(item.get("园区编号"));
                    Boolean result = staffService.updateDepartmentBySerialNumber(serialNumber, policyFlag);
                    // A null result throws on unboxing and lands in the catch. Such rows, like any
                    // other exception, count as failures but do not add their serial number; only
                    // rows where the service returned false are listed.
                    if (result) {
                        suc.getAndIncrement();
                    } else {
                        failSerialNumbers.add(serialNumber);
                        fail.getAndIncrement();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fail.getAndIncrement();
                }
            });
            // For example rows A (true), B (false) and C (exception) give
            // "批量导入通用策略成功1个，失败2个，失败的工号：B".
            StringBuffer sb = new StringBuffer(StrUtil.format("批量导入通用策略成功{}个，失败{}个", suc, fail));
            if (failSerialNumbers != null && failSerialNumbers.size() > 0){
                String failSerialNumber = failSerialNumbers.stream().collect(Collectors.joining(","));
                sb.append(StrUtil.format("，失败的工号：{}", failSerialNumber));
            }
            return HttpResult.success(sb.toString());
        }
        // An empty sheet, meaning headers only or no rows, returns this message without touching
        // any staff.
        return HttpResult.success("上传成功");
    }
}
