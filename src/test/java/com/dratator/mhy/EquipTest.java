/*
 * Drives the /equip endpoints, the scheduled device check in JobManager and the copy-authorisation
 * job. Results are checked against the platform devices and groups, against Redis and against an
 * embedded GreenMail SMTP server. The mail server is a static field started once before all tests
 * and stopped after them, and each mail test purges it before counting messages. Redis is read and
 * seeded directly to check the cached device tree. Changes the tests make to a JobManager field or
 * to platform policies are restored in finally blocks.
 */
package com.dratator.mhy;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.poi.excel.ExcelUtil;

import com.dratator.mhy.controller.EquipController;
import com.dratator.mhy.jobs.JobManager;
import com.hxmz.dto.business.AccessPolicyUpdate;
import com.hxmz.service.AccessService;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class EquipTest extends BaseTest {
    /**
     * Runs SMTP on GreenMail's test port and registers a mailbox user mhy with password mhy.
     */
    static final GreenMail mail = new GreenMail(ServerSetupTest.SMTP).withConfiguration(GreenMailConfiguration.aConfig().withUser("mhy", "mhy"));

    @Autowired
    StringRedisTemplate redis;
    @Autowired
    JobManager jobManager;
    @Autowired
    JdbcTemplate jdbc;
    /**
     * Picks the AccessService bean named SmartAccessService by name, used to read and change
     * platform policies directly.
     */
    @Resource(name = "SmartAccessService")
    AccessService accessService;

    @BeforeAll
    static void startMail() {
        mail.start();
    }

    @AfterAll
    static void stopMail() {
        mail.stop();
    }

    @Test
    void platformDevicesAndGroups() throws Exception {
        // deviceTypes narrows the list to access-control devices. Four match, pageSize 2 returns
        // two, and the first is RUNNING.
        postJson("/equip/list", Map.of("pageNum", 1, "pageSize", 2, "deviceTypes", List.of("ACCESS_CONTROL")))
                .andExpect(jsonPath("$.total").value(4)).andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].deviceStatus.status").value("RUNNING"));
        // deviceStatuses is a list of objects with a type. Combined with the name filter, two
        // devices in ERROR match.
        postJson("/equip/list", Map.of("pageNum", 1, "pageSize", 10, "deviceStatuses", List.of(Map.of("type", "ERROR")), "deviceName", "西区"))
                .andExpect(jsonPath("$.total").value(2));
        postJson("/equip/group/list", "{}").andExpect(jsonPath("$.data[?(@.id == 'group-east')].parentDeviceGroupId").value("group-hq"));
        // Sent without admin(), and it answers with the plain text "success".
        mvc.perform(get("/equip/health")).andExpect(content().string("success"));
    }

    @Test
    void equipTreeIsBuiltAndCachedInRedis() throws Exception {
        // The cache key is cleared first so the tree is built fresh.
        redis.delete("equip_tree");
        // 只含门禁设备, 挂在各自分组下
        postJson("/equip/getEquipTree", "{}").andExpect(jsonPath("$.data[0].deviceId").value("group-root"))
                .andExpect(jsonPath("$.data[0].children[*].deviceId", containsInAnyOrder("group-hq", "group-meeting-area")))
                .andExpect(jsonPath("$..children[?(@.deviceParentId == 'group-west')].deviceId", contains("dev-west-1")));
        // getExpire is in seconds, so a value from 1 to 60 means the tree is stored with a
        // time-to-live of at most a minute.
        assertThat(redis.getExpire("equip_tree")).isBetween(1L, 60L);
        // Seeds the cache with a fake tree. The next call returns it unchanged, so the endpoint
        // reads Redis before building anything.
        redis.opsForValue().set("equip_tree", "[{\"deviceId\":\"cached\"}]");
        postJson("/equip/getEquipTree", "{}").andExpect(jsonPath("$.data[0].deviceId").value("cached"));
        redis.delete("equip_tree");
    }

    @Test
    void exportWritesAllDevices() throws Exception {
        byte[] body = getAs("/equip/export").andExpect(header().string("Content-Type", "application/vnd.ms-excel;charset=utf-8"))
                .andReturn().getResponse().getContentAsByteArray();
        List<List<Object>> rows = ExcelUtil.getReader(new ByteArrayInputStream(body)).read();
        // The first row holds the sheet title. The expected data row shows the status as the label
        // 错误 rather than ERROR.
        assertThat(rows.get(0).get(0)).isEqualTo("设备信息表");
        assertThat(rows).contains(List.of("西区闸机", "门禁闸机", "西区", "错误", "刷卡加刷脸", "禁用", "192.0.2.21"));
    }

    @Test
    void deviceCheckMailsTheDevicesInError() throws Exception {
        mail.purgeEmailFromAllMailboxes();
        // The endpoint runs the check at once instead of waiting for the schedule.
        postJson("/equip/testCheckDevice", "{}").andExpect(jsonPath("$.code").value(0));
        // Waits for two copies, one for the TO and one for the CC recipient, and inspects the
        // first.
        MimeMessage message = received(2)[0];
        // The subject is today's date followed by the number of devices in error, here 3.
        assertThat(message.getSubject()).isEqualTo(DateUtil.today() + " 设备巡检: 3 台设备异常");
        assertThat(message.getRecipients(Message.RecipientType.TO)[0].toString()).isEqualTo("admin@localhost");
        assertThat(message.getRecipients(Message.RecipientType.CC)[0].toString()).isEqualTo("ops@localhost");
        // The second body part of the multipart message carries the attachment.
        BodyPart attachment = ((MimeMultipart) message.getContent()).getBodyPart(1);
        assertThat(attachment.getFileName()).isEqualTo("device_list.xlsx");
        List<List<Object>> rows = read(attachment.getInputStream());
        // The first two rows are the title and the header, so only rows from index 2 on are device
        // rows, one per device in error.
        assertThat(rows.subList(2, rows.size())).extracting(row -> row.get(0)).containsExactlyInAnyOrder("东门闸机2", "西区闸机", "西区大厅摄像机");

        // 定时任务: job.run-flag 第 2 位开启时同样发信, 关闭时不做
        mail.purgeEmailFromAllMailboxes();
        // Called directly with the flag bit still set, so two copies are expected again.
        jobManager.deviceCheck();
        assertThat(received(2)).hasSize(2);
        mail.purgeEmailFromAllMailboxes();
        // Unwraps any proxy, so the field is changed on the real bean and not on the proxy.
        JobManager target = AopTestUtils.getTargetObject(jobManager);
        Long runFlag = (Long) ReflectionTestUtils.getField(target, "runFlag");
        // Clears only the bit with value 2 and leaves every other bit as it was.
        ReflectionTestUtils.setField(target, "runFlag", runFlag & ~2L);
        try {
            jobManager.deviceCheck();
            // The pause gives any delayed sending time to happen before asserting that nothing
            // arrived.
            Thread.sleep(2000);
            assertThat(mail.getReceivedMessages()).isEmpty();
        } finally {
            // Restored so the other tests see the original flag.
            ReflectionTestUtils.setField(target, "runFlag", runFlag);
        }
    }

    @Test
    void sendMailTestWritesTheSampleSheet() throws Exception {
        getAs("/equip/sendMailTest").andExpect(jsonPath("$.code").value(0));
        // The endpoint writes a sample sheet to a fixed path. One row must hold the sample group,
        // device type, model and status label.
        assertThat(read(FileUtil.getInputStream(FileUtil.file("d:/mailTest.xlsx")))).anySatisfy(row -> assertThat(row).contains("测试设备分组", "摄像机", "X82", "错误"));
        FileUtil.del(FileUtil.file("d:"));
    }

    @Test
    void copyAuthOnceCopiesThePoliciesOfTheListedEmployees() throws Exception {
        // json/copyauth.json: 06123(emp-003) 复制 06121(emp-001) 的权限; emp-001 在策略 policy-meeting-a 中
        for (String[] staff : new String[][]{{"06121", "emp-001"}, {"06123", "emp-003"}}) {
            // The staff row is inserted only when missing, so reruns don't add duplicates.
            if (jdbc.queryForObject("select count(*) from staff where serial_number = ?", Integer.class, staff[0]) == 0) {
                jdbc.update("insert into staff (serial_number, employee_id, name, data_src) values (?, ?, 'copyauth', '2')", staff[0], staff[1]);
            }
        }
        // The current member list is saved, and emp-003 is taken out so the copy has something to
        // add.
        String[] before = accessService.getAccessPolicies("policy-meeting-a").employeeIds;
        accessService.updateAccessPolicies("policy-meeting-a", AccessPolicyUpdate.builder().employeeIds(ArrayUtil.removeEle(before, "emp-003")).build());
        try {
            getAs("/equip/copyAuthOnce").andExpect(jsonPath("$.code").value(0));
            // After the copy both employees belong to the policy.
            assertThat(accessService.getAccessPolicies("policy-meeting-a").employeeIds).contains("emp-001", "emp-003");
        } finally {
            // Puts the saved member list back and deletes only the staff rows this test inserted.
            accessService.updateAccessPolicies("policy-meeting-a", AccessPolicyUpdate.builder().employeeIds(before).build());
            jdbc.update("delete from staff where name = 'copyauth'");
        }
    }

    @Test
    void mainTurnsTestJsonIntoASheet() {
        // main converts the test JSON into a workbook at a fixed path.
        EquipController.main(new String[0]);
        List<List<Object>> rows = read(FileUtil.getInputStream(FileUtil.file("d:\\test.xlsx")));
        // Row 1 is the header. Unlike the export endpoint, main writes the raw status value ERROR.
        assertThat(rows.get(1)).contains("设备分组", "设备名称", "设备状态", "IP");
        assertThat(rows).anySatisfy(row -> assertThat(row).contains("东门", "东门闸机2", "ERROR", "192.0.2.12"));
        FileUtil.del(FileUtil.file("d:"));
    }

    /** 一封信每个收件人各收一份 */
    private static MimeMessage[] received(int count) throws InterruptedException {
        // Polls up to 100 times every 100 ms, about ten seconds in all. It then returns whatever
        // arrived, which may be fewer than count, so the caller's assertions fail.
        for (int i = 0; i < 100 && mail.getReceivedMessages().length < count; i++) {
            Thread.sleep(100);
        }
        return mail.getReceivedMessages();
    }

    private static List<List<Object>> read(InputStream in) {
        // Reads every row of the first sheet as lists of cell values.
        return ExcelUtil.getReader(in).read();
    }
}
