/*
 * Registers an HTTP proxy servlet that forwards requests matching the configured servlet URL
 * pattern to the configured target URL, with the proxy's logging enabled.
 */
package com.dratator.mhy.controller.api;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.servlet.Servlet;

import org.mitre.dsmiley.httpproxy.ProxyServlet;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SolrProxyServletConfiguration {

    @Value("${proxy.servlet_url}")
    private String servlet_url;

    @Value("${proxy.target_url}")
    private String target_url;

    @Bean
    public Servlet createProxyServlet(){
        return new ProxyServlet();
    }


    @Bean
    public ServletRegistrationBean proxyServletRegistration(){
        // Inside a @Configuration class this call returns the same singleton servlet bean rather
        // than a new instance.
        ServletRegistrationBean registrationBean = new ServletRegistrationBean(createProxyServlet(), new String[]{servlet_url});
        // ImmutableMap.of rejects null values, so both proxy properties must resolve.
        Map<String,String > params = ImmutableMap.of(
              "targetUri",target_url,
                "log","true"
        );
        registrationBean.setInitParameters(params);
    return registrationBean;
    }

}
