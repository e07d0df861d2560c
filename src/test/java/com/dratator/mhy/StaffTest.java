/*
 * Drives the staff endpoints through MockMvc as admin and checks the results on both sides: local
 * staff rows through StaffMapper or JdbcTemplate, and platform employees and access policies
 * through the two named services. The helpers call, form, get and upload send JSON, form
 * parameters, GET requests and in-memory Excel uploads, then decode the replies. excel turns a
 * downloaded workbook into text for substring checks. Tests that need staff create them with
 * random numbers from uid, mostly through add, with or without a card.
 */
package com.dratator.mhy;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.mapper.StaffMapper;
import com.dratator.mhy.service.StaffService;
import com.hxmz.api.IEmployeesService;
import com.hxmz.dto.business.AccessPolicyUpdate;
import com.hxmz.dto.business.Employee;
import com.hxmz.service.AccessService;
import com.hxmz.service.base.Store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class StaffTest extends BaseTest {
    @Autowired
    StaffMapper staffMapper;
    /**
     * Injected by bean name. The tests read platform employees through it to check what the
     * endpoints wrote.
     */
    @Resource(name = "SmartEmployeesService")
    IEmployeesService employeesService;
    /**
     * Injected by bean name. It is used to read and change platform access policies around
     * /addEmploy.
     */
    @Resource(name = "SmartAccessService")
    AccessService accessService;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    StaffService staffService;

    /**
     * Posts body as JSON through postJson and parses the reply into a JSONObject. The reply is
     * decoded as UTF-8 so the Chinese messages compare correctly.
     */
    JSONObject call(String url, Object body) throws Exception {
        return JSON.parseObject(postJson(url, body).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * Posts form parameters as admin. kv holds name and value pairs in order: ("staffId", "7",
     * "ytNumber", "123") sends two params. An odd count makes kv[i + 1] run past the array and
     * throw.
     */
    JSONObject form(String url, String... kv) throws Exception {
        var req = post(url).with(admin());
        for (int i = 0; i < kv.length; i += 2) {
            req.param(kv[i], kv[i + 1]);
        }
        return JSON.parseObject(mvc.perform(req).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * Returns nine random digits as a String, so leading zeros survive. It supplies the varying
     * part of serial, domain and card numbers.
     */
    static String uid() {
        return RandomUtil.randomNumbers(9);
    }

    /** Adds a staff through /staff/add; returns its row */
    Staff add(String card) throws Exception {
        // Serial numbers made here are the letter S followed by nine digits.
        String serial = "S" + uid();
        // The name starts with 员工, which the list query in staffAddEditListRemove filters on. The
        // domain number reuses the serial.
        JSONObject body = JSON.parseObject("{\"name\":\"员工" + serial + "\",\"domainNo\":\"d." + serial + "\"}");
        body.put("serialNumber", serial);
        body.put("ytNumber", card);
        // The test fails here unless the endpoint reports code 0, so the row looked up next
        // exists. card may be null for a staff with no card, as staffCards and employeePush use
        // it.
        assertEquals(0, call("/staff/add", body).getIntValue("code"));
        return staffMapper.selectStaffByNumber(serial);
    }

    /**
     * Reads the workbook's rows and returns their toString, so a header row prints as "[姓名, 工号,
     * 照片地址, 域账号, 物理卡号]" and callers can assert with contains.
     */
    String excel(byte[] bytes) {
        return ExcelUtil.getReader(new ByteArrayInputStream(bytes)).read().toString();
    }

    byte[] get(String url) throws Exception {
        return getAs(url).andReturn().getResponse().getContentAsByteArray();
    }

    /**
     * Builds a workbook from rows in memory and posts it as the multipart part "file" named f.xls.
     * The reply's raw bytes are returned for the caller to decode.
     */
    byte[] upload(String url, List<List<Object>> rows) throws Exception {
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.write(rows);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // flush(out, true) also closes out. A ByteArrayOutputStream ignores close, so toByteArray
        // still returns the written workbook.
        writer.flush(out, true);
        writer.close();
        return mvc.perform(multipart(url).file(new MockMultipartFile("file", "f.xls", null, out.toByteArray())).with(admin()))
                .andReturn().getResponse().getContentAsByteArray();
    }

    @Test
    void staffAddEditListRemove() throws Exception {
        String card = uid();
        Staff staff = add(card);
        // The staff row holds the platform employee id. Reading that employee back shows that add
        // pushed the card and placed the employee in dept-default.
        Employee employee = employeesService.getEmployeeById(staff.getEmployeeId());
        assertEquals(card, employee.cardNumber);
        assertEquals("dept-default", employee.departmentId);
        // Staff made through /staff/add carry data source "2". Staff made through
        // /staff/addStaffCard carry "1", as checked below.
        assertEquals("2", staff.getDataSrc());

        // a taken number or card is a BusinessException: code -1
        JSONObject dup = JSON.parseObject(JSON.toJSONString(staff));
        // Without id the request is a fresh add of an existing serial number, which the endpoint
        // must refuse.
        dup.remove("id");
        JSONObject ret = call("/staff/add", dup);
        assertEquals(-1, ret.getIntValue("code"));
        assertEquals("工号已存在", ret.getString("msg"));
        // a card-only staff is kept apart from /staff/list (data source 2)
        dup.put("serialNumber", "S" + uid());
        dup.put("ytNumber", uid());
        assertEquals(0, call("/staff/addStaffCard", dup).getIntValue("code"));
        assertEquals("1", staffMapper.selectStaffByNumber(dup.getString("serialNumber")).getDataSrc());
        // Both list queries combine the shared name prefix 员工 with one serial number. Total 0 for
        // the card-only staff, against a hit for the added staff, shows which list each one
        // appears in.
        JSONObject query = JSON.parseObject("{\"pageNum\":1,\"pageSize\":10,\"name\":\"员工\"}");
        query.put("serialNumber", dup.getString("serialNumber"));
        assertEquals(0, call("/staff/list", query).getIntValue("total"));
        query.put("serialNumber", staff.getSerialNumber());
        assertEquals(staff.getId(), call("/staff/list", query).getJSONArray("data").getJSONObject(0).getLong("id"));

        JSONObject edit = JSON.parseObject(JSON.toJSONString(staff));
        edit.put("name", "改名" + staff.getSerialNumber());
        // An empty ytNumber is sent together with the new name. Only the renamed platform employee
        // is checked afterwards.
        edit.put("ytNumber", "");
        assertEquals(0, call("/staff/edit", edit).getIntValue("code"));
        assertEquals("改名" + staff.getSerialNumber(), employeesService.getEmployeeById(staff.getEmployeeId()).name);
        // An id that no row has makes edit answer 员工不存在.
        edit.put("id", -1);
        assertEquals("员工不存在", call("/staff/edit", edit).getString("msg"));

        // Removal deletes both the platform employee and the local row. It also writes a sys_log
        // entry whose operated_name is the serial number followed by a colon, such as
        // S123456789:...
        assertEquals(0, call("/staff/remove", JSON.parseObject("{\"id\":" + staff.getId() + "}")).getIntValue("code"));
        assertNull(employeesService.getEmployeeById(staff.getEmployeeId()));
        assertNull(staffMapper.selectStaffById(staff.getId()));
        assertTrue(jdbc.queryForObject("select count(*) from sys_log where operated_name like ?", Integer.class,
                staff.getSerialNumber() + ":%") > 0);
        // Remove's not-found message ends in "!" and edit's does not, so each is compared exactly.
        assertEquals("员工不存在!", call("/staff/remove", JSON.parseObject("{\"id\":-1}")).getString("msg"));
    }

    @Test
    void importExport() throws Exception {
        // The template's header row lists the five columns that the upload below must follow.
        assertTrue(excel(get("/staff/downloadImportTemp")).contains("[姓名, 工号, 照片地址, 域账号, 物理卡号]"));

        String a = "I" + uid(), b = "I" + uid(), card = uid();
        // The reply is a plain-text summary, decoded as UTF-8 and matched by substring. Row order
        // decides which of the two rows gets the shared card.
        String ret = new String(upload("/staff/importStaffBatch", Arrays.asList(
                Arrays.asList("姓名", "工号", "照片地址", "域账号", "物理卡号"),
                Arrays.asList("导入甲", a, "http://photo.example/face.png", "d." + a, card),
                Arrays.asList("导入乙", b, "http://photo.example/b.jpg", "d." + b, card))), "UTF-8");
        // the second row's card is taken by the first
        assertTrue(ret.contains("批量导入员工成功1个，失败1个"), ret);
        Staff staff = staffMapper.selectStaffByNumber(a);
        // 照片地址经 photo-prefix-map 指到 HTTP 替身, 平台存的是图片的 Base64
        assertEquals(Base64.encode(FileUtil.readBytes(new File("stubs/photo/face.png"))), Store.DATA.images.get(employeesService.getEmployeeById(staff.getEmployeeId()).imageId));
        // The full export must include the newly imported serial a.
        assertTrue(excel(get("/staff/exportStaffAll")).contains(a));

        // 园区编号 1 is dept-a in yt.department-policies
        ret = new String(upload("/staff/importDeportment", Arrays.asList(
                Arrays.asList("工号", "园区编号"), Arrays.asList(a, 1), Arrays.asList(b, 2))), "UTF-8");
        // This upload sets departments by serial number. b has no staff because its import failed,
        // and it is the serial named in the failure list.
        assertTrue(ret.contains("成功1个，失败1个，失败的工号：" + b), ret);
        // The new department is written both to the platform employee and to the local staff row.
        assertEquals("dept-a", employeesService.getEmployeeById(staff.getEmployeeId()).departmentId);
        assertEquals("dept-a", staffMapper.selectStaffById(staff.getId()).getDepartmentId());
    }

    @Test
    void staffCards() throws Exception {
        String card = uid();
        // one holds card and two has none, so binding card to two must clash with one.
        Staff one = add(card), two = add(null);
        JSONObject ret = form("/staff/updateStaffCardById", "staffId", two.getId().toString(), "ytNumber", card);
        // This endpoint reports the clash with code 1, not the -1 that /staff/add uses.
        assertEquals(1, ret.getIntValue("code"));
        assertTrue(ret.getString("msg").contains("已被其他员工绑定"));

        String card2 = uid();
        // A free card binds, and it is pushed to two's platform employee.
        assertEquals(0, form("/staff/updateStaffCardById", "staffId", two.getId().toString(), "ytNumber", card2).getIntValue("code"));
        assertEquals(card2, employeesService.getEmployeeById(two.getEmployeeId()).cardNumber);

        // Filtering by the unique card2 yields exactly one record.
        JSONObject page = call("/staff/staffCardPage", JSON.parseObject("{\"pageNum\":1,\"pageSize\":5,\"ytNumber\":\"" + card2 + "\"}"));
        assertEquals(1, page.getIntValue("total"));
        // The export takes four path segments. Only the second, two's serial number, is set; the
        // others are the literal strings null, undefined and null.
        assertTrue(excel(get("/staff/exportStaffCard/null/" + two.getSerialNumber() + "/undefined/null")).contains(card2));

        // Unbinding leaves an empty string, not null, as one's platform card number.
        assertEquals(0, form("/staff/unbindingStaffCardById", "staffId", one.getId().toString()).getIntValue("code"));
        assertEquals("", employeesService.getEmployeeById(one.getEmployeeId()).cardNumber);
        assertEquals("员工不存在", form("/staff/unbindingStaffCardById", "staffId", "-1").getString("msg"));
    }

    @Test
    void hrLookup() throws Exception {
        // The values checked in this test are not created by it. Looking up the domain account
        // zhang.san yields number E0001.
        assertEquals("E0001", call("/staff/searchByDomain", JSON.parseObject("{\"domainNo\":\"zhang.san\"}"))
                .getJSONObject("data").getString("empNo"));
        // searchMdmEmp accepts flag empNo. Flag name is rejected with 查询标识错误, and flag domain with
        // the unknown account nobody yields a message starting 查询员工失败.
        assertEquals("李四", form("/staff/searchMdmEmp", "flag", "empNo", "condition", "E0002").getJSONObject("data").getString("name"));
        assertEquals("查询标识错误", form("/staff/searchMdmEmp", "flag", "name", "condition", "E0002").getString("msg"));
        assertTrue(form("/staff/searchMdmEmp", "flag", "domain", "condition", "nobody").getString("msg").startsWith("查询员工失败"));
    }

    @Test
    void employeePush() throws Exception {
        String no = "E" + uid(), card = uid();
        Staff from = add(null);
        // a card pushed from HR first leaves a card-only staff, not yet on the platform
        staffService.mergeStaff8SerialNumber(Staff.builder().serialNumber(no).ytNumber(card).build());
        // accessPolicyIds names policy-b directly, while employIdCopy names from, whose policies
        // are copied.
        JSONObject body = JSON.parseObject("{\"name\":\"推送\",\"photoUrl\":\"http://localhost:18090/photo/face.png\",\"accessPolicyIds\":\"policy-b\"}");
        body.put("employId", no);
        body.put("employIdCopy", from.getSerialNumber());
        // the copied staff is in policy-a
        String[] ids = accessService.getAccessPolicies("policy-a").employeeIds;
        // Appends from's employee to policy-a's current members before /addEmploy runs, so the
        // copy has a policy to carry over. policy-a keeps this member after the test.
        accessService.updateAccessPolicies("policy-a", AccessPolicyUpdate.builder().employeeIds(ArrayUtil.append(ids, from.getEmployeeId())).build());
        assertEquals(0, call("/addEmploy", body).getIntValue("code"));
        String employeeId = staffMapper.selectStaffByNumber(no).getEmployeeId();
        // The new employee gets the card stored by the earlier merge, matched through the shared
        // serial no.
        assertEquals(card, employeesService.getEmployeeById(employeeId).cardNumber);
        // The employee ends up in policy-a, copied from from, and in policy-b, named in the body.
        assertTrue(Arrays.asList(accessService.getAccessPolicies("policy-a").employeeIds).contains(employeeId));
        assertTrue(Arrays.asList(accessService.getAccessPolicies("policy-b").employeeIds).contains(employeeId));
        // An unknown policy id makes the same push answer code 500.
        body.put("accessPolicyIds", "no-such");
        assertEquals(500, call("/addEmploy", body).getIntValue("code"));

        JSONObject del = new JSONObject();
        del.put("employId", no);
        // Deleting by employId removes the platform employee. A second delete of the same employId
        // reports 删除员工执行异常：员工不存在!.
        assertEquals(0, call("/delEmploy", del).getIntValue("code"));
        assertNull(employeesService.getEmployeeById(employeeId));
        assertEquals("删除员工执行异常：员工不存在!", call("/delEmploy", del).getString("msg"));
    }
}
