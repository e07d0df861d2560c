/*
 * Exposes REST endpoints under /staffGroup for managing staff groups: paged and full listing,
 * create and edit guarded by a name lookup, delete, linking and unlinking staff, an access-policy
 * sync for one group, and reading or saving group classifications. Most endpoints hand the request
 * to StaffGroupService and wrap its result in HttpResult. The paged endpoints call startPage on
 * the request object before the query and getDataTable after it. The two Excel exports join each
 * group to its staff through StaffService and stream an .xls workbook into the HTTP response.
 */
package com.dratator.mhy.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.page.TableData;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.dto.Group4StaffDto;
import com.dratator.mhy.dto.StaffGroupDto;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.entity.StaffGroup;
import com.dratator.mhy.entity.StaffGroupClassify;
import com.dratator.mhy.entity.StaffGroupS;
import com.dratator.mhy.service.StaffGroupService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.service.impl.StaffGroupClassifyServiceImpl;
import com.dratator.mhy.util.SecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 * 员工分组
 */
@Api(tags = "员工分组接口")
@RestController
@RequestMapping("/staffGroup")
public class StaffGroupController extends BaseController {

    /**
     * Group service behind listing, create, edit, delete, staff links, policy sync and the
     * group-name lookups used by the exports.
     */
    @Autowired
    private StaffGroupService groupService;

    /**
     * Used only by the two exports, to load the staff of a group by building a Staff filter that
     * carries just the groupId.
     */
    @Autowired
    private StaffService staffService;

    /**
     * Injected as the concrete implementation class rather than an interface, and used only by the
     * two classification endpoints at the end.
     */
    @Autowired
    private StaffGroupClassifyServiceImpl classifyService;

    /**
     * 分页查询员工分组
     */
    @ApiOperation("查询分组")
    @PostMapping("/list")
    public TableData list(@RequestBody StaffGroup group){
        // startPage receives the request object and runs before the query, so the paging taken
        // from it applies to selectStaffGroup; getDataTable then wraps the returned list as table
        // data.
        startPage(group);
        List<StaffGroupDto> list = groupService.selectStaffGroup(group);
        return getDataTable(list);
    }
    @ApiOperation("查询员工分组带关联信息")
    @PostMapping("/list5Staff")
    public TableData list5Staff(@RequestBody Group4StaffDto group4StaffDto){
        // Ordering is fixed here and replaces any value the client sent: the SQL expression
        // s.staff_id is not null, sorted descending, puts rows with a linked staff member (true)
        // ahead of rows without one. Both fields are set before startPage, which receives this
        // object.
        group4StaffDto.setOrderByColumn("s.staff_id is not null");
        group4StaffDto.setIsAsc("desc");
        startPage(group4StaffDto);
        List<Group4StaffDto> list = groupService.selectGroup5Staff(group4StaffDto);
        return getDataTable(list);
    }
    /**
     * 查询员工分组
     */
    @ApiOperation("查询分组")
    @PostMapping("/listAll")
    public HttpResult listAll(){
        // Unlike list, no startPage call comes first, and a blank StaffGroup is passed as the
        // filter, so the result is returned unpaged.
        List<StaffGroupDto> list = groupService.selectStaffGroup(new StaffGroup());
        return HttpResult.success(list);
    }

    /**
     * 新增分组
     */
    @Log(title = "新增分组",businessType = BusinessType.INSERT)
    @ApiOperation("新增分组")
    @PostMapping("/add")
    public HttpResult addSave(@RequestBody  StaffGroup group){
        // The name lookup runs before any insert, and any non-null match rejects the request with
        // an error that quotes the submitted name.
        StaffGroupDto existGroup = groupService.selectStaffGroup8Name(group);
        if (existGroup != null){
          return error("新增分组 ' " + group.getGroupName()+" '失败，分组名称已存在");
        }
        // The creator comes from the current login and overwrites any createBy sent in the body.
        group.setCreateBy(SecurityUtils.getUserName());
        return httpResponse(groupService.insertStaffGroup(group));
    }

    /**
     * 修改分组
     */
    @Log(title = "修改分组",businessType = BusinessType.UPDATE)
    @ApiOperation("修改分组")
    @PostMapping("/edit")
    public HttpResult editSave(@RequestBody StaffGroup group){
        // Same name check as addSave: the update is rejected whenever the lookup returns a group.
        if (groupService.selectStaffGroup8Name(group) != null){
          return error("修改分组 ' " + group.getGroupName()+" '失败，分组名称已存在");
        }
        return httpResponse(groupService.updateStaffGroup(group));
    }

    /**
     * 删除分组
     */
    @Log(title = "删除分组",businessType = BusinessType.DELETE)
    @ApiOperation("删除分组")
    @PostMapping("/remove")
    public HttpResult remove(@Valid @RequestBody IdEntity idEntity){
        try{
            // The id is narrowed to int with intValue; a null id throws here and, like any
            // exception from the delete, is turned into an error response by the catch below.
            return httpResponse(groupService.deleteStaffGroupById(idEntity.getId().intValue()));
        }catch (Exception e){
            return error(e.getMessage());
        }
    }

    /**
     * 导出员工分组信息
     */
    @Log(title = "导出员工分组信息",businessType = BusinessType.EXPORT)
    @GetMapping("/exportStaffGroupAll")
    public void exportStaffGroupAll(HttpServletResponse response) throws IOException {
        // All groups are loaded unpaged, then one selectStaff call is made per group. Example:
        // group A with two staff and group B with none give three data rows: A with each staff
        // member, then B with blank staff columns.
        List<StaffGroupDto> list = groupService.selectStaffGroup(new StaffGroup());
        List<Map<String, Object>> data = new ArrayList<>();
        if (CollUtil.isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                StaffGroupDto staffGroupDto = list.get(i);
                List<Staff> staffList = staffService.selectStaff(Staff.builder().groupId(staffGroupDto.getId()).build(),false);
                if (CollUtil.isNotEmpty(staffList)){
                    for (Staff staff : staffList) {
                        // LinkedHashMap keeps insertion order, so these four keys become the
                        // header row and column order in the sheet.
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("分组名称", staffGroupDto.getGroupName());
                        row.put("员工姓名", staff.getName());
                        row.put("员工工号", staff.getSerialNumber());
                        row.put("员工卡号", staff.getYtNumber());
                        data.add(row);
                    }
                }else {
                    // A group without staff still gets one row with empty staff fields, so that it
                    // appears in the export.
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("分组名称", staffGroupDto.getGroupName());
                    row.put("员工姓名", "");
                    row.put("员工工号", "");
                    row.put("员工卡号", "");
                    data.add(row);
                }
            }
        }
        // getWriter with no path builds an in-memory .xls writer. merge(3, title) merges columns 0
        // to 3 of the first row, one for each of the four columns, and writes the title there.
        // write(data, true) then writes a header from the map keys, followed by the rows.
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.merge(3,"员工分组信息表");
        writer.write(data, true);
        //out为OutputStream，需要写出到的目标流
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        // The name is StaffGroupInfo followed by DateUtil.now(), the current time as yyyy-MM-dd
        // HH:mm:ss; the header appends .xls to it.
        String filename = StrUtil.utf8Str("StaffGroupInfo" + DateUtil.now());
        response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + ".xls\"");
        ServletOutputStream out = null;
        // flush with true closes the output stream after writing. An IOException is only printed,
        // and the finally block closes the writer in every case.
        try {
            out = response.getOutputStream();
            writer.flush(out, true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.close();
        }
        // IoUtil.close accepts a null stream, which covers the case where getOutputStream failed.
        IoUtil.close(out);
    }

    /**
     * 导出单个员工分组信息
     */
    @Log(title = "导出单个员工分组信息",businessType = BusinessType.EXPORT)
    @GetMapping("/exportStaffGroup")
    public void exportStaffGroup(@RequestParam("groupId") Integer groupId, HttpServletResponse response) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        // Staff are loaded first, and the group is looked up only when at least one staff member
        // exists. An empty group yields a sheet with just the title row. The first column header
        // here is 员工分组, not 分组名称 as in the full export.
        List<Staff> staffList = staffService.selectStaff(Staff.builder().groupId(groupId).build(),false);
        if (CollUtil.isNotEmpty(staffList)){
            StaffGroup staffGroup = groupService.selectStaffGroupById(groupId);
            for (Staff staff : staffList) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("员工分组", staffGroup.getGroupName());
                row.put("员工姓名", staff.getName());
                row.put("员工工号", staff.getSerialNumber());
                row.put("员工卡号", staff.getYtNumber());
                data.add(row);
            }
        }
        // Same workbook layout and response handling as exportStaffGroupAll.
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.merge(3,"员工分组信息表");
        writer.write(data, true);
        //out为OutputStream，需要写出到的目标流
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        String filename = StrUtil.utf8Str("StaffGroupInfo" + DateUtil.now());
        response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + ".xls\"");
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            writer.flush(out, true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.close();
        }
        IoUtil.close(out);
    }

    /**
     * 添加分组员工关联
     */
    @Log(title = "添加人员关联",businessType = BusinessType.UPDATE)
    @ApiOperation("添加人员关联")
    @PostMapping("/addGroupS")
    public HttpResult addGroupS(@RequestBody  StaffGroupS groupS){
        // Nothing is returned from the service to check: success is sent whenever addGroupS
        // completes without throwing.
        groupService.addGroupS(groupS);
        return HttpResult.success();
    }

    /**
     * 删除分组员工关联
     */
    @Log(title = "添加人员关联",businessType = BusinessType.UPDATE)
    @ApiOperation("添加人员关联")
    @PostMapping("/delGroupS")
    public HttpResult delGroupS(@RequestBody  StaffGroupS groupS){
        // As with addGroupS, success is sent whenever delGroupS completes without throwing.
        groupService.delGroupS(groupS);
        return HttpResult.success();
    }

    /**
     * 同步策略到慧悉
     */
    @Log(title = "同步策略到慧悉",businessType = BusinessType.UPDATE)
    @ApiOperation("同步策略到慧悉")
    @PostMapping("/syncAccessPolicy")
    public HttpResult syncAccessPolicy(@Valid @RequestBody IdEntity idEntity){
        // The id is narrowed to int, and success is reported once the sync call returns without
        // throwing.
        groupService.syncAccessPolicy(idEntity.getId().intValue());
        return HttpResult.success();
    }

    @ApiOperation("查询分组类型")
    @RequestMapping("/queryStaffGroupClassify")
    public HttpResult queryStaffGroupClassify( ){
        // @RequestMapping without a method accepts any HTTP method for both classification
        // endpoints.
        return HttpResult.success(classifyService.queryStaffGroupClassify());
    }


    @ApiOperation("保存分组类型")
    @RequestMapping("/saveStaffGroupClassify")
    public HttpResult saveStaffGroupClassify(@RequestBody List<StaffGroupClassify> classifies){
        // The return value of saveStaffGroupClassifyStart is sent back as the response data.
        return HttpResult.success(classifyService.saveStaffGroupClassifyStart(classifies));
    }


}
