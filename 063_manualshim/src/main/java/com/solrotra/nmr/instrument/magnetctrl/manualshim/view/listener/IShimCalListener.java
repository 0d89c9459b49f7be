package com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener;

import com.solrotra.nmr.instrument.magnetctrl.manualshim.param.ShimValueModel;

import java.util.List;

/**
 * @PackageName:com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener
 * @ClassName:IShimCalListener
 */
public interface IShimCalListener {
	/**
	 * 计算参数改变
	 */
    void calParamChanged();

    /**
     * 监视值改变
     * @param pslist
     */
    void monitorValueChanged(List<ShimValueModel> pslist);
}
