// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

/** A person seen together with a stranger. */
public class Peer {
    public String id;
    public String name;
    public String deviceName;
    public String time;
}
