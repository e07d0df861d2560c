/*
 * Spring service that passes config lookups straight to SysConfigMapper with no caching, so every
 * call queries sys_config.
 */
package com.dratator.system.service.impl;

import com.dratator.system.mapper.SysConfigMapper;
import com.dratator.system.service.SysConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysConfigServiceImpl implements SysConfigService {

    @Autowired
    SysConfigMapper configMapper;

    @Override
    public String selectConfigByKey(String configKey) {
        // When the key is absent the mapper returns null, and this method returns it unchanged.
        return configMapper.selectConfigByKey(configKey);
    }
}
