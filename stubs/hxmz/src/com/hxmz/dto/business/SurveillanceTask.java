// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class SurveillanceTask {
    public String id;
    public String name;
    public String state;
}
