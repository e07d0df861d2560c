/*
 * Holds settings bound from keys under the yt prefix, including a default department ID and a set
 * of department policies, and answers lookups over those policies. Each lookup scans the whole
 * set, and where several entries match it takes the first that the set's iteration yields.
 * Department validation and the lookup by flag fall back to the default department ID. The lookups
 * by policy ID and by department return null when nothing matches.
 */
package com.dratator.mhy.config;

import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "yt")
public class YtConfig {
	private int scrapeInterval;
	private String departmentId;
	private int synOn;
	private Set<DepartmentPolicy> departmentPolicies;

	public int getScrapeInterval() {
		return scrapeInterval;
	}

	public void setScrapeInterval(int scrapeInterval) {
		this.scrapeInterval = scrapeInterval;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public int getSynOn() {
		return synOn;
	}

	public void setSynOn(int synOn) {
		this.synOn = synOn;
	}

	public Set<DepartmentPolicy> getDepartmentPolicies() {
		return departmentPolicies;
	}

	public void setDepartmentPolicies(Set<DepartmentPolicy> departmentPolicies) {
		this.departmentPolicies = departmentPolicies;
	}

	/**
	 * Accepts the given ID only if some policy lists it as its department. With policies for d1
	 * and d2, d1 returns d1, while d3, a blank string or an unset policy set return the configured
	 * default.
	 */
	public String validDepartmentId(String departmentId) {
		if (StrUtil.isBlank(departmentId)) {
			return this.departmentId;
		}
		if (departmentPolicies != null) {
			long count = departmentPolicies.stream().filter(item -> item.getDepartmentId().equals(departmentId)).count();
			return count > 0 ? departmentId : this.departmentId;
		}
		return this.departmentId;
	}

	/**
	 * A null flag, or no policy with an equal flag, yields the default. Flags are compared with
	 * equals, so the Integer value decides the match, not object identity.
	 */
	public String getDepartmentIdByPolicyFlag(Integer policyFlag) {
		if (policyFlag == null) {
			return this.departmentId;
		}
		if (departmentPolicies != null) {
			List<String> departmentIds = departmentPolicies.stream().filter(item -> item.getPolicyFlag().equals(policyFlag)).map(item -> item.getDepartmentId()).collect(
					Collectors.toList());
			return departmentIds == null||departmentIds.size()==0 ? this.departmentId : departmentIds.get(0);
		}
		return this.departmentId;
	}

	/**
	 * Unlike the flag lookup, a blank ID or no match yields null, so callers must handle a missing
	 * department.
	 */
	public String getDepartmentIdByPolicyId(String policyId) {
		if (StrUtil.isBlank(policyId)) {
			return null;
		}
		if (departmentPolicies != null) {
			List<String> departmentIds = departmentPolicies.stream().filter(item -> item.getPolicyId().equals(policyId)).map(item -> item.getDepartmentId()).collect(
					Collectors.toList());
			return departmentIds == null||departmentIds.size()==0 ? null : departmentIds.get(0);
		}
		return null;
	}

	/**
	 * Maps a department back to its policy name; when several policies share the department, the
	 * first one met wins.
	 */
	public String getPolicyNameByDepartmentId(String departmentId) {
		if (StrUtil.isBlank(departmentId)) {
			return null;
		}
		if (departmentPolicies != null) {
			List<String> policyNames = departmentPolicies.stream().filter(item -> item.getDepartmentId().equals(departmentId)).map(item -> item.getPolicyName()).collect(
					Collectors.toList());
			return policyNames == null||policyNames.size()==0 ? null : policyNames.get(0);
		}
		return null;
	}

	/**
	 * Leaves out departmentPolicies, so logging this object does not show the policy set.
	 */
	@Override
	public String toString() {
		return "YtConfig{" +
				"scrapeInterval=" + scrapeInterval +
				", departmentId='" + departmentId + '\'' +
				", synOn=" + synOn +
				'}';
	}

	@Data
	public static class DepartmentPolicy {
		private String departmentId;
		private String policyId;
		private Integer policyFlag;
		private String policyName;
	}
}
