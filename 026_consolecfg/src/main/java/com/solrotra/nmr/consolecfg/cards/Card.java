/*
 * Parameter record for a single CAN card: an id inherited from Component, a card number, and its
 * allowed minimum and maximum. It can print these as text or emit them as a self-closing param XML
 * element.
 */
package com.solrotra.nmr.consolecfg.cards;

import com.solrotra.nmr.consolecfg.components.Component;

/**
 * 单个CAN设备参数
 * 
 */
public class Card extends Component {

    public int cardNo    = 0;
    public int minCardNo = 0;
    /**
     * These are defaults. The card number is expected to lie between minCardNo and maxCardNo.
     */
    public int maxCardNo = 5;

    /*
     * 获取属性信息（拼接StringBuffer信息）
     */
    @Override
    public String print() {

        StringBuffer sbf = new StringBuffer();
        sbf.append("card Information：");
        // Card does not declare its own id field, so this reads Component.id, which is an empty
        // string unless it has been set.
        sbf.append("\n\tcard id ：" + this.id);
        sbf.append("\n\tcardNo ：" + cardNo);
        sbf.append("\n\tminCardNo ：" + minCardNo);
        sbf.append("\n\tmaxCardNo ：" + maxCardNo);
        return sbf.toString();
    }

    /**
     *按照xml格式，拼接信息
     */
    @Override
    public String getXml() {
        StringBuffer sbf = new StringBuffer();
        sbf.append("\r\n<param id=\"" + this.id + "\"");
        sbf.append(" cardNo=\"" + this.cardNo + "\"");
        // In the XML the limits are named min and max. With the defaults the output is `<param
        // id="" cardNo="0" min="0" max="5" />`.
        sbf.append(" min=\"" + this.minCardNo + "\"");
        sbf.append(" max=\"" + this.maxCardNo + "\"");
        sbf.append(" />");
        return sbf.toString();
    }
}
