/*
 * Serves the /visitor REST endpoints: paged listing, add, edit and remove, linking devices, a
 * template download, an Excel export of all visitors, the category list and a bulk Excel import
 * that updates extended fields. Most handlers pass their request body straight to
 * VisitorInfoService and wrap the outcome in an HttpResult. The remove handler also builds and
 * stores its own SysLog record through getSysLog. Export and import both use Hutool's Excel
 * support, and the same Chinese column headers link sheet columns to visitor properties.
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
import com.hxmz.api.IImagesService;
import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessStatus;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.exception.BusinessException;
import com.dratator.common.page.TableData;
import com.dratator.common.util.ServletUtils;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.common.enums.VisitorCategoryEnum;
import com.dratator.mhy.dto.VisitorDeviceDto;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.entity.VisitorInfo;
import com.dratator.mhy.entity.YtVisitor;
import com.dratator.mhy.service.DeviceLayService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.service.VisitorInfoService;
import com.dratator.mhy.util.FileUtil;
import com.dratator.mhy.util.SecurityUtils;
import com.dratator.mhy.vo.KeyMapVo;
import com.dratator.system.entity.SysLog;
import com.dratator.system.service.SysLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Validated
@Api(tags = "访客接口")
@RestController
@RequestMapping("/visitor")
public class VisitorInfoController extends BaseController {
    /**
     * Only the remove handler's failure path uses this logger.
     */
    private final static Logger logger = LoggerFactory.getLogger(VisitorInfoController.class);

    @Autowired
    SysLogService sysLogService;

    @Autowired
    private VisitorInfoService visitorInfoService;

    @Autowired
    private StaffService staffService;

    @Autowired
    private DeviceLayService deviceLayService;

    @Autowired
    IImagesService imagesService;

    @ApiOperation("查询访客")
    @PostMapping("/list")
    public TableData list(@RequestBody VisitorInfo visitorInfo) {

        // Paging is set up from the same body object that carries the filters, and getDataTable
        // then wraps the returned list as the table response.
        startPage(visitorInfo);
        List<VisitorInfo> list = visitorInfoService.selectVisitorList(visitorInfo);

        return getDataTable(list);
    }

    @Log(title = "新增访客", businessType = BusinessType.INSERT)
    @ApiOperation("新增访客")
    @PostMapping("/add")
    public HttpResult addSave(@RequestBody @Valid YtVisitor ytVisitor) {
        try {
            visitorInfoService.addVisitor(ytVisitor);
            return httpResponse(1);
        } catch (BusinessException e) {
            return HttpResult.error(-1, e.getMessage());
        }
    }


    @Log(title = "更新访客", businessType = BusinessType.UPDATE)
    @ApiOperation("更新访客")
    @PostMapping("/edit")
    public HttpResult editSave(@RequestBody @Valid YtVisitor ytVisitor) {
        try {
            visitorInfoService.editVisitor(ytVisitor);
            return httpResponse(1);
        } catch (BusinessException e) {
            return HttpResult.error(-1, e.getMessage());
        }
    }

    @Log(title = "删除访客", businessType = BusinessType.DELETE)
    @ApiOperation("删除访客")
    @PostMapping("/remove")
    public HttpResult remove(@RequestBody @Valid IdEntity idEntity) {
        // This audit record is written by hand, alongside whatever the @Log annotation records,
        // and it starts with status SUCCESS.
        SysLog sysLog = getSysLog("删除访客", ".remove()", idEntity);
        sysLog.setBusinessType(BusinessType.DELETE.ordinal());
        // The visitor is loaded first so the log can name it as "id:name" and so an unknown id is
        // reported rather than passed to removeVisitor.
        VisitorInfo visitorInfo = visitorInfoService.selectOneById(idEntity.getId());
        if (visitorInfo != null) {
            sysLog.setOperatedName(visitorInfo.getId() + ":" + visitorInfo.getName());
            // Because this starts as false, the response reports failure if removeVisitor throws.
            // If the removal succeeds and only insertLog throws, the removal's true result is
            // still returned.
            Boolean deleteResult = false;
            try {
                deleteResult = visitorInfoService.removeVisitor(visitorInfo);
                sysLogService.insertLog(sysLog);
            } catch (Throwable e) {
                logger.error("删除访客失败", e);
                return httpResponse(deleteResult);
            }
            return httpResponse(deleteResult);
        } else {
            // Only this path stores the serialised response in the log's jsonResult before
            // inserting it.
            HttpResult result = HttpResult.error("访客不存在!");
            sysLog.setJsonResult(JSONObject.toJSONString(result));
            sysLogService.insertLog(sysLog);
            return result;
        }
    }


    @Log(title = "更新访客设备", businessType = BusinessType.UPDATE)
    @ApiOperation("关联设备")
    @PostMapping("/relationDevices")
    public HttpResult relationDevices(@RequestBody @Validated VisitorDeviceDto param) {
        Boolean result = visitorInfoService.relationDevices(param);
        if (!result) {
            return HttpResult.error("关联失败");
        }
        return HttpResult.success("关联成功");
    }

    @Log(title = "下载模板", businessType = BusinessType.EXPORT)
    @GetMapping("/downloadImportTemp")
    public ResponseEntity<byte[]> download() throws IOException {
        // The whole classpath template is read into memory and served under a Chinese download
        // name.
        byte[] tempFile = ResourceUtil.readBytes("template/importVisitorBatch.xls");
        return FileUtil.downloadAssist(tempFile, "访客批量导入工号模板.xls");
    }

    @Log(title = "导出全部访客", businessType = BusinessType.EXPORT)
    @GetMapping("/exportVisitorAll")
    public void exportVisitorAll(HttpServletResponse response) {

        List<VisitorInfo> list = visitorInfoService.selectExportVisitors();

        // A writer with no target builds the workbook in memory. The aliases then map eight
        // VisitorInfo properties to Chinese column headers.
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.clearHeaderAlias();
        writer.addHeaderAlias("name", "姓名");
        writer.addHeaderAlias("jobNo", "工号");
        writer.addHeaderAlias("cardNumber", "卡号");
        writer.addHeaderAlias("organization", "组织");
        writer.addHeaderAlias("visitorCategoryName", "人员属性");
        writer.addHeaderAlias("visitStartTime", "开始时间");
        writer.addHeaderAlias("visitEndTime", "结束时间");
        writer.addHeaderAlias("devices", "访客设备");

        // 横向合并首行单元格作为标题
        writer.merge(7, "访客信息表");

        // With onlyAlias on, VisitorInfo fields without an alias are left out of the sheet. The
        // merged title above spans column indexes 0 to 7, which matches the eight aliases, so
        // adding a column means raising that merge index too. Passing true to write forces a
        // header row under the title.
        writer.setOnlyAlias(true);
        writer.write(list, true);

        // Sizing runs after the data is written so the column widths fit the actual cell contents.
        writer.autoSizeColumnAll();

        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        // The name is "VisitorInfo" followed by DateUtil.now(), which Hutool formats as
        // "yyyy-MM-dd HH:mm:ss".
        String filename = StrUtil.utf8Str("VisitorInfo" + DateUtil.now());
        response.setHeader("Content-Disposition", "attachment;filename=" + filename + ".xls");
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            // Passing true closes the servlet stream once the workbook is flushed. The finally
            // block releases the workbook even when writing fails.
            writer.flush(out, true);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.close();
        }
        IoUtil.close(out);
    }

    @GetMapping("/getVisitorCategories")
    public HttpResult getVisitorCategories() {
        // The categories come from the service unchanged, wrapped in a success result.
        List<KeyMapVo> result = visitorInfoService.getVisitorCategories();
        return HttpResult.success(result);
    }

    @Log(title = "批量导入访客扩展信息", businessType = BusinessType.IMPORT)
    @PostMapping("/importExtendVisitor")
    public HttpResult importExtendVisitor(@RequestParam("file") MultipartFile file) throws IOException {
        // readAll takes the first row of the first sheet as header keys and turns each later row
        // into a map keyed by that header text. The reader is closed as soon as the rows are in
        // memory.
        ExcelReader reader = ExcelUtil.getReader(file.getInputStream());
        List<Map<String, Object>> list = reader.readAll();
        reader.close();
        if (CollUtil.isNotEmpty(list)) {
            // The counters are atomic because the forEach lambda cannot reassign captured local
            // variables.
            AtomicInteger suc = new AtomicInteger();
            AtomicInteger fail = new AtomicInteger();
            // This builds a reverse lookup from each category's description, the text found in the
            // "人员属性" column, to its stored value.
            Map<String, String> visitorCategoryMap = new HashMap<>();
            for (int i = 0; i < VisitorCategoryEnum.values().length; i++) {
                VisitorCategoryEnum visitorCategoryItem = VisitorCategoryEnum.values()[i];
                visitorCategoryMap.put(visitorCategoryItem.getDescribe(), visitorCategoryItem.getVaule());
            }

            list.stream().forEach(item -> {
                try {

                    String visitorName = Convert.toStr(item.get("姓名"));
                    String jobNo = Convert.toStr(item.get("工号"));
                    String organization = Convert.toStr(item.get("组织"));
                    String visitorCategoryName = Convert.toStr(item.get("人员属性"));
                    // A category name that is missing or not in the enum gives null, and a blank
                    // mapped value is also turned into null.
                    String visitorCategoryVal = visitorCategoryMap.get(visitorCategoryName);
                    visitorCategoryVal = StrUtil.isBlank(visitorCategoryVal) ? null : visitorCategoryVal;

                    int updateRow = visitorInfoService.updateExtendVisitor(visitorName, jobNo, organization, visitorCategoryVal);
                    // suc adds the number of rows updated, not the number of sheet lines. For
                    // example, with three lines where one updates two visitors, one matches none
                    // and one throws, the reply reads "成功2个，失败1个". A line that matches no visitor
                    // counts toward neither number.
                    suc.getAndAdd(updateRow);

                } catch (Exception e) {
                    e.printStackTrace();
                    fail.getAndIncrement();
                }
            });
            return HttpResult.success(StrUtil.format("批量导入访客成功{}个，失败{}个", suc, fail));
        }
        // An empty sheet still gets a plain success reply.
        return HttpResult.success("上传成功");
    }

    /**
     * Builds a SUCCESS-status log entry. The operator name comes from the security context and the
     * IP from the current request. The method is the class name plus the given suffix, and the
     * parameters are recorded using param's toString().
     */
    private SysLog getSysLog(String title, String method, Object param) {
        SysLog sysLog = new SysLog();
        sysLog.setTitle(title);
        sysLog.setStatus(BusinessStatus.SUCCESS.ordinal());
        sysLog.setOperName(SecurityUtils.getUserName());
        HttpServletRequest request = ServletUtils.getRequest();
        sysLog.setOperIp(request.getRemoteAddr());
        sysLog.setMethod(this.getClass().getName() + method);
        sysLog.setOperParam(param.toString());
        return sysLog;
    }
}
