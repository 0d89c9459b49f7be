package com.solrotra.nmr.ui_expctrl;

/**
 * record connection information of ExpCtrl for Q2
 *
 */
public class ExpCtrlConnInfo4Q2 {
	private static volatile ExpCtrlConnInfo4Q2 instance = null;

	private volatile String uiHostIPAddress = "";
	
	//the port which used to send data to UI host
	private int uiHostPort = 10241;
	
	//timeout when send data via http
	private int timeOut = 4;
	
	// to record whether the IP of host UI is synchronized to ExpCtrl
	// default is false, then only syncIpAddr and asksysstatus packages are accepted
	private volatile boolean ipAddressSync = false;

	/**
	 * Used to indicate disconnected from expctrl by human.
	 * In that case, there is no need to response for asksysstatus.
	 */
	private volatile boolean isDisconByHand = false;
	
	private ExpCtrlConnInfo4Q2(){}
	
	public static ExpCtrlConnInfo4Q2 getInstance(){
		if(instance == null){
			synchronized(ExpCtrlConnInfo4Q2.class){
				if(instance == null){
					instance = new ExpCtrlConnInfo4Q2();
				}
			}
		}
		return instance;
	}
	
	public String getUiHostIPAddress() {
		return uiHostIPAddress;
	}

	public void setUiHostIPAddress(String uiHostIPAddress) {
		this.uiHostIPAddress = uiHostIPAddress;
	}

	public int getUiHostPort() {
		return uiHostPort;
	}

	public void setUiHostPort(int uiHostPort) {
		this.uiHostPort = uiHostPort;
	}

	public boolean isIpAddressSync() {
		return ipAddressSync;
	}

	public void setIpAddressSync(boolean ipAddressSync) {
		this.ipAddressSync = ipAddressSync;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public boolean isDisConnByHand() {
		return isDisconByHand;
	}

	public void setDisConnByHand(boolean isDisConByHand) {
		this.isDisconByHand = isDisConByHand;
	}
}
