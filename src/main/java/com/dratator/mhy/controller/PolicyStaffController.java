/*
 * Serves the /policyStaff endpoints that link policies to staff, change a link's validity dates,
 * page through links from either side, and export policy links as a spreadsheet. Each endpoint
 * hands its validated request body or path values to PolicyStaffService. The JSON endpoints turn
 * the service's boolean into a success or error HttpResult, or pass its TableData straight
 * through. The export reshapes the service's rows into a fixed five-column sheet and streams it as
 * an .xls download.
 */
package com.dratator.mhy.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.page.TableData;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.dto.PolicyRelationDto;
import com.dratator.mhy.dto.PolicyStaffDto;
import com.dratator.mhy.dto.RelationValidDateDto;
import com.dratator.mhy.dto.StaffRelationDto;
import com.dratator.mhy.service.PolicyStaffService;
import com.dratator.mhy.vo.PolicyExportVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "策略员工接口")
@RestController
@RequestMapping("/policyStaff")
public class PolicyStaffController extends BaseController {
    private static final Logger logger = LoggerFactory.getLogger(PolicyStaffController.class);

    /**
     * The shared service that does all the work; this controller only adapts requests and
     * responses.
     */
    @Autowired
    private PolicyStaffService policyStaffService;

    /**
     * 策略关联员工
     */
    @ApiOperation("策略关联员工")
    @PostMapping("/policyRelationStaff")
    public HttpResult policyRelationStaff(@Validated @RequestBody PolicyStaffDto param){
        // The service reports the outcome as a boolean, so only the message wording differs
        // between outcomes.
        boolean result = policyStaffService.policyRelationStaff(param);
        if(!result){
            // The same isRelation flag that chose link or unlink in the service picks the wording:
            // true gives "关联…", false gives "取消关联…".
            return HttpResult.error(param.getIsRelation() ? "关联失败" : "取消关联失败");
        }
        return HttpResult.success(param.getIsRelation() ? "关联成功" : "取消关联成功");
    }

    /**
     *  更新有效日期
     */
    @ApiOperation("更新有效日期")
    @PostMapping("/updateValidDateByPrimaryKey")
    public HttpResult updateValidDateByPrimaryKey(@Validated @RequestBody RelationValidDateDto param){
        Integer id = param.getId();
        Date validStartDate = param.getValidStartDate();
        Date validEndDate = param.getValidEndDate();
        // The key and both dates are passed as given; any range checks are left to the DTO
        // validation and the service.
        boolean result = policyStaffService.updateValidDateByPrimaryKey(id,validStartDate,validEndDate);
        if(!result){
            return HttpResult.error("关联失败");
        }
        return HttpResult.success("关联成功");
    }

    /**
     * 策略关联员工分页查询
     */
    @ApiOperation("策略关联员工分页查询")
    @PostMapping("/policyRelationPage")
    public TableData policyRelationPage(@Validated @RequestBody PolicyRelationDto param){
        // Paging and filter fields travel in the DTO, and the service builds the whole table
        // result.
        return policyStaffService.policyRelationPage(param);
    }

    /**
     * 员工关联策略分页查询
     */
    @ApiOperation("员工关联策略分页查询")
    @PostMapping("/staffRelationPage")
    public TableData staffRelationPage(@Validated @RequestBody StaffRelationDto param){
        return policyStaffService.staffRelationPage(param);
    }

    /**
     * 导出关联策略
     */
    @Log(title = "导出关联策略", businessType = BusinessType.EXPORT)
    @GetMapping("/exportRelationPolicy/{policyName}/{classifyIds}")
    public void exportRelationPolicy(@PathVariable(name = "policyName") String policyName,
                                     @PathVariable(name = "classifyIds") String classifyIds,
                                     HttpServletRequest request,
                                     HttpServletResponse response){
        // Both path segments are required by the mapping, so the literal strings "null" and
        // "undefined" stand for no name filter and become an empty string.
        if(policyName.equals("null") || policyName.equals("undefined")){
            policyName = "";
        }
        List<String> classifyIdList = new ArrayList<>();
        // Splits the ids on commas, so "3,7" gives ["3","7"]; "," splits to an empty array because
        // trailing empty strings are dropped, so the length check adds nothing.
        if(!classifyIds.equals("null") && !classifyIds.equals("undefined")){
            if(classifyIds.split(",").length > 0){
                classifyIdList.addAll(Arrays.asList(classifyIds.split(",")));
            }
        }
        List<PolicyExportVo> policyExportList = policyStaffService.exportPolicyList(policyName,classifyIdList);

        List<JSONObject> staffAccessJson = new ArrayList<>();
        // A null or empty result skips row building, and the sheet then holds only the title and
        // header rows.
        if (CollUtil.isNotEmpty(policyExportList)) {
            policyExportList.forEach(relation -> {
                String formatPattern = "yyyy-MM-dd HH:mm";
                String validDate = "";
                Date validStartDate = relation.getValidStartDate();
                Date validEndDate = relation.getValidEndDate();
                // A linked row with both dates shows "start 至 end" in yyyy-MM-dd HH:mm form, a
                // linked row missing either date shows "不限", and an unlinked row keeps an empty
                // string.
                if (relation.getIsRelation() && validStartDate != null && validEndDate != null) {
                    validDate = String.format("%s 至 %s", DateUtil.format(validStartDate, formatPattern), DateUtil.format(validEndDate, formatPattern));
                } else if (relation.getIsRelation()) {
                    validDate = "不限";
                }
                JSONObject item = JSONUtil.createObj();
                item.putOnce("policyName",relation.getPolicyName());
                // emptyToDefault replaces only null or empty values, so a classify name of spaces
                // is kept, while deviceNames uses isBlank and turns whitespace-only into "".
                item.putOnce("classifyName", StrUtil.emptyToDefault(relation.getClassifyName(),"/"));
                item.putOnce("deviceNames",StrUtil.isBlank(relation.getDeviceNames()) ? "" : relation.getDeviceNames());
                item.putOnce("staffName",StrUtil.emptyToDefault(relation.getStaffName(),"暂未关联"));
                item.putOnce("validDate",validDate);
                staffAccessJson.add(item);
            });
        }
        // The no-argument writer builds the workbook in memory in the .xls format that the
        // download name uses.
        ExcelWriter writer = ExcelUtil.getWriter();
        // Merges columns 0 to 4 of the first row, which spans exactly the five aliased columns,
        // for the title row.
        writer.merge(4, "策略人员关联表");
        writer.addHeaderAlias("policyName","策略名称");
        writer.addHeaderAlias("classifyName","策略类型");
        writer.addHeaderAlias("deviceNames","关联设备");
        writer.addHeaderAlias("staffName","人员姓名");
        writer.addHeaderAlias("validDate","有效时间");
        // Only the five aliased keys are written, in alias order, with their Chinese headers.
        writer.setOnlyAlias(true);
        writer.write(staffAccessJson, true);
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        // DateUtil.now() gives a yyyy-MM-dd HH:mm:ss timestamp, so the name contains a space and
        // colons.
        String filename = StrUtil.utf8Str("policy" + DateUtil.now());
        response.setHeader("Content-Disposition", "attachment;filename=\""+filename+".xls\"");
        // Declared outside the try so it can still be closed after the block when getOutputStream
        // fails and leaves it null.
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            // The true argument closes the servlet stream after writing, and IoUtil.close below
            // accepts a stream that is already closed or null.
            writer.flush(out, true);
        } catch (IOException e) {
            // A write failure is only printed; the method still returns normally with whatever was
            // sent.
            e.printStackTrace();
        }finally{
            // Closing in finally releases the workbook whether or not the write succeeded.
            writer.close();
        }
        IoUtil.close(out);
    }
}
