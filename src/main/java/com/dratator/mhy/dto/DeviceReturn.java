/*
 * Device summary of id, name and location, built through the Lombok builder or the constructors.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeviceReturn {

    private String id;

    private String name;

    private String location;
}
