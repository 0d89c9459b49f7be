package com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener;

import java.util.Map;

/**
 * @PackageName:com.solrotra.nmr.instrument.magnetctrl.manualshim.view.listener
 * @ClassName:IShimViewParamChangeListener
 */
public interface IShimViewParamChangeListener {

    /**
     * 修改值事件触发
     */
    void updateShimViewParam(Map<String, String> paramMap);

}
