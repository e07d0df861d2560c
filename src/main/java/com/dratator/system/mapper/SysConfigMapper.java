/*
 * MyBatis mapper that reads one config_value from sys_config by key, returning null when no row
 * matches.
 */
package com.dratator.system.mapper;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface SysConfigMapper {

    @Select("select config_value from sys_config where config_key = #{configKey}")
    String selectConfigByKey(String configKey);
}
