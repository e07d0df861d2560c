/*
 * Serves a captured image looked up by id through IImagesService, with the lookup result wrapped
 * in HttpResult.success.
 */
package com.dratator.mhy.controller;

import com.hxmz.api.IImagesService;
import com.dratator.common.entity.HttpResult;
import com.dratator.mhy.entity.IdStrEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * * @description: 图片接口
 * 
 */
@Api(tags = "图片接口")
@RestController
@RequestMapping("/image")
public class ImageController {

    @Autowired
    IImagesService imagesService;

    /**
     * Upload directory from the property image-path, or /apps/img when unset.
     */
    @Value("${image-path:/apps/img}")
    String uploadPath;

    /**
     * Separator from the property image-separate, or "/" when unset.
     */
    @Value("${image-separate:/}")
    String imageSeparate;

    @ApiOperation("抓拍图片")
    @ResponseBody
    @PostMapping("/ytImage")
    public HttpResult ytImage(@RequestBody IdStrEntity strEntity) {
        // The id comes from the id field of the JSON body, not from a path or query parameter.
        // Whatever getImageById returns is wrapped as a success reply.
        return HttpResult.success(imagesService.getImageById(strEntity.getId()));
    }

}
