// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class Employee {
    public String id;
    public String name;
    public String serialNumber;
    public String cardNumber;
    public String departmentId;
    /** Id of the face image (IImagesService) */
    public String imageId;
}
