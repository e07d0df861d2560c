// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class SmartEventTask {
    public String id;
    public String name;
    /** RUNNING, STOPPED ... */
    public String state;
}
