/*
 * Carries an attendance repair DTO as the payload of a Spring application event, which listeners
 * read back through the getter once it is published.
 */
package com.dratator.mhy.event;

import com.dratator.mhy.dto.AttendRepairDto;

import org.springframework.context.ApplicationEvent;

/**
 * 考勤补救事件
 */
public class AttendRepairedEvent extends ApplicationEvent {

    private final AttendRepairDto repairDto;

    public AttendRepairedEvent(Object source,AttendRepairDto repairDto) {
        super(source);
        this.repairDto = repairDto;
    }

    public AttendRepairDto getRepairDto() {
        return repairDto;
    }

}
