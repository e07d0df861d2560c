/*
 * Carries a created meeting record as a Spring application event; the source names the publisher
 * and the record is held unchanged for listeners.
 */
package com.dratator.mhy.event;

import com.dratator.mhy.entity.MeetingCreate;

import org.springframework.context.ApplicationEvent;

/**
 * 事件声明-会议创建
 */
public class MeetingCreatedEvent extends ApplicationEvent {

    private final MeetingCreate meetingCreate;

    public MeetingCreatedEvent(Object source, MeetingCreate meetingCreate) {
        super(source);
        this.meetingCreate = meetingCreate;
    }

    public MeetingCreate getMeetingCreate() {
        return meetingCreate;
    }

}
