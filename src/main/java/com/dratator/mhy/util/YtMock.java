/*
 * Supplies fixed image data: a single black pixel encoded as PNG and returned as Base64 text,
 * built fresh on each call.
 */
package com.dratator.mhy.util;

import cn.hutool.core.img.ImgUtil;

import java.awt.image.BufferedImage;

/**
 * 测试模式下代替平台返回的数据
 */
public class YtMock {

    /**
     * 人员照片(Base64, png)
     */
    public static String getPersonImage() {
        return ImgUtil.toBase64(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), ImgUtil.IMAGE_TYPE_PNG);
    }
}
