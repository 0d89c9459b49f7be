package com.solrotra.nmr.ui_expctrl;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim3DInterface;
import com.solrotra.nmr.consolecomm.interfaces.IHardwareTest;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.logging.LoggerFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Handlers that parse incoming package strings and either forward requests to
 * console services or push results back to the UI through the HTTP parse
 * thread.
 */
public class ParseStringPkg {
	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);
	/**
	 * Main-program handlers use this without a null check, so it must be set before any of them
	 * runs with isUIProg false. UI handlers do nothing while it is null.
	 */
	HttpPkgParseThread httpParseThread = null;
	/**
	 * Selects which half of each request and response pair runs. True lets only the UI-side
	 * handlers act; false lets only the main-program handlers that call console services act. The
	 * gas-flow and sample-position handlers do not check it.
	 */
	boolean isUIProg = true;

	/**
	 * 主程序： 设置设定的3D场地图数据的路径给控制台
	 */
	private void handSetDefault3DFieldPath(String pkg) {
		if (!isUIProg) {
			logger.debug("handleSetDefault3DFieldPathPkg");
			// A service obtained here must be released with ungetService after use, so each return
			// after getService releases the reference first. A null reference returns at once
			// because nothing is held yet.
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					// Fields are separated by '|' and field 0 is the command name, so "Cmd|a|b|c"
					// gives four fields and passes a, b, c to the service. String.split drops
					// trailing empty fields, so "Cmd|a|b|" yields three fields and is rejected.
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas.length != 4) {
						logger.error(" the pkgParas of SetDefault3DFieldPath was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.setDefault3DFieldMapPath(pkgParas[1], pkgParas[2], pkgParas[3])) {
							logger.error("SetDefault3DFieldPath failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/**
	 * 界面UI程序： handle send grad map 3DParams.向UI传送场地图参数
	 */
	private void handSendGMap3DParams2UI(String pkg) {
		logger.debug("handle send grad map 3d DParams " + pkg);
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						// The payload is two '_'/'=' lists joined by '+'. Any other number of
						// parts notifies no listener at all, unlike a wrong field count, which
						// still notifies with nulls.
						String[] data = pkgParas[1].split("\\+");
						if (data.length == 2) {
							Map<String, String> params = transform3DDataToMap(data[0]);
							Map<String, String> fieldMap = transform3DDataToMap(data[1]);
							// The code is passed as both arguments. Either map may be null when
							// its part is empty.
							httpParseThread.notifyHttpDataListeners(96, 96, params, fieldMap);
						}

					} else {
						// A malformed package still notifies with null data, so the UI gets an
						// answer.
						httpParseThread.notifyHttpDataListeners(96, 96, null, null);
						logger.error("The mapPath has no valid  Params");
					}
				}
			}
		} catch (Exception e) {
			// The exception is logged without its message or stack trace and is not rethrown, so a
			// failing listener leaves only this line in the log.
			logger.error("handle send grad map 3d Params");
		}
	}

	private void handAskGMap3DParams(String pkg) {
		if (!isUIProg) {
			logger.debug("handleAskGMap3DParamsPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas.length != 4) {
						logger.error(" the pkgParas of AskGMap3DParams was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.getAndSendGMap3DParams2UI(pkgParas[1], pkgParas[2], pkgParas[3])) {
							logger.error("Ask GMap 3DParams failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/**
	 * 界面UI程序： handle send grad map 3Ddatas. 向UI传送场地图数据
	 */
	private void handSendGMap3DData2UI(String pkg) {
		logger.debug("handle send grad map 3d datas " + pkg);
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					// Expects "Cmd|params|fieldMap", and each of the two parts is parsed
					// separately.
					if (pkgParas != null && pkgParas.length == 3) {
						Map<String, String> params = transform3DDataToMap(pkgParas[1]);
						Map<String, String> fieldMap = transform3DDataToMap(pkgParas[2]);
						httpParseThread.notifyHttpDataListeners(89, 89, params, fieldMap);

					} else {
						httpParseThread.notifyHttpDataListeners(89, 89, null, null);
						logger.error("The current mapPath has no valid  map");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send grad map 3d datas");
		}
	}

	/**
	 * Turns "a=1_b=2" into {a=1, b=2}, keeping input order. Pairs with no value ("c" or "c=") are
	 * dropped, and "a=1=2" keeps only 1. A repeated key keeps its first position with the last
	 * value. Null or empty input returns null rather than an empty map, so that null reaches
	 * listeners.
	 */
	private Map<String, String> transform3DDataToMap(String gMap3Ddata) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (gMap3Ddata == null || gMap3Ddata.isEmpty()) {
			return null;
		}
		String[] datas = gMap3Ddata.split("\\_");
		for (String data : datas) {
			String[] params = data.split("\\=");
			if (params.length > 1) {
				map.put(params[0], params[1]);
			}
		}
		return map;
	}

	/**
	 * 主程序：询问3D场地图数据
	 */
	private void handAskGMap3DData(String pkg) {
		if (!isUIProg) {
			logger.debug("handleAskGMap3DDatasPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas.length != 4) {
						logger.error(" the pkgParas of AskGMap3DDatas was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.getAndSendGMap3DDatas2UI(pkgParas[1], pkgParas[2], pkgParas[3])) {
							logger.error("Ask GMap 3DDatas failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/**
	 * 界面UI程序： handle send grad map 3dirs.向UI接口传送3D场地图目录信息
	 */
	private void handSendGMap3DDirList2UI(String pkg) {
		logger.debug("handle send grad map 3d dirs " + pkg);
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						// Inner empty entries are kept as "" but trailing ones are dropped, so
						// "Cmd|a,,b," gives {"a", "", "b"}.
						String[] gmap3dDirList = pkgParas[1].split(",");
						httpParseThread.notifyHttpDataListeners(88, 88, gmap3dDirList, null);
					} else {
						httpParseThread.notifyHttpDataListeners(88, 88, null, null);
						logger.error("The current combination of nucleus and phaseCode has no valid  map");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send grad map 3d dirs");
		}
	}

	/**
	 * 主程序：询问3D场地图目录名称集合
	 */
	private void handAskGMap3DDirList(String pkg) {
		if (!isUIProg) {
			logger.debug("handleAskGMap3DDirsPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread.getContext()
					.getServiceReference(IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null) {
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null) {
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			} else {
				if (!(getGradShim3dRef instanceof IGradShim3DInterface)) {
					logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				} else {
					IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
					String[] pkgParas = pkg.split("\\|");
					// Directory requests carry two arguments, so three fields are expected here
					// rather than four.
					if (pkgParas.length != 3) {
						logger.error(" the pkgParas of AskGMap3DDirs was wrong");
						httpParseThread.getContext().ungetService(gradShim3DRef);
						return;
					} else {
						if (!getGMap3DDirsListService.getAndSendGMap3DDirs2UI(pkgParas[1], pkgParas[2])) {
							logger.error("Ask GMap 3DDirs failed");
						}
						httpParseThread.getContext().ungetService(gradShim3DRef);
					}
				}
			}
		}
	}

	/***
	 * 主程序： save RF testing data
	 */
	private void handleSaveRFTestDataPkg(String pkg) {
		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			// Expects "Cmd|channel|startFreq|endFreq|rfPathType". Only the channel is converted;
			// the frequencies and path type are passed on as text.
			if (pkgParas.length != 5) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			// A non-numeric channel throws NumberFormatException out of this method before any
			// service is looked up.
			int channelNo = Integer.parseInt(pkgParas[1]);
			String startFreq = pkgParas[2];
			String endFreq = pkgParas[3];
			String rfPathType = pkgParas[4];
			logger.debug("Save RFTestdata param: channel=" + channelNo + ",startFreq=" + startFreq + ",endFreq="
					+ endFreq + ",rfPathType=" + rfPathType);
			ServiceReference<?> hardwareTestRef = httpParseThread.getContext()
					.getServiceReference(IHardwareTest.class.getName());
			if (hardwareTestRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			IHardwareTest hardwareTestService = (IHardwareTest) httpParseThread.getContext().getService(hardwareTestRef);
			if (hardwareTestService == null) {
				logger.error("hardwareTestService == null");
				return;
			}
			if (!hardwareTestService.saveRFTestData(channelNo, startFreq, endFreq, rfPathType)) {
				logger.error("failed to send save rf test data command");
			}
			httpParseThread.getContext().ungetService(hardwareTestRef);
		}
	}

	/**
	 * 界面UI程序：handle send saving the files' results of save rf test data
	 */
	private void handleSendSaveRFTestDataResult2UIPkg(String pkg) {
		if (isUIProg) {
			if (httpParseThread != null) {
				String[] pkgParas = pkg.split("\\|");
				// Expects "Cmd|filePath|resultCode".
				if (pkgParas.length != 3) {
					logger.error("the length of pkgParas is " + pkgParas.length);
					return;
				}
				logger.debug("SaveRFTestDataResult: filePath=" + pkgParas[1] + " ,result code=" + pkgParas[2]);
				// Path and result code are forwarded as raw strings. There is no try block here,
				// so a listener exception reaches the caller.
				httpParseThread.notifyHttpDataListeners(354, 354, pkgParas[1], pkgParas[2]);
			}
		}
	}

	/**
	 * 主程序：delete the test data directory which had saved.
	 */
	private void handleDeleteRFTestDataPkg(String pkg) {
		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 2) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			logger.debug("Delete RFTest data: filePath=" + pkgParas[1]);
			ServiceReference<?> hardwareTestRef = httpParseThread.getContext()
					.getServiceReference(IHardwareTest.class.getName());
			if (hardwareTestRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			IHardwareTest hardwareTestService = (IHardwareTest) httpParseThread.getContext().getService(hardwareTestRef);
			if (hardwareTestService == null) {
				logger.error("hardwareTestService == null");
				return;
			}
			if (!hardwareTestService.deleteRFTestData(pkgParas[1])) {
				logger.error("failed to send DeleteRFTestData command");
			}
			httpParseThread.getContext().ungetService(hardwareTestRef);
		}
	}

	/**
	 * 主程序： handle save calibrate information
	 */
	private void handleSaveCalibrateInfo(String pkg) {
		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			// The five arguments after the command are passed to saveCalibrateInfo in the order
			// received.
			if (pkgParas.length != 6) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.saveCalibrateInfo(pkgParas[1], pkgParas[2], pkgParas[3], pkgParas[4], pkgParas[5])) {
				logger.error("failed to send save calibrate information command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * 主程序： handle asking STM calibrate contents
	 */
	private void handleAskSTMCalibrateContents() {
		if (!isUIProg) {
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.askSTMCalibrateContents()) {
				logger.error("failed to send asking STM calibrate contents command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}

	}

	/**
	 * 界面UI程序： HTTP 发送所有STM校准数据到UI接口
	 */
	private void handleSendSTMCaliContents2UI(String pkg) {
		logger.debug("handle send STM calibrate contents 2 UI " + pkg);
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						// An escaped ',' is a literal comma, so this splits the same way as the
						// directory list. Each entry goes to listeners as a string, in order.
						String[] contents = pkgParas[1].split("\\,");
						httpParseThread.notifyHttpDataListeners(97, 97, contents, null);
					} else {
						httpParseThread.notifyHttpDataListeners(97, 97, null, null);
						logger.error("The calibrate do not contain file or directory");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send STM calibrate contents 2 UI");
		}
	}

	/**
	 * 界面UI程序：HTTP 发送保存结果到UI接口
	 */
	private void handleSendSavingResult2UI(String pkg) {
		logger.debug("handle send STM saving result 2 UI " + pkg);
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String fileName = pkgParas[1];
						// The file name is forwarded as received. A package with any other field
						// count notifies with null instead.
						httpParseThread.notifyHttpDataListeners(98, 98, fileName, null);
						logger.error("Saving STM calibrate data failed");
					} else {
						httpParseThread.notifyHttpDataListeners(98, 98, null, null);
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send STM saving result 2 UI");
		}
	}

	/**
	 * 主程序：删除校准的数据目录
	 */
	private void handleDeleteCalibrateDirectory(String pkg) {
		if (!isUIProg) {
			String[] pkgParas = pkg.split("\\|");
			if (pkgParas.length != 2) {
				logger.error("the length of pkgParas is " + pkgParas.length);
				return;
			}
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.deleteCalibrateDirectory(pkgParas[1])) {
				logger.error("failed to send save calibrate information command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * 界面UI程序：HTTP 通知UI接口要求重新保存校准参数
	 */
	private void handleInforUI2SaveAgain() {
		logger.debug("handle  STM infor UI to resave calibrate content ");
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					// This notification carries no data; both payload arguments are null.
					httpParseThread.notifyHttpDataListeners(101, 101, null, null);
				}
			}
		} catch (Exception e) {
			logger.error("handle STM infor UI resave calibrate content was  failed");
		}
	}

	/**************** auto tune part ***************************/
	/**
	 * 主程序：询问探头参数
	 */
	private void handleAskProbeParams() {
		if (!isUIProg) {
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.readProbeParams()) {
				logger.error("failed to send read probe params command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * 界面UI程序：HTTP 发送探头参数到UI接口
	 */
	private void handleSendProbeParams2UI(String pkg) {
		logger.debug("handle send probe params 2 UI " + pkg);
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						// Splits on a literal '-' and hands the tokens to listeners as strings, in
						// order.
						String[] params = pkgParas[1].split("\\-");
						httpParseThread.notifyHttpDataListeners(99, 99, params, null);
					} else {
						httpParseThread.notifyHttpDataListeners(99, 99, null, null);
						logger.error("probe params is empty");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send probe params 2 UI");
		}
	}

	/**
	 * 界面UI程序：HTTP 发送校准结果到UI接口
	 */
	private void handleSendClibrateResult(String pkg) {
		logger.debug("handle send probe params 2 UI " + pkg);
		try {
			if (isUIProg) {
				if (httpParseThread != null) {
					String[] pkgParas = pkg.split("\\|");
					if (pkgParas != null && pkgParas.length == 2) {
						String caliType = pkgParas[1];
						// Forwards the second field as a single string without splitting it
						// further.
						httpParseThread.notifyHttpDataListeners(100, 100, caliType, null);
					} else {
						httpParseThread.notifyHttpDataListeners(100, 100, null, null);
						logger.error("probe params is empty");
					}
				}
			}
		} catch (Exception e) {
			logger.error("handle send probe params 2 UI");
		}
	}

	/**
	 * 主程序：新换探头
	 */
	private void handleNewProbe() {
		if (!isUIProg) {
			ServiceReference<?> tuneRef = httpParseThread.getContext()
					.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null) {
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread.getContext().getService(tuneRef);
			if (tuneService == null) {
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			if (!tuneService.readNewProbe()) {
				logger.error("failed to send read new probe command");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}

	/**
	 * Handle asking sample height position package
	 */
	private void handleAskSamplePosition(IConsoleInterf consoleService) {
		logger.debug("handle ask sample position pkg");
		// consoleService is used directly, so callers must pass a non-null service.
		if (!consoleService.askSamplePosition()) {
			logger.error("failed to send handle ask sample position package");
		}

	}

	private void handleSendSampleGasFlowPkg(String SampleGasFlowPackage) {
		String[] pkgParas = SampleGasFlowPackage.split("\\|");
		// Only a lower bound is checked, so fields after the second are ignored: "Cmd|12|x"
		// reports 12.
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for SampleGasFlowPackage");
			return;
		}
		try {
			// A non-integer value is caught below and only logged; no listener is notified.
			int SampleGasFlow = Integer.parseInt(pkgParas[1]);
			logger.debug("SampleGasFlow is : " + SampleGasFlow);
			// The parsed value reaches listeners as a boxed Integer. Without a parse thread it is
			// only logged.
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(117, 117, SampleGasFlow, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	private void handleSendRFShimGasFlowPkg(String RFShimGasFlowPackage) {
		String[] pkgParas = RFShimGasFlowPackage.split("\\|");
		// Same rule as the sample gas flow: extra fields are ignored and only field 1 is read.
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for RFShimGasFlowPackage");
			return;
		}
		try {
			int RFShimGasFlow = Integer.parseInt(pkgParas[1]);
			logger.debug("RFShimGasFlow is:" + RFShimGasFlow);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(118, 118, RFShimGasFlow, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	private void handleSendSamplePositionPkg(String SamplePositionPackage) {
		String[] pkgParas = SamplePositionPackage.split("\\|");
		// Same rule as the gas-flow handlers: at least two fields, and only field 1 is read.
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for SamplePositionPackage");
			return;
		}
		try {
			int SamplePosition = Integer.parseInt(pkgParas[1]);
			logger.debug("SamplePosition is : " + SamplePosition);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(115, 115, SamplePosition, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
}
