/*
 * Passes floor queries and edits straight to FloorMapper with no checks or transformation, so each
 * int result is whatever count the mapper reports.
 */
package com.dratator.mhy.service.impl;

import com.dratator.mhy.entity.DeviceLay;
import com.dratator.mhy.entity.Floor;
import com.dratator.mhy.mapper.FloorMapper;
import com.dratator.mhy.service.FloorService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FloorServiceImpl implements FloorService {
    @Autowired
    FloorMapper floorMapper;

    @Override
    public List<DeviceLay> selectFloor(Floor floor) {
        return floorMapper.selectFloor(floor);
    }

    @Override
    public int insertFloor(Floor floor) {
        return floorMapper.insertFloor(floor);
    }

    @Override
    public int deleteFloorById(int id) {
        return floorMapper.deleteFloorById(id);
    }

    @Override
    public int updateFloor(Floor floor) {
        return floorMapper.updateFloor(floor);
    }
}
