/*
 * Integration tests for attendance sync and repair, person passage queries and exports,
 * departments, strangers and images, run against seeded platform data in Store.DATA and local
 * tables. A @BeforeEach hook makes sure three local staff rows map platform employee ids to work
 * numbers. Tests that add platform records remove them in finally blocks, so later tests see only
 * the seeded set. Repair data that is sent out is checked by reading what the open API path
 * recorded.
 */
package com.dratator.mhy;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.poi.excel.ExcelUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.dao.AttendDailyCountDao;
import com.dratator.mhy.dao.AttendRecordsDao;
import com.dratator.mhy.entity.AttendDailyCount;
import com.dratator.mhy.entity.AttendRecords;
import com.dratator.mhy.service.PersonPassageService;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.AttendanceRecord;
import com.hxmz.service.base.Store;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.DigestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 考勤、人员通行、部门、陌生人与图片; 平台替身按 stubs/hxmz/data.json 装入, 补数据推送需要 HTTP 替身在运行
 */
class AttendTest extends BaseTest {
    /** data.json 中 2024-03-04 有李四、王五的通行记录与李四的考勤 */
    static final String DAY = "2024-03-04";
    /**
     * Endpoint that lists the requests recorded under the open API path.
     */
    static final String OPEN_API = "http://localhost:18090/received?path=/mihoyo-openapi-server/";

    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    AttendRecordsDao recordsDao;
    @Autowired
    AttendDailyCountDao dailyCountDao;
    @Autowired
    PersonPassageService personPassageService;

    /** 平台员工 emp-001..003 对应的本地员工 */
    @BeforeEach
    void staff() {
        String[][] staff = {{"emp-001", "张三", "06121"}, {"emp-002", "李四", "06122"}, {"emp-003", "王五", "06123"}};
        for (String[] s : staff) {
            // The insert ... where not exists makes the hook safe to repeat: a row is added only
            // when its employee_id is absent, so reruns create no duplicates.
            jdbc.update("insert into staff (employee_id, name, serial_number) select ?, ?, ? from dual"
                    + " where not exists (select 1 from staff where employee_id = ?)", s[0], s[1], s[2], s[0]);
        }
    }

    JSONObject json(String url, Object body) throws Exception {
        // Posts the body and parses the response, decoded as UTF-8 so Chinese names compare
        // correctly.
        return JSON.parseObject(postJson(url, body).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    JSONObject get(String url) throws Exception {
        return JSON.parseObject(getAs(url).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    List<List<Object>> excel(String url) throws Exception {
        byte[] bytes = getAs(url).andReturn().getResponse().getContentAsByteArray();
        // Reads the first sheet of the downloaded workbook as rows of cells; row 0 is the header.
        return ExcelUtil.getReader(new ByteArrayInputStream(bytes)).read();
    }

    Map<String, AttendRecords> day() {
        // Keyed by platform person id. toMap throws on a duplicate key, so the test also fails if
        // sync writes two rows for one person on that day.
        return recordsDao.findAll(Example.of(new AttendRecords().setAttendDate(DAY))).stream()
                .collect(Collectors.toMap(AttendRecords::getPersonId, Function.identity()));
    }

    /** 开放接口替身收到的该考勤日的补数据 */
    List<JSONObject> sent(String date) {
        // Records without a body are skipped. Bodies whose attendDate matches are kept in recorded
        // order.
        return JSON.parseArray(HttpUtil.get(OPEN_API)).stream().map(r -> ((JSONObject) r).getJSONObject("body"))
                .filter(b -> b != null && date.equals(b.getString("attendDate"))).collect(Collectors.toList());
    }

    @Test
    void attendanceSyncAddAndList() throws Exception {
        String today = DateUtil.today();
        // After the sync, today's attendance has two rows. pageSize 1 returns one row, while total
        // still reports 2.
        assertEquals(0, get("/synAttend").getIntValue("code"));
        JSONObject page = json("/attend/list", JSON.parseObject("{\"pageNum\":1,\"pageSize\":1}").fluentPut("attendDate", today));
        assertEquals(2, page.getLongValue("total"));
        assertEquals(1, page.getJSONArray("data").size());
        // 同步后平台人员id换成了工号
        JSONObject row = json("/attend/list", new JSONObject().fluentPut("attendDate", today).fluentPut("employeeId", "06121"))
                .getJSONArray("data").getJSONObject(0);
        // The row keeps its platform attendance id and sign-in device name, while its employeeId
        // is now the work number.
        assertEquals("att-001", row.getString("attendId"));
        assertEquals("东门闸机1", row.getString("signInDeviceName"));

        // The random suffix lets the list query below find exactly the row added here.
        String name = "王五" + RandomUtil.randomNumbers(8);
        // The row is added with platform id emp-003; synEmployeeId then rewrites it to work number
        // 06123 from the staff table.
        assertEquals(0, json("/attend/add", new JSONObject().fluentPut("attendDate", DAY).fluentPut("employeeId", "emp-003")
                .fluentPut("employeeName", name)).getIntValue("code"));
        assertEquals(0, get("/attend/synEmployeeId").getIntValue("code"));
        JSONArray added = json("/attend/list", new JSONObject().fluentPut("employeeName", name)).getJSONArray("data");
        assertEquals("06123", added.getJSONObject(0).getString("employeeId"));
    }

    /** 东门闸机1上的一条员工通行, time 为UTC */
    static AccessRecord passage(String personId, String name, String time) {
        AccessRecord record = new AccessRecord();
        // The random suffix gives each call its own record id, so several passages can be added
        // side by side.
        record.setId("rec-late-" + RandomUtil.randomNumbers(6));
        record.setPersonId(personId);
        record.setPersonType("EMPLOYEE");
        record.setName(name);
        record.setDeviceId("dev-east-1");
        record.setDeviceName("东门闸机1");
        record.setTime(time);
        return record;
    }

    @Test
    void dailyAttendanceThenRepair() throws Exception {
        // Clears the day's rows so the sync recreates them from scratch.
        recordsDao.deleteAll(day().values());
        // 王五的考勤比他唯一的通行(18:00)进门更早、出门更晚, 两头都取考勤的时间
        AttendanceRecord wangAttend = new AttendanceRecord();
        wangAttend.employeeId = "emp-003";
        wangAttend.employeeName = "王五";
        wangAttend.date = DAY;
        // 09:30Z and 10:30Z show as 17:30 and 18:30 local time, eight hours ahead, matching the
        // assertion below.
        wangAttend.signInTime = DAY + "T09:30:00Z";
        wangAttend.signOutTime = DAY + "T10:30:00Z";
        wangAttend.signInDeviceName = wangAttend.signOutDeviceName = "西区闸机";
        Store.DATA.attendanceRecords.add(wangAttend);
        try {
            assertEquals(0, get("/equip/synAttendDate?date=" + DAY).getIntValue("code"));
        } finally {
            // finally removes the extra attendance even if the sync fails, so other tests keep the
            // seeded set.
            Store.DATA.attendanceRecords.remove(wangAttend);
        }
        Map<String, AttendRecords> rows = day();
        // Only emp-002 and emp-003 have data on that day, so two rows are expected.
        assertEquals(2, rows.size());
        AttendRecords li = rows.get("emp-002");
        assertEquals("06122", li.getEmployeeId());
        assertEquals("东门闸机2", li.getSignInDeviceName());
        assertEquals("会议室A门禁", li.getSignOutDeviceName());
        assertEquals("西区闸机", rows.get("emp-003").getSignInDeviceName());
        // The attendance times win over the single 18:00 passage, because 17:30 is earlier and
        // 18:30 is later.
        assertEquals(List.of(DAY + " 17:30:00", DAY + " 18:30:00"), List.of(rows.get("emp-003").getStartTime(), rows.get("emp-003").getEndTime()));
        AttendDailyCount count = dailyCountDao.findOne(Example.of(new AttendDailyCount().setAttendDate(DAY))).get();
        assertEquals(3, count.getAccessCount());
        // 当前全部故障设备 (平台替身: dev-east-2, dev-west-1, dev-cam-1)
        assertEquals("dev-cam-1,dev-east-2,dev-west-1", count.getDeviceIdsError());
        // errorTotal equals the number of listed failing devices.
        assertEquals(3, count.getErrorTotal());

        // 当天 dev-east-1 故障, 恢复后补传了王五更晚(20:00)、更早(16:00)的通行与张三当天唯一的通行:
        // 补数据改王五的上下班打卡, 新增张三的记录, 仍故障的设备留在当天记录里
        String stillFailing = count.getDeviceIdsError();
        // Marks dev-east-1 as failing on that day and raises errorTotal to match; this is the
        // state that repair works from.
        dailyCountDao.save(count.setDeviceIdsError("dev-east-1," + stillFailing).setErrorTotal(count.getErrorTotal() + 1));
        // 12:00Z, 08:00Z and 11:00Z become 20:00, 16:00 and 19:00 local time.
        List<AccessRecord> late = List.of(passage("emp-003", "王五", DAY + "T12:00:00Z"),
                passage("emp-003", "王五", DAY + "T08:00:00Z"), passage("emp-001", "张三", DAY + "T11:00:00Z"));
        Store.DATA.accessRecords.addAll(late);
        // Baseline count, so the wait below can detect the new send.
        int before = sent(DAY).size();
        try {
            assertEquals(0, get("/equip/repairAccessRecords").getIntValue("code"));
        } finally {
            Store.DATA.accessRecords.removeAll(late);
        }
        AttendRecords wang = day().get("emp-003");
        // emp-003's day widens to 16:00–20:00, and both ends now come from dev-east-1.
        assertEquals(List.of(DAY + " 16:00:00", DAY + " 20:00:00"), List.of(wang.getStartTime(), wang.getEndTime()));
        assertEquals("东门闸机1", wang.getSignInDeviceName());
        assertEquals("东门闸机1", wang.getSignOutDeviceName());
        // dataVersion goes from 0 to 1 after one repair.
        assertEquals(1, wang.getDataVersion());
        AttendRecords zhang = day().get("emp-001");
        // emp-001's only passage, at 19:00, is both the start and the end.
        assertEquals(List.of(DAY + " 19:00:00", DAY + " 19:00:00"), List.of(zhang.getStartTime(), zhang.getEndTime()));
        count = dailyCountDao.findById(count.getId()).get();
        // Repair took dev-east-1 out of the error list and left the devices that are still
        // failing.
        assertEquals(stillFailing, count.getDeviceIdsError());

        List<JSONObject> bodies = sent(DAY);
        // Sending is asynchronous, so the test polls up to 50 × 200 ms for a new record.
        for (int i = 0; i < 50 && bodies.size() == before; i++) {
            Thread.sleep(200);
            bodies = sent(DAY);
        }
        JSONObject sent = bodies.get(bodies.size() - 1);
        // attendVersion carries the new dataVersion of 1.
        assertEquals("1", sent.getString("attendVersion"));
        // isMax is true only when no device is still failing; here three are, so it must be false.
        assertEquals(stillFailing.isEmpty(), sent.getBoolean("isMax"));
        // Only the two changed people are sent, not emp-002.
        assertEquals(2, sent.getJSONArray("attendList").size());
        JSONObject repaired = sent.getJSONArray("attendList").toJavaList(JSONObject.class).stream()
                .filter(r -> "emp-003".equals(r.getString("personId"))).findFirst().get();
        assertEquals("东门闸机1", repaired.getString("deviceStart"));
        assertEquals(DAY + " 20:00:00", repaired.getString("timeEnd"));

        before = sent(DateUtil.today()).size();
        assertEquals(0, get("/equip/sendAttendRepairData").getIntValue("code"));
        // This send uses today's date; only an increase in today's records is checked.
        assertTrue(sent(DateUtil.today()).size() > before);
    }

    @Test
    void partnerQueriesAttendRecords() throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        // The token is md5 of startDate + endDate + time + secret, in that order.
        String token = DigestUtils.md5DigestAsHex((DAY + DAY + time + "YITU_SECRET_PLACEHOLDER").getBytes());
        JSONObject res = json("/api/attend_records/query", new JSONObject().fluentPut("startDate", DAY)
                .fluentPut("endDate", DAY).fluentPut("time", time).fluentPut("token", token));
        assertEquals(0, res.getIntValue("code"));
        JSONObject li = res.getJSONArray("data").getJSONObject(0);
        // The first row is emp-002, the only person with attendance seeded for that day.
        assertEquals("emp-002", li.getString("personId"));
        assertEquals("06122", li.getString("employeeId"));
        assertEquals("会议室A门禁", li.getString("deviceEnd"));
    }

    @Test
    void personPassages() throws Exception {
        String range = DAY + "/" + DAY;
        assertEquals(0, get("/personPassage/syncPersonPassages/" + range).getIntValue("code"));
        // 06122 has two passages in the range; an unknown work number counts 0 instead of failing.
        assertEquals(2, get("/personPassage/personPassageCount/" + range + "/06122").getIntValue("data"));
        assertEquals(0, get("/personPassage/personPassageCount/" + range + "/nosuch").getIntValue("data"));
        // 今天西区闸机上有王五的一次通行
        assertEquals(1, personPassageService.queryAccessRecord("dev-west-1").size());
        // Three passages are seeded for that day in total.
        assertEquals(3, get("/personPassage/getAccessRecordCount/" + range).getIntValue("data"));
        assertEquals("张三", get("/personPassage/getEmployeeById/emp-001").getJSONObject("data").getString("name"));
        assertEquals(2, get("/personPassage/queryAccessPolicies/1/2").getJSONArray("data").size());
        assertEquals(2, get("/personPassage/queryDepartment/园区/1/10").getJSONArray("data").size());
        assertEquals(2, get("/personPassage/queryDepartment/null/2/2").getJSONArray("data").size());

        List<List<Object>> li = excel("/personPassage/exportPersonPassages/" + range + "/06122");
        assertEquals(List.of("李四", "06122", "东门闸机2"), li.get(1).subList(0, 3));
        // A header row plus 06122's two passages; the first three columns are name, work number
        // and device.
        assertEquals(3, li.size());
        // 平均分低于85分的人员及其抓拍
        String low = excel("/personPassage/export").toString();
        assertTrue(low.contains("李四") && low.contains("王五"));
        assertFalse(low.contains("张三"));
        // 两周内的通行次数: 王五今天一次; 没有平台人员id的员工不计入
        String noPlatformId = "N" + RandomUtil.randomNumbers(8);
        jdbc.update("insert into staff (name, serial_number) values (?, ?)", "无平台id", noPlatformId);
        String stat = excel("/personPassage/exportPassageStat").toString();
        // The 06123 row ends with count 1, which shows in List.toString as "06123, 1]".
        assertTrue(stat.contains("06123, 1]"));
        assertFalse(stat.contains(noPlatformId));
        assertFalse(excel("/personPassage/exportEmployeeCheck").toString().contains("emp-001"));
        assertEquals("策略名称", excel("/personPassage/exportPolicyCheck").get(0).get(0));
        String csv = getAs("/personPassage/exportCsv/" + range).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // A header line plus three passages gives four lines.
        assertEquals(4, csv.split("\n").length);
        assertTrue(csv.contains(",西区闸机,王五,06123,1003,FACE_PASS"));
        // 设备名、姓名里的逗号与引号不让列错位
        AccessRecord quoted = passage("emp-002", "李,四", "2024-03-05T03:00:00Z");
        // The device name contains quotes and the name contains a comma, so both need CSV quoting.
        quoted.setDeviceName("东门\"闸机\"");
        Store.DATA.accessRecords.add(quoted);
        try {
            csv = getAs("/personPassage/exportCsv/2024-03-05/2024-03-05").andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        } finally {
            // finally removes the extra record so the seeded data stays unchanged for other tests.
            Store.DATA.accessRecords.remove(quoted);
        }
        // Quotes inside a field are doubled and the field is wrapped in quotes, and a field with a
        // comma is wrapped too; 03:00Z shows as 11:00 local time.
        assertTrue(csv.contains(",2024-03-05 11:00:00,\"东门\"\"闸机\"\"\",\"李,四\",06122,"));
    }

    @Test
    void departmentsByNameAndPage() throws Exception {
        JSONObject res = json("/department/list", "{\"name\":\"园区\",\"start\":1,\"limit\":1}");
        // The name filter matches two departments; start 1 with limit 1 returns only the first
        // one.
        assertEquals(2, res.getIntValue("total"));
        assertEquals("园区B部", res.getJSONArray("result").getJSONObject(0).getString("name"));
    }

    @Test
    void strangerPeersAndImage() throws Exception {
        // The stranger list takes form parameters instead of JSON, hence the direct mvc call with
        // admin().
        JSONObject res = JSON.parseObject(mvc.perform(post("/stranger/list").with(admin()).param("strangerId", "stranger-001")
                .param("start", "1").param("limit", "1")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        assertEquals(2, res.getIntValue("total"));
        assertEquals("赵六", res.getJSONArray("result").getJSONObject(0).getString("name"));
        // The image endpoint returns the stored string for the id unchanged in msg.
        assertEquals(Store.DATA.images.get("img-face-001"), json("/image/ytImage", "{\"id\":\"img-face-001\"}").getString("msg"));
    }
}
