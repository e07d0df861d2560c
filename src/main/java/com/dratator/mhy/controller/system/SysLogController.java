/*
 * Serves the operation log over HTTP: a paged list sorted newest first, delete by id, clear all,
 * and an Excel export for a time range. The list and the export both load records through
 * SysLogService.selectLogList. Only the list calls startPage before the query, so the export is
 * not paged. The list also replaces each record's img value with what the image service returns
 * for it. The export turns the records into JSON, adds a readable business type label to each,
 * writes an xls sheet with aliased headers, and streams it as a download.
 */
package com.dratator.mhy.controller.system;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.hxmz.api.IImagesService;
import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.page.TableData;
import com.dratator.common.util.StringUtils;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.util.ConstUtil;
import com.dratator.system.entity.SysLog;
import com.dratator.system.service.SysLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.List;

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
 * @Description:操作日志记录
 */
@Api(tags = "日志接口")
@RestController
@RequestMapping("/monitor/log")
public class SysLogController extends BaseController {

    /**
     * Log service behind all four endpoints: listing, deleting one entry, clearing, and exporting.
     */
    @Autowired
    private SysLogService logService;

    /**
     * Used only by list, to swap each record's stored img value for the result of getImageById.
     */
    @Autowired IImagesService imagesService;

    @ApiOperation("查询日志")
    @PostMapping("/list")
    public TableData list(@RequestBody SysLog operLog)
    {
        // Sorting on operTime descending replaces any order the client sent, so the newest entries
        // come first. These setters must run before startPage, which receives this same request
        // object.
        operLog.setOrderByColumn("operTime");
        operLog.setIsAsc("desc");
        // Called with the request object directly before selectLogList, the query it is meant to
        // page.
        startPage(operLog);
        List<SysLog> list = logService.selectLogList(operLog);
        // Records with a null or empty img are left as they are. All other records have img
        // replaced in place, so the page returned holds the looked-up values rather than the
        // stored ids.
        for(int i=0;i<list.size();i++)
        {
            SysLog s = list.get(i);
            if(!StringUtils.isEmpty(s.getImg()))
            {
                s.setImg(imagesService.getImageById(s.getImg()));
            }
        }
        return getDataTable(list);
    }

    @Log(title = "删除日志", businessType = BusinessType.DELETE)
    @ApiOperation("删除日志")
    @PostMapping("/remove")
    public HttpResult remove(@Valid @RequestBody IdEntity idEntity) {
        return httpResponse(logService.deleteLogById(idEntity.getId()));
    }

    @Log(title = "清理日志", businessType = BusinessType.DELETE)
    @ApiOperation("清理日志")
    @PostMapping("/clean")
    public HttpResult clean()
    {
        // cleanLog's return value is not read, so success() is returned whenever cleanLog does not
        // throw.
        logService.cleanLog();
        return success();
    }

    @Log(title = "导出日志", businessType = BusinessType.EXPORT)
    @GetMapping("/export")
    public void export(HttpServletResponse response, @RequestParam("beginTime") String beginTime, @RequestParam("endTime") String endTime) throws IOException {
        //构建查询参数
        SysLog request=new SysLog();
        // Only the time range is set, and startPage is never called here, so the export holds
        // every matching record rather than a single page.
        request.setBeginTime(beginTime);
        request.setEndTime(endTime);
        List<SysLog> list=logService.selectLogList(request);
        //Object->JSONArray
        JSONArray array = JSONUtil.parseArray(list, false);
        //json使用putField不生成新字段，使用putOnce生成新字段
        if (CollUtil.isNotEmpty(array)) {
            array.forEach(item -> {
                JSONObject object = (JSONObject) item;
                // The label is looked up in ConstUtil.logBusinessTypeMap using businessType read
                // as a string. putOnce adds the businessTypeStr key as a new field.
                object.putOnce("businessTypeStr", ConstUtil.logBusinessTypeMap.get(object.getStr("businessType")));
            });
        }

        //通过工具类创建写 writer 默认xls格式
        ExcelWriter writer = ExcelUtil.getWriter();

        //自定义标题别名
        writer.addHeaderAlias("operName", "操作人");
        // The header aliases map JSON keys to column titles. The businessTypeStr alias gives a
        // readable heading to the label column added above.
        writer.addHeaderAlias("operatedName", "被操作人");
        writer.addHeaderAlias("operTime", "操作时间");
        writer.addHeaderAlias("businessTypeStr", "操作类型");
        writer.addHeaderAlias("operIp", "IP地址");
        writer.addHeaderAlias("title", "事件描述");
        //合并单元格后的标题行，使用默认标题样式
        writer.merge(6, "系统日志清单");
        //一次性写出内容，使用默认样式，强制输出标题
        writer.write(array, true);
        //out为OutputStream，需要写出到的目标流，response为HttpServletResponse对象
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        //弹出下载对话框的文件名
         String filename = StrUtil.utf8Str("systemLog" +DateUtil.now());
        // The name is "systemLog" followed by the DateUtil.now() timestamp, with ".xls" appended.
        response.setHeader("Content-Disposition", "attachment;filename=" + filename + ".xls");

        // Declared outside the try block so that IoUtil.close can reach it after the finally block
        // has closed the writer.
        ServletOutputStream out=null;
        try {
            out=response.getOutputStream();
            // The workbook is written to the response stream, and the true argument asks the
            // writer to close that stream after writing.
            writer.flush(out, true);
        } catch(IOException e) {
            // An IOException from getOutputStream or flush is only printed. The method still
            // returns normally after the writer is closed.
            e.printStackTrace();
        }finally{
            // 关闭writer，释放内存
            writer.close();
        }
        //此处记得关闭输出Servlet 流
        IoUtil.close(out);
    }
}
