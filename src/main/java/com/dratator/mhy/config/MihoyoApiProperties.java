/*
 * Binds the configuration keys under its prefix into one bean, with hostApi and hostToken each
 * filled from their own nested keys; Lombok adds getters, and setters that return this for
 * chaining.
 */
package com.dratator.mhy.config;

import com.dratator.mhy.dto.MihoyoHostDto;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "mihoyo.api")
@Data
@Accessors(chain = true)
public class MihoyoApiProperties {
    private String use;
    private String clientId;
    private String appKey;
    private String ApiCode;
    private String ServiceCode;

    private MihoyoHostDto hostApi;
    private MihoyoHostDto hostToken;
}
