/*
 * Registers the Spring Security filter chain with the servlet container when the web application
 * starts.
 */
package com.dratator.mhy.config;

import com.dratator.mhy.security.Config;

import org.springframework.security.web.context.AbstractSecurityWebApplicationInitializer;

/**
 *  * 容器级别的配置,ContextLoaderListener.
 *     root context中的对Bean加载、初始化，我们称为root application context，
 *     是所有其他application context共享的，也可以说是这些其它application context的parent context。
 *  
 *  通过重写此类，就注册到AbstractSecurityWebApplicationInitializer,
 *  从而使得我们的过滤器生效.
 *  如果ApplicationInitializer已存在，那么重写的AbstractSecurityWebApplicationInitializer要放之后
 */

public class SecurityInitializer extends AbstractSecurityWebApplicationInitializer {

    public SecurityInitializer() {

        // Given these two configuration classes, the superclass builds a root application context
        // from them and registers a filter that delegates to the springSecurityFilterChain bean
        // defined there.
        super(SessionConfig.class, Config.class);

    }
    
}
