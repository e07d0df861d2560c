/*
 * Visitor record checked by Bean Validation and printed as JSON; Lombok supplies the accessors, a
 * builder and both constructors.
 */
package com.dratator.mhy.entity;

import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.dto.LogBaseDto;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder and the all-args constructor cover only the fields declared here, not the ones
 * inherited from LogBaseDto.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class YtVisitor extends LogBaseDto {

    private Long id ;

    @NotBlank(message = "姓名不能为空")
    @Pattern(regexp = "^[\\u4e00-\\u9fa5\\d\\w\\- \\(\\)]+$")
    private String name ;

    @Pattern(regexp = "^[0-9]*$")
    private String cardNumber ;

    private String jobNo ;

    private String organization;

    private String visitorCategory ;

    private String visitStartTime ;

    private String visitEndTime ;

    private String visitTargetId ;

    private String retrievalImages ;

    /**
     * The list must hold at least one entry, and each entry must be non-blank.
     */
    @NotEmpty(message = "关联设备不能为空")
    private List<@NotBlank String> deviceIds ;

    private String remark ;

    @Override
    public String toString(){
        return JSONObject.toJSONString(this);
    }
}
