/*
 * Keeps the Spring Environment in a static field, set by the container through setEnvironment, so
 * static code can read properties; getProperty works only after that callback has run.
 */
package com.dratator.mhy.config;

import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class EnvironmentAwareConfig implements EnvironmentAware {

	private static Environment env;

	public void setEnvironment(Environment environment) {
		env = environment;
	}

	public static String getProperty(String name) {
		return env.getProperty(name);
	}
}
