// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.api;

public interface IImagesService {
    /** The image as Base64, or null for an unknown id. */
    String getImageById(String id);

    /**
     * Stores an image under a new id and returns that id. image is an id already stored (its
     * picture is copied) or Base64 content.
     */
    String uploadImage(boolean retrieval, String image);
}
