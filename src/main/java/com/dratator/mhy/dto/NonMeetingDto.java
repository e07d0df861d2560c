/*
 * Serializable payload holding an id and a Boolean non-meeting flag, both required when validation
 * runs.
 */
package com.dratator.mhy.dto;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
@ToString
public class NonMeetingDto implements Serializable {
    /**
     * Fixed version id keeps serialized instances readable after recompiling the class.
     */
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String ytId;
    @NotNull
    private Boolean nonMeeting;
}
