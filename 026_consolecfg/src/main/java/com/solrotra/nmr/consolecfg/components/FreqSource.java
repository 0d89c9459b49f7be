/*
 * A frequency source channel holding an id and a minimum and maximum frequency. It prints these
 * values and emits them as a self-closing channel XML element.
 */
package com.solrotra.nmr.consolecfg.components;

public class FreqSource extends Component {

    public String id      = "freqsrc_1H";
    /**
     * The defaults set the range from 50.0 to 610.0.
     */
    public double freqmin = 50.0;
    public double freqmax = 610.0;

    public FreqSource() {
        this.type = this.comp_frequencysource;
    }

    /*
     * 获取属性信息（拼接StringBuffer信息）
     */
    @Override
    public String print() {

        StringBuffer sbf = new StringBuffer();
        sbf.append("Frequency source information：");
        sbf.append("\n\tFrequency source id：" + this.id);
        sbf.append("\n\tThe minimum frequency：" + this.freqmin);
        sbf.append("\n\tThe maximum frequency：" + this.freqmax);
        return sbf.toString();
    }

    /**
     * 按照xml格式，拼接信息
     */
    @Override
    public String getXml() {
        StringBuffer sbf = new StringBuffer();

        // The element is named channel, not frequencysource. With the defaults the output is
        // `<channel id="freqsrc_1H" freqmin="50.0" freqmax="610.0" />`, because a double is
        // concatenated with its ".0" suffix.
        sbf.append("\r\n<channel id=\"" + this.id + "\"");
        sbf.append(" freqmin=\"" + this.freqmin + "\"");
        sbf.append(" freqmax=\"" + this.freqmax + "\"");
        sbf.append(" />");
        return sbf.toString();
    }

}
