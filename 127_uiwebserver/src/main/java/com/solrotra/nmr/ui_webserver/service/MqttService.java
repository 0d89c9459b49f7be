/*
 * Runs an MQTT client that answers remote-monitor requests for this host. start launches a named
 * thread that builds the client, registers callbacks and keeps trying to connect with growing
 * waits. Each incoming message is decoded as UTF-8 and handed to a four-thread pool, where
 * handleMqttMsg picks a handler by topic suffix. Each handler parses the JSON body, copies its
 * requestId into a reply map and publishes it under "monitor/" plus the host id and a matching
 * response suffix. The client field, the subscribed topic and the pool are shared by the connect
 * thread, the callbacks and stop, so publishing only works once the connect thread has connected.
 */
package com.solrotra.nmr.ui_webserver.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.AutoSampleChanger;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_webserver.constant.MQTTConfig;
import com.solrotra.nmr.ui_webserver.entity.TemplateDto;
import com.solrotra.nmr.ui_webserver.exp.WebServerManagement;
import com.solrotra.nmr.ui_webserver.utils.WebServerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.slf4j.Logger;

/**
 * One process-wide instance, obtained through getInstance because the constructor is private.
 */
public class MqttService {
    static final Logger log = LoggerFactory.getLogger(MqttService.class);
    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile MqttService instance;
    /**
     * Assigned on the connect thread and read by publish and stop, so it is null until that thread
     * has built the client, and it is never assigned if the constructor throws.
     */
    MqttClient client;
    private volatile Thread connectThread;  // 连接线程（非守护）
    /**
     * Handlers run here so that slow work such as template parsing or power commands does not hold
     * up the client's callback thread; at most four requests are handled at once.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(4);
    String topic;
    /**
     * Computed once when the class loads; each response goes to "monitor/<hostId>/<suffix>", for
     * example "monitor/<hostId>/exp/param/response".
     */
    private static final String RESPONSE_TOPIC_PREFIX = "monitor/" + WebServerUtil.getHostId();

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check stops two racing threads from each creating one.
     */
    public static MqttService getInstance() {
        if (instance == null) {
            synchronized (MqttService.class) {
                if (instance == null) {
                    instance = new MqttService();
                }
            }
        }
        return instance;
    }

    private MqttService() {
    }

    /**
     * Returns as soon as the connect thread is started; connecting and subscribing happen later on
     * that thread.
     */
    public void start() {
        String mqttBroker = WebServerManagement.getInstance().getWebServerParam(WebServerConstants.SERVER_NAME_REMOTEMONITOR, "mqttBroker");
        // A null or empty configured broker falls back to the built-in default URL.
        String broker = (mqttBroker == null || mqttBroker.isEmpty()) ? MQTTConfig.MQTT_BROKER_URL : mqttBroker;
        String rawClientId = MQTTConfig.getMqttClientId();
        // Appending the current millisecond count gives each start its own client id; with
        // cleanSession false the broker keys a separate stored session to each id.
        String myClientId = rawClientId + "/" + System.currentTimeMillis();
        String subTopic = MQTTConfig.getSubscribeTopic();
        // Kept in a field because connectComplete reads it again on every automatic reconnect.
        topic = subTopic;

        connectThread = new Thread(() -> {
            // 1. 在独立线程中创建 MQTT 客户端实例（避免主线程阻塞）
            String persistDir = SystemPathManager.getBasePath().getAbsolutePath() + File.separator + "mqtt";
            try {
                // File persistence under the base path's "mqtt" directory holds in-flight message
                // state for the client.
                client = new MqttClient(broker, myClientId, new MqttDefaultFilePersistence(persistDir));
            } catch (MqttException e) {
                log.error("MQTT client init failed", e);
                // Returning ends the thread without connecting, so publish keeps logging that the
                // client is not connected.
                return;
            }

            // 2. 配置连接选项
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName("admin");
            options.setPassword("<MQTT_PASSWORD>".toCharArray());
            // A persistent session lets the broker keep the subscription and queued QoS 1 messages
            // across disconnects.
            options.setCleanSession(false);  // 保持会话，适合需要持久订阅的场景
            options.setAutomaticReconnect(true);  // 自动重连
            // The keep-alive ping runs every 30 seconds, and each connect attempt waits up to 10
            // seconds.
            options.setKeepAliveInterval(30);
            options.setConnectionTimeout(10);

            // 3. 设置回调（必须在连接前设置）
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    log.info("MQTT connectComplete, reconnect={}", reconnect);
                    // 重连后自动重新订阅主题
                    try {
                        // Subscribing here rather than after connect covers both the first
                        // connection and every automatic reconnect, at QoS 1.
                        client.subscribe(topic, 1);
                        log.info("Subscribed topic: {}", topic);
                    } catch (Exception e) {
                        log.error("Subscribe failed", e);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    log.error("MQTT connection lost", cause);
                    // 断开后会触发自动重连逻辑（options.setAutomaticReconnect(true)已配置）
                }

                @Override
                public void messageArrived(String t, MqttMessage message) {
                    // Decoding on the callback thread, then submitting, keeps the callback short.
                    String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                    log.debug("MQTT messageArrived topic={}", t);
                    // Exceptions are caught inside the task because the returned Future is
                    // discarded and would otherwise hide them.
                    executor.submit(() -> {
                        try {
                            handleMqttMsg(t, payload);
                        } catch (Exception e) {
                            log.error("handleMqttMsg error", e);
                        }
                    });
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });

            // 4. 循环尝试连接
            int retryIntervalSeconds = 5;
            // The wait doubles after each failure and is capped: 5, 10, 20, 40, 60, 60 seconds and
            // so on.
            int maxRetryIntervalSeconds = 60;
            // The loop ends on a successful connect or when stop interrupts this thread.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    if (client.isConnected()) {
                        break;  // 连接成功，退出循环
                    }
                    log.info("MQTT connecting to {} ...", broker);
                    // Blocks for up to the 10-second connection timeout; after this first success,
                    // automatic reconnect takes over.
                    client.connect(options);  // 核心：尝试连接
                    log.info("MQTT connected: {}", broker);
                    break;  // 连接成功，退出循环
                } catch (MqttException e) {
                    log.warn("MQTT connect failed (retrying in {}s): {}", retryIntervalSeconds, e.getMessage());
                    try {
                        TimeUnit.SECONDS.sleep(retryIntervalSeconds);
                    } catch (InterruptedException ie) {
                        // Restoring the flag and returning ends the thread when stop interrupts it
                        // during a wait.
                        Thread.currentThread().interrupt();  // 保留中断状态
                        return;
                    }
                    // 指数退避（避免频繁重试）
                    retryIntervalSeconds = Math.min(retryIntervalSeconds * 2, maxRetryIntervalSeconds);
                }
            }
        }, "mqtt-connect-thread");

        connectThread.start();
    }



    // ---- handleMqttMsg 及各处理方法 ----

    public void handleMqttMsg(String topic, String msg) {
        // Matching on the suffix accepts any topic prefix; a topic with no matching suffix is
        // ignored without a reply.
        try {
            if (topic.endsWith("user/verify/request")) {
                handUserVerify(msg);
            } else if (topic.endsWith("exp/solvents/request")) {
                handSolventsVerify(msg);
            } else if (topic.endsWith("exp/templates/request")) {
                handTemplatesVerify(msg);
            } else if (topic.endsWith("exp/param/request")) {
                handParam(msg);
            } else if (topic.endsWith("exp/submit/request")) {
                handSubmitExp(msg);
            } else if (topic.endsWith("exp/remove/request")) {
                handRemoveExp(msg);
            } else if (topic.endsWith("exp/powerControl/request")) {
                handPowerCtrl(msg);
            }
        } catch (Exception e) {
            log.error("handleMqttMsg exception, topic={}", topic, e);
        }
    }

    /**
     * Serializes the map to JSON and sends it as UTF-8; when the client is absent or disconnected
     * the reply is dropped and only an error is logged.
     */
    public void publish(Map<String, Object> map, String topic) {
        if (client != null && client.isConnected()) {
            try {
                String msg = JSON.toJSONString(map);
                MqttMessage message = new MqttMessage(msg.getBytes(StandardCharsets.UTF_8));
                client.publish(topic, message);
            } catch (MqttException e) {
                log.error("MQTT publish failed, topic={}", topic, e);
            }
        } else {
            log.error("mqtt客户端未连接，无法发布消息到topic: {}", topic);
        }
    }


    /**
     * 停止连接线程并关闭客户端，让 connectThread 因中断而结束。
     */
    public void stop() {
        // The connect thread is interrupted first so it stops retrying before the client is
        // disconnected and closed.
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        try {
            if (client != null) {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
                log.info("MQTT disconnected");
            }
        } catch (Exception e) {
            log.error("MQTT stop error", e);
        }
        // shutdownNow interrupts handlers still running and discards queued ones, whose replies
        // are then never sent.
        executor.shutdownNow();
    }
    //下面是各个方法实现

    private void handUserVerify(String msg) {
        //msg解析
        JSONObject valueObj = JSON.parseObject(msg);
        String requestId = valueObj.getString("requestId");
        String username = valueObj.getString("username");
        String password = valueObj.getString("password");

        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        // 1 成功  2 失败
        map.put("status", WebServerUtil.checkAutomationUser(username, password) ? 1 : 2);
        publishToResponse("user/verify/response", map);
    }


    private void handSolventsVerify(String msg) {
        //msg解析
        JSONObject valueObj = JSON.parseObject(msg);
        String requestId = valueObj.getString("requestId");

        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        // Solvent names are sent as one comma-joined string, for example "CDCl3,D2O".
        map.put("solvents", String.join(",", WebServerUtil.getAllSolvents()));
        publishToResponse("exp/solvents/response", map);
    }


    private void handTemplatesVerify(String msg) {
        //msg解析
        JSONObject valueObj = JSON.parseObject(msg);
        String requestId = valueObj.getString("requestId");

        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        // Each template is sent with its name and the text of its autopara.xml.
        List<TemplateDto> templateDtos = parasTemplates(WebServerUtil.getAllExpTemplates());
        map.put("templates", templateDtos);
        publishToResponse("exp/templates/response", map);
    }


    private void handParam(String msg) {
        //msg解析
        JSONObject valueObj = JSON.parseObject(msg);
        String requestId = valueObj.getString("requestId");
        String username = valueObj.getString("expusername");
        String password = valueObj.getString("password");

        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        AutoSampleChanger autoSampleChanger = CompManager.getInstance().getAutoSampleChanger();
        // maxslot is 0 when no auto sample changer is configured.
        int maxslot = autoSampleChanger == null ? 0 : autoSampleChanger.slotnum;
        map.put("maxslot", maxslot);

        // When the credentials fail, the reply holds only requestId and maxslot.
        if (WebServerUtil.checkAutomationUser(username, password)) {
            //查询用户的权限范围（修改权限）
            String parameters = WebServerUtil.getParametersByUsername(username);
            boolean enablePriority = WebServerUtil.enablePriority(username);
            //回写必要信息
            if (parameters != null) {
                // The string is split at "?": "A?x,y" gives parastype "A" and allowparas "x,y",
                // while "A" alone gives allowparas as the literal string "null".
                String[] splits = parameters.split("\\?");
                map.put("parastype", splits[0]);
                map.put("allowparas", splits.length > 1 ? splits[1] : "null");
            }
            map.put("enablepriority", enablePriority);
        }
        publishToResponse("exp/param/response", map);
    }


    private void handSubmitExp(String msg) {
        //msg解析
        JSONObject valueObj = JSON.parseObject(msg);
        String requestId = valueObj.getString("requestId");

        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        // The whole raw request is forwarded, and the code and msg fields of the JSON result are
        // copied into the reply.
        String result = WebServerUtil.handleExternalRequest(msg, WebServerConstants.SERVER_REMOTEMONITOR);
        JSONObject resObj = JSON.parseObject(result);

        map.put("code", resObj.getInteger("code"));
        map.put("msg", resObj.getString("msg"));
        publishToResponse("exp/submit/response", map);
    }


    private void handRemoveExp(String msg) {
        //msg解析
        JSONObject valueObj = JSON.parseObject(msg);
        String requestId = valueObj.getString("requestId");

        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        // Removal goes through the same external-request path as submission; which action runs is
        // decided from the forwarded message.
        String result = WebServerUtil.handleExternalRequest(msg, WebServerConstants.SERVER_REMOTEMONITOR);
        JSONObject resObj = JSON.parseObject(result);

        map.put("code", resObj.getInteger("code"));
        map.put("msg", resObj.getString("msg"));
        // expcode is echoed back from the request so the caller can tell which experiment the
        // reply refers to.
        map.put("expcode", valueObj.get("expcode"));

        publishToResponse("exp/remove/response", map);
    }


    private void handPowerCtrl(String msg) {
        //msg解析
        JSONObject valueObj = JSON.parseObject(msg);
        String requestId = valueObj.getString("requestId");
        Integer device = valueObj.getInteger("device");
        Integer action = valueObj.getInteger("action");
        String instPwd = valueObj.getString("password");

        Map<String, Object> map = new HashMap<>();
        map.put("requestId", requestId);
        // powerCmdRequest only runs when the password is non-empty and passes checkPwd; otherwise
        // the reply is status false with no command sent.
        if (instPwd != null && !instPwd.isEmpty() && WebServerUtil.checkPwd(instPwd)) {
            //真实的电源开关
            log.info("Power control: action={}, device={}", action, device);
            boolean success = WebServerUtil.powerCmdRequest(action, device);
            map.put("status", success);
        } else {
            map.put("status", false);
        }
        publishToResponse("exp/powerControl/response", map);
    }

    private void publishToResponse(String suffix, Map<String, Object> map) {
        // Joins the host prefix and the suffix with "/" so every reply lands under this host's
        // monitor namespace.
        publish(map, RESPONSE_TOPIC_PREFIX + "/" + suffix);
    }

    /**
     * A null or empty input returns an empty list. Each jar is scanned for the first non-directory
     * entry whose lower-cased name ends in "autopara.xml", and a jar that fails to read or lacks
     * one is logged and skipped. The template name is the file name without its last extension, so
     * "proton.jar" becomes "proton".
     */
    private List<TemplateDto> parasTemplates(File[] templateList) {
        if (templateList == null || templateList.length == 0) {
            log.error("failed to get templates");
            return new ArrayList<>();
        }
        List<TemplateDto> templateDtos = new ArrayList<>();
        for (File file : templateList) {
            String autopara = null;
            // 使用 JarInputStream 读取 Jar 条目流
            try (JarInputStream jis = new JarInputStream(new FileInputStream(file))) {
                JarEntry entry;
                while ((entry = jis.getNextJarEntry()) != null) {
                    String entryName = entry.getName().toLowerCase(Locale.ROOT);
                    if (!entry.isDirectory() && entryName.endsWith("autopara.xml")) {
                        // Reading from the JarInputStream yields only the current entry's bytes,
                        // so this captures just autopara.xml.
                        autopara = readAllToString(jis);
                        jis.closeEntry();
                        break;
                    }
                }
            } catch (Exception e) {
                log.error("parse jar file error, file={}", file.getName(), e);
            }
            if (autopara == null) {
                log.error("autopara.xml not found in jar, file={}", file.getName());
                continue;
            }
            String filename = file.getName();
            int lastIndex = filename.lastIndexOf(".");
            TemplateDto templateDto = new TemplateDto();
            templateDto.setName(filename.substring(0, lastIndex));
            templateDto.setParameterXML(autopara);
            templateDtos.add(templateDto);
        }
        return templateDtos;
    }

    /**
     * 将输入流读到字符串（UTF-8）
     */
    private String readAllToString(InputStream in) throws IOException {
        // Copies 8192-byte chunks until read returns -1, then decodes all the bytes as UTF-8; the
        // stream is left open for the caller to close.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

}
