/*
 * Mutable request bean that carries paging values plus sysAppID, sysTimestamp and token strings
 * through plain getters and setters. toString serializes the bean's properties to JSON with
 * Hutool, so printing it shows the values as one JSON string.
 */
package com.dratator.mhy.dto;

import cn.hutool.json.JSONUtil;

public class CardPagedQueryDto {

    /**
     * The paging fields are boxed Integer, so a field that is never set stays null rather than
     * zero.
     */
    private Integer pageNo;

    private Integer pageSize;

    private Integer returnPhoto;

    private String sysAppID;

    private String sysTimestamp;

    private String token;

    public Integer getPageNo() {
        return pageNo;
    }

    @Override
    public String toString() {
        // Hutool reads the bean through its getters.
        return JSONUtil.toJsonStr(this);
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getReturnPhoto() {
        return returnPhoto;
    }

    public void setReturnPhoto(Integer returnPhoto) {
        this.returnPhoto = returnPhoto;
    }

    public String getSysAppID() {
        return sysAppID;
    }

    public void setSysAppID(String sysAppID) {
        this.sysAppID = sysAppID;
    }

    public String getSysTimestamp() {
        return sysTimestamp;
    }

    public void setSysTimestamp(String sysTimestamp) {
        this.sysTimestamp = sysTimestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
