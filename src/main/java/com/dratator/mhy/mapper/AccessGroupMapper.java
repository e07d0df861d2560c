/*
 * Plain MyBatis mapper for AccessGroup rows with no MyBatis-Plus base, so only the declared
 * statements exist.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.AccessGroup;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface AccessGroupMapper {

    int deleteByPrimaryKey(Integer id);

    int insert(AccessGroup record);

    AccessGroup selectByPrimaryKey(Integer id);
    List<AccessGroup> selectAll();
    /**
     * This method and deleteBySelf use an AccessGroup as the filter object.
     */
    List<AccessGroup> selectBySelf(AccessGroup t);
    int updateByPrimaryKey(AccessGroup record);

    int deleteBySelf(AccessGroup t);

}
