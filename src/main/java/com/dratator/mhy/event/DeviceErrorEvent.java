/*
 * Carries a list of devices as the payload of a Spring application event; the list reference is
 * stored and handed out exactly as given.
 */
package com.dratator.mhy.event;

import com.hxmz.dto.business.Device;

import java.util.List;

import org.springframework.context.ApplicationEvent;

/**
 * 设备异常事件声明
 */
public class DeviceErrorEvent extends ApplicationEvent {

    private final List<Device> devices;

    public DeviceErrorEvent(Object source, List<Device> devices) {
        super(source);
        this.devices = devices;
    }

    public List<Device> getDevices() {
        return devices;
    }

}
