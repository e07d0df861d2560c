/*
 * Serves HTTP endpoints under /personPassage that trigger passage syncing, return counts and
 * lookups, and produce spreadsheet or CSV downloads from service and mapper results. Each
 * spreadsheet export builds an XSSF workbook in memory, writes a header in row 0 and one data row
 * per item from row 1, serializes it to a byte array and returns it as an octet-stream attachment.
 * The CSV export instead writes pages of access records straight to the servlet response. It
 * resolves each record's serial number through two id-keyed maps that are loaded once per request.
 */
package com.dratator.mhy.controller;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.hxmz.api.IDepartmentService;
import com.hxmz.api.IEmployeesService;
import com.hxmz.api.IImagesService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AccessPolicy;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.Department;
import com.hxmz.dto.business.Employee;
import com.hxmz.dto.query.DepartmentQuery;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.dto.BaseStaff;
import com.dratator.mhy.dto.PolicyVerifyDto;
import com.dratator.mhy.mapper.StaffMapper;
import com.dratator.mhy.mapper.VisitorInfoMapper;
import com.dratator.mhy.service.PersonPassageService;
import com.dratator.mhy.util.YTDateUtil;
import com.dratator.mhy.vo.EmployeePassageVo;
import com.dratator.mhy.vo.PersonPassageAvgVo;

import io.swagger.annotations.Api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Validated
@Api(tags = "人员通行")
@RestController
@RequestMapping("/personPassage")
public class PersonPassageController extends BaseController {

    private static final Logger logger = LoggerFactory.getLogger(PersonPassageController.class);

    @Autowired
    private IImagesService imagesService;

    @Autowired
    private PersonPassageService personPassageService;

    /**
     * Injected by bean name, so this field gets the "SmartEmployeesService" bean even when other
     * IEmployeesService beans exist.
     */
    @Resource(name = "SmartEmployeesService")
    private IEmployeesService employeesService;

    @Autowired
    private IDepartmentService departmentService;

    /**
     * Supplies the serial-number-to-employee-id lookup, the staff list for the passage statistics,
     * and the employee map used by the CSV export.
     */
    @Resource
    private StaffMapper staffMapper;

    @Resource
    private VisitorInfoMapper visitorInfoMapper;

    /**
     * sync person passage
     * @return
     */
    @GetMapping("/syncPersonPassages/{startTime}/{endTime}")
    public HttpResult syncPersonPassages(@PathVariable("startTime") String startTime, @PathVariable("endTime") String endTime) {
        // Both path strings are passed through unparsed; their accepted format is decided by the
        // service.
        personPassageService.syncPersonPassages(startTime, endTime);
        return HttpResult.success();
    }

    @GetMapping("/personPassageCount/{startTime}/{endTime}/{serialNumber}")
    public HttpResult personPassageCount(@PathVariable("startTime") String startTime ,
                                     @PathVariable("endTime") String endTime,
                                     @PathVariable("serialNumber") String serialNumber) throws IOException {
        // If no staff row matches the serial number, this id can be null, and the count is 0.
        String employeeId = staffMapper.getEmployeeIdBySerialNumber(serialNumber);
        Integer count = StrUtil.isBlank(employeeId) ? 0 : personPassageService.queryPersonPassageCount(employeeId, startTime, endTime);
        return HttpResult.success(count);
    }

    /**
     * export one person passage
     * @return
     */
    @GetMapping("/exportPersonPassages/{startTime}/{endTime}/{serialNumber}")
    public ResponseEntity<ByteArrayResource> exportPersonPassages(@PathVariable("startTime") String startTime ,
                                                                  @PathVariable("endTime") String endTime,
                                                                  @PathVariable("serialNumber") String serialNumber) throws IOException {
        // The serial number goes to the service directly, whereas personPassageCount first
        // resolves it to an employee id.
        List<EmployeePassageVo> passages = personPassageService.getEmployeePassages(serialNumber, startTime, endTime);
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("人员信息");
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("姓名");
        headerRow.createCell(1).setCellValue("工号");
        headerRow.createCell(2).setCellValue("通行设备");
        headerRow.createCell(3).setCellValue("通行时间");

        // Data rows are offset by one because row 0 holds the header; for example, the third
        // passage (i = 2) lands in row 3.
        for (int i = 0; i < passages.size(); i++) {
            EmployeePassageVo passage = passages.get(i);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(passage.getEmployeeName());
            dataRow.createCell(1).setCellValue(passage.getSerialNumber());
            dataRow.createCell(2).setCellValue(passage.getDeviceName());
            dataRow.createCell(3).setCellValue(passage.getPassageTime());
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The whole workbook is serialized into memory before the response is built, so the body
        // is the complete file.
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        ByteArrayResource resource = new ByteArrayResource(excelBytes);
        HttpHeaders headers = new HttpHeaders();
        // The download name is the serial number path variable plus .xlsx; serial 1001 gives
        // 1001.xlsx.
        headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + serialNumber + ".xlsx");
        headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE);
        return ResponseEntity.ok().headers(headers).body(resource);
    }

    /**
     * export person passage max photos and person msg
     * @return
     * @throws IOException
     */
    @GetMapping("/export")
    public ResponseEntity<ByteArrayResource> export() throws IOException {
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("人员信息");

        // 设置表头
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("姓名");
        headerRow.createCell(1).setCellValue("工号");
        headerRow.createCell(2).setCellValue("平均分");
        headerRow.createCell(3).setCellValue("照片一");
        headerRow.createCell(4).setCellValue("照片二");
        headerRow.createCell(5).setCellValue("照片三");
        headerRow.createCell(6).setCellValue("照片四");
        headerRow.createCell(7).setCellValue("照片五");

        // 填充数据
        List<PersonPassageAvgVo> data = personPassageService.getAvgScoreLess85Point();
        logger.info("total person nums :: " + data.size());
        for (int i = 0; i < data.size(); i++) {
            PersonPassageAvgVo personPassage = data.get(i);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(personPassage.getPersonName());
            dataRow.createCell(1).setCellValue(personPassage.getSerialNumber());
            // The average is written as a numeric cell, not as text, so it can be sorted and
            // summed in the sheet.
            dataRow.createCell(2).setCellValue(personPassage.getAvgScore().doubleValue());
            // Photo columns follow the order of the returned ids; no more than the ids returned
            // are fetched.
            List<String> imageIds = personPassageService.getTop5FaceImageIds(personPassage.getPersonId());
            for (int j = 0; j < imageIds.size(); j++) {
                // The logged person number counts down: with 40 people, the first row logs 40 and
                // the last logs 1.
                logger.info("person num :: " + (data.size() - i) + " , personId :: " + personPassage.getPersonId() + " , imageId :: " + imageIds.get(j));
                // A blank id leaves its photo cell empty, but later photos keep their own column j
                // + 3 rather than shifting left.
                if (StrUtil.isBlank(imageIds.get(j))) continue;
                String imageBase64 = imagesService.getImageById(imageIds.get(j));
                // Column j + 3 maps the first id (j = 0) to column 3 ("照片一") and the fifth (j = 4)
                // to column 7.
                insertPhoto(sheet, dataRow, j + 3, imageBase64);
            }
            // Every data row gets a height of 100 points, including rows with no photos.
            dataRow.setHeightInPoints(100);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        ByteArrayResource resource = new ByteArrayResource(excelBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=data.xlsx");
        headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE);
        return ResponseEntity.ok().headers(headers).body(resource);
    }

    // 将照片插入 Excel 表格中的指定位置
    private void insertPhoto(Sheet sheet, Row row, Integer column, String faceImage) {
        // The string must be plain Base64; any other input makes the decoder throw
        // IllegalArgumentException, which propagates out of export and aborts the download.
        byte[] faceImageBytes = Base64.getDecoder().decode(faceImage);
        if (faceImageBytes != null) {
            Workbook workbook = sheet.getWorkbook();
            CreationHelper helper = workbook.getCreationHelper();
            Drawing<?> drawing = sheet.createDrawingPatriarch();
            ClientAnchor anchor = helper.createClientAnchor();
            // The anchor covers exactly one cell, from (column, row) to (column + 1, row + 1),
            // before the resize below recalculates its bottom-right corner.
            anchor.setCol1(column);
            anchor.setRow1(row.getRowNum());
            anchor.setCol2(column + 1);
            anchor.setRow2(row.getRowNum() + 1);
            // The bytes are registered as JPEG whatever their actual format.
            Picture picture = drawing.createPicture(anchor, workbook.addPicture(faceImageBytes, Workbook.PICTURE_TYPE_JPEG));
            // A scale of 1.0 sizes the picture to its original dimensions from the top-left
            // anchor, so the picture can extend past its cell.
            picture.resize(1.0);
        }
    }

    @GetMapping("/getAccessRecordCount/{startDate}/{endDate}")
    public HttpResult getAccessRecordCount(@PathVariable("startDate") String startDate,
                                           @PathVariable("endDate") String endDate) {
        // Passes null as the person id, unlike personPassageCount; what a null id selects is
        // decided by the service.
        Integer count = personPassageService.queryPersonPassageCount(null, startDate, endDate);
        return HttpResult.success(count);
    }

    @GetMapping("/getEmployeeById/{employeeId}")
    public HttpResult getEmployeeById(@PathVariable("employeeId") String employeeId) {

        Employee employee = employeesService.getEmployeeById(employeeId);
        return HttpResult.success(employee);
    }

    @GetMapping("/queryAccessPolicies/{pageNo}/{pageSize}")
    public HttpResult queryAccessPolicies(@PathVariable("pageNo") Integer pageNo,
                                          @PathVariable("pageSize") Integer pageSize) {
        // Page number and size go to the service unchanged, unlike queryDepartment, which replaces
        // missing or small values.
        List<AccessPolicy> policies = personPassageService.queryAccessPolicies(pageNo, pageSize);
        return HttpResult.success(policies);
    }

    @GetMapping("/queryDepartment/{name}/{pageNo}/{pageSize}")
    public HttpResult queryDepartment(@PathVariable("name") String name,
                                      @PathVariable("pageNo") Integer pageNo,
                                      @PathVariable("pageSize") Integer pageSize) {

        // A null value or any value of 1 or less falls back to a default. For example, pageNo 0
        // becomes 1, and pageSize 1 becomes 10, not 1.
        pageNo = pageNo != null && pageNo > 1 ? pageNo : 1;
        pageSize = pageSize != null && pageSize > 1 ? pageSize : 10;
        DepartmentQuery query = new DepartmentQuery();
        // A path variable cannot be omitted, so the literal segment "null" or a blank name means
        // no name filter.
        if (!"null".equals(name) && !StrUtil.isBlank(name)) {
            query.name = name;
        }
        // Converts the page to an offset: pageNo 3 with pageSize 20 gives start 40 and limit 20.
        query.start = (pageNo-1) * pageSize;
        query.limit = pageSize;

        PagedResponse<Department> response = departmentService.queryDepartmentPaged(query);
        // Only the current page's list is returned; the rest of the paged response is dropped.
        return HttpResult.success(response.result);
    }

    /**
     * export all persons and statistician person's passage number within two weeks
     * @return
     * @throws IOException
     */
    @GetMapping("/exportPassageStat")
    public ResponseEntity<ByteArrayResource> exportPassageStat() throws IOException {
        String DATE_FORMAT = "yyyy-MM-dd";
        String startDate = DateUtil.today();
        // endDate is 336 hours (14 days) before today, so it is earlier than startDate. The offset
        // is applied to today's midnight and then re-formatted, so no time of day remains. Both
        // strings go to the sheet name in this order; the count runs from endDate to startDate.
        String endDate = DateUtil.format(DateUtil.offset(DateUtil.parse(startDate, DATE_FORMAT), DateField.HOUR_OF_DAY, -336), DATE_FORMAT);
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet(String.format("人员通行统计(%s~%s)", startDate, endDate));

        // 设置表头
        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("姓名");
        headerRow.createCell(1).setCellValue("域账号");
        headerRow.createCell(2).setCellValue("工号");
        headerRow.createCell(3).setCellValue("通行次数");

        // Each staff entry produces one row and one passage-count call, so the export runs one
        // service call per staff member.
        List<BaseStaff> staffs = staffMapper.selectBaseStaff();

        for (int i = 0; i < staffs.size(); i++) {
            BaseStaff staff = staffs.get(i);
            Integer passageNumber = personPassageService.selectPassageNumberByPersonId(staff.getEmployeeId(), endDate, startDate);
            // Logs progress: with 50 staff, the first iteration logs 1 current and 49 remaining.
            logger.info("current peson num: " + (i + 1) + ", residue person num: " + (staffs.size() - i - 1) + ", passage number: " + passageNumber);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(staff.getName());
            dataRow.createCell(1).setCellValue(staff.getDomainNo());
            dataRow.createCell(2).setCellValue(staff.getSerialNumber());
            // The Integer count is unboxed into a numeric cell.
            dataRow.createCell(3).setCellValue(passageNumber);
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        ByteArrayResource resource = new ByteArrayResource(excelBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=passage-statisticians.xlsx");
        headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE);
        return ResponseEntity.ok().headers(headers).body(resource);
    }

    /**
     * 导出员工核查表
     * @return
     * @throws IOException
     */
    @GetMapping("/exportEmployeeCheck")
    public ResponseEntity<ByteArrayResource> exportEmployeeCheck() throws IOException {
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("员工信息核查记录表");

        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("ID");
        headerRow.createCell(1).setCellValue("姓名");
        headerRow.createCell(2).setCellValue("工号");
        headerRow.createCell(3).setCellValue("卡号");

        // Column 3 is filled from getYtNumber, under the card number header.
        List<BaseStaff> staffs = personPassageService.checkEmployees();

        for (int i = 0; i < staffs.size(); i++) {
            BaseStaff staff = staffs.get(i);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(staff.getEmployeeId());
            dataRow.createCell(1).setCellValue(staff.getName());
            dataRow.createCell(2).setCellValue(staff.getSerialNumber());
            dataRow.createCell(3).setCellValue(staff.getYtNumber());
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        ByteArrayResource resource = new ByteArrayResource(excelBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=check-employees.xlsx");
        headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE);
        return ResponseEntity.ok().headers(headers).body(resource);
    }

    /**
     * 导出策略核查表
     * @return
     * @throws IOException
     */
    @GetMapping("/exportPolicyCheck")
    public ResponseEntity<ByteArrayResource> exportPolicyCheck() throws IOException {
        Workbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet("策略信息核查表");

        Row headerRow = sheet.createRow(0);
        headerRow.createCell(0).setCellValue("策略名称");
        headerRow.createCell(1).setCellValue("策略人数");
        headerRow.createCell(2).setCellValue("慧溪策略名称");
        headerRow.createCell(3).setCellValue("慧溪策略人数");
        headerRow.createCell(4).setCellValue("人员唯一标识");

        List<PolicyVerifyDto> policyVerifies = personPassageService.checkPolicies();

        for (int i = 0; i < policyVerifies.size(); i++) {
            PolicyVerifyDto policyVerify = policyVerifies.get(i);
            Row dataRow = sheet.createRow(i + 1);
            dataRow.createCell(0).setCellValue(policyVerify.getPolicyName());
            dataRow.createCell(1).setCellValue(policyVerify.getPersonNum());
            dataRow.createCell(2).setCellValue(policyVerify.getYtPolicyName());
            dataRow.createCell(3).setCellValue(policyVerify.getYtPersonNum());
            List<String> diffEmployeeIds = policyVerify.getDiffEmployeeIds();
            // The differing ids are joined into a single cell, so ["a", "b"] becomes "a,b". A null
            // or empty list still creates the cell, with an empty value, so every row has column
            // 4.
            if (!CollectionUtils.isEmpty(diffEmployeeIds)) {
                String diffEmployeeIdStr = String.join(",", diffEmployeeIds);
                dataRow.createCell(4).setCellValue(diffEmployeeIdStr);
            } else {
                dataRow.createCell(4).setCellValue("");
            }
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        workbook.write(outputStream);
        byte[] excelBytes = outputStream.toByteArray();

        ByteArrayResource resource = new ByteArrayResource(excelBytes);
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=check-policies.xlsx");
        headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE);
        return ResponseEntity.ok().headers(headers).body(resource);
    }

    /**
     * 根据时间段导出通行记录
     */
    @GetMapping("/exportCsv/{startDate}/{endDate}")
    public void exportCsv(@PathVariable("startDate") String startDate,
                          @PathVariable("endDate") String endDate ,
                          HttpServletResponse response)  {
        //设置响应头
        response.setContentType("text/csv;charset=UTF-8");
        // The file name embeds both path dates, for example
        // person_passage_2024-01-01_2024-01-31.csv for those two inputs.
        response.setHeader("Content-Disposition", "attachment;filename=\"person_passage_"+startDate + "_" + endDate+".csv\"");
        // Page size for every selectAccessRecord call; also the divisor that sets the page count
        // below.
        int limit = 1000;

        // Loaded once, before any page is read, and keyed by person id. getSerialNumber reads
        // "serial_number" and "job_no" from the inner maps.
        Map<String, Map> employeeMap = staffMapper.getEmpIdAndSerialNumberMaps();
        Map<String, Map> visitorMap = visitorInfoMapper.getVisitorIdAndJobNoMaps();

        // The first page is fetched before the writer opens; its total decides how many more pages
        // are requested.
        PagedResponse<AccessRecord> records = personPassageService.selectAccessRecord(1, limit,null, startDate, endDate);
        // Try-with-resources closes the writer, which ends the response body when the block exits.
        try (PrintWriter writer = response.getWriter()) {
            //写入表头
            writer.append('\ufeff');
            writer.append("ID,通行时间,设备名称,姓名,工号,卡号,通行结果\n");
            // With no first page, or a total of 0, the file holds only the BOM and the header
            // line.
            if (records != null && records.total > 0) {

                records.result.stream().forEach(item -> {
                    String serialNumber = getSerialNumber(employeeMap, visitorMap, item);
                    // Text fields pass through csv() for quoting, while the id and pass result are
                    // written as they are. A blank time becomes an empty field; any other time is
                    // converted by YTDateUtil.UTCToCSTString.
                    String content = String.format("%s,%s,%s,%s,%s,%s,%s\n",
                            item.getId(),
                            StrUtil.isBlank(item.getTime()) ? "":YTDateUtil.UTCToCSTString(item.getTime()),
                            csv(item.getDeviceName()),
                            csv(item.getName()),
                            csv(serialNumber),
                            csv(item.getCardNumber()),
                            item.getPassResult());
                    writer.append(content);
                });

                // Ceiling division: a total of 2500 gives 2 + 1 = 3 pages, while 2000 gives
                // exactly 2.
                int totalPage = records.total / limit  + (records.total % limit != 0? 1 : 0);
                if (totalPage > 1) {
                    // Requests pages 2 through totalPage; totalPage is fixed from the first
                    // response and is not recomputed from later totals.
                    for (int i = 2; i <= totalPage; i++) {
                        logger.info("access record total page: {}, current page: {}", totalPage, i);
                        records = personPassageService.selectAccessRecord(i, limit,null, startDate, endDate);
                        // A later page that comes back null or with total 0 is skipped, and the
                        // loop goes on to the next page.
                        if (records != null && records.total > 0) {
                            records.result.forEach(item -> {
                                String serialNumber = getSerialNumber(employeeMap, visitorMap, item);
                                String content = String.format("%s,%s,%s,%s,%s,%s,%s\n",
                                        item.getId(),
                                        StrUtil.isBlank(item.getTime()) ? "" : YTDateUtil.UTCToCSTString(item.getTime()),
                                        csv(item.getDeviceName()),
                                        csv(item.getName()),
                                        csv(serialNumber),
                                        csv(item.getCardNumber()),
                                        item.getPassResult());
                                writer.append(content);
                            });
                        }
                    }
                }
            }
        } catch (IOException e) {
          // An IOException from getWriter or from writing is only printed; the method still
          // returns normally, so the client may receive a truncated file.
          e.printStackTrace();
        }
    }

    /**
     * A field holding a comma, quote or line break is quoted, with its quotes doubled. Any other
     * value, null included, is written as before.
     */
    private static String csv(String value) {
        // For example, a,b becomes "a,b", and say "hi" becomes "say ""hi""". A value with none of
        // these characters is returned unchanged.
        return StrUtil.containsAny(value, ",", "\"", "\n", "\r") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    private String getSerialNumber(Map<String, Map> employeeMap, Map<String, Map> visitorMap, AccessRecord item) {
        // Only the exact type "EMPLOYEE" uses the employee map; any other type, null included, is
        // looked up in the visitor map.
        if ("EMPLOYEE".equals(item.getPersonType())) {
            if (employeeMap == null) {
               return "";
            }
            Map<String, String> empMap = employeeMap.get(item.getPersonId());
            // An unknown person id gives "". If the person's entry lacks "serial_number", null is
            // returned, and csv passes that null through unchanged.
            return empMap == null ? "" : empMap.get("serial_number");
        } else {
            if (visitorMap == null) {
               return "";
            }
            Map<String, String> vistMap = visitorMap.get(item.getPersonId());
            // Visitors resolve to their "job_no" value. A missing map or unknown id gives "", as
            // for employees.
            return vistMap == null ? "" : vistMap.get("job_no");
        }
    }
}
