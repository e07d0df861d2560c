package com.dratator.mhy.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;

/**
 * HTTP 会话存于 Redis(Spring Session)
 */
@Configuration
@EnableRedisHttpSession
public class SessionConfig {
}
