/*
 * WebSocket endpoint at /websocket/{userId} that tracks each user's open sessions in a static map;
 * sendMessage sends text to every open session of one user.
 */
package com.dratator.mhy.server;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.springframework.stereotype.Component;

/**
 * 按用户推送消息，每个用户可有多个连接
 */
@Component
@ServerEndpoint("/websocket/{userId}")
public class WebSocketServer {

    /**
     * Static because the container creates an endpoint instance per connection; the concurrent map
     * and key sets let opens, closes and sends run on different threads.
     */
    private static final Map<String, Set<Session>> SESSIONS = new ConcurrentHashMap<>();

    @OnOpen
    public void onOpen(Session session, @PathParam("userId") String userId) {
        SESSIONS.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(session);
    }

    @OnClose
    public void onClose(Session session, @PathParam("userId") String userId) {
        // An emptied set stays in the map after its last session closes.
        SESSIONS.getOrDefault(userId, Collections.emptySet()).remove(session);
    }

    public static void sendMessage(String userId, String message) throws IOException {
        for (Session session : SESSIONS.getOrDefault(userId, Collections.emptySet())) {
            // Closed sessions are skipped; a send that throws IOException stops delivery to the
            // remaining sessions.
            if (session.isOpen()) {
                session.getBasicRemote().sendText(message);
            }
        }
    }
}
