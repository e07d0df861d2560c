/*
 * JPA entity pairing a policy ID and name with a flag that marks the policy type; setters return
 * the object so calls chain.
 */
package com.dratator.mhy.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Getter
@Setter
@Accessors(chain = true)
@Entity
@JsonIgnoreProperties
public class MeetingPolicyConfig {
    @Id
    @GeneratedValue
    private Long id;
    private String policyId;
    private String policyName;

    /** 策略类型标识 */
    private String flag;
}
