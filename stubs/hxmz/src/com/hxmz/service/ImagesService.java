// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import cn.hutool.core.util.IdUtil;

import com.hxmz.api.IImagesService;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

public class ImagesService extends BaseService implements IImagesService {

    @Override
    public String getImageById(String id) {
        return id == null ? null : Store.DATA.images.get(id);
    }

    @Override
    public String uploadImage(boolean retrieval, String image) {
        String id = IdUtil.fastSimpleUUID();
        Store.DATA.images.put(id, Store.DATA.images.getOrDefault(image, image));
        return id;
    }
}
