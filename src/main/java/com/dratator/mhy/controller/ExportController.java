/*
 * Builds Excel (.xlsx) downloads of employees, visitors and devices, with one GET endpoint for
 * each. Every handler follows the same steps: create an in-memory XSSF workbook with one sheet
 * named after the entity and today's date, write a header row, fetch the full list from
 * ExportService and write one row per record below it, serialise the workbook to a byte array, and
 * return it with download headers. Nothing is shared between requests, so each call builds its own
 * workbook.
 */
package com.dratator.mhy.controller;

import cn.hutool.core.date.DateUtil;

import com.hxmz.dto.business.Device;
import com.dratator.mhy.service.ExportService;
import com.dratator.mhy.vo.export.EmployeeVo;
import com.dratator.mhy.vo.export.VisitorVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * * @description: 导出excel
 * 
 */
@RestController
@RequestMapping("/export")
public class ExportController {

    /**
     * Supplies the three full lists. Each export reads its list once with no paging, so the whole
     * result is held in memory.
     */
    @Autowired
    private ExportService exportService;

    @GetMapping("/employees")
    public ResponseEntity<ByteArrayResource> employees() throws IOException {
        // 创建工作簿和工作表
        Workbook workbook = new XSSFWorkbook();
        // The sheet name is the entity plus DateUtil.today(), the current day as yyyy-MM-dd. The
        // tab shows the export day while the download file name stays fixed.
        Sheet sheet = workbook.createSheet(String.format("employees-%s", DateUtil.today()));

        // 创建标题行并设置单元格值
        Row headerRow = sheet.createRow(0);
        // Header cell indexes 0 to 5 must match the data cell indexes written in the loop below,
        // so a new column has to be added in both places.
        headerRow.createCell(0).setCellValue("员工ID");
        headerRow.createCell(1).setCellValue("姓名");
        headerRow.createCell(2).setCellValue("域账号");
        headerRow.createCell(3).setCellValue("工号");
        headerRow.createCell(4).setCellValue("卡号");
        headerRow.createCell(5).setCellValue("状态");

        // 查询所有员工数据并填充到sheet中
        List<EmployeeVo> employees = exportService.getAllEmployees();
        // An empty list gives a sheet with only the header row.
        for (int i = 0; i < employees.size(); i++) {
            EmployeeVo employee = employees.get(i);
            // Data starts at row 1 because row 0 holds the header. The first employee (i = 0) goes
            // to row 1 and the third (i = 2) to row 3.
            Row dataRow = sheet.createRow(i + 1);

            dataRow.createCell(0).setCellValue(employee.getEmployeeId());
            dataRow.createCell(1).setCellValue(employee.getName());
            dataRow.createCell(2).setCellValue(employee.getDomainNo());
            dataRow.createCell(3).setCellValue(employee.getSerialNumber());
            dataRow.createCell(4).setCellValue(employee.getCardNumber());
            // Only the exact string "1" maps to 已删除. A null, "0" or any other value shows 未删除, and
            // calling equals on the literal keeps a null status from throwing.
            dataRow.createCell(5).setCellValue("1".equals(employee.getDeleteStatus()) ? "已删除" : "未删除");
        }

        // 将工作簿写入到ByteArrayOutputStream中
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The whole file is built in memory before any response exists, so a write failure
        // propagates as IOException rather than producing a partial body.
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        // 创建HttpHeaders并设置响应头信息
        HttpHeaders headers = new HttpHeaders();
        // "attachment" tells the browser to save the body under this name instead of displaying
        // it, and octet-stream marks the body as generic binary.
        headers.add("Content-Disposition", "attachment; filename=empolyees.xlsx");
        headers.add("Content-Type", "application/octet-stream");

        // 返回ResponseEntity，其中包含字节数组和HttpHeaders
        return ResponseEntity.ok().headers(headers).body(new ByteArrayResource(excelBytes));
    }

    /**
     * Same flow as the employee export, but with five columns and no domain-account column. Status
     * uses the same "1" rule.
     */
    @GetMapping("/visitors")
    public ResponseEntity<ByteArrayResource> visitors() throws IOException {

        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet(String.format("visitors-%s", DateUtil.today()));

        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("访客ID");
        headerRow.createCell(1).setCellValue("姓名");
        headerRow.createCell(2).setCellValue("工号");
        headerRow.createCell(3).setCellValue("卡号");
        headerRow.createCell(4).setCellValue("状态");

        List<VisitorVo> visitors = exportService.getAllVisitors();
        for (int i = 0; i < visitors.size(); i++) {
            VisitorVo visitor = visitors.get(i);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(visitor.getVisitorId());
            dataRow.createCell(1).setCellValue(visitor.getName());
            dataRow.createCell(2).setCellValue(visitor.getSerialNumber());
            dataRow.createCell(3).setCellValue(visitor.getCardNumber());
            dataRow.createCell(4).setCellValue("1".equals(visitor.getDeleteStatus()) ? "已删除" : "未删除");
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Disposition", "attachment; filename=visitors.xlsx");
        headers.add("Content-Type", "application/octet-stream");

        return ResponseEntity.ok().headers(headers).body(new ByteArrayResource(excelBytes));
    }

    /**
     * Same flow with four columns. Values are read directly from Device fields rather than through
     * getters.
     */
    @GetMapping("/devices")
    public ResponseEntity<ByteArrayResource> devices() throws IOException {
        // 创建工作簿和工作表
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet(String.format("devices-%s", DateUtil.today()));

        // 创建标题行并设置单元格值
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("设备ID");
        headerRow.createCell(1).setCellValue("设备名称");
        headerRow.createCell(2).setCellValue("设备IP");
        headerRow.createCell(3).setCellValue("设备组");

        // 查询所有设备并填充到sheet中
        List<Device> devices = exportService.getAllDevices();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            Row dataRow = sheet.createRow(i + 1);

            dataRow.createCell(0).setCellValue(device.id);
            // deviceMeta is dereferenced for both name and IP, so every device must carry it. A
            // null deviceMeta throws NullPointerException and aborts the whole export, not just
            // that row.
            dataRow.createCell(1).setCellValue(device.deviceMeta.deviceName);
            dataRow.createCell(2).setCellValue(device.deviceMeta.ip);
            dataRow.createCell(3).setCellValue(device.deviceGroupName);
        }

        // 将工作簿写入到ByteArrayOutputStream中
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        // 创建HttpHeaders并设置响应头信息
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Disposition", "attachment; filename=devices.xlsx");
        headers.add("Content-Type", "application/octet-stream");

        // 返回ResponseEntity，其中包含字节数组和HttpHeaders
        return ResponseEntity.ok().headers(headers).body(new ByteArrayResource(excelBytes));
    }
}
