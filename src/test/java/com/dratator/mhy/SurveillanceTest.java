/*
 * Runs the surveillance flow against a real server. It syncs tasks from the platform, assigns the
 * stored task to user 1, opens that user's WebSocket, adds a hit to the shared Store and calls
 * /surveillance/getTask so the hit is pushed. The order matters. The task must be synced before it
 * has a local id to assign. The socket must be open before getTask runs, so the push has a session
 * to reach.
 */
package com.dratator.mhy;

import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.util.YTDateUtil;
import com.hxmz.dto.business.SmartEventHit;
import com.hxmz.service.base.Store;

import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import static org.hamcrest.Matchers.hasItems;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 监控任务: 同步平台的陌生人任务, 分配给用户, 新的命中经 WebSocket 推给分到该任务的用户
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SurveillanceTest extends BaseTest {
    /**
     * The port picked by RANDOM_PORT. The WebSocket client needs it because the socket uses a real
     * connection, not MockMvc.
     */
    @LocalServerPort
    int port;

    JSONObject json(String url, Object body) throws Exception {
        return JSON.parseObject(postJson(url, body).andReturn().getResponse().getContentAsString());
    }

    JSONObject get(String url) throws Exception {
        return JSON.parseObject(getAs(url).andReturn().getResponse().getContentAsString());
    }

    @Test
    void strangerTaskHitIsPushedToAssignedUser() throws Exception {
        // The platform list must include sur-001 and sur-002, whatever else it holds.
        mvc.perform(post("/surveillance/list").with(admin())).andExpect(jsonPath("$.data.result[*].id", hasItems("sur-001", "sur-002")));
        assertEquals(0, get("/surveillance/synJobList").getIntValue("code"));
        // 只存运行中的 STRANGER 任务
        JSONArray tasks = json("/surveillance/getAllTasks", "{}").getJSONArray("data");
        List<String> ids = tasks.stream().map(t -> ((JSONObject) t).getString("taskId")).collect(java.util.stream.Collectors.toList());
        assertEquals(List.of("task-001"), ids);
        // Assignment uses the local row id, not the platform taskId string.
        long taskId = tasks.getJSONObject(0).getLongValue("id");

        String assign = "[{\"userId\":1,\"taskId\":" + taskId + "}]";
        assertEquals(0, json("/surveillance/insert", assign).getIntValue("code"));
        assertEquals(List.of(taskId), json("/surveillance/listByUserId", "{\"id\":1}").getJSONArray("data").toJavaList(Long.class));
        // The user map is keyed by the platform taskId task-001 and lists user 1.
        assertEquals(List.of(1), get("/surveillance/taskUserMap").getJSONObject("data").getJSONArray("task-001"));

        // Every text frame the server sends is queued, so the test thread can wait for it.
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        WebSocketSession ws = new StandardWebSocketClient().doHandshake(new TextWebSocketHandler() {
            @Override
            protected void handleTextMessage(WebSocketSession session, TextMessage message) {
                got.add(message.getPayload());
            }
        }, "ws://localhost:" + port + "/websocket/1").get(5, TimeUnit.SECONDS);
        SmartEventHit hit = new SmartEventHit();
        hit.id = "hit-" + RandomUtil.randomNumbers(8);
        hit.taskId = "task-001";
        hit.deviceName = "东门闸机1-" + hit.id;
        hit.alarmLevel = "High";
        // Creation time is one second ago, converted to UTC and formatted by YTDateUtil.
        hit.creationTime = YTDateUtil.toYtDateTime(YTDateUtil.getUTCTime(new Date(System.currentTimeMillis() - 1000)));
        hit.image = "img-face-003";
        hit.sceneImage = "img-scene-001";
        // Store.DATA is shared, so the finally block removes this hit again.
        Store.DATA.smartEventHits.add(hit);
        try {
            assertEquals(0, get("/surveillance/getTask").getIntValue("code"));
            JSONObject pushed = null;
            // Waits up to 10 seconds for the first frame and 1 second for each later one. Frames
            // for other hits are skipped by matching deviceName, which contains this hit's random
            // id. The loop ends when a poll times out or the hit is found.
            for (String m = got.poll(10, TimeUnit.SECONDS); m != null && pushed == null; m = got.poll(1, TimeUnit.SECONDS)) {
                pushed = m.contains(hit.deviceName) ? JSON.parseObject(m) : null;
            }
            assertNotNull(pushed);
            assertEquals("High", pushed.getString("alarmLevel"));
            // The push carries the stored image content for img-face-003, not the id itself.
            assertEquals(Store.DATA.images.get("img-face-003"), pushed.getString("image"));
        } finally {
            Store.DATA.smartEventHits.remove(hit);
            ws.close();
        }
    }
}
