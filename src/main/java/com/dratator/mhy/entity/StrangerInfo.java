/*
 * Holds one stranger alarm record as five strings with plain getters and setters, and prints
 * itself as JSON.
 */
package com.dratator.mhy.entity;

import com.alibaba.fastjson.JSONObject;

public class StrangerInfo {

    private String alarmLevel;
    /**
     * Kept as text; nothing here parses or checks the time format.
     */
    private String creationTime;
    private String deviceName;
    private String image;
    private String sceneImage;

    public String getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSceneImage() {
        return sceneImage;
    }

    public void setSceneImage(String sceneImage) {
        this.sceneImage = sceneImage;
    }

    @Override
    public String toString(){
        // fastjson builds the JSON from the getters, so all five properties can appear; by
        // default, null ones are left out.
        return JSONObject.toJSONString(this);
    }
}
