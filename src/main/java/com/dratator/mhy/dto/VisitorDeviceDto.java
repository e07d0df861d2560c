/*
 * Pairs one visitor id with the device ids it applies to, with Lombok accessors, chained setters,
 * builder and both constructors.
 */
package com.dratator.mhy.dto;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VisitorDeviceDto {
    @NotBlank
    private String visitorId;
    /**
     * A null or empty list fails validation, and each element is checked on its own, so one blank
     * id fails the whole object.
     */
    @NotEmpty
    private List<@NotBlank String> deviceIds;
}
