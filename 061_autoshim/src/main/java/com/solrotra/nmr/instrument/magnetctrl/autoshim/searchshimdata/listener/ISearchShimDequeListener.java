/*
 * Callback that receives a list of shim coil group wrappers for a table view.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.searchshimdata.listener;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview.ShimCoilGroupWrapper;

import java.util.List;

public interface ISearchShimDequeListener {
	public void updateTableViewData(List<ShimCoilGroupWrapper> data);
}
