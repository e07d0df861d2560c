/*
 * Creates one instance of each platform SDK service with its no-argument constructor and registers
 * it as a Spring bean, so other classes receive a shared instance instead of building their own.
 * The four methods that give an explicit name register under that name, which a name-based
 * injection point must match exactly. The rest take the default bean name, which is the method
 * name, such as imagesService. Because the class is a @Component rather than a @Configuration, its
 * bean methods are not proxied, so calling one from another would create a second instance instead
 * of returning the registered bean.
 */
package com.dratator.mhy.config;

import com.hxmz.api.IAttendanceService;
import com.hxmz.api.IDepartmentService;
import com.hxmz.api.IEmployeesService;
import com.hxmz.api.IImagesService;
import com.hxmz.api.ISmartEventService;
import com.hxmz.api.ISurveillanceService;
import com.hxmz.api.IVisitorsService;
import com.hxmz.api.expand.IEmployeesExpandService;
import com.hxmz.service.AccessService;
import com.hxmz.service.AttendanceService;
import com.hxmz.service.DepartmentService;
import com.hxmz.service.DeviceGroupService;
import com.hxmz.service.DeviceService;
import com.hxmz.service.EmployeesExpandService;
import com.hxmz.service.EmployeesService;
import com.hxmz.service.ImagesService;
import com.hxmz.service.SmartEventService;
import com.hxmz.service.SurveillanceService;
import com.hxmz.service.VisitorsService;

import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * Declares the platform SDK's services as beans, under the names the code injects by @Resource.
 */
@Component
public class BeanConfig {

    @Bean("SmartEmployeesService")
    public IEmployeesService smartEmployeesService() {
        return new EmployeesService();
    }

    /**
     * Typed by the concrete class, so injection by type must ask for AccessService itself rather
     * than an interface.
     */
    @Bean("SmartAccessService")
    public AccessService smartAccessService() {
        return new AccessService();
    }

    @Bean("SmartDeviceService")
    public DeviceService smartDeviceService() {
        return new DeviceService();
    }

    @Bean("SmartDeviceGroupService")
    public DeviceGroupService smartDeviceGroupService() {
        return new DeviceGroupService();
    }

    /**
     * The unnamed beans are declared by their interface type, so injection points should use the
     * interface.
     */
    @Bean
    public IImagesService imagesService() {
        return new ImagesService();
    }

    @Bean
    public IAttendanceService attendanceService() {
        return new AttendanceService();
    }

    @Bean
    public ISmartEventService smartEventService() {
        return new SmartEventService();
    }

    @Bean
    public ISurveillanceService surveillanceService() {
        return new SurveillanceService();
    }

    @Bean
    public IDepartmentService departmentService() {
        return new DepartmentService();
    }

    @Bean
    public IVisitorsService visitorsService() {
        return new VisitorsService();
    }

    @Bean
    public IEmployeesExpandService employeesExpandService() {
        return new EmployeesExpandService();
    }
}
