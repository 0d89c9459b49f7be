/*
 * Keeps the auto shim parameter lists in memory and syncs them with the SearchShimParam.xml file
 * in the console configuration folder for the current console version. iniParams clears the lists
 * and refills them from the file's Evaluate and Simplex sections and its Tuning section for the
 * current resolution. When the file or a section is missing or unreadable, it rebuilds the file
 * from a bundled or default copy. Callers edit the lists through the getters and setters, and
 * updateConfigFile then writes every section back, storing tuning steps for both resolutions. As a
 * PropertyChangeListener it reloads the lists when the shim resolution changes, once addListeners
 * has registered it.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.param;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.Activator;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.listener.AutoShimParamListener;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.util.AutoShimUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * AutoShimParamManager manages the parameters of auto shim.
 * 自动匀场参数实体类，
 *
 */
public class AutoShimParamManager implements PropertyChangeListener {

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static AutoShimParamManager instance = null;
	/** 本地日志 */
	private static Logger logger = LoggerFactory
			.getLogger(AutoShimParamManager.class);
	/** 自动匀场Tuning匀场线圈 */
	private List<String> tuningShimCoils = new ArrayList<String>();
	/** 自动匀场Simplex匀场线圈 */
	private List<String> simplexShimCoils = new ArrayList<String>();
	/**
	 * Tuning iterations and steps run parallel to tuningShimCoils: index i of each list belongs to
	 * the same coil, and updateConfigFile reads all three at that index.
	 */
	private List<String> tuningIterations = new ArrayList<String>();
	private List<String> tuningSteps = new ArrayList<String>();
	private List<String> evaluateTypes = new ArrayList<String>();
	/**
	 * Parallel to simplexShimCoils in the same way.
	 */
	private List<String> simplexIterations = new ArrayList<String>();
	/** 自动匀场参数配置文件名称 */
	private final String FILE_NAME_SEARCHSHIMPARAM = "SearchShimParam.xml";
	/** 更新UI参数 */
	private AutoShimParamListener listener = null;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static AutoShimParamManager getInstance() {
		if (instance == null) {
			instance = new AutoShimParamManager();
		}
		return instance;
	}

	/**
	 * The listeners of the parameters of auto shim.
	 *
	 * @param listener
	 */
	public void setListener(AutoShimParamListener listener) {
		// Only one listener is kept. A later call replaces the earlier one, and passing null turns
		// notification off.
		this.listener = listener;
	}

	/**
	 * Iniliaze the parameters of auto shim.
	 *
	 * @return true - setup parameters finished; false - failed.
	 */
	public boolean iniParams() {
		// All six lists are cleared first, so a reload never keeps entries from an earlier file;
		// if loading returns false part way through, the lists hold only what was read so far.
		tuningShimCoils.clear();
		tuningIterations.clear();
		tuningSteps.clear();
		simplexShimCoils.clear();
		simplexIterations.clear();
		evaluateTypes.clear();
		String fileName = FILE_NAME_SEARCHSHIMPARAM;
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		File configPath = SystemPathManager
				.getConsoleConfigPath(consoleVersion);
		// Without a config folder there is nothing to read, so loading stops with false and the
		// lists stay empty.
		if (configPath == null) {
			logger.error("System configuration file path does not exist.");
			return false;
		}
		File configFile = new File(configPath, fileName);
		// A missing file is first replaced by the copy bundled in the plug-in's resource/config
		// folder.
		if (!configFile.exists()) {
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resource/config/"
							+ fileName, configPath.getAbsolutePath(), false);
		}

		SAXBuilder builder = new SAXBuilder();
		InputStream in = null;

		try {
			in = new FileInputStream(configFile.getAbsoluteFile());

			Document document = builder.build(in);
			Element root = document.getRootElement();
			// Each missing section follows the same recovery: delete the file, create an empty
			// one, and have AutoShimParamUtil write defaults into it. Loading then starts again
			// from the top, and if writing the defaults fails, the method returns false.
			if (root == null) {
				if (configFile.exists()) {
					configFile.delete();
				}
				configFile.createNewFile();
				if (AutoShimParamUtil.setDefaultParams(configFile
						.getAbsolutePath())) {
					return this.iniParams();
				} else {
					logger.error("read search shim parameters failed");
					return false;
				}
			}
			// The shim coil component decides which tuning section is read; with no shim coil
			// configured, the low-resolution section is used.
			boolean isHighResolution = false;
			ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
			if (shimCoil != null) {
				isHighResolution = shimCoil.isHighResolution();
			}
			String tuningMode = "Tuning_lowres";
			if (isHighResolution) {
				tuningMode = "Tuning_highres";
			}
			Element tuningElement = root.getChild(tuningMode);
			if (tuningElement == null) {
				if (configFile.exists()) {
					configFile.delete();
				}
				configFile.createNewFile();
				if (AutoShimParamUtil.setDefaultParams(configFile
						.getAbsolutePath())) {
					return this.iniParams();
				} else {
					logger.error("read search shim parameters failed");
					return false;
				}
			}
			// Every param child must carry name, iteration and step, and the first one lacking any
			// of them stops loading with false.
			List<Element> tuningShimGroup = tuningElement.getChildren();

			Iterator<Element> it = tuningShimGroup.iterator();
			while (it.hasNext()) {
				Element element = it.next();
				if (element.getAttribute("name") == null) {
					logger.error("attribute name not exist.");
					return false;
				}
				String name = element
						.getAttributeValue("name");
				if (element.getAttribute("iteration") == null) {
					logger.error("attribute iteration not exist.");
					return false;
				}
				String iteration = element
						.getAttributeValue("iteration");
				if (element.getAttribute("step") == null) {
					logger.error("attribute step not exist");
					return false;
				}
				String step = element
						.getAttributeValue("step");
				// The three values are added together so the tuning lists keep the same length and
				// order.
				tuningShimCoils.add(name);
				tuningIterations.add(iteration);
				tuningSteps.add(step);
			}

			Element simplexElement = root.getChild("Simplex");
			if (simplexElement == null) {
				if (configFile.exists()) {
					configFile.delete();
				}
				configFile.createNewFile();
				if (AutoShimParamUtil.setDefaultParams(configFile
						.getAbsolutePath())) {
					return this.iniParams();
				} else {
					logger.error("read search shim parameters failed");
					return false;
				}
			}
			// Simplex params need name and iteration, and a missing attribute stops loading with
			// false.
			List<Element> simplexGroup = simplexElement.getChildren();

			Iterator<Element> it1 = simplexGroup.iterator();
			while (it1.hasNext()) {
				Element element = it1.next();
				if (element.getAttribute("name") == null) {
					logger.error("attribute name not exist.");
					return false;
				}
				String name = element
						.getAttributeValue("name");
				simplexShimCoils.add(name);
				if (element.getAttribute("iteration") == null) {
					logger.error("attribute iteration not exist.");
					return false;
				}
				String iteration = element
						.getAttributeValue("iteration");
				simplexIterations.add(iteration);
			}

			Element evaluateElement = root.getChild("Evaluate");
			if (evaluateElement == null) {
				if (configFile.exists()) {
					configFile.delete();
				}
				configFile.createNewFile();
				if (AutoShimParamUtil.setDefaultParams(configFile
						.getAbsolutePath())) {
					return this.iniParams();
				} else {
					logger.error("read search shim parameters failed");
					return false;
				}
			}
			// Evaluate params need only a name.
			List<Element> evaluateGroup = evaluateElement.getChildren();

			Iterator<Element> it2 = evaluateGroup.iterator();
			while (it2.hasNext()) {
				Element element = it2.next();
				if (element.getAttribute("name") == null) {
					logger.error("attribute name not exist.");
					return false;
				}
				String name = element
						.getAttributeValue("name");
				evaluateTypes.add(name);
			}

			// Reached only when all three sections were read in full.
			return true;

		} catch (Exception e) {
			// On any parse or read error, the file is replaced by the bundled copy, defaults are
			// written and loading restarts. If the defaults cannot be written, the method falls
			// through to return false below.
			try {
				if (configFile.exists()) {
					configFile.delete();
				}
				ConfigFileManager.copyFileToSystemPath(
						Activator.class,
						"/resource/config/"
								+ fileName, configPath.getAbsolutePath(), false);
				configFile.createNewFile();
				if (AutoShimParamUtil.setDefaultParams(configFile
						.getAbsolutePath())) {
					return this.iniParams();
				} else {
					logger.error("failed to read search shim parameters");
				}
			} catch (Exception e1) {
				logger.error("failed to read search shim parameters");
				return false;
			}

		} finally {
			// The input stream is closed on every exit path, including after the recursive
			// reloads, which open their own streams.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Get the tuning shim coils.
	 *
	 * @return The tuning shim coils.
	 */
	public List<String> getTuningShimCoils() {
		// Returns the live list, so edits made by the caller change this manager's state and what
		// updateConfigFile writes.
		return tuningShimCoils;
	}

	/**
	 * Setup the tuning shim coils.
	 *
	 * @param tuningShimCoils
	 *            The tuning shim coils.
	 */
	public void setTuningShimCoils(List<String> tuningShimCoils) {
		// The given list is stored as is, not copied, so later changes made by the caller show up
		// here; the listener receives it converted to an array.
		this.tuningShimCoils = tuningShimCoils;
		if (listener != null) {
			listener.updateTuningShimCoils(AutoShimParamUtil
					.changeListToArray(tuningShimCoils));
		}
	}

	/**
	 * Get the simplex shim coils.
	 *
	 * @return The simplex shim coils.
	 */
	public List<String> getSimplexShimCoils() {
		return simplexShimCoils;
	}

	/**
	 * Setup the simplex shim coils.
	 *
	 * @param simplexShimCoils
	 *            The simplex shim coils.
	 */
	public void setSimplexShimCoils(List<String> simplexShimCoils) {
		this.simplexShimCoils = simplexShimCoils;
		if (listener != null) {
			listener.updateSimplexShimCoils(AutoShimParamUtil
					.changeListToArray(simplexShimCoils));
		}
	}

	/**
	 * Get the iterations parameters of tuning shim.
	 *
	 * @return The iterations parameters of tuning shim.
	 */
	public List<String> getTuningIterations() {
		return tuningIterations;
	}

	/**
	 * To setup the iterations parameters of tuning shim.
	 *
	 * @param tuningIterations
	 *            The iterations parameters.
	 */
	public void setTuningIterations(List<String> tuningIterations) {
		// Unlike the coil setters, this setter does not notify the listener.
		this.tuningIterations = tuningIterations;
	}

	/**
	 * Get the step of tuning shim.
	 *
	 * @return The step of tuning shim.
	 */
	public List<String> getTuningSteps() {
		return tuningSteps;
	}

	/**
	 * Setup the step of the tuning shim.
	 *
	 * @param tuningSteps
	 *            The step of the tuning shim.
	 */
	public void setTuningSteps(List<String> tuningSteps) {
		this.tuningSteps = tuningSteps;
	}

	/**
	 * Get the evaluate type of the shim.
	 *
	 * @return The type of evaluating shim.
	 */
	public List<String> getEvaluateTypes() {
		return evaluateTypes;
	}

	/**
	 * Set the evaluate type of the shim.
	 *
	 * @param evaluateTypes
	 *            The evaluate type.
	 */
	public void setEvaluateTypes(List<String> evaluateTypes) {
		this.evaluateTypes = evaluateTypes;
	}

	/**
	 * Get the simplex shim iteration steps.
	 *
	 * @return The iteration steps of simplex shim.
	 */
	public List<String> getSimplexIterations() {
		return simplexIterations;
	}

	public void setSimplexIterations(List<String> simplexIterations) {
		this.simplexIterations = simplexIterations;
	}

	/**
	 * To update configuration file SearchShimParam.xml.
	 *
	 */
	public void updateConfigFile() {
		// Rebuilds the whole file from the in-memory lists and overwrites it. The tuning lists
		// must be as long as tuningShimCoils, and simplexIterations as long as simplexShimCoils,
		// since each is read at the coil's index.
		String fileName = FILE_NAME_SEARCHSHIMPARAM;
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		File configPath = SystemPathManager
				.getConsoleConfigPath(consoleVersion);
		if (configPath == null) {
			logger.error("system file path not found.");
			return;
		}
		String filePath = configPath.getAbsolutePath() + "/" + fileName;
		Element root = new Element("parameters");

		Document doc = new Document(root);

		Element evaluateElement = new Element("Evaluate");
		for (int i = 0; i < evaluateTypes.size(); i++) {
			Element evaluateParam = new Element("param");
			evaluateParam.setAttribute("name",
					evaluateTypes.get(i));
			evaluateElement.addContent(evaluateParam);
		}
		root.addContent(evaluateElement);

		// Steps in tuningSteps are treated as being in the current resolution's units. They are
		// written unchanged to the matching section and passed through AutoShimUtil.calShimStep
		// for the other section, with the flag false for the low section and true for the high
		// section.
		boolean isHighResolution = false;
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCoil != null) {
			isHighResolution = shimCoil.isHighResolution();
		}
		// 低场，Tuning，记录没有转换系数的step参数
		Element tuningLowElement = new Element("Tuning_lowres");
		// For example, on a low-resolution system each step is stored as is here and converted for
		// Tuning_highres below.
		for (int i = 0; i < tuningShimCoils.size(); i++) {
			Element tuningLowParam = new Element("param");
			tuningLowParam.setAttribute("name",
					tuningShimCoils.get(i));
			if (isHighResolution) {
				tuningLowParam.setAttribute("step",
						AutoShimUtil.calShimStep(tuningSteps.get(i), false));
			} else {
				tuningLowParam.setAttribute("step",
						tuningSteps.get(i));
			}
			tuningLowParam.setAttribute("iteration",
					tuningIterations.get(i));
			tuningLowElement.addContent(tuningLowParam);
		}
		root.addContent(tuningLowElement);
		// 增加高场，Tuning，记录没有转换系数的step参数
		Element tuningHighElement = new Element("Tuning_highres");
		for (int i = 0; i < tuningShimCoils.size(); i++) {
			Element tuningHighParam = new Element("param");
			tuningHighParam.setAttribute("name",
					tuningShimCoils.get(i));
			if (isHighResolution) {
				tuningHighParam.setAttribute("step",
						tuningSteps.get(i));
			} else {
				tuningHighParam.setAttribute("step",
						AutoShimUtil.calShimStep(tuningSteps.get(i), true));
			}
			tuningHighParam.setAttribute("iteration",
					tuningIterations.get(i));
			tuningHighElement.addContent(tuningHighParam);
		}
		root.addContent(tuningHighElement);

		Element simplexElement = new Element("Simplex");
		for (int i = 0; i < simplexShimCoils.size(); i++) {
			Element simplexParam = new Element("param");
			simplexParam.setAttribute("name",
					simplexShimCoils.get(i));
			simplexParam.setAttribute("iteration",
					simplexIterations.get(i));
			simplexElement.addContent(simplexParam);
		}
		root.addContent(simplexElement);

		FileOutputStream outPut = null;
		// Output is pretty printed, with UTF-8 declared as its encoding.
		XMLOutputter out = new XMLOutputter();
		Format f = Format.getPrettyFormat();
		f.setEncoding("UTF-8");
		out.setFormat(f);

		try {
			// Opening the stream truncates the existing file, and write errors are logged and not
			// rethrown.
			outPut = new FileOutputStream(filePath);
			out.output(doc, outPut);
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (outPut != null) {
					outPut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A resolution change reloads the lists, since the tuning section that is read depends on
		// it; any other property name is ignored.
		if (evt.getPropertyName().equals(
				"shimresolutionchanged")) {
			this.iniParams();
		}
	}

	/**
	 * Registers under NmrListeners.shimResolutionChanged; removeListeners must use the same key to
	 * unregister.
	 */
	public void addListeners() {
		NmrListeners.getInstance().addPropertyChangeListener(
				NmrListeners.shimResolutionChanged, this);
	}

	public void removeListeners() {
		NmrListeners.getInstance().removePropertyChangeListener(
				NmrListeners.shimResolutionChanged, this);
	}
}
