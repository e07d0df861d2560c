/*
 * Supplies the exporter bean, which at startup hands each @ServerEndpoint-annotated class in the
 * Spring context to the container's standard WebSocket runtime.
 */
package com.dratator.mhy.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration
public class WebSocketConfig {

	// 注册使用 @ServerEndpoint 声明的 WebSocket 端点
	@Bean
	public ServerEndpointExporter serverEndpointExporter() {
		return new ServerEndpointExporter();
	}
}
