/*
 * Static helpers for the web server UI. They build XML strings for instrument status, live scan
 * progress and the automation experiment list, and pass other requests on to OSGi services. Each
 * service call takes the same steps: read the bundle context from Activator, look up a reference
 * by interface name, get the service, call it, then unget the reference. A failure at any step is
 * logged and gives null, an empty string or false, depending on the method. The XML builders call
 * getHostId first and stop when it returns nothing.
 */
package com.solrotra.nmr.ui_webserver.utils;

import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.interfaces.IPowerService;
import com.solrotra.nmr.common.interfaces.IUserManageInterf;
import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.common.rtinfo.RTInfo;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.interfaces.IRegistLicense;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.consolecomm.util.XMLUtil;
import com.solrotra.nmr.logging.NmrLogger;
import com.solrotra.nmr.ui_webserver.Activator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.osgi.framework.ServiceReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds only static methods and one shared logger, so no instance is ever needed and there is no
 * per-call state.
 */
public class WebServerUtil {
	private static NmrLogger logger = NmrLogger.getLogger(WebServerUtil.class);

	/**
	 * 仪器状态信息xml字符串
	 * 
	 * @return
	 */
	public static String getSpecInfo() {
		// A null or empty host id makes the method return null, so callers never get an XML
		// document without its hostId attribute.
		String hostid = getHostId();
		if (hostid == null || hostid.isEmpty()) {
			logger.error("Failed to get host id");
			return null;
		}

		String temp = SpectrometerStatus.getInstance().getCurrTemp();
		String spin = SpectrometerStatus.getInstance().getCurrSpinRate();
		String n2level = SpectrometerStatus.getInstance().getCurrN2Level();
		String helevel = SpectrometerStatus.getInstance().getCurrHeLevel();

		// The result is one empty root element that carries its data as attributes, for example
		// <root hostId="H1" user="u" currTemp="..." ...></root>. NmrUser.username is a static
		// field and is read at the moment of the call.
		StringBuffer bf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root ");
		bf.append("hostId=\"" + hostid + "\"");
		bf.append(" user=\"" + NmrUser.username + "\"");
		bf.append(" currTemp=\"" + temp + "\"");
		bf.append(" currSpinRate=\"" + spin + "\"");
		bf.append(" currHeLevel=\"" + helevel + "\"");
		bf.append(" currN2Level=\"" + n2level + "\"");
		bf.append("></root>");
		return bf.toString();
	}

	/**
	 * 实时采集信息xml字符串
	 * 
	 * @return
	 */
	public static String getRTInfo() {
		String hostId = getHostId();
		if (hostId == null || hostId.isEmpty()) {
			logger.error("Failed to get hostid.");
			return null;
		}

		// Returns null when no experiment info exists or its nmrFilePath is empty, so a scan
		// element is only built for an experiment with a file path.
		ExpInfo info = RTInfo.getInstance().getExpInfo();
		if (info == null || info.nmrFilePath.isEmpty()) {
			logger.error("Failef to get ");
			return null;
		}

		String nmrFilePath = info.nmrFilePath;
		long totalScan = info.scan_total;
		long scan = info.scan;
		long timeLeft = info.time_left;

		// Gives a self-closing scan element with no XML declaration. The host id and path go
		// through XMLUtil.escapeXml, and the counters are written as decimals. For example,
		// scan_total 16, scan 4 and time_left 120 give totalScan ="16" currScan ="4" timeLeft
		// ="120". XML allows the space before each '='.
		StringBuffer buffer = new StringBuffer("<scan ");
		buffer.append(" hostId =\"" + XMLUtil.escapeXml(hostId) + "\"");
		buffer.append(" nmrfile =\"" + XMLUtil.escapeXml(nmrFilePath) + "\"");
		buffer.append(" totalScan =\"" + totalScan + "\"");
		buffer.append(" currScan =\"" + scan + "\"");
		buffer.append(" timeLeft =\"" + timeLeft + "\"");
		buffer.append(" />");

		return buffer.toString();
	}

	/**
	 * hostid
	 * 
	 * @return
	 */
	public static String getHostId() {
		// Every failure here returns an empty string, not null. getHardInfo may still return null,
		// which is why callers test for both.
		if (Activator.getOsgiContext() == null) {
			logger.error("Failed to get OSGI context.");
			return "";
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IRegistLicense.class.getName());
		if (ref == null) {
			logger.error("Failed to get ref.");
			return "";
		}
		// getService raises the bundle's use count for the service, so ungetService is called on
		// the null path and again after the call to release it.
		IRegistLicense service = (IRegistLicense) Activator.getOsgiContext().getService(ref);
		if (service == null) {
			Activator.getOsgiContext().ungetService(ref);
			logger.error("Failed to get automation service.");
			return "";
		}
		// The hardware info string is returned as the service gives it, with no trimming or
		// checking.
		String hostid = service.getHardInfo();
		Activator.getOsgiContext().ungetService(ref);

		return hostid;
	}

	/**
	 * 将Document转换成字符串
	 * 
	 * @param doc
	 * @param encoding
	 * @return
	 */
	private static String callWriteXmlString(Document doc, String encoding) {
		// Serialises a DOM document to a String. The encoding argument only sets the transformer's
		// ENCODING output property. Both TransformerConfigurationException and
		// TransformerException are logged and turned into an empty string.
		try {
			Source source = new DOMSource(doc);

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			OutputStreamWriter write = new OutputStreamWriter(outStream);

			Result result = new StreamResult(write);
			// A transformer made without a stylesheet is an identity transform, so the document is
			// copied to the stream unchanged.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.ENCODING, encoding);

			xformer.transform(source, result);
			return outStream.toString();
		} catch (TransformerConfigurationException e) {
			logger.error(e.getMessage());
		} catch (TransformerException e) {
			logger.error(e.getMessage());
		}
		return "";
	}

	/**
	 * 实验列表xml字符串
	 * 
	 * @param scanInfo
	 * @return
	 */
	public static String getExpListInfo(ExpInfo scanInfo, boolean isgxp) {
		// The outer catch of Exception turns parser and DOM errors into an empty string, the same
		// result as a failed service lookup.
		try {

			String hostId = getHostId();
			if (hostId == null || hostId.isEmpty()) {
				logger.error("Failed to get hostid.");
				return "";
			}

			if (Activator.getOsgiContext() == null) {
				logger.error("Failed to get OSGI context.");
				return "";
			}
			ServiceReference ref = Activator.getOsgiContext().getServiceReference(IAutomationInterface.class.getName());
			if (ref == null) {
				logger.error("Failed to get ref.");
				return "";
			}
			IAutomationInterface service = (IAutomationInterface) Activator.getOsgiContext().getService(ref);
			if (service == null) {
				Activator.getOsgiContext().ungetService(ref);
				logger.error("Failed to get automation service.");
				return "";
			}
			String expListStr;
			// The finally block releases the automation service reference even if
			// getAutomationListXmlStr throws.
			try {
				expListStr = service.getAutomationListXmlStr();
			} finally {
				Activator.getOsgiContext().ungetService(ref);
			}
			if (expListStr == null || expListStr.isEmpty()) {
				logger.error("Failed to get exp list of automation.");
				return "";
			}

			// These two features turn off external general and parameter entities before the
			// service's XML string is parsed into a DOM.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(expListStr)));
			Element root = document.getDocumentElement();
			// The attribute is named "hostid" in lower case here, unlike the "hostId" written by
			// getSpecInfo and getRTInfo.
			root.setAttribute("hostid", hostId);

			// A scan child with the three counters is added at the end of the root only when
			// scanInfo is given and has a non-empty file path. Unlike getRTInfo, it has no host id
			// or file path attribute.
			if (scanInfo != null && !scanInfo.nmrFilePath.isEmpty()) {
				Element scanElement = document.createElement("scan");
				scanElement.setAttribute("totalScan", String.valueOf(scanInfo.scan_total));
				scanElement.setAttribute("currScan", String.valueOf(scanInfo.scan));
				scanElement.setAttribute("timeLeft", String.valueOf(scanInfo.time_left));

				root.appendChild(scanElement);
			}

			if (isgxp) {
				NodeList expNodes = document.getElementsByTagName("exp");
				// getElementsByTagName returns a live NodeList, so the loop walks it backwards and
				// each removal leaves the lower indices in place. Take three exp elements with
				// users a, gxp and b: i=2 removes b, i=1 keeps gxp, i=0 removes a.
				for (int i = expNodes.getLength() - 1; i >= 0; i--) {
					Element exp = (Element) expNodes.item(i);
					String user = exp.getAttribute("user");
					// getAttribute returns an empty string when the attribute is absent, so an exp
					// with no user attribute is also removed.
					if (!"gxp".equals(user)) {
						Node parent = exp.getParentNode();
						parent.removeChild(exp);
					}
				}
			}

			// The filtered document is serialised with the declared encoding "utf-8". A transform
			// error gives an empty string.
			return callWriteXmlString(document, "utf-8");
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return "";
	}

	/**
	 * Returns null when the context, reference or user-management service is missing, so callers
	 * can tell a failed lookup from an empty list of names.
	 */
	public static List<String> getAllAutomationUserNames() {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getContext() == null");
			return null;
		}

		ServiceReference reference = Activator.getOsgiContext().getServiceReference(IUserManageInterf.class.getName());
		if (reference == null) {
			logger.error("reference == null");
			return null;
		}
		IUserManageInterf service = (IUserManageInterf) Activator.getOsgiContext().getService(reference);
		if (service == null) {
			logger.error("service == null");
			Activator.getOsgiContext().ungetService(reference);
			return null;
		}

		List<String> result = service.getAllAutomationUserNames();
		Activator.getOsgiContext().ungetService(reference);

		return result;
	}

	/**
	 * Same lookup pattern as above, but it asks the automation service for solvents, and null
	 * again means the lookup failed.
	 */
	public static List<String> getAllSolvents() {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getContext() == null");
			return null;
		}

		ServiceReference reference = Activator.getOsgiContext()
				.getServiceReference(IAutomationInterface.class.getName());
		if (reference == null) {
			logger.error("reference == null");
			return null;
		}
		IAutomationInterface service = (IAutomationInterface) Activator.getOsgiContext().getService(reference);
		if (service == null) {
			logger.error("service == null");
			Activator.getOsgiContext().ungetService(reference);
			return null;
		}

		List<String> result = service.getAllSolvents();
		Activator.getOsgiContext().ungetService(reference);

		return result;
	}

	/**
	 * Returns the template File array from the automation service as given, or null when the
	 * context, reference or service is missing.
	 */
	public static File[] getAllExpTemplates() {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getContext() == null");
			return null;
		}

		ServiceReference reference = Activator.getOsgiContext()
				.getServiceReference(IAutomationInterface.class.getName());
		if (reference == null) {
			logger.error("reference == null");
			return null;
		}
		IAutomationInterface service = (IAutomationInterface) Activator.getOsgiContext().getService(reference);
		if (service == null) {
			logger.error("service == null");
			Activator.getOsgiContext().ungetService(reference);
			return null;
		}

		File[] result = service.getAllExpTemplates();
		Activator.getOsgiContext().ungetService(reference);

		return result;
	}

	/**
	 * False means either that the service rejected the credentials or that it could not be
	 * reached, and the caller cannot tell which.
	 */
	public static boolean checkAutomationUser(String username, String password) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getContext() == null");
			return false;
		}

		ServiceReference reference = Activator.getOsgiContext().getServiceReference(IUserManageInterf.class.getName());
		if (reference == null) {
			logger.error("reference == null");
			return false;
		}
		IUserManageInterf service = (IUserManageInterf) Activator.getOsgiContext().getService(reference);
		if (service == null) {
			logger.error("service == null");
			Activator.getOsgiContext().ungetService(reference);
			return false;
		}

		boolean result = service.checkAutomationUser(username, password);
		Activator.getOsgiContext().ungetService(reference);

		return result;
	}

	/**
	 * Returns the automation service's parameter string for the username, or null on any lookup
	 * failure.
	 */
	public static String getParametersByUsername(String username) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getContext() == null");
			return null;
		}

		ServiceReference reference = Activator.getOsgiContext()
				.getServiceReference(IAutomationInterface.class.getName());
		if (reference == null) {
			logger.error("reference == null");
			return null;
		}
		IAutomationInterface service = (IAutomationInterface) Activator.getOsgiContext().getService(reference);
		if (service == null) {
			logger.error("service == null");
			Activator.getOsgiContext().ungetService(reference);
			return null;
		}

		String result = service.getParametersByUsername(username);
		Activator.getOsgiContext().ungetService(reference);

		return result;
	}

	/**
	 * The password check is done by the INMRDataBase service, and any lookup failure counts as a
	 * failed check.
	 */
	public static boolean checkPwd(String instPwd) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getContext() == null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			logger.error("dataBase interfice Error !!!");
			return false;
		}
		INMRDataBase nmrDataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (nmrDataBase == null) {
			logger.error("dataBase interfice Error !!!");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		boolean result = nmrDataBase.checkNMRPwd(instPwd);
		Activator.getOsgiContext().ungetService(ref);
		return result;
	}

	/**
	 * The request and type are passed to the automation service unchanged. On lookup failure the
	 * method returns an empty string, like getExpListInfo.
	 */
	public static String handleExternalRequest(String request, int type) {
		if (null == Activator.getOsgiContext()) {
			logger.error("null == Activator.getOsgiContext()");
			return "";
		}

		ServiceReference reference = Activator.getOsgiContext()
				.getServiceReference(IAutomationInterface.class.getName());
		if (null == reference) {
			logger.error("null == reference");
			return "";
		}

		IAutomationInterface service = (IAutomationInterface) Activator.getOsgiContext().getService(reference);
		if (null == service) {
			Activator.getOsgiContext().ungetService(reference);
			logger.error("null == service");
			return "";
		}

		String requestResult = service.handleExternalRequest(request, type);
		Activator.getOsgiContext().ungetService(reference);

		return requestResult;
	}

	/**
	 * Sends the action and device to IPowerService.powerControl with a fixed third argument of 4.
	 * False is returned both for a lookup failure and for a false result from the service.
	 */
	public static boolean powerCmdRequest(Integer action, Integer device) {
		if (null == Activator.getOsgiContext()) {
			logger.error("null == Activator.getOsgiContext()");
			return false;
		}

		ServiceReference powerReference = Activator.getOsgiContext()
				.getServiceReference(IPowerService.class.getName());
		if (null == powerReference) {
			logger.error("null == reference");
			return false;
		}

		IPowerService powerService = (IPowerService) Activator.getOsgiContext().getService(powerReference);
		if (null == powerService) {
			logger.error("null == service");
			return false;
		}
		boolean result = powerService.powerControl(action, device, 4);
		Activator.getOsgiContext().ungetService(powerReference);

		return result;
	}
	
	/**
	 * Returns the automation service's answer for the username, or false when the context,
	 * reference or service cannot be obtained.
	 */
	public static boolean enablePriority(String username) {
		if (Activator.getOsgiContext() == null) {
			logger.error("Activator.getContext() == null");
			return false;
		}

		ServiceReference reference = Activator.getOsgiContext()
				.getServiceReference(IAutomationInterface.class.getName());
		if (reference == null) {
			logger.error("reference == null");
			return false;
		}
		IAutomationInterface service = (IAutomationInterface) Activator.getOsgiContext().getService(reference);
		if (service == null) {
			logger.error("service == null");
			Activator.getOsgiContext().ungetService(reference);
			return false;
		}

		boolean result = service.enablePriority(username);
		Activator.getOsgiContext().ungetService(reference);

		return result;
	}

}
