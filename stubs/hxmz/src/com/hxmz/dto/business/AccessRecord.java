// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

import lombok.Data;

@Data
public class AccessRecord {
    private String id;
    private String personId;
    /** EMPLOYEE or VISITOR */
    private String personType;
    private String name;
    private String cardNumber;
    private String deviceId;
    private String deviceName;
    private String faceImageId;
    private String personImageId;
    private Double score;
    private Double similarityRecent;
    /** Passage time, UTC */
    private String time;
    private String passResult;
}
