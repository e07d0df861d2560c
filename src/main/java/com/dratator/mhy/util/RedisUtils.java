/*
 * Reads and writes plain string values in Redis through StringRedisTemplate; get returns null for
 * a missing or expired key.
 */
package com.dratator.mhy.util;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisUtils {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(key);
    }

    /**
     * @param expire 过期时间，单位秒
     */
    public void set(String key, String value, long expire) {
        // Value and expiry are set in one call; expire 300 drops the key after five minutes.
        stringRedisTemplate.opsForValue().set(key, value, expire, TimeUnit.SECONDS);
    }
}
