/*
 * Holds one shared set of live instrument and session values: spectrometer id, user name, login
 * time, temperature, lock, spin, cooling-air rate, N2 and He figures, the current experiment and a
 * list of queued experiments. All callers reach it through the lazily created instance from
 * getInstance. Only getInstance, setExpInfo and setExpDeques are synchronized, so the other
 * setters and getters give no cross-thread visibility guarantee under the Java memory model.
 */
package com.solrotra.nmr.common.rtinfo;

import com.solrotra.nmr.common.param.ExpInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RTInfo {
	/**
	 * 实例
	 */
	private static RTInfo instance = null ;
	/**
	 *  私有构造
	 */
	private RTInfo() {
		
	}
	/**
	 * 获取实例
	 */
	public synchronized static RTInfo getInstance() {
		// The first call creates the instance and later calls return it. The lock on the method
		// stops two threads from each building their own instance.
		if (null == instance) {
			instance = new RTInfo() ;
		}
		return instance ;
	}
	
	/**
	 * 实时数据 
	 */
	private long spec_id = 1001 ;
	private String username = "admin" ;
	private Date login_time = new Date() ;
	private float temp = 25 ;
	private float lock = 0 ;
	private float spin = 0 ;
	private float cool_air_rate = 0 ;
	private float n2 = 0 ;
	private float he = 0 ;
	/**
	 * Both start non-null, as an empty ExpInfo and an empty list, so the getters return usable
	 * objects until a setter is passed null.
	 */
	private ExpInfo expInfo = new ExpInfo() ;
	private List<ExpInfo> expDeques = new ArrayList<>() ;
	
	public long getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(long spec_id) {
		this.spec_id = spec_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getLogin_time() {
		return login_time;
	}

	public void setLogin_time(Date login_time) {
		this.login_time = login_time;
	}

	public float getTemp() {
		return temp;
	}

	public void setTemp(float temp) {
		this.temp = temp;
	}

	public float getLock() {
		return lock;
	}

	public void setLock(float lock) {
		this.lock = lock;
	}

	public float getSpin() {
		return spin;
	}

	public void setSpin(float spin) {
		this.spin = spin;
	}

	public float getCool_air_rate() {
		return cool_air_rate;
	}

	public void setCool_air_rate(float cool_air_rate) {
		this.cool_air_rate = cool_air_rate;
	}

	public float getN2() {
		return n2;
	}

	public void setN2(float n2) {
		this.n2 = n2;
	}

	public float getHe() {
		return he;
	}

	public void setHe(float he) {
		this.he = he;
	}

	public ExpInfo getExpInfo() {
		return expInfo;
	}
	/**
	 * 设置当前实验信息，需加同步块
	 */
	public synchronized void setExpInfo(ExpInfo expInfo) {
		this.expInfo = expInfo;
	}
	
	/**
	 * 获取排队实验
	 */
	public List<ExpInfo> getExpDeques() {
		// Returns the list object held here, so a caller that adds or removes items changes the
		// shared queue directly. setExpDeques swaps in the given list as is; it does not copy it.
		return expDeques;
	}

	/**
	 * 设置排队实验，需加同步块
	 */
	public synchronized void setExpDeques(List<ExpInfo> expDeques) {
		this.expDeques = expDeques;
	}

}
