/*
 * Pairs a meeting appointment with the behaviour that prompted a check, published as one Spring
 * application event so listeners can branch on that behaviour.
 */
package com.dratator.mhy.event;

import com.dratator.mhy.entity.MeetingAppointmentInfo;

import org.springframework.context.ApplicationEvent;

/**
 * 事件声明 - 会议验证
 */
public class MeetingTraitCheckEvent extends ApplicationEvent {

    private final MeetingAppointmentInfo meetingAppointmentInfo;
    private final MeetingBehavior meetingBehavior;

    public MeetingTraitCheckEvent(Object source, MeetingAppointmentInfo meetingAppointmentInfo, MeetingBehavior meetingBehavior) {
        super(source);
        this.meetingAppointmentInfo  = meetingAppointmentInfo;
        this.meetingBehavior = meetingBehavior;
    }

    public MeetingAppointmentInfo getMeetingAppointmentInfo() {
        return meetingAppointmentInfo;
    }

    public MeetingBehavior getMeetingBehavior() {
        return meetingBehavior;
    }

    /**
     * Names the meeting step that raised the check; the constants are lowercase, so valueOf needs
     * "start", not "START".
     */
    public enum MeetingBehavior {
        start,finish,update,cancel;
    }
}
