/*
 * Bridges an external smart-event and attendance service into local storage and WebSocket pushes.
 * synTask copies running tasks whose names start with STRANGER into the local task table.
 * synUserTask runs once the application is ready and builds the task-to-user map that
 * getSmartEvent uses to route each hit to its subscribed users. getSmartEvent keeps its time
 * window in scrapeStartTime, so successive calls cover adjoining spans. synAttend copies today's
 * attendance records. Every method except synAttend does nothing unless the configured sync switch
 * equals 1.
 */
package com.dratator.mhy.jobs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hxmz.api.IAttendanceService;
import com.hxmz.api.IImagesService;
import com.hxmz.api.ISmartEventService;
import com.hxmz.api.ISurveillanceService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AttendanceRecord;
import com.hxmz.dto.business.AttendanceRecordQuery;
import com.hxmz.dto.business.SmartEventHit;
import com.hxmz.dto.business.SmartEventHitQuery;
import com.hxmz.dto.business.SmartEventTask;
import com.hxmz.dto.business.SmartEventTaskQuery;
import com.hxmz.dto.query.PagedQuery;
import com.dratator.common.util.DateUtils;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.entity.AttendRecord;
import com.dratator.mhy.entity.StrangerInfo;
import com.dratator.mhy.entity.SurTask;
import com.dratator.mhy.entity.SysUserTask;
import com.dratator.mhy.server.WebSocketServer;
import com.dratator.mhy.service.AttendRecordService;
import com.dratator.mhy.service.SurTaskService;
import com.dratator.mhy.util.YTDateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class SynTaskJob {

    private static final Logger logger = LoggerFactory.getLogger(SynTaskJob.class);

    @Autowired
    ISurveillanceService surveillanceService;

    @Autowired
    IImagesService imagesService;

    @Autowired
    SurTaskService taskService;

    @Autowired
    ISmartEventService smartEventService;

    @Autowired
    IAttendanceService attendanceService;

    @Autowired
    AttendRecordService attendRecordService;

    @Autowired
    YtConfig ytConfig;

    /**
     * Maps an external task id to the ids of users who receive its hits. It stays null until
     * synUserTask runs with sync on, and each rebuild assigns a fresh map rather than clearing the
     * old one.
     */
    public Map<String,Set<Long>> taskUserMap;

    /**
     * Start of the next event window; null means no query has answered yet. It is only advanced
     * after querySmartEventHis returns, so if that call throws, the next call repeats the same
     * start and covers the missed span again.
     */
    private Date scrapeStartTime = null;

    /**
     * Asks only for tasks in the RUNNING state and passes them, filtered, to batchSurTask; nothing
     * is written when no task qualifies.
     */
    public void synTask(){
        if(ytConfig.getSynOn()==1){
            SmartEventTaskQuery query = new SmartEventTaskQuery();
            query.states = new String [1];
            query.states[0] = "RUNNING";
            PagedResponse<SmartEventTask> pagedResponse = smartEventService.querySmartEventTask(query);
            List<SmartEventTask> taskList = pagedResponse.result;
            logger.info("SmartEventTask:"+ JSONObject.toJSONString(taskList));
            List<SurTask> surTaskList = new ArrayList<SurTask>();
            for(int i=0;i<taskList.size();i++){
                SmartEventTask smartEventTask = taskList.get(i);
                // Only tasks whose name starts with STRANGER are kept; every other running task is
                // ignored.
                if(taskList.get(i).name.startsWith("STRANGER")){
                    SurTask surTask = new SurTask();
                    surTask.setTaskName(smartEventTask.name);
                    surTask.setTaskId(smartEventTask.id);
                    surTaskList.add(surTask);
                }
            }
            if(surTaskList.size()>0){
                taskService.batchSurTask(surTaskList);
            }
        }

    }

    @EventListener(ApplicationReadyEvent.class)
    public void synUserTask(){
        if(ytConfig.getSynOn()==1) {
            logger.info("=============    Begin to init taskUserMap!   ================");
            // A user linked to one task by several rows ends up once in that task's set, since the
            // set drops duplicates.
            taskUserMap = new HashMap<String, Set<Long>>();
            List<SysUserTask> list = taskService.selectUserTask();
            for (SysUserTask userTask : list) {
                // The first row for a task id creates its set; later rows for the same id add to
                // that existing set.
                if (null == taskUserMap.get(userTask.getYtTaskId())) {
                    Set<Long> userIdSet = new HashSet<>();
                    userIdSet.add(userTask.getUserId());
                    taskUserMap.put(userTask.getYtTaskId(), userIdSet);
                } else {
                    Set<Long> userIdSet = taskUserMap.get(userTask.getYtTaskId());
                    userIdSet.add(userTask.getUserId());
                }
            }
            logger.info("=============    Finish  init taskUserMap!   ================");
        }
    }

    /**
     * Pulls smart-event hits for the stored task ids over a time window and pushes one
     * StrangerInfo per hit to each user subscribed to the hit's task.
     */
    public Object getSmartEvent(){
        if(ytConfig.getSynOn()==1) {
            logger.info("=============    Begin to getSmartEvent!   ================");
            SmartEventHitQuery query = new SmartEventHitQuery();
            List<String> listIds = taskService.selectTaskIds();
            // With no stored task ids, the query is sent with an empty id array.
            String[] ids = listIds.toArray(new String[listIds.size()]);
            Calendar calendar = Calendar.getInstance();
            String startTime;
            // On the first call the window starts getScrapeInterval seconds before now and is
            // moved back a further 8 hours on the local calendar. For example, an interval of 60
            // at 10:00:00 gives 01:59:00. Later calls start where the last answered window ended,
            // converted with getUTCTime.
            if (scrapeStartTime == null) {
                calendar.add(Calendar.SECOND, -ytConfig.getScrapeInterval());
                calendar.add(Calendar.HOUR, -8);
                startTime = YTDateUtil.toYtDateTime(calendar.getTime());
            } else {
                startTime = YTDateUtil.toYtDateTime(YTDateUtil.getUTCTime(scrapeStartTime));
            }
            // The end of this window becomes the start of the next one once the query has
            // answered, so consecutive windows meet without a gap.
            Date scrapeEndTime = new Date();
            String endTime = YTDateUtil.toYtDateTime(YTDateUtil.getUTCTime(scrapeEndTime));

            //设置查询条件
            query.taskIds = ids;
            query.startTime = startTime;
            query.endTime = endTime;
            logger.info(JSONObject.toJSONString(query));

            PagedResponse<SmartEventHit> pagedResponse = smartEventService.querySmartEventHis(query, new PagedQuery());
            scrapeStartTime = scrapeEndTime;

            List<SmartEventHit> hitList = pagedResponse.result;
            if (null != hitList) {
                logger.info("SmartEventHit:" + JSONObject.toJSONString(hitList));
                // Hits are round-tripped through JSON so their fields are read by name (taskId,
                // alarmLevel, creationTime, deviceName, sceneImage, image) rather than through the
                // hit class.
                JSONArray jsonArray = JSONArray.parseArray(JSONObject.toJSONString(hitList));
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String taskId = jsonObject.getString("taskId");
                    // Hits found while the map is still null, because synUserTask has not run or
                    // sync was off when it did, are passed over without any push.
                    if (taskUserMap != null) {
                        Set<Long> userIdSet = taskUserMap.get(taskId);
                        if (null != userIdSet) {
                            for (Long userId : userIdSet) {
                                logger.info("Send to [userId:" + userId + "]");
                                logger.info(jsonObject.toJSONString());
                                // An IOException inside this block is printed and the loop moves
                                // on to the next user, so one failed push does not drop the rest.
                                try {
                                    StrangerInfo stranger = new StrangerInfo();
                                    stranger.setAlarmLevel(jsonObject.getString("alarmLevel"));
                                    stranger.setCreationTime(YTDateUtil.UTCToCSTString(jsonObject.getString("creationTime")));
                                    stranger.setDeviceName(jsonObject.getString("deviceName"));
                                    stranger.setSceneImage(jsonObject.getString("sceneImage"));
                                    logger.info("get image:" + jsonObject.getString("image"));
                                    String imgString = imagesService.getImageById(jsonObject.getString("image"));
                                    logger.info("image base64:" + imgString);
                                    stranger.setImage(imgString);
                                    // The one-second pause runs once per user per hit, so 3 hits
                                    // for a task with 2 users hold the call for at least 6
                                    // seconds.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    WebSocketServer.sendMessage(String.valueOf(userId), stranger.toString());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            logger.info("=============    Finish getSmartEvent!   ================");
        }
        // Always returns null; results leave only through the WebSocket pushes.
        return null;
    }

    /**
     * Fetches attendance records with start and end dates both set to today, using a default
     * PagedQuery. It converts each sign-in time from UTC with UTCToCST and stores the whole list
     * in one batch. It runs whatever the sync switch says.
     */
    public void synAttend(){

        AttendanceRecordQuery query = new AttendanceRecordQuery();
        query.endDate = DateUtils.getDate();
        query.startDate = DateUtils.getDate();
        PagedResponse<AttendanceRecord> pagedResponse = attendanceService.queryAttendanceRecordsPaged(new PagedQuery(),query);

        if(pagedResponse!=null){
            List<AttendRecord> attendList = new ArrayList<AttendRecord>();
            List<AttendanceRecord> atList = pagedResponse.result;
            if(null != atList){
                for (int i = 0; i < atList.size(); i++) {
                    AttendanceRecord record = atList.get(i);
                    AttendRecord attendRecord = new AttendRecord();
                    attendRecord.setAttendDate(record.date);
                    attendRecord.setEmployeeId(record.employeeId);
                    attendRecord.setEmployeeName(record.employeeName);
                    attendRecord.setAttendId(record.id);
                    attendRecord.setSignInCropImage(record.signInCropImage);
                    attendRecord.setSignInDeviceName(record.signInDeviceName);
                    attendRecord.setSignInDeviceId(record.signInDeviceId);
                    logger.info("yt time:"+record.signInTime);
                    attendRecord.setSignInTime(YTDateUtil.UTCToCST(record.signInTime));
                    attendRecord.setSignInSimilarity(record.signInSimilarity.toString());
                    attendList.add(attendRecord);
                }
                // Both calls are skipped when the response or its result list is null; an empty
                // list still reaches both. synEmployeeId runs only after the batch is stored.
                attendRecordService.batchAttendRecord(attendList);
                attendRecordService.synEmployeeId();
            }
        }

    }
}
