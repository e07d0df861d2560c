/*
 * Declares two void @Async sending methods, so with async support enabled callers continue without
 * waiting for a result.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.entity.MeetingCreate;

import org.springframework.scheduling.annotation.Async;

public interface OpenApiService {

    @Async
    void sendCreateAbnormal2MDM(MeetingCreate meetingCreate);

    @Async
    void sendAbnormal2MDM(String appointmentNo, String type);
}
