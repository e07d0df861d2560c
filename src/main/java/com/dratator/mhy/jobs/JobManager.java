/*
 * Runs the application's timed jobs on Spring cron schedules, each a thin wrapper that delegates
 * to a service. Each job first tests its bit in the job.run-flag property and returns at once when
 * that bit is clear, so one number turns jobs on or off per deployment. Exceptions are logged and
 * swallowed, so a failed run does not stop later runs.
 */
package com.dratator.mhy.jobs;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.dratator.mhy.service.AttendRecordService;
import com.dratator.mhy.service.EquipService;
import com.dratator.mhy.service.MeetingService;
import com.dratator.mhy.service.PolicyStaffService;
import com.dratator.mhy.util.YTDateUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableAsync
public class JobManager {

    private static final Logger logger = LoggerFactory.getLogger(JobManager.class);

    @Autowired
    SynTaskJob synTaskJob;

    @Autowired
    MeetingService meetingService;

    @Autowired
    EquipService equipService;

    @Autowired
    AttendRecordService attendRecordService;

    @Autowired
    PolicyStaffService policyStaffService;

    /**
     * Bit mask: 1 meeting start, 2 device check, 4 attendance fetch, 8 attendance repair, 0x10
     * sign task, 0x20 staff relation; for example, 5 enables only meeting start and attendance
     * fetch.
     */
    @Value("${job.run-flag}")
    Long runFlag;

    // 会议到点开始
    @Async
    @Scheduled(cron = "15 * * * * ?")
    public void meetingStartTask(){
        if ((runFlag&1) == 0) {
            return;
        }
        logger.info("--meetingStartTask");
        try {
            meetingService.meetingStartTask();
        } catch (Exception e) {
            logger.info("meetingStartTask", e);
        }
    }

    // 设备巡检
    @Async
    @Scheduled(cron = "0 0 7 * * ?")
    public void deviceCheck(){
        if ((runFlag&2) == 0) {
            return;
        }
        try {
            equipService.queryErrorDevices();
        } catch (Exception e) {
            logger.info("deviceCheck", e);
        }
    }

    // 获取昨日考勤数据
    @Async
    @Scheduled(cron = "0 0 8,23 * * ?")
    public void queryAccessRecords(){

        if ((runFlag&4) == 0) {
            return;
        }

        // Up to four attempts, each asking for the day before that attempt's moment. After failure
        // i the thread sleeps 10 s + i × 20 s, i.e. 30, 50, 70 and 90 s. The break on i == 4 comes
        // after the last sleep, so four failures hold the job for about four minutes.
        for(int i = 1;i<5;i++){
            try {
                attendRecordService.queryAccessRecords(DateUtil.offsetDay(new Date(), -1));
                break;
            }catch (Exception e){
                logger.error(StrUtil.format("考勤统计失败，第{}次尝试",i),e);
                ThreadUtil.sleep(10000+i*20000);
                if(i==4){
                    break;
                }
            }
        }
    }

    // 任务：补救考勤记录
    @Async
    @Scheduled(cron = "5 40 7 * * ?")
    public void repairAccessRecords(){
        if ((runFlag&8) == 0) {
            return;
        }
        try {
            attendRecordService.repairAccessRecords();
        } catch (Exception e) {
            logger.info("repairAccessRecords", e);
        }
    }

    // 会议签到标志
    @Async
    @Scheduled(cron = "0 * * * * ?")
    public void meetingSignTask() {
        if ((runFlag&0x10) == 0) {
            return;
        }
        logger.info("--meetingSignTask");
        try {
            // The sign task gets the instant 600 s (ten minutes) before now, shifted from local
            // time to UTC and formatted for the external service.
            meetingService.meetingSignTask(YTDateUtil.toYtDateTime(YTDateUtil.localToUTC(DateUtil.offsetSecond(new Date(), -600).toJdkDate())));
        } catch (Exception e) {
            logger.info("meetingSignTask", e);
        }
    }

    // 关联关系任务：开放或者回收人员关联
    @Scheduled(cron = "05 * * * * ?")
    public void cancleStaffRelationTask(){
        if ((runFlag&0x20) == 0) {
            return;
        }
        logger.info("--- Staff Relation Task Begin ---");
        // Opening runs before cancelling; if opening throws, cancelling is skipped for that
        // minute. This job has no @Async, so it runs on the scheduler's own thread.
        try{
            policyStaffService.openPolicyRelationStaff();
            policyStaffService.cancelPolicyRelationStaff();
        } catch (Exception e){
            logger.info("Staff Relation Task Error",e);
        }
        logger.info("--- Staff Relation Task End ---");
    }

    // 非会议处理
    @Async
    @Scheduled(cron = "0 * * * * ?")
    public void nonMeetingPolicyManage(){
        // Tests 0x30, so either the sign bit or the staff-relation bit enables this job; a flag of
        // 0x10 alone runs it.
        if ((runFlag&0x30) == 0) {
            return;
        }
        logger.info("--- Non Meeting Policy Begin ---");
        try{
            meetingService.nonMeetingPolicyManage();
        } catch (Exception e){
            logger.info("Non Meeting Policy Error",e);
        }
        logger.info("--- Non Meeting Policy End ---");
    }


}
