/*
 * JPA entity recording one employee's place in a meeting appointment: the employee's ID and name,
 * whether and when they signed in, and the appointment it belongs to.
 */
package com.dratator.mhy.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Getter
@Setter
@Builder
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Entity
@JsonIgnoreProperties
public class MeetingEmployee {
    @Id
    @GeneratedValue
    private Long id;
    private String ytId;
    private String employeeId;
    private String employeeName;
    private Boolean isSign;
    private String signTime;
    /**
     * Many rows can point to one appointment, which loads eagerly with each employee; persisting a
     * row also persists a new appointment, and JSON output leaves out the appointment's
     * meetingEmployee property.
     */
    @JsonIgnoreProperties("meetingEmployee")
    @ManyToOne(cascade = CascadeType.PERSIST,fetch = FetchType.EAGER)
    private MeetingAppointmentInfo meetingAppointmentInfo;

}
