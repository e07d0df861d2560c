/*
 * Wraps a meeting appointment request in a Spring application event, so a cancellation can be
 * handed to listeners, which read the request back through the getter.
 */
package com.dratator.mhy.event;

import com.dratator.mhy.dto.MeetingAppointmentReq;

import org.springframework.context.ApplicationEvent;

/**
 * 会议取消事件声明
 */
public class MeetingCancelEvent extends ApplicationEvent {

    private final MeetingAppointmentReq meetingAppointmentReq;

    public MeetingCancelEvent(Object source, MeetingAppointmentReq meetingAppointmentReq) {
        super(source);
        this.meetingAppointmentReq = meetingAppointmentReq;
    }

    public MeetingAppointmentReq getMeetingAppointmentReq() {
        return meetingAppointmentReq;
    }

}
