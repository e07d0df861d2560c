/*
 * Spring Boot entry point. It scans every package under com.dratator, registers MyBatis mappers
 * from two mapper packages and JPA repositories from the dao package, and enables scheduled tasks
 * and @Async methods.
 */
package com.dratator.mhy;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 启动类
 */
@SpringBootApplication(scanBasePackages = "com.dratator")
@MapperScan({"com.dratator.mhy.mapper", "com.dratator.system.mapper"})
@EnableJpaRepositories("com.dratator.mhy.dao")
@EnableScheduling
@EnableAsync
public class MhyApplication {
    public static void main(String[] args) {
        SpringApplication.run(MhyApplication.class, args);
    }
}
