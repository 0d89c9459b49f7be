package com.solrotra.nmr.console.standin;

import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.http.NMRHttpImp;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.CmdPackage;
import com.solrotra.nmr.protocol.packages.DataPackage;
import com.solrotra.nmr.protocol.packages.PackageBase;
import com.solrotra.nmr.protocol.packages.PakageString;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Stands in for the spectrometer console: the acquisition controller (expctrl and its hardware),
 * a separate program on the instrument that is not part of this checkout. It is an HTTP peer of
 * 126 UiExpCtrl speaking the same string and binary packages through 054's server/client and
 * 108's codec: it listens on the [client] port of the program's http.ini and posts its answers to
 * the [server] port of the host the packages came from. It answers the system status handshake
 * (hi/bye), EMC commands with a log line, firmware images with the upgrade result, and runs
 * submitted experiments: each one gets its FID computed from the experiment's own acquisition
 * parameters and the filter delay of the console configuration's Sw.txt ({@link Fid}), sent scan
 * by scan as UI FID packages, framed by status, expstarted, acquireinfo and expfinished packages.
 * Requests for parameters are answered from what the program sent before or from its own config
 * files beside http.ini; readings (temperature, spin rate) are sent every 2 s, at the targets the
 * program set.
 */
public class ConsoleStandIn {
	private static final Logger log = LoggerFactory.getLogger(ConsoleStandIn.class);

	private final NMRHttpImp http = new NMRHttpImp();
	private final int uiPort;
	private final int timeout;
	private String uiHost = null;
	private volatile int status = SysStatus.idle;
	private final LinkedList<ExpInfoParam> queue = new LinkedList<ExpInfoParam>();
	private volatile boolean cancel = false;
	private volatile boolean halt = false;
	private Thread acquisition = null;
	private volatile boolean stop = false;
	/** The config dir of the program's http.ini (instruments/<console>/config), null if none. */
	File conf = null;
	/** Config contents the program stored with updatectrlconfig, by name. */
	private final Map<String, String> ctrlConfig = new HashMap<String, String>();
	/** The last shim package the program sent; the console keeps those values. */
	private volatile String shim = null;
	private volatile String lockType = null;
	// Readings the device alone knows: plain defaults (25.0 °C, not spinning) until the program
	// sets a target (tenths of °C, hundredths of Hz).
	private volatile short temp = 250;
	private volatile short spinRate = 0;
	private Thread readings = null;

	public ConsoleStandIn(int uiPort, int timeout) {
		this.uiPort = uiPort;
		this.timeout = timeout;
	}

	/** args[0]: the program's http.ini; default: that of the data directory, else the shipped one. */
	public static void main(String[] args) throws Exception {
		File ini = new File(args.length > 0 ? args[0] : System.getenv().getOrDefault("NMR_DATA",
				System.getProperty("user.home") + "/.nmr/data") + "/system/instruments/Quantum-I-Plus/config/http.ini");
		if (!ini.isFile()) {
			if (args.length > 0) {
				System.err.println("no such file: " + ini);
				System.exit(2);
			}
			Path shipped = Files.createTempFile("http", ".ini");
			try (InputStream in = ConsoleStandIn.class.getResourceAsStream("/config/ui/Q1/http.ini")) {
				Files.copy(in, shipped, StandardCopyOption.REPLACE_EXISTING);
			}
			ini = shipped.toFile();
			ini.deleteOnExit();
		}
		IniConfigIO cfg = new IniConfigIO();
		cfg.read(ini.getAbsolutePath());
		int port = Integer.parseInt(cfg.getValue("client", "port").trim());
		ConsoleStandIn console = new ConsoleStandIn(Integer.parseInt(cfg.getValue("server", "port").trim()),
				Integer.parseInt(cfg.getValue("server", "timeout").trim()));
		if (ini.getName().equals("http.ini")) { // not the shipped copy
			console.conf = ini.getAbsoluteFile().getParentFile();
		}
		if (!console.start(port)) {
			System.err.println("port " + port + " is in use");
			System.exit(1);
		}
		System.out.println("console stand-in listening on port " + port + ", answering to port " + console.uiPort
				+ " (" + ini + ")");
		console.run();
	}

	/** Binds the listener; false when the port is taken (054's server does not report it). */
	public boolean start(int port) {
		try {
			new ServerSocket(port).close();
		} catch (Exception e) {
			return false;
		}
		return http.startHttpServer(port, timeout);
	}

	public void close() {
		stop = true;
		cancel = true;
		http.stopHttpServer();
		http.stopHttpClient();
	}

	/** Takes the packages off 054's server deque and answers each one. */
	public void run() throws InterruptedException {
		while (!stop) {
			Object pkg = http.getData();
			if (pkg == null) {
				Thread.sleep(10);
				continue;
			}
			try {
				if (pkg instanceof PakageString) {
					replyTo(((PakageString) pkg).getIpAddress());
					handle(((PakageString) pkg).getPkgString());
				} else if (pkg instanceof PackageBase) {
					replyTo(((PackageBase) pkg).getIpAddress());
					handle((PackageBase) pkg);
				}
			} catch (Exception e) {
				log.error("failed to handle package: " + e);
			}
		}
	}

	private synchronized void replyTo(String host) {
		if (host != null && !host.isEmpty() && !host.equals(uiHost)) {
			uiHost = host;
			http.startHttpClient(host, uiPort, timeout);
		}
		if (readings == null) {
			readings = new Thread(this::sendReadings, "readings");
			readings.setDaemon(true);
			readings.start();
		}
	}

	private void sendReadings() {
		while (!stop) {
			send(reading(3, temp));
			send(reading(4, spinRate));
			sleep(2000);
		}
	}

	/**
	 * The console lists the solvents it can run in the auto folder of the data directory it shares
	 * with the program (system/data/auto/solvents, read by the solvent lists): one folder per solvent
	 * folder of the instrument (system/instruments/<console>/data/solvents).
	 */
	private void listSolvents() {
		String[] names = conf == null ? null : new File(conf, "../data/solvents").list();
		for (String name : names == null ? new String[0] : names) {
			new File(conf, "../../../data/auto/solvents/" + name).mkdirs();
		}
	}

	/** A data package of one 16-bit reading under the given major (3 temperature, 4 spin rate). */
	private static DataPackage reading(int major, short value) {
		DataPackage pkg = new DataPackage();
		pkg.makeCH(10, 0, 3);
		pkg.makePH((byte) 0, (byte) major, 0, (short) 0);
		pkg.write(20, new byte[] { (byte) value, (byte) (value >> 8) }, 2);
		pkg.setPHSum((byte) 0, false);
		pkg.setCHCRC32(0, false);
		return pkg;
	}

	private void send(Object pkg) {
		http.sendData(pkg, false);
	}

	private void sendStatus(int newStatus) {
		status = newStatus;
		http.sendData("status|" + newStatus, true);
	}

	private void log(String level, String message) {
		send("log|" + level + "|" + message);
	}

	void handle(String pkg) {
		String[] f = pkg.split("\\|");
		log.info("received " + (pkg.length() > 120 ? pkg.substring(0, 120) + "..." : pkg));
		switch (f[0]) {
		case "asksysstatus":
			sendStatus(status);
			break;
		case "syncIpAddr":
			sendStatus(status == SysStatus.unconnected ? SysStatus.idle : status);
			break;
		case "disconnByHand":
			sendStatus(SysStatus.unconnected);
			break;
		case "resetAllEMC":
		case "restartAllEMC":
		case "shutdownAllEMC":
		case "resetOneEMC":
		case "restartOneEMC":
			if (status != SysStatus.idle) {
				log("error", f[0] + " is not valid while the console is not idle");
			} else {
				log("info", f[0] + (f.length > 1 ? " " + f[1] : "") + " done");
			}
			break;
		case "submitexp":
			submit(pkg.substring("submitexp|".length()));
			break;
		case "askExpDequeInfo":
			sendDeque();
			break;
		case "cancelAllExperiment":
			synchronized (queue) {
				queue.clear();
			}
			cancel = true;
			break;
		case "cancelExperiment":
			cancel = true;
			break;
		case "sendhalt":
			halt = true;
			break;
		// firmware versions: the console alone knows them, a plain 1.0 for each board
		case "queryhwversionno":
			send("sendhwfwversion2ui|" + f[1] + ",1.0");
			break;
		case "queryhwversionnoq2":
			send("sendhwfwversion2ui|" + f[1] + "_" + f[2] + "_" + f[3] + ",1.0");
			break;
		case "updatectrlconfig":
			synchronized (ctrlConfig) {
				ctrlConfig.put(f[1], pkg.substring(f[0].length() + f[1].length() + 2));
			}
			break;
		case "askctrlconfiginfo":
			String contents;
			synchronized (ctrlConfig) {
				contents = ctrlConfig.getOrDefault(f[1], f[1].equals("gradCalibrate.xml") ? GRAD_CALIBRATE : null);
			}
			if (contents == null) {
				log.info("no " + f[1] + " stored");
			} else {
				send("sendconfiginfo2ui|" + f[1] + "|" + contents);
			}
			break;
		case "aksprobeparams":
		case "sendnewprobe":
			sendProbeParams();
			break;
		case "shim":
			shim = pkg;
			break;
		case "setLockType":
			lockType = f[1];
			break;
		case "getLockType":
			send("getLockType|" + lockType());
			break;
		case "uiStartSignal":
			listSolvents();
			send(shim != null ? shim : shimFromConfig());
			send("setLockType|" + lockType());
			break;
		case "askautoExpDequeInfo":
			send("autoexpdeque|<exps>\n</exps>");
			break;
		case "askfiddata":
			// the stand-in keeps no acquired data to send again
			send("sendsyncfidfailed2ui|" + f[1]);
			break;
		case "vartemp":
			if (f[1].equals("true")) {
				temp = Short.parseShort(f[2]);
			}
			break;
		case "spin":
			spinRate = (short) (f[1].equals("true") ? Math.min(32767, Integer.parseInt(f[2]) * 100) : 0);
			break;
		// He/N2 meter: each operation (even type) is answered done (result 1) under its reply
		// type (odd), with the values the request carries
		case "he":
			HeParam h = HeParam.parseHeParam(pkg.substring(3));
			DataPackage hp = new DataPackage();
			if (h != null) {
				h.operationType++;
				h.result = 1;
				if (hp.FillHeDataPkg(h, 0)) {
					send(hp);
				}
			}
			break;
		case "n2":
			N2Param n = N2Param.parseN2Param(pkg.substring(3));
			DataPackage np = new DataPackage();
			if (n != null) {
				n.operationType++;
				n.result = 1;
				if (np.FillN2DataPkg(n, 0)) {
					send(np);
				}
			}
			break;
		case "log": // the program's log lines: written to the console's log above
			break;
		default:
			log.info("no answer for " + f[0]);
		}
	}

	void handle(PackageBase pkg) throws Exception {
		log.info("received " + pkg.info() + " type " + pkg.getCHType() + " major " + (pkg.getPHMajor() & 0xFF));
		if (pkg instanceof CmdPackage && (pkg.getPHMajor() & 0xFF) == 0x36) {
			// 1: image received whole and written; 0: the image failed its checks. The result comes
			// once the board has been written (3 s here), as the program's upgrade dialog waits for it.
			boolean ok = pkg.checkPkg() && ((CmdPackage) pkg).parseHWFirmwarePkg(new byte[pkg.getPHMinor()]);
			Thread upgrade = new Thread(() -> {
				sleep(3000);
				send("sendupgradehwresult2ui|" + (ok ? 1 : 0));
			}, "upgrade");
			upgrade.setDaemon(true);
			upgrade.start();
		}
	}

	/**
	 * The gradient calibration settings the console keeps until the program stores its own: every
	 * mode off, the intervals, threshold and ADC-to-current line plain values of the console alone.
	 */
	static final String GRAD_CALIBRATE = "<parameters>\n"
			+ "<AutomatedMode><param name=\"TimedMode\" value=\"0\" type=\"integer\" Interval=\"60\"/></AutomatedMode>\n"
			+ "<ManualMode><param name=\"MeasureMode\" value=\"0\" type=\"integer\" Timeout=\"60\"/>"
			+ "<param name=\"CalibrateMode\" value=\"0\" type=\"integer\" Timeout=\"60\"/></ManualMode>\n"
			+ "<RealTime><param name=\"RealTime\" Threshold=\"10\" Calibrate=\"false\"/></RealTime>\n"
			+ "<StaticCurrent><param name=\"Current\" Slope=\"1\" Intercept=\"0\"/></StaticCurrent>\n</parameters>";

	/** The probe's parameters as name:value, from the probe file the program's components.xml names. */
	private void sendProbeParams() {
		String probe = attr(read(new File(conf, "../../../global/components.xml")), "param name=\"probe\"", "value");
		String xml = read(new File(conf, "../probes/" + probe + "/probeinfo.xml"));
		StringBuilder b = new StringBuilder();
		Matcher m = Pattern.compile("<param name=\"([^\"]+)\"[^>]*? value=\"([^\"|-]*)\"").matcher(xml);
		while (m.find()) {
			b.append(b.length() > 0 ? "-" : "").append(m.group(1)).append(':').append(m.group(2));
		}
		send("sendprobeparams2ui|" + b);
	}

	/** Shim values before the program set any: the shim value file it keeps for its coil (hardware.xml). */
	private String shimFromConfig() {
		String hw = read(new File(conf, "hardware.xml"));
		String type = attr(hw, "shimcoil", "shimtype");
		boolean high = "20bit".equals(attr(hw, "shimcoil", "resolution"));
		String file = "../data/shimValue/" + (high ? "high_res" : "low_res") + "/shimparams/Shim"
				+ ("Normal".equals(type) ? "Noraml_" : "Matrix_") + attr(hw, "shimcoil", "coilnum") + ".xml";
		Matcher m = Pattern.compile("<param [^>]*?name=\"(\\w+)\"[^>]*? value=\"(-?\\d+)\"").matcher(read(new File(conf, file)));
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (; m.find(); n++) {
			b.append('|').append(m.group(1)).append('=').append(m.group(2));
		}
		return "shim|" + n + b + "|type=" + type + "|highResolution=" + high + "|LVDSMode="
				+ "LVDS".equals(attr(hw, "shimcoil", "ctrlinterface")) + "|isForcedSet=false";
	}

	private String lockType() {
		return lockType != null ? lockType : attr(read(new File(conf, "hardware.xml")), "lock ", "type");
	}

	/** The value of attribute name of the first element starting with elem, "" when not there. */
	private static String attr(String xml, String elem, String name) {
		Matcher m = Pattern.compile("<" + elem + "[^>]*? " + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			log.error("failed to read " + file + ": " + e);
			return "";
		}
	}

	private void submit(String exps) {
		List<ExpInfoParam> list = ExpInfoParam.parseParams(exps);
		if (list == null || list.isEmpty()) {
			log("error", "failed to parse submitted experiments");
			return;
		}
		if (status != SysStatus.idle && status != SysStatus.acquiring) {
			log("error", "experiments are not accepted while the console is not idle");
			return;
		}
		synchronized (queue) {
			queue.addAll(list);
			if (acquisition == null) {
				acquisition = new Thread(this::acquireQueue, "acquisition");
				acquisition.start();
			}
		}
	}

	private void acquireQueue() {
		sendStatus(SysStatus.acquiring);
		while (!stop) {
			ExpInfoParam exp;
			synchronized (queue) {
				exp = queue.peek();
				if (exp == null) {
					acquisition = null;
					break;
				}
			}
			sendDeque();
			acquire(exp);
			synchronized (queue) {
				queue.remove(exp);
			}
		}
		sendDeque();
		sendStatus(SysStatus.idle);
	}

	/** expdeque|<exps> with the running experiment first; empty when nothing runs. */
	private void sendDeque() {
		StringBuilder b = new StringBuilder("expdeque|<exps>\n");
		synchronized (queue) {
			for (ExpInfoParam e : queue) {
				b.append(e.getString()).append("\n");
			}
		}
		send(b.append("</exps>").toString());
	}

	private void acquire(ExpInfoParam exp) {
		cancel = false;
		halt = false;
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		send("expstarted|" + exp.nmrFilePath + "|" + exp.inFilePath + "|" + start + "|" + exp.expType + "|" + exp.expMode);
		Fid fid = new Fid(exp.parameters, conf == null ? null : new File(conf, "Sw.txt"));
		log("info", "acquiring " + fid.np + " points, sw " + fid.swhz + " Hz, offset " + fid.offsetHz + " Hz, " + fid.ns
				+ " scans, filter delay " + fid.delay + " points");
		String fidPath = exp.nmrFilePath + "|" + exp.inFilePath;
		// a scan takes its acquisition time, at most 1 s here
		long scanMs = Math.min(1000, Math.round(1000.0 * fid.np / fid.swhz));
		boolean finished = true;
		for (int scan = 1; scan <= fid.ns; scan++) {
			if (cancel || halt || stop) {
				finished = false;
				break;
			}
			sleep(scanMs);
			fid.addScan();
			DataPackage pkg = new DataPackage();
			if (pkg.FillUIFidData(0, scan, 0, 1, fid.re, fid.im, fidPath, true)) {
				send(pkg);
			}
			AcquireInfoParam info = new AcquireInfoParam();
			info.expPath = fidPath;
			info.currScanNo = scan;
			info.totalScanNum = fid.ns;
			info.totalScanTime = fid.ns * scanMs / 1000;
			info.residualScanTime = (fid.ns - scan) * scanMs / 1000;
			info.expType = exp.expType;
			info.expMode = exp.expMode;
			send("acquireinfo|<exps>\n" + info.getString() + "\n</exps>");
		}
		send("expfinished|" + exp.nmrFilePath + "|" + exp.inFilePath + "|" + exp.expType + "|" + exp.expMode + "|"
				+ finished + "|" + (!finished && halt));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
