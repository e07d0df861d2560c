package com.dratator.mhy.security;

import com.alibaba.fastjson.JSONObject;
import com.dratator.common.entity.HttpResult;
import com.dratator.mhy.security.handler.AuthFailedHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;

/**
 * 安全配置: POST /login 表单登录(密码为公钥加密的密文), 结果以 JSON 答复; 未登录访问受保护路径得 401
 */
@Configuration
@EnableWebSecurity
public class Config {

    @Autowired
    YyAuthenticationProvider yyAuthenticationProvider;

    @Autowired
    AuthFailedHandler authFailedHandler;

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        // Matchers apply in order, so the permitAll paths must come before
        // anyRequest().authenticated(); reversing them would close the open API and WebSocket
        // paths.
        http.csrf().disable()
                .authenticationManager(new ProviderManager(yyAuthenticationProvider))
                .authorizeRequests()
                .antMatchers("/api/**", "/equip/health", "/websocket/**").permitAll()
                .anyRequest().authenticated()
                .and().formLogin().loginProcessingUrl("/login")
                .successHandler((request, response, authentication) -> write(response, HttpResult.success()))
                .failureHandler(authFailedHandler)
                .and().logout().logoutSuccessHandler((request, response, authentication) -> write(response, HttpResult.success()))
                .and().exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED));
        return http.build();
    }

    private static void write(HttpServletResponse response, HttpResult result) throws IOException {
        // The content type is set before getWriter so the writer encodes the body as UTF-8.
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(JSONObject.toJSONString(result));
    }
}
