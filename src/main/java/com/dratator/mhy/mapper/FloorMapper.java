/*
 * MyBatis mapper for floors: list by example, insert, update and delete by int id, each write
 * returning the affected row count.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.DeviceLay;
import com.dratator.mhy.entity.Floor;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface FloorMapper {

    //查询楼层列表
    List<DeviceLay> selectFloor(Floor floor);

    //插入指定楼层
    int insertFloor(Floor floor);

    //删除指定楼层
    int deleteFloorById(int id);

    //更新指定楼层
    int updateFloor(Floor floor);

}
