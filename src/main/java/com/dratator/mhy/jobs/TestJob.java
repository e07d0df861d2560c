/*
 * Holds the same injected services and state fields as SynTaskJob, but its only method is an empty
 * scheduled synTask. The class has no stereotype annotation of its own.
 */
package com.dratator.mhy.jobs;

import com.hxmz.api.IAttendanceService;
import com.hxmz.api.IImagesService;
import com.hxmz.api.ISmartEventService;
import com.hxmz.api.ISurveillanceService;
import com.dratator.mhy.config.YtConfig;
import com.dratator.mhy.service.AttendRecordService;
import com.dratator.mhy.service.SurTaskService;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;

public class TestJob {

    private static final Logger logger = LoggerFactory.getLogger(TestJob.class);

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

    public Map<String,Set<Long>> taskUserMap;

    private Date scrapeStartTime = null;

    /**
     * Configured to fire 2 s after startup and then 60 s after each run ends; the body is empty,
     * so each run has no effect.
     */
    @Async
    @Scheduled(initialDelay = 2000, fixedDelay = 60000)
    public void synTask(){
    }
}
