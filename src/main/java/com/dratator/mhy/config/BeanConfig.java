package com.dratator.mhy.config;

import org.springframework.stereotype.Component;

/**
 * Registered as a component but declares no beans or fields.
 */
@Component
public class BeanConfig {

}
