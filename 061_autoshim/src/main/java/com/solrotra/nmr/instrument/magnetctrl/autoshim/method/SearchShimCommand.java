/*
 * Runs simplex or tuning shim searches for ISearchShimCommand callers and blocks until each search
 * ends. Each method fills a SearchShimParam, resets the completion flags held by the
 * AutoShimManager singleton, and asks that manager to start the search with the current solvent.
 * It then polls those flags every 100 ms. A search ends in one of three ways: the manager reports
 * a response (success if its finished flag is set, otherwise an error), the wait budget runs out,
 * or Py4jUtil reports a stop request. In the last two cases the manager is told to stop the
 * search, and the overloads without a wait time use 1000.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.method;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.ISearchShimCommand;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.exp.AutoShimManager;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimConstans;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class SearchShimCommand implements ISearchShimCommand {

	private Logger logger = LoggerFactory.getLogger(SearchShimCommand.class);

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solrotra.nmr.common.interfaces.ISearchShimCommand#simplexshim
	 * (java.lang.String, java.lang.String, int)
	 */
	@Override
	public boolean simplexshim(String evaluatetype, String shimcoils,
			int iterations) throws Exception {
		// Delegates with a wait time of 1000, which the polling loop turns into 10000 rounds of
		// 100 ms.
		return this.simplexshim(evaluatetype, shimcoils, iterations, 1000);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solrotra.nmr.common.interfaces.ISearchShimCommand#simplexshim
	 * (java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public boolean simplexshim(String evaluatetype, String shimcoils,
			int iterations, int waittime) throws Exception {
		try {
			SearchShimParam shimParam = new SearchShimParam();
			shimParam.shimCoils = shimcoils;
			shimParam.iterations = String.valueOf(iterations);
			shimParam.evaluateType = evaluatetype;
			shimParam.shimType = AutoShimConstans.SHIM_TYPE_SIMPLEX;
			// Simplex shim takes no tuning steps, so the step string is left empty.
			shimParam.tuneSteps = "";
			String solvent = NmrGlobal.getInstance().getSolvent();
			// Both flags are reset before starting so that a response left over from an earlier
			// search is not taken as the result of this one.
			AutoShimManager.getInstance().setSearchShimFinished(false);
			AutoShimManager.getInstance().setResponsed(false);
			// A stop that was already requested is honoured before anything is sent to the
			// manager.
			if (Py4jUtil.isStopped()) {
				logger.info("Command simplexshim is stopped.");
				NMRLog.info("Command simplexshim is stopped.");
				throw new StopException("Command simplexshim is stopped.");
			}

			if (!AutoShimManager.getInstance().startSearchShim(shimParam,
					solvent)) {
				logger.error("Failed to start simplex shim.");
				NMRLog.error("Failed to start simplex shim.");
				throw new ErrorException("Failed to start simplex shim.");
			}
			logger.info("Waitting for simplexshim finished.");

			// waittime is in units of 100 ms polling intervals
			waittime = waittime * 10;
			// Example: a waittime of 1000 becomes 10000, and with one decrement and a 100 ms sleep
			// per round, the search may run about 1000 seconds before timing out.
			do {

				if (waittime <= 0) {
					AutoShimManager.getInstance().stopSearchShim();
					logger.error("Timeout for waitting simplex shim.");
					NMRLog.error("Timeout for waitting simplex shim.");
					throw new ErrorException("Timeout for waitting simplex shim.");
				}

				// The responded flag says the manager has an outcome, and the finished flag then
				// tells success from failure. The responded flag is cleared in both branches so
				// the next command starts clean.
				if (AutoShimManager.getInstance().isResponsed()) {
					if (AutoShimManager.getInstance().isSearchShimFinished()) {
						logger.info("Simplex shim finished!");
						NMRLog.info("Simplex shim finished!");
						AutoShimManager.getInstance().setResponsed(false);
						return true;
					} else {
						AutoShimManager.getInstance().setResponsed(false);
						logger.error("Failed to simplexshim.");
						throw new ErrorException("Failed to simplexshim.");
					}
				}
				waittime--;
				Thread.sleep(100);

			} while (!Py4jUtil.isStopped());
			// The loop also ends when a stop is requested between rounds; the search is then
			// stopped on the manager and a StopException reports it.
			logger.info("Command simplexshim is stopped.");
			NMRLog.info("Command simplexshim is stopped.");
			AutoShimManager.getInstance().stopSearchShim();
			throw new StopException("Command simplexshim is stopped.");
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to do simplex shim.");
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solrotra.nmr.common.interfaces.ISearchShimCommand#tuningshim
	 * (java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean tuningshim(String evaluatetype, String shimcoils,
			String iterations, String steps) throws Exception {
		// Delegates with the same default wait time of 1000 as the simplex overload.
		return this.tuningshim(evaluatetype, shimcoils, iterations, steps, 1000);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solrotra.nmr.common.interfaces.ISearchShimCommand#tuningshim
	 * (java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String, int)
	 */
	@Override
	public boolean tuningshim(String evaluatetype, String shimcoils,
			String iterations, String steps, int waittime) throws Exception {
		// The input is validated first, so a malformed parameter set fails before any shim state
		// is touched.
		try {
			// 检查格式
			this.checkInputFormat(shimcoils, iterations, steps);
			SearchShimParam shimParam = new SearchShimParam();
			shimParam.shimCoils = shimcoils;
			shimParam.iterations = String.valueOf(iterations);
			shimParam.evaluateType = evaluatetype;
			shimParam.shimType = AutoShimConstans.SHIM_TYPE_TUNING;
			shimParam.tuneSteps = steps;
			String solvent = NmrGlobal.getInstance().getSolvent();
			AutoShimManager.getInstance().setSearchShimFinished(false);
			if (Py4jUtil.isStopped()) {
				logger.info("Command tuningshim is stopped.");
				NMRLog.info("Command tuningshim is stopped.");
				throw new StopException("Command tuningshim is stopped.");
			}
			NMRLog.info("Submit tuningshim experiment");
			if (!AutoShimManager.getInstance().startSearchShim(shimParam,
					solvent)) {
				logger.error("Failed to start tuning shim.");
				NMRLog.error("Failed to start tuning shim.");
				throw new ErrorException("Failed to start tuning shim.");
			}
			logger.info("Waitting for tuningshim finished.");
			// waittime is in units of 100 ms polling intervals
			waittime = waittime * 10;
			// Same polling scheme as simplexshim: waittime times ten rounds of 100 ms, checking
			// the manager's responded and finished flags in each round.
			do {

				if (waittime <= 0) {
					logger.error("Timeout for waitting tuning shim.");
					NMRLog.error("Timeout for waitting tuning shim.");
					AutoShimManager.getInstance().stopSearchShim();
					throw new ErrorException("Timeout for waitting tuning shim.");
				}

				if (AutoShimManager.getInstance().isResponsed()) {
					if (AutoShimManager.getInstance().isSearchShimFinished()) {
						logger.info("Tuning shim finished!");
						NMRLog.info("Tuning shim finished!");
						AutoShimManager.getInstance().setResponsed(false);
						return true;
					} else {
						AutoShimManager.getInstance().setResponsed(false);
						logger.error("Failed to tuningshim.");
						throw new ErrorException("Failed to tuningshim.");
					}
				}
				waittime--;
				Thread.sleep(100);

			} while (!Py4jUtil.isStopped());
			logger.info("Command tuningshim is stopped.");
			NMRLog.info("Command tuningshim is stopped.");
			AutoShimManager.getInstance().stopSearchShim();
			throw new StopException("Command tuningshim is stopped.");
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to do tuning shim.");
			throw e;
		}
	}

	/**
	 * Requires all three strings to be non-null and to split on underscores into the same number
	 * of parts, one per coil. For example, coils "a_b" with iterations "3_3" and steps "10_20"
	 * give 2, 2 and 2 parts and pass, while steps "10" gives 1 part and fails.
	 */
	private void checkInputFormat(String shimcoils, String iterations,
			String steps) throws Exception {
		if (shimcoils == null || iterations == null || steps == null) {
			throw new Exception("The input is null");
		}
		// The underscore is escaped in the regex but matches a literal '_' either way, and
		// String.split drops trailing empty parts, so "3_" yields one part.
		String[] shimCoils = shimcoils.split("\\_");
		String[] iteration = iterations.split("\\_");
		String[] step = steps.split("\\_");
		if (shimCoils.length != iteration.length
				|| shimCoils.length != step.length) {
			throw new Exception("The format of input is wrong");
		}

	}
}
