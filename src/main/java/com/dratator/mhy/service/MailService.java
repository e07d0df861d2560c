/*
 * Declares mail sending. eventListener is annotated to receive DeviceErrorEvent, and both it and
 * sendMail carry @Async, so with async support enabled they run off the caller's thread.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.event.DeviceErrorEvent;
import com.dratator.mhy.vo.MailVo;

import java.io.IOException;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;

public interface MailService {

    @EventListener(classes = DeviceErrorEvent.class)
    @Async
    @Order(0)
    void eventListener(DeviceErrorEvent deviceErrorEvent) throws IOException;

    void testSendMail() throws IOException;

    @Async
    MailVo sendMail(MailVo mailVo);

}
