package com.solrotra.nmr.consolecomm.interfaces;

/**
 * 溶剂业务控制，功率、占空比与溶剂参数一一对应，该业务可完成连续功率或占空比设置到文件中<br>
 * 只负责设置到溶剂浏览器中，不负责保存到文件，需手动进行保存，或通过自动退出关闭是否保存提示<br>
 * 
 * */
public interface ISolventsControl {
}
