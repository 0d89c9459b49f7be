package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 自动匀场参数管理类.
 *
 * 
 */
public class AutoShimPrefManage {
	/**
	 * The keys below are literals that must match AutoShimPrefInitializer and AutoShimPrefConst.
	 * The values use space-separated groups whose position matches across coils, steps and
	 * iterations.
	 */
	private IPreferenceStore store;
	private static AutoShimPrefManage instance = null;

	/**
	 * Constructor
	 */
	private AutoShimPrefManage() {
		// The store is fetched once, so the plug-in Activator must be started before the first
		// getInstance call.
		this.store = Activator.getDefault().getPreferenceStore();
	}

	/**
	 * 获得当前实例
	 *
	 * @return 实例
	 */
	public synchronized static AutoShimPrefManage getInstance() {
		// Synchronization keeps concurrent first calls from creating two instances.
		if (instance == null) {
			instance = new AutoShimPrefManage();
		}
		return instance;
	}


	/**
	 * 获得定义的值evaluate
	 *
	 * @return evaluate
	 */
	public String getEvaluate() {
		// IPreferenceStore.getString falls back to the default from AutoShimPrefInitializer when
		// no value is stored, and to "" when neither exists.
		return this.store.getString("evaluate");
	}

	/**
	 * 获得默认值
	 *
	 * @return evaluate
	 */
	public String getDefaultEvaluate() {
		return this.store.getDefaultString("evaluate");
	}

	/**
	 * 设置值
	 *
	 * @param evaluate
	 */
	public void setEvaluate(String evaluate) {
		// JFace stores treat a value equal to the default as unset, so later reads return the
		// default.
		this.store.setValue("evaluate", evaluate);
	}

	/**
	 * 获得定义的值tuning shimcoils
	 *
	 * @return tuningShimCoils
	 */
	public String getTuningShimCoils() {
		return this.store.getString("tuningshimcoilgroups");
	}

	/**
	 * 获得默认值
	 *
	 * @return tuningShimCoils
	 */
	public String getDefaultTuningShimCoils() {
		return this.store.getDefaultString("tuningshimcoilgroups");
	}

	/**
	 * 设置值
	 *
	 * @param shimCoils
	 */
	public void setTuningShimCoils(String shimCoils) {
		// Changing the number or order of groups here without doing the same for the tuning steps
		// and iterations breaks their position-by-position pairing.
		this.store.setValue("tuningshimcoilgroups", shimCoils);
	}

	/**
	 * 获得定义的值simplex shimcoils
	 *
	 * @return simplexShimCoils
	 */
	public String getSimplexShimCoils() {
		return this.store.getString("simplexshimcoilgroups");
	}

	/**
	 * 获得默认值
	 *
	 * @return simplexShimCoils
	 */
	public String getDefaultSimplexShimCoils() {
		return this.store.getDefaultString("simplexshimcoilgroups");
	}

	/**
	 * 设置值
	 *
	 * @param shimCoils
	 */
	public void setSimplexShimCoils(String shimCoils) {
		this.store.setValue("simplexshimcoilgroups", shimCoils);
	}

	/**
	 * 获得默认值tuning iterations
	 *
	 * @return iterations
	 */
	public String getDefaultTuningIterations() {
		return this.store.getDefaultString("tuningiterationsgroups");
	}

	/**
	 * 设置值
	 *
	 * @param tuningIterations
	 */
	public void setTuningIterations(String tuningIterations) {
		this.store.setValue("tuningiterationsgroups", tuningIterations);
	}

	/**
	 * 获得当前值
	 *
	 * @return iterations
	 */
	public String getTuningIterations() {
		return this.store.getString("tuningiterationsgroups");
	}

	/**
	 * 获得默认值tuning steps
	 *
	 * @return tuningSteps
	 */
	public String getDefaultTuningSteps() {
		return this.store.getDefaultString("tuningstepsgroups");
	}

	/**
	 * 设置值
	 *
	 * @param tuningSteps
	 */
	public void setTuningSteps(String tuningSteps) {
		this.store.setValue("tuningstepsgroups", tuningSteps);
	}

	/**
	 * 获得当前值
	 *
	 * @return tuningSteps
	 */
	public String getTuningSteps() {
		return this.store.getString("tuningstepsgroups");
	}

	/**
	 * 获得默认值simplex iterations
	 *
	 * @return simplexIterations
	 */
	public String getDefaultSimplexIterations() {
		return this.store.getDefaultString("simplexiterationsgroups");
	}

	/**
	 * 设置值
	 *
	 * @param simplexIterations
	 */
	public void setSimplexIterations(String simplexIterations) {
		this.store.setValue("simplexiterationsgroups", simplexIterations);
	}

	/**
	 * 获得当前值
	 *
	 * @return simplexIterations
	 */
	public String getSimplexIterations() {
		return this.store.getString("simplexiterationsgroups");
	}
}
