/*
 * Spring integration tests for the signed partner endpoints under /api, the meeting lifecycle from
 * booking to cancel, scheduled sends and the /hxmz proxy servlet. Requests go through postJson and
 * getAs from BaseTest. Outgoing HTTP calls land on the server at standin, whose /received endpoint
 * lists the requests it got for each path. Platform state is seeded through the shared Store.DATA
 * collections and read back through the injected services. Asynchronous effects, such as the
 * scheduled meeting start and background sends, are polled with await instead of being assumed.
 */
package com.dratator.mhy;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hxmz.api.IEmployeesService;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.service.AccessService;
import com.hxmz.service.base.Store;
import com.dratator.mhy.dao.MeetingAppointmentInfoDao;
import com.dratator.mhy.dao.MeetingEmployeeDao;
import com.dratator.mhy.entity.MeetingAppointmentInfo;
import com.dratator.mhy.entity.MeetingEmployee;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.util.YTDateUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.annotation.Resource;
import javax.servlet.Servlet;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.data.domain.Example;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.util.DigestUtils;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 对外接口(/api)、会议预约与 /hxmz 代理; 需要 HTTP 替身 (stubs/http_standin.py) 在运行
 */
class ApiTest extends BaseTest {
    /**
     * Secret appended to the joined field values before hashing, both in signed() and in the
     * card-push and employee-lookup tokens.
     */
    static final String YITU_SECRET = "YITU_SECRET_PLACEHOLDER";
    /**
     * Secret for the employee query token, which hashes only the time value plus this secret.
     */
    static final String MHY_SECRET = "MHY_SECRET_PLACEHOLDER";

    /**
     * Base URL of the server that records every request it receives. Tests read those records back
     * through received().
     */
    @Value("${mihoyo.url}")
    String standin;
    @Autowired
    StaffService staffService;
    /**
     * The named beans expose the platform side directly, so tests can check policies and employees
     * without going through HTTP.
     */
    @Resource(name = "SmartAccessService")
    AccessService accessService;
    @Resource(name = "SmartEmployeesService")
    IEmployeesService employeesService;
    @Autowired
    MeetingAppointmentInfoDao meetingAppointmentInfoDao;
    @Autowired
    MeetingEmployeeDao meetingEmployeeDao;
    @Autowired
    ObjectMapper objectMapper;
    /**
     * Registration of the /hxmz proxy servlet; the last test reads it and drives the servlet by
     * hand.
     */
    @Resource(name = "proxyServletRegistration")
    ServletRegistrationBean<Servlet> proxyRegistration;

    /** 调用方签名: 除token外各字段值按字段名排序拼接, 加密钥取md5 */
    static JSONObject signed(Object... keyValues) {
        // time is put first so it is one of the signed values. A caller can replace it by passing
        // its own "time" pair, as the stale-time case does.
        JSONObject body = new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis()));
        // keyValues alternate name and value; an odd count would index past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        // TreeMap orders the fields by name, so the values join alphabetically. For example,
        // signed("roomName","A1") hashes "A1" + time + secret, because roomName sorts before time.
        // The token is added only after hashing, so it never covers itself.
        return body.fluentPut("token", md5(CollUtil.join(new TreeMap<>(body).values(), "") + YITU_SECRET));
    }

    static String md5(String text) {
        // getBytes() uses the default charset, so signatures over non-ASCII values, such as the
        // Chinese names below, match the server only when both sides encode the same way.
        return DigestUtils.md5DigestAsHex(text.getBytes());
    }

    JSONArray received(String path) {
        // Returns the requests recorded for path. Each entry is an object whose body field, and
        // reply field for open API calls, the callers inspect.
        return JSON.parseArray(HttpUtil.get(standin + "/received?path=" + path));
    }

    boolean receivedBody(String path, String key, String value) {
        // True when any recorded request to path had key equal to value in its JSON body. Calling
        // value.equals tolerates records that lack the key.
        return received(path).stream().anyMatch(r -> value.equals(((JSONObject) r).getJSONObject("body").getString(key)));
    }

    JSONObject post(String url, Object body) throws Exception {
        // Same as postJson, but returns the parsed body decoded as UTF-8, so Chinese messages
        // survive; this suits use inside await probes.
        return JSON.parseObject(postJson(url, body).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    static <T> T await(Callable<T> probe) throws Exception {
        // Default budget of 50 tries × 200 ms, about 10 s.
        return await(50, probe);
    }

    /** Polls every 200 ms, at most tries times */
    static <T> T await(int tries, Callable<T> probe) throws Exception {
        for (int i = 0; i < tries; i++) {
            T value = probe.call();
            // A result counts as ready when it is non-null and not Boolean.FALSE, so a boolean
            // probe can be awaited directly and returns TRUE once it holds.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(200);
        }
        // A timeout yields null, which callers turn into a failure with assertNotNull.
        return null;
    }

    @Test
    void cardPushReachesHrAndLocalStaff() throws Exception {
        // The random six-digit card is expected back left-padded with zeros to ten characters, so
        // 123456 becomes 0000123456.
        String time = DateUtil.now(), card = RandomUtil.randomNumbers(6), padded = StrUtil.padPre(card, 10, "0");
        // push is a single object that each fluentPut changes in place, so later requests carry
        // the token and testUrl set before them.
        JSONObject push = new JSONObject().fluentPut("time", time).fluentPut("empNo", "E0003").fluentPut("cardNo", card);
        // A wrong token is refused with code 1031, and the card is not stored.
        postJson("/api/v1/hrEmployee/pushCardNoByYiTu", push.fluentPut("token", "bad")).andExpect(jsonPath("$.code").value(1031));
        // This token is md5 of time, empNo and cardNo in that fixed order plus the secret. It does
        // not use signed()'s alphabetical order.
        postJson("/api/v1/hrEmployee/pushCardNoByYiTu", push.fluentPut("token", md5(time + "E0003" + card + YITU_SECRET)))
                .andExpect(jsonPath("$.code").value(0));
        // The pushed card is stored on the local staff row as the zero-padded number.
        assertEquals(padded, staffService.selectStaffByNumber("E0003").getYtNumber());

        // The lookup token covers time and empNo. The answer must carry the padded card just
        // stored.
        postJson("/api/v1/hrEmployee/getEmpInfoByYiTu", new JSONObject().fluentPut("time", time).fluentPut("empNo", "E0003")
                .fluentPut("token", md5(time + "E0003" + YITU_SECRET)))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data.cardNo").value(padded));

        // The staff listing is signed with the second secret over the formatted time alone. The
        // JSONPath filter picks the E0003 row.
        postJson("/api/employee/query", new JSONObject().fluentPut("time", time).fluentPut("token", md5(time + MHY_SECRET)))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data[?(@.staffNO=='E0003')].cardNO").value(padded));
        // A bad token on this endpoint is answered with code 500, not 1031.
        postJson("/api/employee/query", new JSONObject().fluentPut("time", time).fluentPut("token", "bad"))
                .andExpect(jsonPath("$.code").value(500));
        // 旧时间戳签出的token不能重放; 只推送到配置的测试地址
        String old = "2025-01-01 08:00:00";
        // The hash is correct but the time is long past, so only a freshness check on time can
        // refuse it.
        postJson("/api/employee/query", new JSONObject().fluentPut("time", old).fluentPut("token", md5(old + MHY_SECRET)))
                .andExpect(jsonPath("$.code").value(500));
        // testUrl is not covered by this token, so push still passes the signature check. The 500
        // must therefore come from testUrl pointing away from the configured address.
        postJson("/api/v1/hrEmployee/pushCardNoByYiTu", push.fluentPut("testUrl", standin + "/elsewhere" + card))
                .andExpect(jsonPath("$.code").value(500));
        // The unique card-based path lets the test confirm that the server received nothing there.
        assertTrue(received("/elsewhere" + card + "/pushCardNoByYiTu").isEmpty());
    }

    /**
     * Each listed query must answer 0 to a freshly signed empty body. Each kind of tampering (a
     * changed field, a bad token, a stale time) must get 1031.
     */
    @Test
    void signedQueriesAnswerAndTamperedOnesAreRefused() throws Exception {
        for (String url : new String[]{"/api/access/query", "/api/checkSign", "/api/access_policy/query",
                "/api/staffGroup/query", "/api/staffGroupClassify/query"}) {
            postJson(url, signed()).andExpect(jsonPath("$.code").value(0));
        }
        postJson("/api/access_policy/query", signed()).andExpect(jsonPath("$.data").isArray());
        // The MEETING trait filters the device list: the meeting device appears and the east gate
        // device does not.
        postJson("/api/device/query", signed("trait", "MEETING")).andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data[*].id", hasItem("dev-meeting-1")))
                .andExpect(jsonPath("$.data[*].id", not(hasItem("dev-east-1"))));
        // 签名覆盖全部字段: 签名后改动任一字段即不通过
        postJson("/api/checkSign", signed("roomName", "A1").fluentPut("roomName", "B2")).andExpect(jsonPath("$.code").value(1031));
        // An unchanged body with a replaced token fails the signature check.
        postJson("/api/access/query", signed().fluentPut("token", "bad")).andExpect(jsonPath("$.code").value(1031));
        // The time pair replaces signed()'s current time, so the token matches the body but the
        // time is a fixed old value. Code 1031 shows the time is checked as well.
        postJson("/api/access_policy/query", signed("time", "1700000000000")).andExpect(jsonPath("$.code").value(1031));
    }

    @Test
    void employeesAreAddedGivenAuthAndDeleted() throws Exception {
        // Random I8-prefixed numbers keep each run from colliding with rows left by earlier runs.
        String no = "I8" + RandomUtil.randomNumbers(8), from = "I8" + RandomUtil.randomNumbers(8);
        // from is the source employee holding policy-a; its authorisation is later copied onto no.
        postJson("/api/addEmployee", signed("employId", from, "name", "源员工", "photoUrl", "img-face-001", "accessPolicyIds", "policy-a"))
                .andExpect(jsonPath("$.code").value(0));
        // 照片地址: 取回的图片以 Base64 上传到平台
        postJson("/api/addEmployee", signed("employId", no, "name", "新员工", "photoUrl", "http://localhost:18090/photo/face.png"))
                .andExpect(jsonPath("$.code").value(0));
        // The local staff row links to the platform employee through employeeId.
        Staff staff = staffService.selectStaffByNumber(no);
        // The platform image for the new employee must be the Base64 of the file behind photoUrl,
        // which proves the photo was downloaded and uploaded.
        postJson("/image/ytImage", new JSONObject().fluentPut("id", employeesService.getEmployeeById(staff.getEmployeeId()).imageId))
                .andExpect(jsonPath("$.msg").value(Base64.encode(FileUtil.readBytes(new File("stubs/photo/face.png")))));

        // Copying authorisation from from to no must add no's platform id to policy-a.
        postJson("/api/copyEmployeeAuth", signed("employId", no, "employIdCopy", from)).andExpect(jsonPath("$.code").value(0));
        assertTrue(List.of(accessService.getAccessPolicies("policy-a").employeeIds).contains(staff.getEmployeeId()));

        postJson("/api/delEmployee", signed("employId", no)).andExpect(jsonPath("$.code").value(0));
        // Deletion removes both the local staff row and the platform employee.
        assertNull(staffService.selectStaffByNumber(no));
        assertNull(employeesService.getEmployeeById(staff.getEmployeeId()));
        // Deleting again is reported through msg rather than failing silently.
        postJson("/api/delEmployee", signed("employId", no)).andExpect(jsonPath("$.msg").value("删除员工执行异常：员工不存在!"));
        // The delete endpoint is signature-checked like the others, so a bad token gets 1031.
        postJson("/api/delEmployee", signed("employId", from).fluentPut("token", "bad")).andExpect(jsonPath("$.code").value(1031));
    }

    @Test
    void meetingIsBookedStartedSignedAndCancelled() throws Exception {
        // no is the appointment number, serial and serial2 are staff work numbers, and person and
        // person2 are their platform ids.
        String no = "I8M" + IdUtil.fastSimpleUUID().substring(0, 10), serial = "I8S" + RandomUtil.randomNumbers(8), person = IdUtil.fastSimpleUUID();
        String serial2 = serial + "B", person2 = IdUtil.fastSimpleUUID(), end = DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), 1));
        // 开始时间避开定时任务所在的第 15 秒: 在开始那一秒建会的会议留在 WAITING
        Date start = DateUtil.offsetSecond(new Date(), DateUtil.second(DateUtil.offsetSecond(new Date(), 2)) == 15 ? 3 : 2);
        // Both attendees exist locally before booking, so their work numbers can resolve to
        // platform ids.
        staffService.insertStaff(Staff.builder().name("参会人").serialNumber(serial).employeeId(person).build());
        staffService.insertStaff(Staff.builder().name("参会人二").serialNumber(serial2).employeeId(person2).build());
        postJson("/api/meeting/appointment", signed("appointmentNo", no, "employeeIds", new String[]{serial},
                "deviceIds", new String[]{"dev-meeting-1"}, "roomName", "A1",
                "startTime", DateUtil.formatDateTime(start), "endTime", end))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data.policyName").value("MA1" + no));
        // Setting isAllSign to null leaves it out of the Example match, so only appointmentNo is
        // compared.
        Example<MeetingAppointmentInfo> byNo = Example.of(MeetingAppointmentInfo.builder().appointmentNo(no).isAllSign(null).build());
        // 到点后由每分钟第 15 秒的定时开始任务建会, 不经 /equip
        MeetingAppointmentInfo meeting = await(375, () -> meetingAppointmentInfoDao.findOne(byNo)
                .filter(found -> found.getStatus() == MeetingAppointmentInfo.MeetingStatus.DOING).orElse(null));
        // 375 tries × 200 ms gives 75 s, enough to reach the next second-15 run within a minute
        // plus some margin.
        assertNotNull(meeting);
        com.hxmz.dto.business.AccessPolicy policy = accessService.getAccessPolicies(meeting.getPolicyId());
        // The policy created for the meeting holds exactly the booked device and the attendee's
        // platform id, not the work number.
        assertEquals(List.of("dev-meeting-1"), List.of(policy.deviceIds));
        assertEquals(List.of(person), List.of(policy.employeeIds));

        AccessRecord passage = new AccessRecord();
        passage.setPersonId(person);
        passage.setDeviceId("dev-meeting-1");
        passage.setPassResult("FACE_PASS");
        // A face pass five seconds ago, converted to UTC in the platform's time format, is the
        // record the sign task should match.
        passage.setTime(YTDateUtil.toYtDateTime(YTDateUtil.localToUTC(DateUtil.offsetSecond(new Date(), -5))));
        Store.DATA.accessRecords.add(passage);
        // Running the sign task by hand marks serial as signed and posts a message for this
        // appointment.
        getAs("/equip/meetingSignTask").andExpect(jsonPath("$.code").value(0));
        assertTrue(meetingEmployeeDao.findAll(Example.of(new MeetingEmployee().setEmployeeId(serial))).get(0).getIsSign());
        assertTrue(receivedBody("/meeting/message", "appointmentNo", no));
        // Serialising the meeting shows that the attendee's work number appears in it.
        assertTrue(objectMapper.writeValueAsString(meetingAppointmentInfoDao.findOne(byNo).get()).contains(serial));

        // 同一预约号再次预约: 更新原会议, 参会人按工号增删, 平台策略随之更新
        postJson("/api/meeting/appointment", signed("appointmentNo", no, "employeeIds", new String[]{serial2},
                "deviceIds", new String[]{"dev-meeting-1"}, "roomName", "A1", "startTime", DateUtil.now(), "endTime", end))
                .andExpect(jsonPath("$.code").value(0));
        // Booking the same number again removes serial's attendee row asynchronously. await
        // returns TRUE once the row is gone, or null on timeout.
        assertNotNull(await(() -> meetingEmployeeDao.findAll(Example.of(new MeetingEmployee().setEmployeeId(serial))).isEmpty()));
        assertEquals(1, meetingEmployeeDao.findAll(Example.of(new MeetingEmployee().setEmployeeId(serial2))).size());
        // The existing policy id is kept, and it now holds only person2.
        assertEquals(List.of(person2), List.of(accessService.getAccessPolicies(meeting.getPolicyId()).employeeIds));
        // 全员签到后新增的参会人仍可签到
        passage.setPersonId(person2);
        // passage is the same object already in Store.DATA, so changing its personId turned that
        // record into person2's pass without adding a new one.
        getAs("/equip/meetingSignTask").andExpect(jsonPath("$.code").value(0));
        assertTrue(meetingEmployeeDao.findAll(Example.of(new MeetingEmployee().setEmployeeId(serial2))).get(0).getIsSign());

        // A missing appointmentNo is reported as a validation message in msg.
        postJson("/api/meeting/cancel", signed()).andExpect(jsonPath("$.msg").value("预约编号必填;"));
        postJson("/api/meeting/cancel", signed("appointmentNo", no)).andExpect(jsonPath("$.code").value(0));
        // Cancelling is a soft delete: isDel becomes 1 asynchronously, and the meeting's platform
        // policy is removed.
        assertNotNull(await(() -> meetingAppointmentInfoDao.findOne(byNo).get().getIsDel() == 1));
        assertNull(accessService.getAccessPolicies(meeting.getPolicyId()));
    }

    @Test
    void invalidMeetingIsReportedAsAbnormalToTheOpenApi() throws Exception {
        String no = "I8A" + IdUtil.fastSimpleUUID().substring(0, 10), end = DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), 1));
        // Without employeeIds the booking is refused with a validation message.
        postJson("/api/meeting/appointment", signed("appointmentNo", no, "roomName", "A1", "deviceIds", new String[]{"dev-meeting-1"},
                "startTime", DateUtil.now(), "endTime", DateUtil.now())).andExpect(jsonPath("$.msg").value("员工工号必填;"));
        // A meeting whose start and end both lie in the past is still accepted with code 0; it is
        // reported as abnormal later.
        postJson("/api/meeting/appointment", signed("appointmentNo", no, "roomName", "A1", "employeeIds", new String[]{"E0001"},
                "deviceIds", new String[]{"dev-meeting-1"}, "startTime", DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), -2)),
                "endTime", DateUtil.formatDateTime(DateUtil.offsetHour(new Date(), -1)))).andExpect(jsonPath("$.code").value(0));
        JSONObject abnormal = signed("appointmentNo", no);
        // Polls until the abnormal query returns a data array, then queries once more to check the
        // recorded reason.
        assertNotNull(await(() -> post("/api/meeting/appointment/abnormal", abnormal).getJSONArray("data")));
        postJson("/api/meeting/appointment/abnormal", abnormal)
                .andExpect(jsonPath("$.data[0].errorMsg").value("结束时间小于启动时间，会议自动结束"));
        // 工号均不存在: 记为异常, 不再等待创建
        postJson("/api/meeting/appointment", signed("appointmentNo", no + "E", "roomName", "A1", "employeeIds", new String[]{"I8-NONE"},
                "deviceIds", new String[]{"dev-meeting-1"}, "startTime", DateUtil.now(), "endTime", end)).andExpect(jsonPath("$.code").value(0));
        // Work numbers that match no staff row make the booking abnormal instead of leaving it
        // waiting to be created.
        JSONArray unknown = await(() -> post("/api/meeting/appointment/abnormal", signed("appointmentNo", no + "E")).getJSONArray("data"));
        assertEquals("工号I8-NONE不存在", unknown.getJSONObject(0).getString("errorMsg"));
        // The abnormal report for the first appointment must reach the open API path with
        // errorCode "0" in the reply.
        assertNotNull(await(() -> received("/mihoyo-openapi-server/").stream().anyMatch(r ->
                no.equals(JSONPath.eval(r, "$.body.appointmentNos[0]")) && "0".equals(JSONPath.eval(r, "$.reply.errorCode")))));
    }

    @Test
    void testSendsReachTheOpenApiAndMeetingUrl() throws Exception {
        // OpenApiTest.test: 取令牌, 以该令牌向开放接口发送 {"appointmentNos":["A001"],"type":"1"}
        JSONObject expected = JSON.parseObject("{\"appointmentNos\":[\"A001\"],\"type\":\"1\"}");
        // Counts recorded open API requests whose body equals the expected payload exactly and
        // whose reply errorCode is "0".
        Callable<Long> accepted = () -> received("/mihoyo-openapi-server/").stream().map(r -> (JSONObject) r).filter(r ->
                expected.equals(r.getJSONObject("body")) && "0".equals(r.getJSONObject("reply").getString("errorCode"))).count();
        // Counting before and after separates this run's send from sends made by earlier runs.
        long before = accepted.call();
        getAs("/equip/sendTest?no=A001").andExpect(jsonPath("$.code").value(0));
        // Exactly one new accepted record right after the call shows the send completes within the
        // request.
        assertEquals(before + 1, accepted.call());

        getAs("/equip/testMeetingSign").andExpect(jsonPath("$.code").value(0));
        // The meeting-sign test endpoint must post a message for appointment 001700.
        assertTrue(receivedBody("/meeting/message", "appointmentNo", "001700"));
    }

    @Test
    void proxyForwardsUnderItsServletUrl() throws Exception {
        assertEquals(List.of("/hxmz/*"), List.copyOf(proxyRegistration.getUrlMappings()));
        MockServletConfig config = new MockServletConfig();
        // The servlet is initialised with the registration's own init parameters, as the container
        // would do.
        proxyRegistration.getInitParameters().forEach(config::addInitParameter);
        Servlet proxy = proxyRegistration.getServlet();
        proxy.init(config);
        String path = "/proxy-" + IdUtil.fastSimpleUUID();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/hxmz" + path);
        // MockHttpServletRequest does not derive servletPath and pathInfo from the URI, so they
        // are set by hand.
        request.setServletPath("/hxmz");
        request.setPathInfo(path);
        MockHttpServletResponse response = new MockHttpServletResponse();
        proxy.service(request, response);
        // The 404 comes back through the proxy, while the target still records exactly one request
        // at path, without the /hxmz prefix.
        assertEquals(404, response.getStatus());
        assertEquals(1, received(path).size());
    }
}
