/*
 * Presents a configuration hub whose toolbar buttons each open a sub-dialog for one area of
 * instrument setup. Accepted values are written to local XML files where needed and pushed to the
 * experiment control service. Lock, gain, autoshim and solvent setup work in two steps: config
 * sends a request through the service, and the reply later reaches handleHttpData, which posts to
 * the UI thread to open the matching dialog. The operate field remembers the last button pressed
 * so that reply handling can choose between the lock and gain dialogs. Each service call looks up
 * the service through checkExpCtrlService, uses it, then releases it with ungetService.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.expcatalog.ExpCatalog;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.FileOperator;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.expcatalog.Category;
import com.solrotra.nmr.database.H2.bean.login.Solvent;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.manager.SolventManager;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.instrument.util.DatabaseUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 光谱仪初始化配置对话框
 */
public class InitSysConfig extends Dialog implements IHttpDataListener
{

	/**
	 * Filled by checkExpCtrlService just before each use. Both are set together only when the
	 * reference and the service are both found; callers release serviceRef with ungetService once
	 * they are done.
	 */
	private ServiceReference serviceRef = null;
	private IExpCtrlInterf expCtrlService = null;
	/**
	 * Both flags change only when ComponentDialog returns OK. They are read when Close is pressed
	 * to decide whether to restart. isIpModify is also passed into the next ComponentDialog, so an
	 * earlier IP change is carried across reopenings.
	 */
	private boolean isIpModify = false;
	private boolean isConsoleVersionModify = false;
	/**
	 * Last type passed to config. The lock and gain buttons send the same "auto" request, so
	 * configAutomation reads this value on the UI thread to pick LockDialog or GainDialog. If
	 * another button is pressed before the reply arrives, neither dialog is shown and nothing is
	 * sent.
	 */
	private String operate = "";
	private static Logger log = LoggerFactory.getLogger(InitSysConfig.class);
	
	/**
	 * Registering here, before the dialog opens, means replies are handled from the start; close()
	 * removes the registration again.
	 */
	public InitSysConfig(Shell parentShell)
	{
		super(parentShell);
		
		addListener();
	}

	/**
	 * Looks up the control service and registers this dialog for the two reply codes. Each failed
	 * lookup only logs and returns, which leaves the dialog working but without the asynchronous
	 * replies.
	 */
	private void addListener()
	{
		if (Activator.getOsgiContext() == null)
		{
			log.error("osgi context is null");
			return;
		}

		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null)
		{
			log
					.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null)
		{
			log.error("experiment control service is not found");
			return;
		}
		// 265: 自动化配置的应答，296: 溶剂名称的应答
		boolean result = expCtrlService
				.addHttpDataListener(
						265,
						this);
		// A failed registration for the first code is logged, and registration for the second code
		// is still attempted.
		if (!result)
		{
			log
					.error("failed to add status listener to Experiment Controller");
		}
		result = expCtrlService.addHttpDataListener(
				296, this);
		if (!result)
		{
			log
					.error("failed to add status listener to Experiment Controller");
		}
		// Releasing the service reference does not undo the listener registrations; removeListener
		// does that when the dialog closes.
		Activator.getOsgiContext().ungetService(ref);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		/**
		 * 配置按钮 样式布局说明： 
		 * 1.光谱仪配置--在一个Group内部放置ToolBar, ToolBar内部是ToolItem 
		 * 2.自动化配置（automation）
		 * 3.其他配置（others）
		 **/

		Composite comp = new Composite(parent, SWT.NONE);
		// Starts with two equal columns; createOthersGroup later raises the count to three so all
		// three groups share one row.
		GridLayout layout = new GridLayout(2, true);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.InitSysConfig_Dialog_title_sysconfig);
		// 光谱仪配置的Group
		Group group = SysConfigUtil.creatGroup(comp, SWT.NONE,
				Messages.InitSysConfig_name_component,
				SysConfigUtil.getGridData(true, 1), SysConfigUtil.getLayout(1,
						true));
		group.setFont(ResourcesBuffer.getFont("Times New Roman", 14, SWT.NONE));
		// 光谱仪配置的ToolBar
		ToolBar toolBar = new ToolBar(group, SWT.RIGHT | SWT.FLAT
				| SWT.VERTICAL);
		toolBar.setLayoutData(SysConfigUtil.getGridData(true, 1));
		toolBar.setFont(ResourcesBuffer.getFont("Times New Roman", 12, SWT.NONE));
		ToolItem newItem = new ToolItem(toolBar, SWT.PUSH);
		newItem.setText(Messages.InitSysConfig_name_component);
		newItem.setImage(SysConfigUtil.getIconInfo("bullet_orange.png"));
		newItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// An unrecognised key matches no branch in config; it only overwrites operate.
				config("component");
			}
		});
		
		ToolItem bItem = new ToolItem(toolBar, SWT.PUSH);
		bItem.setText(Messages.InitSysConfig_name_basic);
		bItem.setImage(SysConfigUtil.getIconInfo("bullet_orange.png"));
		bItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("basic");
			}
		});	
		
		ToolItem dItem = new ToolItem(toolBar, SWT.PUSH);
		dItem.setText(Messages.InitSysConfig_name_probehead);
		dItem.setImage(SysConfigUtil.getIconInfo("bullet_orange.png"));
		dItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("probehead");
			}
		});
		
		ToolItem sItem = new ToolItem(toolBar, SWT.PUSH);
		sItem.setText(Messages.InitSysConfig_name_solvent);
		sItem.setImage(SysConfigUtil.getIconInfo("bullet_orange.png"));
		sItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("solvents");
			}
		});
		
		
		// 自动化配置 的Group
		Group groupAutomation = SysConfigUtil.creatGroup(comp, SWT.NONE,
				Messages.InitSysConfig_name_automation,
				SysConfigUtil.getGridData(true, 1), SysConfigUtil.getLayout(1,
						true));
		groupAutomation.setFont(ResourcesBuffer.getFont("Times New Roman", 14,
				SWT.NONE));
		// 自动化配置 ToolBar
		ToolBar autoToolBar = new ToolBar(groupAutomation, SWT.RIGHT
				| SWT.VERTICAL);
		autoToolBar.setLayoutData(SysConfigUtil.getGridData(true, 1));
		autoToolBar.setFont(ResourcesBuffer
				.getFont("Times New Roman", 12, SWT.NONE));
		
		ToolItem automationItem = new ToolItem(autoToolBar, SWT.PUSH);
		// Lock and Gain both lead to the same "auto" request; operate tells them apart when the
		// reply arrives.
		automationItem.setText("Lock");
		automationItem.setImage(SysConfigUtil.getIconInfo("bullet_blue.png"));
		automationItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("lock");
			}
		});
		
		ToolItem gainItem = new ToolItem(autoToolBar, SWT.PUSH);
		gainItem.setText("Gain");
		gainItem.setImage(SysConfigUtil.getIconInfo("bullet_blue.png"));
		gainItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("gain");
			}
		});
		
		ToolItem autoshimItem = new ToolItem(autoToolBar, SWT.PUSH);
		autoshimItem.setText(Messages.InitSysConfig_name_autoshim);
		autoshimItem.setImage(SysConfigUtil.getIconInfo("bullet_blue.png"));
		autoshimItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("autoshim");
			}
		});
		
		ToolItem stmItem = new ToolItem(autoToolBar, SWT.PUSH);
		stmItem.setText(Messages.InitSysConfig_name_stm);
		stmItem.setImage(SysConfigUtil.getIconInfo("bullet_blue.png"));
		stmItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("stm");
			}
		});
		
		// Must run after comp has its GridLayout, because createOthersGroup casts the parent
		// layout to GridLayout.
		createOthersGroup(comp);

		return comp;
	}
	
	private void createOthersGroup(Composite parent)
	{	
		((GridLayout)parent.getLayout()).numColumns++;
		Group othersGroup = new Group(parent, SWT.NONE);
		othersGroup.setText(Messages.InitSysConfig_othersGroup);
		othersGroup.setFont(ResourcesBuffer.getFont("Times New Roman", 14,
				SWT.NONE));
		othersGroup.setLayout(SysConfigUtil.getLayout(1, true));
		othersGroup.setLayoutData(SysConfigUtil.getGridData(true, 1));
		
		ToolBar othersToolBar = new ToolBar(othersGroup, SWT.RIGHT
				| SWT.FLAT | SWT.VERTICAL);
		othersToolBar.setFont(ResourcesBuffer
				.getFont("Times New Roman", 12, SWT.NONE));
		othersToolBar.setLayoutData(new GridData(GridData.FILL_BOTH));		
		
		ToolItem ftpItem = new ToolItem(othersToolBar, SWT.PUSH);
		ftpItem.setText(Messages.InitSysConfig_name_ftp);
		ftpItem.setImage(SysConfigUtil.getIconInfo("bullet_orange.png"));
		ftpItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				config("ftp");
			}
		});		
		
		ToolItem catalogItem = new ToolItem(othersToolBar, SWT.PUSH);
		catalogItem.setText(Messages.InitSysConfig_expCatalogItem);
		catalogItem.setImage(SysConfigUtil.getIconInfo("bullet_orange.png"));
		catalogItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Catalog and remote monitoring bypass config, so they leave operate unchanged.
				configExpCatalog();
			}
		});	
		
		ToolItem remoteItem = new ToolItem(othersToolBar, SWT.PUSH);
		remoteItem.setText("Remote Monitoring");
		remoteItem.setImage(SysConfigUtil.getIconInfo("bullet_orange.png"));
		remoteItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				configRemote();
			}
		});	
	}

	/**
	 * Only a Close button is offered. Each sub-dialog commits its own changes, so this dialog has
	 * nothing to confirm or cancel.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);
	}

	/**
	 * A console version change is handled first: warn, delete the user's examdata folder, restart
	 * the control service, then restart the workbench. An IP change afterwards asks the user
	 * before restarting.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		if (IDialogConstants.CLOSE_ID == buttonId)
		{
			if (isConsoleVersionModify)
			{
				MessageDialog.openWarning(
						null,
						Messages.ConsoleCommand_msg_warn,
						Messages.InitSysConfig_Info_Console_Switch);
				
				// Path is the default data path, then the current user name, then examdata.
				File examDataFile = new File(Utils.getDefaultDataPath() + "/" + NmrUser.username + "/examdata");
				FileOperator.deleteFile(examDataFile);

				checkExpCtrlService();
				// The control service is restarted only when both the reference and the service
				// were found. A found reference is released even if the service was missing.
				if (serviceRef != null)
				{
					if (expCtrlService != null)
					{
						expCtrlService.restartExpCtrl();
					}

					Activator.getOsgiContext().ungetService(serviceRef);
				}
				
				// The workbench restart is requested even when the control service could not be
				// reached.
				PlatformUI.getWorkbench().restart();
			}

			if (isIpModify)
			{

				restartExpCtrl();
			}
			this.close();
		}
	}

	/**
	 * Any close that goes through close(), including the Close button, drops the listener so
	 * replies are no longer delivered to this dialog.
	 */
	@Override
	public boolean close()
	{
		removeListener();
		return super.close();
	}

	private void removeListener()
	{
		if (Activator.getOsgiContext() == null)
		{
			log.error("osgi context is null");
			return;
		}

		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null)
		{
			log
					.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null)
		{
			log.error("experiment control service is not found");
			return;
		}
		// Removes this listener in a single call, without naming the reply codes.
		boolean result = expCtrlService.removeHttpDataListener(this);
		if (!result)
		{
			log
					.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}

	/**
	 * Restarts only if the user answers yes. Otherwise nothing happens and the caller goes on to
	 * close the dialog.
	 */
	private void restartExpCtrl()
	{
		if (MessageDialog
				.openQuestion(
						null,
						Messages.InitSysConfig_Msg_title_restart,
						Messages.InitSysConfig_Msg_IP_Changed_Restart))
		{
			checkExpCtrlService();
			if (serviceRef != null)
			{
				if (expCtrlService != null)
				{
					expCtrlService.restartExpCtrl();
				}

				Activator.getOsgiContext().ungetService(serviceRef);
			}
			PlatformUI.getWorkbench().restart();
		}
	}

	/**
	 * 配置
	 * 
	 * @param type
	 *            需要配置的项目（component、basic、probehead、solvents、lock、gain、autoshim、stm、ftp）
	 */
	@SuppressWarnings("unchecked")
	protected void config(String type)
	{
		// Read once on entry and used for the component and basic file paths. The stm and
		// probehead branches use NMRGlobal's console version instead.
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		
		// Set before branching, so operate records the key even when the request later fails.
		operate = type;
		
		if (type.equals("component"))
		{

			File consoleFilePath = ConfigFileManager
					.getConsoleConfigFilePath(consoleVersion,
							"hardware.xml");
			boolean result = configComponent(consoleFilePath.getAbsolutePath());

			if (!result)
			{
				log.error("Failed to configure component parameters.");
				NMRLog.error(Messages.InitSysConfig_log_config_component_failed);
			}
		}
		
		//基本配置
		else if (type.equals("basic"))
		{
			// If either path is null, the method aborts before any dialog opens.
			File globalPath = ConfigFileManager
					.GetSystemGlobalFilePath("global.xml");
			
			File insParamPath = ConfigFileManager.getConsoleConfigFilePath(
					consoleVersion,
					"InsParam.xml");

			if (globalPath == null || insParamPath == null)
			{
				log.error("Failed to configure basic parameters.");
				NMRLog
						.error(Messages.InitSysConfig_log_config_basefile_failed);
				return;
			}

			boolean result = configBase(globalPath.getAbsolutePath(),
					insParamPath.getAbsolutePath());
			if (!result)
			{
				log.error("Failed to configure basic parameters.");
				NMRLog
						.error(Messages.InitSysConfig_log_config_basefile_failed);
			}
		}
		else if (type.equals("probehead"))
		{
			if (!configProbehead())
			{
				log.error("Failed to configure probe parameters.");
				NMRLog
						.error(Messages.InitSysConfig_log_config_probehead_failed);
			}
		}
		
		else if (type.equals("solvents"))
		{
			// Requests solvent names with type 1. In handleHttpData, a reply with type 2 is
			// ignored; other types open the solvent dialog.
			if (!askSolventNames(1))
			{
				log.error("Failed to configure solvents");
				NMRLog.error("Failed to configure solvents");
			}
		}
		
		// gain或lock的配置 == automation
		else if (type.equals("lock") || type.equals("gain"))
		{ // 等同于“auto”
			// Returns true once the request is sent; the lock or gain dialog opens only when the
			// reply arrives.
			if (!askCtrlConfig("auto"))
			{
				log.error("Failed to configure automation parameters.");
				NMRLog
						.error(Messages.InitSysConfig_log_config_automation_failed);
			}
		}
		
		else if (type.equals("autoshim"))
		{
			if (!askCtrlConfig("autoshim"))
			{
				log.error("Failed to configure automation parameters.");
				NMRLog
						.error(Messages.InitSysConfig_log_config_automation_failed);
			}
		}
		
		else if (type.equals("stm"))
		{
			// The probe directory for the console version and probe model, plus "/stm.xml".
			// configSTM rebuilds the same path to write the edited values back.
			String probeVersion = CompManager.getInstance().getHardwareModel(
					"probe");
			File configFile = SystemPathManager.getProbePath(NMRGlobal
					.getInstance().getConsoleVersion(), probeVersion);

			String stmPath = configFile.getAbsolutePath()
					+ "/stm.xml";

			boolean result = configSTM(stmPath);
			if (!result)
			{
				log.error("Failed to configure stm parameters.");
				NMRLog
						.error(Messages.InitSysConfig_log_config_stm_failed);
			}
		}	
		else if (type.equals("ftp"))
		{
			boolean result = configFTP();
			if (!result)
			{
				log.error("Failed to configure FTP parameters.");
				NMRLog
						.error("Failed to configure parameters of FTP.");
			}
		}

	}
	private boolean askSolventNames(int type)
	{
		return SolventManager.getInstance().updateSolvents(type, null, null);
	}
	
	private boolean configFTP()
	{
		// Refuses while a transfer is running. It shows a warning and returns false, so config
		// logs a failure.
		if (SysConfigUtil.isUploadOrDownload())
		{
			log.warn("File is uploading or downloading,can not configure FTP information");
			MessageDialog.openWarning(null, "Warning",	"File is uploading or downloading,can not configure FTP information");
			return false;
		}
		// Returns true once the FTP dialog's open returns, whichever button closed it.
		DataConvertAndUploadDialog ftpDialog = new DataConvertAndUploadDialog(Display.getCurrent().getActiveShell());
		ftpDialog.open();
		return true;
	}
	
	/**
	 * 配置光谱仪参数
	 * 
	 * @return
	 */
	private boolean configComponent(String configpath)
	{
		// The current IP flag is passed in. On Cancel, no flags change, nothing is sent, and the
		// method still returns true.
		ComponentDialog comDialog = new ComponentDialog(Display.getCurrent()
				.getActiveShell(), configpath, isIpModify);

		int open = comDialog.open();

		if (open == Dialog.OK)
		{
			isIpModify = comDialog.isIPModify();
			isConsoleVersionModify = comDialog.isConsoleVersionSwitch();
			boolean isShimCoilsChanged = comDialog.isCoilnumChanged();

			// Sends whatever XML CompManager holds after the dialog closes, as "hardwareConfig",
			// on every OK.
			String componentXml = CompManager.getInstance().getXml();
			updateCtrlConfig("hardwareConfig", componentXml);
			// A reconfigure request is sent only when the shim coil count changed, with only the
			// shim-coils flag set.
			if(isShimCoilsChanged){
				sendConfigSys(false,isShimCoilsChanged,false,false);
			}

		}
		return true;
	}

	/**
	 * 配置网络参数
	 * 
	 * @return
	 */
	private boolean configHttp(String configpath)
	{
		File file = new File(configpath);
		if (!file.exists())
		{
			log.error("communication config file not existed");
			return false;
		}
		// 从通信配置文件中读取网络参数
		LinkedHashMap<String, NMRProperties> sections = SysConfigUtil.getHttpParam(configpath);
		// 弹出带有网络参数的窗口
		CommunicationDialog comDialog = new CommunicationDialog(Display
				.getCurrent().getActiveShell(), sections);
		if (comDialog.open() == Dialog.OK)
		{
			// 获取更新过后的网络参数
			Map<String, String> values = comDialog.getValues();
			sections = SysConfigUtil.updateHttpConfig(sections, values);
			if (sections == null)
			{
				log.error("update http parameters failed");
				return false;
			}
			// 更新配置文件
			if (!SysConfigUtil.writeCommunicationParm2File(configpath, sections))
			{
				NMRLog.error("failed to config commucation infomation");
				return false;
			}
		}
		return true;
	}

	/**
	 * 配置基本参数
	 * 
	 * @return
	 */
	private boolean configBase(String globalPath, String InsParamPath)
	{
		// The globalPath argument is not read here; only InsParam.xml is loaded and rewritten.
		File file2 = new File(InsParamPath);
		if (!file2.exists())
		{
			log.error("config path not found");
			return false;
		}

		// Wraps the single "InsParam" section in a section map so the section-based SysConfigUtil
		// helpers can be reused.
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> InsMap = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();
		// InsParam.xml中基本参数
		LinkedHashMap<String, Parameter> InsParams = SysConfigUtil
				.getSystemParam2(InsParamPath, "InsParam.xml");

		// A null or empty read counts as failure, before any dialog opens.
		if (InsParams != null && !InsParams.isEmpty())
		{
			InsMap.put("InsParam", InsParams);
		} else
		{
			log.error("failed to read base params");
			return false;
		}

		BaseDialog baseDialog = new BaseDialog(Display.getCurrent()
				.getActiveShell(), InsParams);
		if (baseDialog.open() == Dialog.OK)
		{
			// 获取修改过后的配置数据
			LinkedHashMap<String, String> values = baseDialog.getValues();
			boolean isUpdateGlobal = baseDialog.isUpdateGlobal();
			boolean isUpdateIns = baseDialog.isUpdateIns();

			// 发送到控制端处理
			if (isUpdateGlobal)
			{
				// Example: if getLockFreq() returns 61.4 and getLockNucleus() returns "2H", the
				// string sent is "lockfrqb=61.4,locknucleus=2H". This is sent even when no
				// instrument values changed.
				updateCtrlConfig("globalConfig", "lockfrqb="
						+ NmrGlobal.getInstance().getLockFreq() + ","
						+ "locknucleus="
						+ NmrGlobal.getInstance().getLockNucleus());
			}
			// 配置现有的参数
			if (values != null && !values.isEmpty())
			{
				// updateConfigFile returns the merged map, or null on failure; null aborts before
				// any file is written.
				InsMap = SysConfigUtil.updateConfigFile(InsMap, values);
				if (InsMap == null)
				{
					log.error("Failed to update basic parameters.");
					return false;
				}

				// The write path is recomputed from CompManager's current console version rather
				// than reused from the argument.
				String uiInsParamPath = ConfigFileManager
						.getConsoleConfigFilePath(CompManager.getInstance()
								.getConsoleVersion(), "InsParam.xml")
						.getAbsolutePath();
				boolean InsResult = SysConfigUtil.writeParams2File2(
						uiInsParamPath, InsMap.get("InsParam"), "InsParam.xml");

				if (!InsResult)
				{
					log.error("Failed to write Insparams parameters to ui.");
					NMRLog
							.error(Messages.InitSysConfig_log_write_insparams_failed);
					return false;
				}

				// 如果更新了"ｓｐｅｃ ｒｅｖｅｒｓｅ"选项
				if (isUpdateIns && !values.isEmpty()
						&& values.containsKey("specreverse"))
				{
					// Example: "1" sets spec reverse to true; any other value, such as "0", sets
					// it to false.
					String specreverseValue = values.get("specreverse");
					boolean isSpecreverse = specreverseValue.equals("1");
					NMRGlobal.getInstance().setSpecReverse(isSpecreverse);
				}

				// Sent only after the file write succeeds, so a failed write leaves the control
				// side unchanged.
				String insXmlDoc = SysConfigUtil.getXmlDoc(InsMap);
				updateCtrlConfig("insParamConfig", insXmlDoc);
			}
		}
		return true;

	}

	/**
	 * 配置探头参数
	 * 
	 * @return
	 */
	private boolean configProbehead()
	{
		// Both probe files are resolved for the console version and probe model; if either is
		// null, nothing opens.
		String probeVersion = CompManager.getInstance().getHardwareModel(
				"probe");
		File probinfofile = ConfigFileManager.getProbeFilePath(NMRGlobal
				.getInstance().getConsoleVersion(), probeVersion,
				ProbeConstants.Probe_Default_Infomation_File);
		File probeparamfile = ConfigFileManager.getProbeFilePath(NMRGlobal
				.getInstance().getConsoleVersion(), probeVersion,
				ProbeConstants.Probe_Param_File);

		if (probinfofile == null || probeparamfile == null)
		{
			log.error("config file not found");
			return false;
		}

		/** 新的探头配置界面 **/
		ProbeheadDialog probDialog = new ProbeheadDialog(Display.getCurrent()
				.getActiveShell(), probinfofile.getAbsolutePath(),
				probeparamfile.getAbsolutePath());

		if (probDialog.open() == Dialog.OK)
		{
			TreeNode paramTreeNode = probDialog.getProbParamTreeNode();
			TreeNode probeInfoTreeNode = probDialog.getProbInfoTreeNode();

			// The parameter tree is saved before the info tree. If the info save fails, the
			// parameter file is already written, but the cache reload and the control update are
			// skipped.
			if (!SysConfigUtil.saveTreeNodeToXML(paramTreeNode, probeparamfile
					.getAbsolutePath(), ProbeConstants.Probe_Param_File))
			{
				NMRLog
						.error(Messages.InitSysConfig_Error_Failed_Save_Porb_Params);
				log.error("Failed to save probehead parameters.");
				return false;
			}

			if (!SysConfigUtil.saveTreeNodeToXML(probeInfoTreeNode,
					probinfofile.getAbsolutePath(),
					ProbeConstants.Probe_Default_Infomation_File))
			{
				NMRLog
						.error(Messages.InitSysConfig_Error_Failed_Save_Porb_Params);
				log.error("Failed to save probehead parameters.");
				return false;
			}
			// 同步到内存缓存
			ProbeHeadManager.getInstance().reloadProbeHeadInfor();

			// 同步到控制段
			String probeInfoXml = SysConfigUtil.getXmlDoc(probeInfoTreeNode);
			String probeParamsXml = SysConfigUtil.getXmlDoc(paramTreeNode);

			// An empty XML is not sent, so the control side never receives a blank probe
			// configuration.
			if (!probeInfoXml.isEmpty())
				updateCtrlConfig("probeInfoConfig", probeInfoXml);
			if (!probeParamsXml.isEmpty())
				updateCtrlConfig("probeParamsConfig", probeParamsXml);

		}
		return true;

	}

	/**
	 * 向控制端请求配置参数
	 * 
	 * @return
	 */
	private boolean askCtrlConfig(String typeName)
	{
		checkExpCtrlService();
		if (serviceRef == null)
		{
			log.error("Failed to get ServiceReference.");
			return false;
		}
		if (expCtrlService == null)
		{
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return false;
		}
		if (!expCtrlService.askCtrlConfig(typeName))
		{
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to send ask ctrl config.");
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}

	/**
	 * Runs on the UI thread from the "autoshim" reply. The map arriving here holds an extra
	 * "GradShim3D" section that handleHttpData merged in.
	 */
	private boolean configAutoShim(
			LinkedHashMap<String, LinkedHashMap<String, Parameter>> autoParams)
	{
		// 在界面上显示参数
		AutoShimDialog baseDialog = new AutoShimDialog(Display.getCurrent()
				.getActiveShell(), autoParams);
		if (baseDialog.open() == Dialog.OK)
		{
			// 获取参数对话框中输入的数值
			LinkedHashMap<String, String> values = baseDialog.getValues();
			// 更新参数
			autoParams = SysConfigUtil
					.updateAutoshimConfigFile(autoParams, values);

			if (autoParams == null || autoParams.isEmpty())
			{
				log.error("Failed to config autoshim parameters.");
				NMRLog.error("Failed to config autoshim parameters.");
				return false;
			}
			// Splits GradShim3D back out under the key "others", which is the form handleHttpData
			// expects for the second half of the reply.
			LinkedHashMap<String, LinkedHashMap<String, Parameter>> othersParams = new LinkedHashMap<String, LinkedHashMap<String, Parameter>>();
			othersParams.put("others", autoParams.get("GradShim3D"));
			autoParams.remove("GradShim3D");
			String autoContents = SysConfigUtil.getXmlDoc(autoParams);
			String gshim3DContents = SysConfigUtil.getXmlDoc(othersParams);

			// Example: autoshim XML "A" and GradShim3D XML "B" are sent as "A*B". handleHttpData
			// splits on "*" and needs exactly two parts, so neither XML may contain "*".
			updateCtrlConfig("autoshim", autoContents + "*" + gshim3DContents);

		}
		return true;
	}

	// 配置STM
	private boolean configSTM(String stmPath)
	{
		File stmfilepath = new File(stmPath);
		// Reads stm.xml as a map of sections; a null result aborts before the dialog opens.
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> stmParams = SysConfigUtil.getSystemParam(stmfilepath.getAbsolutePath());
 
		// 读取stm的初始化参数
		if (stmParams == null)
		{
			log.error("Failed to get stm parameters");
			return false;
		}
		STMConfigDialog stmDialog = new STMConfigDialog(Display.getCurrent()
				.getActiveShell(), stmParams);
		int open = stmDialog.open();
		if (open == Dialog.OK)
		{
			LinkedHashMap<String, String> values = stmDialog.getValues();

			// Uses the same merge helper as autoshim to apply the dialog's values to the sections.
			stmParams = SysConfigUtil.updateAutoshimConfigFile(stmParams, values);
			// 将参数同步到本地
			// 写参数到本地
			String probeVersion = CompManager.getInstance().getHardwareModel(
					"probe");
			File configFile = SystemPathManager.getProbePath(NMRGlobal
					.getInstance().getConsoleVersion(), probeVersion);

			String uiStmPath = configFile.getAbsolutePath()
					+ "/stm.xml";

			// A failed write stops here, before the reload event and the send to the control side.
			if (!SysConfigUtil.writeParams2File(uiStmPath, stmParams))
			{
				log.error("Failed to save STM parameters to expctrl.");
				NMRLog
						.error(Messages.InitSysConfig_log_write_stm_failed);
				return false;
			}
			// Notifies registered listeners that STM parameters were rewritten, so they can read
			// them again.
			NmrListeners.getInstance().fireReadStmParam();

			// 发送到控制端
			String stmXmlDoc = SysConfigUtil.getXmlDoc(stmParams);
			if (!stmXmlDoc.isEmpty())
				updateCtrlConfig("stmConfig", stmXmlDoc);

		}
		return true;
	}
	
	/**
	 * On OK, saves the categories and catalog, remembers the selected category, then reinitialises
	 * ExpCatalog so it reflects the saved data. Cancel changes nothing.
	 */
	private void configExpCatalog(){
		ExpCatalogConfigDialog dialog = new ExpCatalogConfigDialog(this.getShell());
		if(dialog.open() == IDialogConstants.OK_ID){
			List<Category> categories = dialog.getCategories();
			Map<Category, TreeNode> catalog = dialog.getCatalog();
			
			SysConfigUtil.updateExpCatalog(categories, catalog);
			
			SysConfigUtil.setLastCategoryId(dialog.getSelectedCategoryId());
			
			ExpCatalog.getInstance().init();
		}
	}
	
	/**
	 * Adds resizing to the default dialog style.
	 */
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	/**
	 * With no OSGi context, returns at once and leaves both fields as the previous call left them.
	 * A missing reference or service clears both fields.
	 */
	private void checkExpCtrlService()
	{
		if (Activator.getOsgiContext() == null)
		{
			return;
		}
		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null)
		{
			serviceRef = null;
			expCtrlService = null;
			return;
		}

		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext()
				.getService(ref);
		if (expService == null)
		{
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		serviceRef = ref;
		expCtrlService = expService;
	}

	/**
	 * The four flags are passed straight to reConfigSys. A failure is only logged; the caller gets
	 * no result.
	 */
	public void sendConfigSys(boolean isComponent,boolean isShimcoilsChanged,boolean isGlobal,boolean isInstrument)
	{
		checkExpCtrlService();
		if (serviceRef == null)
		{
			log.error("Failed to get ServiceReference.");
			return;
		}
		if (expCtrlService == null)
		{
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return;
		}
		if (!expCtrlService.reConfigSys(isComponent,isShimcoilsChanged,isGlobal,isInstrument))
		{
			log.error("Failed to refresh component information.");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 发送配置到控制端
	 * 
	 * @param type
	 *            需要配置的项目（如 hardwareConfig、globalConfig、insParamConfig、stmConfig 等）
	 * @param contents
	 *            需要配置的项目的设置内容
	 */
	private void updateCtrlConfig(String type, String contents)
	{
		checkExpCtrlService();
		if (serviceRef == null)
		{
			log.error("Failed to get ServiceReference.");
			return;
		}
		if (expCtrlService == null)
		{
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return;
		}
		if (!expCtrlService.updateCtrlConfig(type, contents))
		{
			log.error("Failed to send update ctrl config command.");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}


	/**
	 * 显示前端的配置页面
	 * 
	 * @param params
	 */
	private void configAutomation(
			LinkedHashMap<String, LinkedHashMap<String, Parameter>> params)
	{
		LinkedHashMap<String, String> values = null;
		if (operate.equals("lock"))
		{
			LockDialog lockDialog = new LockDialog(Display.getCurrent()
					.getActiveShell(), params);
			if (lockDialog.open() == Dialog.OK)
			{
				values = lockDialog.getValues();
			}
		} else if (operate.equals("gain"))
		{
			GainDialog gainDialog = new GainDialog(Display.getCurrent()
					.getActiveShell(), params);
			if (gainDialog.open() == Dialog.OK)
			{
				values = gainDialog.getValues();
			}
		}

		if (values == null || values.isEmpty())
			return;

		// Merged values are sent as "auto"; a null merge result is logged and not sent.
		params = SysConfigUtil.updateConfigFile(params, values);

		if (params == null)
		{
			log.error("Failed to update automation configuration.");
			NMRLog.error(Messages.InitSysConfig_log_save_auto_params_failed);
			return;
		}

		String contents = SysConfigUtil.getXmlDoc(params);
		updateCtrlConfig("auto", contents);
	}
	
	/**
	 * Reads webserver.txt from the global config directory as INI, taking the enable flag, IP,
	 * port and interval from the remote-monitor section. A missing file logs and returns. Any
	 * exception, including one from reading the file, is logged and the dialog is not shown.
	 */
	protected void configRemote()
	{
		try
		{
			String configpath = SystemPathManager.getGlobalConfigPath()
					.getAbsolutePath();
			File remoteFile = new File(configpath + "/webserver.txt");
			if (!remoteFile.exists())
			{
				log
						.error("The configuration file of webserver is not exist.");
				NMRLog
						.error("Failed to get configuration file of web server.");
				return;
			}

			String remotemonitoring = "0";
			String address = "127.0.0.1";
			String port = "80";
			String intervalTime = "10";

			IniConfigIO iniConfigIO = new IniConfigIO();
			iniConfigIO.read(remoteFile.getAbsolutePath());

			remotemonitoring = iniConfigIO.getValue(
					WebServerConstants.SERVER_NAME_REMOTEMONITOR,
					WebServerConstants.SERVER_PARAM_NAME_ENABLE);
			address = iniConfigIO.getValue(
					WebServerConstants.SERVER_NAME_REMOTEMONITOR,
					WebServerConstants.SERVER_PARAM_NAME_IP);
			port = iniConfigIO.getValue(
					WebServerConstants.SERVER_NAME_REMOTEMONITOR,
					WebServerConstants.SERVER_PARAM_NAME_PORT);
			intervalTime = iniConfigIO.getValue(
					WebServerConstants.SERVER_NAME_REMOTEMONITOR,
					WebServerConstants.SERVER_PARAM_NAME_INTERVALTIME);

			RemoteMonitorDialog dialog = new RemoteMonitorDialog(Display
					.getCurrent().getActiveShell(), remotemonitoring, address,
					port, intervalTime);
			dialog.open();
		} catch (Exception e)
		{
			log.error(e.getMessage());
			log.error("Failed to config web server!");
		}
	}
	

	
	/**
	 * Called by the control service. Any work that touches widgets is posted with asyncExec, so
	 * this method can run on whichever thread delivers the reply. Every exception is caught and
	 * logged.
	 */
	public void handleHttpData(int info, Object data, Object minor)
	{
		try
		{
			// 自动化配置的应答
			if (info == 265)
			{
				// String.valueOf turns a null into "null", which matches neither branch, so a null
				// typeName is ignored.
				String typeName = String.valueOf(data);
				String contents = String.valueOf(minor);
				if (typeName.equals("auto"))
				{
					final LinkedHashMap<String, LinkedHashMap<String, Parameter>> autoParams = SysConfigUtil
							.parseContents(contents);

					if (autoParams.isEmpty())
					{
						log.error("autoParams is empty.");
						log.error("auto contents:" + contents);
						NMRLog.error("Failed to parse parameters.");
						return;
					}
					Display.getDefault().asyncExec(new Runnable()
					{
						public void run()
						{
							configAutomation(autoParams);
						}
					});
				} else if (typeName.equals("autoshim"))
				{
					// Example: "X*Y" splits into ["X","Y"] and is accepted. "X*Y*Z" gives three
					// parts and "X*" gives one, because split drops trailing empty strings; both
					// are rejected.
					String[] arrContents = contents.split("\\*");
					if (arrContents.length != 2)
					{
						log.error("contents length is not 2.");
						return;
					}

					final LinkedHashMap<String, LinkedHashMap<String, Parameter>> autoshimParams = SysConfigUtil
							.parseContents(arrContents[0]);

					final LinkedHashMap<String, LinkedHashMap<String, Parameter>> gshim3dParams = SysConfigUtil
							.parseContents(arrContents[1]);
					if (autoshimParams.isEmpty() || gshim3dParams.isEmpty())
					{
						log
								.error("autoshimParams or gshim3dParams is empty.");
						log.error("contents: " + contents);
						NMRLog.error("Failed to parse parameters.");
						return;
					}
					// Puts the GradShim3D section back into one map so the dialog sees everything;
					// configAutoShim separates it again before sending.
					autoshimParams.put("GradShim3D", gshim3dParams
							.get("others"));
					Display.getDefault().asyncExec(new Runnable()
					{
						public void run()
						{
							configAutoShim(autoshimParams);
						}
					});
				}
			}else if(info == 296)
			{
				// 溶剂名称的应答
				String names = String.valueOf(data);
				// A non-numeric minor throws here, and the catch below logs it.
				int type = Integer.parseInt(minor.toString());
				if (type == 2){
					return;
				}
				// Example: "A,B" gives ["A","B"], and dialog entries keep that order.
				List<String> solventsList = Arrays.asList(names.split(","));
				if (solventsList.size() != 0)
				{
					List<Solvent> solvents = new ArrayList<Solvent>();
					List<Solvent> dbSolvents = DatabaseUtil.getAllSolvent();
					for (String name : solventsList)
					{
						// Each name is matched against the database list; names not found become
						// new entries with an empty second field.
						solvents.add(getSolventByName(name, dbSolvents));
					}
					Display.getDefault().asyncExec(new Runnable()
					{
						public void run()
						{
							SolventsManagerDialog dialog = new SolventsManagerDialog(
									Display.getCurrent().getActiveShell(),
									solvents);
							dialog.open();
						}
					});
				} else
				{
					log.error("solvents file not found");
				}
			}
		} catch (Exception e)
		{
			log.error(e.getMessage());
			log.error("Failed to handle http data.");
		}
	}
	
	/**
	 * Returns the first solvent whose name matches exactly and case-sensitively, so the earliest
	 * of any duplicates wins. A null or empty list, or no match, yields a new Solvent with an
	 * empty second field.
	 */
	private Solvent getSolventByName(String name, List<Solvent> solvents)
	{
		if (solvents == null || solvents.size() == 0)
		{
			return new Solvent(name, "");
		}
		for (Solvent solvent : solvents)
		{
			if (solvent.getName().equals(name))
			{
				return solvent;
			}
		}
		return new Solvent(name, "");
	}
}
