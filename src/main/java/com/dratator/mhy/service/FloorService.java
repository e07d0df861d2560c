/*
 * Declares Floor create, update and delete; selectFloor filters by a Floor but returns DeviceLay
 * records.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.entity.DeviceLay;
import com.dratator.mhy.entity.Floor;

import java.util.List;

public interface FloorService {
    List<DeviceLay> selectFloor(Floor floor);

    int insertFloor(Floor floor);

    int deleteFloorById(int id);

    int updateFloor(Floor floor);
}
