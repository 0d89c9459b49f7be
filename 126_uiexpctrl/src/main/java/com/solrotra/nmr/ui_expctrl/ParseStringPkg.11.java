package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.ILockInterface;
import com.solrotra.nmr.consolecomm.interfaces.IShimControl;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.logging.LoggerFactory;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Handlers that parse pipe-delimited packet strings for shim, tune, lock and
 * console operations, and forward results to the UI listeners.
 */
public class ParseStringPkg {

	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);

	/** The HttpPkgParseThread using the ParsStringPkg. */
	HttpPkgParseThread httpParseThread = null;

	/**
	 * When true this instance runs on the UI side: handlers that drive hardware services return at
	 * once, and handlers that forward to listeners act. When false the reverse holds, and the lock
	 * handlers take their second branch.
	 */
	boolean isUIProg = true;

	// console interface
	IConsoleInterf consoleService = null;

	private void hanldShimSetShimIntValue(String pkg) {
		logger.debug("handle shim SetShimIntValue");

		// Every failure here, including a packet with too few '|' fields, ends in the catch below,
		// which logs a fixed message and drops the exception.
		try {
			if (isUIProg) {
				return;
			}

			// Field 0 of a split packet is the command header; parameters start at index 1. Both
			// values pass to the service as raw text.
			String[] pkgParams = pkg.split("\\|");

			// The service is looked up again on every call, so one registered after this object
			// was built is still found. A null reference means no such service is registered.
			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.setShimIntValue(pkgParams[1], pkgParams[2]);
			} else {
				logger.error("shimService == null");
			}
		} catch (Exception e) {
			logger.error("handle shim SetShimIntValue Error");
		}
	}

	private void hanldShimQueryHWVersionNo(String pkg) {
		logger.debug("handle shim QueryHWVersionNo");

		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.queryHWVersionNo();
			} else {
				logger.error("shimService == null");
			}
		} catch (Exception e) {
			logger.error("handle shim QueryHWVersionNo Error");
		}
	}

	private void hanldShimRestartAX(String pkg) {
		logger.debug("handle shim RestartAX");

		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.restartAX();
			} else {
				logger.error("shimService == null");
			}
		} catch (Exception e) {
			logger.error("handle shim RestartAX Error");
		}
	}

	private void hanldShimRestartTX(String pkg) {
		logger.debug("handle shim RestartTX");

		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.restartTX();
			} else {
				logger.error("shimService == null");
			}
		} catch (Exception e) {
			logger.error("handle shim RestartTX Error");
		}
	}

	private void hanldSendShimRestartAX2UI(String pkg) {
		logger.debug("hanldSendShimRestartAX2UI");

		String errMsg = null;
		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				errMsg = pkgParams[1] + "." + pkgParams[2];

			}
		} catch (Exception e) {
			logger.error("hanldSendShimRestartAX2UI error");
		}
	}

	private void hanldSendShimRestartTX2UI(String pkg) {
		logger.debug("hanldSendShimRestartTX2UI");

		String errMsg = null;
		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				errMsg = pkgParams[1] + "." + pkgParams[2];

			}
		} catch (Exception e) {
			logger.error("hanldSendShimRestartTX2UI error");
		}
	}

	private void hanldSendShimSystemTemp2UI(String pkg) {
		logger.debug("hanldSendShimSystemTemp2UI");

		String temp = null;
		int redtemp = 0;
		int greentemp = 0;

		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				temp = pkgParams[1];
				redtemp = Integer.valueOf(pkgParams[2]);
				greentemp = Integer.valueOf(pkgParams[3]);
			}
		} catch (Exception e) {
			logger.error("hanldSendShimSystemTemp2UI error");
		}
	}

	private void hanldSendShimErrorStatus2UI(String pkg) {
		logger.debug("hanldSendShimErrorStatus2UI");

		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");
				String status = pkgParams[1];
				String data = pkgParams[2];
			}
		} catch (Exception e) {
			logger.error("hanldSendShimErrorStatus2UI error");
		}
	}

	private void hanldSendShimChannelValue2UI(String pkg) {
		logger.debug("hanldSendShimChannelValue2UI2");
		try {
			if (isUIProg) {
				// This packet is split on '*', not '|'. Part 0 is the header, part 1 holds the
				// expected values and part 2 the measured values, each starting with '|' and
				// holding channel/value pairs. Example: "H*|1|100|2|200*|1|98|2|205" gives expect
				// {1=100, 2=200} and measure {1=98, 2=205}.
				String[] pkgParams = pkg.split("\\*");
				Map<Integer, Integer> expectValueMap = new HashMap<Integer, Integer>();
				Map<Integer, Integer> measureValueMap = new HashMap<Integer, Integer>();
				// With any other part count both maps stay empty, yet listeners are still notified
				// below with the empty maps.
				if (pkgParams.length == 3) {
					// expect
					String[] expectArr = pkgParams[1].substring(1).split("\\|");
					// Stepping by two reads key/value pairs. A trailing key without a value is
					// ignored, and a repeated channel keeps its last value.
					for (int i = 0; i + 1 < expectArr.length; i = i + 2) {
						expectValueMap.put(Integer.parseInt(expectArr[i]),
								Integer.parseInt(expectArr[i + 1]));
					}

					// measure
					String[] measureArr = pkgParams[2].substring(1).split("\\|");
					for (int i = 0; i + 1 < measureArr.length; i = i + 2) {
						measureValueMap.put(Integer.parseInt(measureArr[i]),
								Integer.parseInt(measureArr[i + 1]));
					}
				}
				// With no parse thread there is no one to notify, and the parsed maps are
				// discarded.
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(294, 294,
							expectValueMap, measureValueMap);
				}
			}
		} catch (Exception e) {
			logger.error("hanldSendShimChannelValue2UI error");
		}

	}

	private void hanldSendQOTControlMotorPulse(String pkg) {
		logger.debug("hanldSendQOTControlMotorPulse");

		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");
			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			ITuneControl tuneService = (ITuneControl) httpParseThread
					.getContext().getService(ref);
			if (tuneService != null) {
				tuneService.QOTControlMotorPulse(
						Integer.valueOf(pkgParams[1]),
						Integer.valueOf(pkgParams[2]),
						Integer.valueOf(pkgParams[3]),
						Integer.valueOf(pkgParams[3]));
			} else {
				logger.error("tuneService == null");
			}
		} catch (Exception e) {
			logger.error("handle QOT SendQOTControlMotorPulse error");
		}
	}

	private void hanldSendQOTControlMotorPulse2UI(String pkg) {
		logger.debug("hanldSendControlMotorPulse2UI");

		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("hanldSendControlMotorPulse2UI error");
					}

					if (httpParseThread != null) {
						// Listeners receive the whole split array, header at index 0, under code
						// 290. Both code arguments carry the same value in every notify call in
						// this class.
						httpParseThread.notifyHttpDataListeners(290, 290,
								pkgParas, null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("hanldSendControlMotorPulse2UI error");
		}
	}

	private void hanldSendQOTSetMotorDriverFreq(String pkg) {
		logger.debug("hanldSendQOTSetMotorDriverFreq");

		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");
			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			ITuneControl tuneService = (ITuneControl) httpParseThread
					.getContext().getService(ref);
			if (tuneService != null) {
				tuneService.QOTSetMotorDriverFreq(
						Integer.valueOf(pkgParams[1]),
						Integer.valueOf(pkgParams[2]),
						Integer.valueOf(pkgParams[3]));
			} else {
				logger.error("tuneService == null");
			}
		} catch (Exception e) {
			logger.error("handle QOT SendQOTSetMotorDriverFreq error");
		}
	}

	private void hanldSendQOTReadMotorDriverFreq(String pkg) {
		logger.debug("hanldSendQOTReadMotorDriverFreq");

		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");
			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			ITuneControl tuneService = (ITuneControl) httpParseThread
					.getContext().getService(ref);
			if (tuneService != null) {
				tuneService.QOTReadMotorDriverFreq(
						Integer.valueOf(pkgParams[1]),
						Integer.valueOf(pkgParams[2]));
			} else {
				logger.error("tuneService == null");
			}
		} catch (Exception e) {
			logger.error("handle QOT SendQOTReadMotorDriverFreq error");
		}
	}

	private void hanldSendQOTReplyMotorDriverFreq2UI(String pkg) {
		logger.debug("hanldSendQOTReplyMotorDriverFreq2UI");

		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("hanldReplyQOTSetMotorDriverFreq2UI error");
					}

					// Fields 1 to 3 are copied in order as motor number, db and motor frequency,
					// leaving out the header. A shorter packet throws and is only logged.
					String[] replyDate = new String[3];
					replyDate[0] = pkgParas[1];
					replyDate[1] = pkgParas[2];
					replyDate[2] = pkgParas[3];

					logger.debug("motorNo:" + replyDate[0] + ", db:"
							+ replyDate[1] + " motorFreq:" + replyDate[2]);

					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(289, 289,
								replyDate, null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle QOT SendQOTReplyMotorDriverFreq2UI error");
		}
	}

	private void hanldSetSendHeMonitorDataFlag(IConsoleInterf consoleService2,
			String pkg) {
		logger.debug("hanldSetSendHeMonitorDataFlag");

		try {
			if (!isUIProg) {
				String[] pkgParams = pkg.split("\\|");
				// Boolean.valueOf yields true only for "true" in any letter case; any other text
				// turns the flag off.
				if (!consoleService.setSendHeMonitorDataFlag(Boolean
						.valueOf(pkgParams[1]))) {
					logger.error("failed to set send He Monitor Data Flag command");
				}
			}
		} catch (Exception e) {
			logger.error("handle setSendHeMonitorDataFlag error");
		}
	}

	private void hanldSendHeMonitorData2UI(String pkg) {
		logger.debug("hanldSendHeMonitor2UI");

		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("hanldSendHeMonitor2UI error");
					}
					// Each 16-bit reading arrives as two decimal fields, high byte first. The low
					// field is masked to 8 bits so a negative low value cannot set bits above bit
					// 7. Example: fields "1|44" give (1 << 8) | 44 = 300, and a low field of -1
					// counts as 255.
					int resistance = (Integer.valueOf(pkgParas[1]) << 8)
							| (Integer.valueOf(pkgParas[2]) & 0xFF);

					int current = (Integer.valueOf(pkgParas[3]) << 8)
							| (Integer.valueOf(pkgParas[4]) & 0xFF);

					logger.debug("resistance:" + resistance + " current:"
							+ current);

					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(291, 291,
								String.valueOf(resistance),
								String.valueOf(current));
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle sendHeMonitor2UI error");
		}
	}

	private void hanldSendMapperFreqs2UI(String pkg) {
		logger.debug("hanldSendMapperFreqs2UI");

		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");
				// The packet must be exactly header|subType|groups. Any other field count drops it
				// without notifying listeners.
				if (pkgParams.length != 3) {
					logger.error("length of MapperFreqs is not valid, actual length = "
							+ pkgParams.length);
					return;
				}

				final int subType = Integer.parseInt(pkgParams[1]);

				String allfreqs = pkgParams[2];

				// Groups are separated by '*' and each holds "zPos,freq,weight,angle". For example
				// "0.5,400.2,3,90*1.0,401.0,2,45" fills index 0 and 1 of the four arrays below.
				String[] pkgAllFreqs = allfreqs.split("\\*");

				Double[] zPoses = new Double[pkgAllFreqs.length];
				Double[] freqs = new Double[pkgAllFreqs.length];
				Double[] weights = new Double[pkgAllFreqs.length];
				Double[] angles = new Double[pkgAllFreqs.length];
				// separate parameters of each channel freq
				for (int i = 0; i < pkgAllFreqs.length; ++i) {
					String[] tempFreqAngle = pkgAllFreqs[i].split(",");
					// One malformed group drops the whole packet, so listeners never see a partial
					// set.
					if (tempFreqAngle.length != 4) {
						logger.error("invalid temp frequency length "
								+ tempFreqAngle.length);
						return;
					}

					final double zPos = Double.parseDouble(tempFreqAngle[0]);
					final double freq = Double.parseDouble(tempFreqAngle[1]);
					// Weight must be integer text; "2.5" throws, the catch logs it, and the packet
					// is dropped.
					final double weight = Integer.parseInt(tempFreqAngle[2]);
					final double angle = Double.parseDouble(tempFreqAngle[3]);
					zPoses[i] = zPos;
					freqs[i] = freq;
					weights[i] = weight;
					angles[i] = angle;
				}

				if (httpParseThread != null) {
					// four elements in list: z pos, frequency, weight, angle;
					List<Double[]> listPosFreqsWeightAngle = new LinkedList<Double[]>();
					listPosFreqsWeightAngle.add(zPoses);
					listPosFreqsWeightAngle.add(freqs);
					listPosFreqsWeightAngle.add(weights);
					listPosFreqsWeightAngle.add(angles);
					httpParseThread.notifyHttpDataListeners(293, 293, subType,
							listPosFreqsWeightAngle);

				}
			}
		} catch (Exception e) {
			logger.error("handle hanldSendMapperFreqs2UI error");
		}
	}

	private void handleSetShimQueryChannelValueInterval(String pkg) {
		logger.debug("handle handleSetShimQueryChannelValueInterval");
		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				// The interval is passed as the raw field text, with no numeric check here.
				shimControl.setQueryChannelValueInterval(pkgParams[1]);
			} else {
				logger.error("shimControl == null");
			}
		} catch (Exception e) {
			logger.error("handle handleSetShimQueryChannelValueInterval error");
		}
	}

	private void handleSetShimHighResolution(String pkg) {
		logger.debug("handle handleSetShimHighResolution");
		try {
			if (isUIProg) {
				return;
			}

			String[] pkgParams = pkg.split("\\|");

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				// The value is passed as the raw field text, with no check here.
				shimControl.setHighResolution(pkgParams[1]);
			} else {
				logger.error("shimControl == null");
			}
		} catch (Exception e) {
			logger.error("handle handleSetShimHighResolution error");
		}
	}

	private void handleGetShimIsHighResolution(String pkg) {
		logger.debug("handle handleGetShimIsHighResolution");
		try {
			if (isUIProg) {
				return;
			}

			ServiceReference ref = httpParseThread.getContext()
					.getServiceReference(IShimControl.class.getName());
			if (ref == null) {
				logger.error("ref == null");
				return;
			}

			IShimControl shimControl = (IShimControl) httpParseThread
					.getContext().getService(ref);
			if (shimControl != null) {
				shimControl.getIsHighResolution();
			} else {
				logger.error("shimControl == null");
			}
		} catch (Exception e) {
			logger.error("handle handleGetShimIsHighResolution error");
		}
	}

	private void handleSendShimHighResolution2UI(String pkg) {
		logger.debug("handle handleGetShimIsHighResolution");
		try {
			if (isUIProg) {
				String[] pkgParams = pkg.split("\\|");

				int g1 = Integer.valueOf(pkgParams[1]);
				int g2 = Integer.valueOf(pkgParams[2]);
				int g3 = Integer.valueOf(pkgParams[3]);
				int g4 = Integer.valueOf(pkgParams[4]);

				int r1 = Integer.valueOf(pkgParams[5]);
				int r2 = Integer.valueOf(pkgParams[6]);
				int r3 = Integer.valueOf(pkgParams[7]);
				int r4 = Integer.valueOf(pkgParams[8]);
			}
		} catch (Exception e) {
			logger.error("handle handleGetShimIsHighResolution error");
		}
	}

	private void handleSendSolventNames2UI(String pkg) {
		logger.debug("handleSendSolventNames2UI");
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("handleSendSolventNames2UI error");
					}
					// Both fields pass to listeners as raw text; names is not split further here.
					String names = pkgParas[1];
					String type = pkgParas[2];
					logger.debug("names:" + names);

					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(296, 296,
								names, type);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle SendSolventNames2UI error");
		}
	}

	private void handleSendSolventInfoUI(String pkg) {
		logger.debug("handleSendSolventInfoUI");
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas == null || pkgParas.equals("")) {
						logger.error("handleSendSolventInfoUI error");
					}

					if (httpParseThread != null) {
						// Only field 1 reaches listeners; any further fields are ignored.
						httpParseThread
								.notifyHttpDataListeners(312, 312,
										pkgParas[1], null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle SendSolventInfoUI error");
		}
	}

	private void handleSetLockType(String pkg) {
		logger.debug("handleSetLockType");
		try {
			if (isUIProg) {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleSetZ0Direction2UI error");
				}
				// UI side: field 1 is forwarded to listeners as text under code 297.
				String ret = pkgParas[1];
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(297, 297, ret, null);
				}
			} else {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleSetLockType error");
				}
				String lockType = pkgParas[1];
				// Console side: field 1 is passed to the lock service unchanged as the lock type.
				ServiceReference<?> lockRef = httpParseThread.getContext()
						.getServiceReference(ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface) httpParseThread
						.getContext().getService(lockRef);
				if (lockService != null) {
					if (!lockService.setLockType(lockType)) {
						logger.error("failed to handleSetLockType command");
					}

					// Each getService here is matched by ungetService on both branches, so the
					// lock service is released after the single call.
					httpParseThread.getContext().ungetService(lockRef);
				} else {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
				}
			}
		} catch (Exception e) {
			logger.error("handle handleSetLockType error");
		}
	}

	private void handleGetLockType(String pkg) {
		logger.debug("handleGetLockType");
		try {

			if (isUIProg) {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleGetLockType2UI error");
				}

				// UI side: field 1 is forwarded as text under code 304. The console side below
				// reads no fields from the packet.
				String ret = pkgParas[1];

				if (httpParseThread != null) {
					httpParseThread
							.notifyHttpDataListeners(304, 304, ret, null);
				}
			} else {
				String[] pkgParas = pkg.split("\\|");
				if (pkgParas == null || pkgParas.equals("")) {
					logger.error("handleGetLockType error");
				}
				ServiceReference<?> lockRef = httpParseThread.getContext()
						.getServiceReference(ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface) httpParseThread
						.getContext().getService(lockRef);
				if (lockService != null) {
					// A false result is only logged; nothing is sent back to the caller.
					if (!lockService.getEMCLockType()) {
						logger.error("failed to handleGetLockType command");
					}
					httpParseThread.getContext().ungetService(lockRef);
				} else {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
				}
			}
		} catch (Exception e) {
			logger.error("handle handleGetLockType error");
		}
	}

}
