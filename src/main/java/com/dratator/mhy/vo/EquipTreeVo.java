/*
 * Represents one node of a device tree, nesting its child nodes in a list of the same type; Lombok
 * supplies accessors, chained setters that return the node, and a builder.
 */
package com.dratator.mhy.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.List;

/**
 * 设备树形结构实体类
 */
@EqualsAndHashCode
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Accessors(chain = true)
public class EquipTreeVo {

  /**
   * Node identifier; the generated equals and hashCode compare it together with every other field,
   * children included.
   */
  private String deviceId;

  /**
   * 设备名称
   */
  private String deviceName;

  /**
   * 设备父id
   */
  private String deviceParentId;

  /**
   * 是否是非设备节点
   */
  private Boolean nonDevice;

  /**
   * 层定位编号
   */
  private Integer layer;

  /**
   * 子节点
   */
  private List<EquipTreeVo> children;

}
