/*
 * Supplies the MQTT broker connection settings and the per-instrument client id and subscription
 * topic, both of which embed the host id from WebServerUtil.
 */
package com.solrotra.nmr.ui_webserver.constant;

import com.solrotra.nmr.ui_webserver.utils.WebServerUtil;

public class MQTTConfig {
	
    // MQTT代理地址 (修改为你的MQTT代理地址)
    public static final String MQTT_BROKER_URL = "tcp://203.0.113.10:1883";
    
    //用户名，密码
    public static final String MQTT_BROKER_USERNAME = "admin";
    public static final String MQTT_BROKER_PASSWORD = "YOUR_MQTT_PASSWORD";
    
    public static String getMqttClientId(){
        return "instrument/" + WebServerUtil.getHostId() + "/cmd";
    }

    public static String getSubscribeTopic(){
        // The trailing # wildcard matches every subtopic under devices/<hostId>/.
        return "devices/" + WebServerUtil.getHostId() + "/#";
    }
    
    
}
