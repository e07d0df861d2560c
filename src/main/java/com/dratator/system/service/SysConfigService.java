package com.dratator.system.service;

/**
 * 参数配置 sys_config
 */
public interface SysConfigService {

    /** 按键名取参数值, 无此键时为 null */
    String selectConfigByKey(String configKey);
}
