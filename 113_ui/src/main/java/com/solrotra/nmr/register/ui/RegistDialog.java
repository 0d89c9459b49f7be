/*
 * Shows a registration dialog with the host ID and version, a table of licensed modules when any
 * are loaded, and two actions: installing a license file or opening a web page to request one.
 * Installing reads a four-line file and checks its version and host ID against InfoProceUtil. It
 * then rejects a repeat registration, writes each module's times and the file's MD5 record through
 * InfoProceUtil, and sets InfoProceUtil.active. Each check that fails is reported through infoBox
 * with a single button. JFace calls createDialogArea during open, and the two button listeners
 * call openDirectoryDialog and openBrowser.
 */
package com.solrotra.nmr.register.ui;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.register.InfoProceUtil;
import com.solrotra.nmr.register.ui.language.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class RegistDialog extends Dialog {

	public RegistDialog(Shell parentShell) {
		super(parentShell);

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Gives the button bar a GridData with no alignment flags before the parent class adds its
		// default buttons.
		GridData data = new GridData(SWT.NONE, SWT.NONE);
		parent.setLayoutData(data);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.Register);
	}

	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		composite.setLayout(new GridLayout(1, true));
		composite.setLayoutData(gridData);

		/*-----------------------------local information-------------------------------*/

		Group localInfoGroup = new Group(composite, SWT.NONE);
		GridData localInfoData = new GridData();
		localInfoData.widthHint = 460;
		localInfoGroup.setLayoutData(localInfoData);
		localInfoGroup.setText(Messages.LocalInfomation);
		localInfoGroup.setLayout(new GridLayout(1, true));
		Composite localInfoCom = new Composite(localInfoGroup, SWT.NONE);
		localInfoCom.setLayout(new GridLayout(2, true));
		localInfoCom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | SWT.LEFT));

		Label hostID = new Label(localInfoCom, SWT.CENTER | SWT.WRAP);
		hostID.setText(Messages.Host_ID);
		hostID.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1));

		Text hostIDT = new Text(localInfoCom, SWT.CENTER | SWT.READ_ONLY);
		// The host ID comes from InfoProceUtil; a null or empty value shows an error box and
		// returns null instead of a control, so none of the later groups are built.
		String hardInfo = InfoProceUtil.getHardInfo();
		if (hardInfo == null || hardInfo.equals("")) {
			infoBox(Messages.GetInfoError, Messages.RegistShow_button,
					MessageDialog.ERROR);
			return null;
		}
		hostIDT.setText(hardInfo);
		hostIDT.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1,1));

		Label versionL = new Label(localInfoCom, SWT.CENTER | SWT.WRAP);
		versionL.setText(Messages.Version);
		versionL.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1,1));

		Text versionT = new Text(localInfoCom, SWT.CENTER | SWT.READ_ONLY);
		versionT.setText(NmrGlobal.getInstance().getVersion());
		versionT.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true,1,1));

		/*--------------------------license information----------------------------*/

		if (InfoProceUtil.modulesEncry != null
				&& InfoProceUtil.modulesEncry.length > 0) {
			// This group is built only when modulesEncry holds at least one entry; otherwise the
			// dialog goes straight from local information to the activation group.
			Group licenseGroup = new Group(composite, SWT.NONE);

			GridData licenseData = new GridData();
			licenseData.widthHint = 460;
			licenseGroup.setLayoutData(licenseData);
			licenseGroup.setText(Messages.LicenseInformation);
			licenseGroup.setLayout(new GridLayout(1, true));
			// Five columns whose order matches the five list entries copied into each row below.
			Table table = new Table(licenseGroup, SWT.NONE);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			TableColumn col0 = new TableColumn(table, SWT.NONE);
			col0.setText(Messages.Name);
			col0.setWidth(70);
			TableColumn col1 = new TableColumn(table, SWT.NONE);
			col1.setText(Messages.Registration);
			col1.setWidth(120);
			TableColumn col2 = new TableColumn(table, SWT.NONE);
			col2.setText(Messages.Validity);
			col2.setWidth(70);
			TableColumn col3 = new TableColumn(table, SWT.NONE);
			col3.setText(Messages.Expiration);
			col3.setWidth(120);
			TableColumn col4 = new TableColumn(table, SWT.NONE);
			col4.setText(Messages.State);
			col4.setWidth(90);
			// For each row, the encrypted module name is upper-cased and decrypted, and the result
			// is used as the key into modulesInfoMap. Entries 0 to 4 of the ArrayList stored under
			// that key fill the columns in header order, so each list must hold at least five
			// strings.
			for (int i = 0; i < InfoProceUtil.modulesEncry.length; i++) {

				TableItem item = new TableItem(table, SWT.CENTER);
				for (int j = 0; j < 5; j++) {
					item.setText(
							j,
							(String) ((ArrayList) InfoProceUtil.modulesInfoMap
									.get(InfoProceUtil.decryptString(InfoProceUtil.modulesEncry[i].toUpperCase()))).get(j));
				}
			}
		}
		/*-----------------active or get license---------------------------*/

		Group registerActiveGroup = new Group(composite, SWT.NONE);
		GridData registerActiveData = new GridData();
		registerActiveData.widthHint = 460;
		registerActiveGroup.setLayoutData(registerActiveData);
		registerActiveGroup.setText(Messages.ActiveOrGet);

		registerActiveGroup.setLayout(new GridLayout(1, false));
		Composite registerApply = new Composite(registerActiveGroup, SWT.NONE);
		localInfoCom.setLayout(new GridLayout(2, false));
		localInfoCom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | SWT.LEFT));
		GridData registerApplyG = new GridData(SWT.CENTER, SWT.CENTER, true,true);
		registerApply.setLayout(new GridLayout(2, true));
		registerApply.setLayoutData(registerApplyG);
		// Two bordered panes sit side by side in the two-column grid: the left one installs a
		// license file, the right one requests a license.
		Composite registerC = new Composite(registerApply, SWT.BORDER);
		registerC.setLayout(new GridLayout(1, false));
		registerC.setLayoutData(registerApplyG);
		Composite applyC = new Composite(registerApply, SWT.BORDER);
		applyC.setLayout(new GridLayout(1, true));
		applyC.setLayoutData(registerApplyG);
		GridData registerLG = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		Label registerL = new Label(registerC, SWT.CENTER | SWT.WRAP);
		registerL.setText(Messages.InstallTip);
		registerL.setLayoutData(registerLG);

		Label applyL = new Label(applyC, SWT.CENTER | SWT.WRAP);
		applyL.setText(Messages.ApplyTip);
		applyL.setLayoutData(registerLG);
		GridData data4 = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		final Button registerButton = new Button(registerC, SWT.CENTER);
		registerButton.setText(Messages.Install);
		registerButton.setLayoutData(data4);
		final Button applyButton = new Button(applyC, SWT.CENTER);
		applyButton.setText(Messages.Apply);
		applyButton.setLayoutData(data4);

		// Both actions run on mouse release only; press and double-click do nothing.
		registerButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseUp(MouseEvent e) {
				openDirectoryDialog();

			}

		});
		applyButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseUp(MouseEvent e) {
				openBrowser();

			}

		});
		// Focus starts on the request button.
		applyButton.setFocus();

		return parent;
	}

	/*------------------------------messagebox------------------------------------*/
	public int infoBox(String message, String button, int type) {

		// One-button dialog with no title or image; the caller supplies the button label, and
		// index 0 is the default.
		MessageDialog md = new MessageDialog(getParentShell(),
				null, null, message, type,
				new String[] { button }, 0);
		

		// The shell exists only after create, so it is created here. That lets its size be fixed
		// at 300 by 150 before open, which returns the index of the pressed button.
		if (md.getShell() == null) {
			md.create();
		}
		md.getShell().setSize(300, 150);
		return md.open();
	}

	public void openDirectoryDialog() {
		FileDialog licenseDialog = new FileDialog(this.getShell(), SWT.OPEN);

		// The picker starts in the current working directory; a cancelled picker returns null and
		// nothing else happens.
		licenseDialog.setFilterPath("./");
		String licensePath = licenseDialog.open();
		if (licensePath != null) {

			File license = new File(licensePath);
			FileInputStream fileInput = null;
			try {
				fileInput = new FileInputStream(license);
				Long filelength = license.length();
				// The whole file is read into one buffer sized from the file length, then
				// converted by InfoProceUtil.byteToString and split on newlines.
				byte[] filecontent = new byte[filelength.intValue()];
				fileInput.read(filecontent);				
				String[] infoArray = InfoProceUtil.byteToString(filecontent).split("\n");
				// A license must have exactly four lines: host ID, version, registration date and
				// module list; any other count is rejected. A trailing newline after the fourth
				// line still gives four elements, because split drops trailing empty strings.
				if (infoArray.length != 4) {
					infoBox(Messages.LicenseError, Messages.RegistShow_button,
						MessageDialog.ERROR);
					return;
				}
				String hardInfo = infoArray[0];
				// The version is lower-cased before the comparison, so the license may carry it in
				// any case, while the value from getSoftVsersion is compared as it is.
				String softVersion = infoArray[1].toLowerCase();
				String registDate = infoArray[2];
				String modules = infoArray[3];
				if (hardInfo == null || softVersion == null
						|| registDate == null || modules == null) {
					infoBox(Messages.LicenseError, Messages.RegistShow_button,
							MessageDialog.ERROR);
					return;
				}
				
				if (!softVersion.equals(InfoProceUtil.getSoftVsersion())) {
					infoBox(Messages.LicenseError, Messages.RegistShow_button,
							MessageDialog.ERROR);
					return;
				}
				
				// A host ID mismatch gets its own message, separate from the generic license
				// error.
				if (!hardInfo.equals(InfoProceUtil.getHardInfo())) {
					infoBox(Messages.RegisterNoMatch, Messages.RegistShow_button,
							MessageDialog.ERROR);
					return;
				}
				// This array is passed to isRepeatRegist, and its two slots are used afterwards as
				// the key and value of the filemd5 record, so that record is written only after
				// this check.
				String[] md5InfoIndex = { "", "" };
				if (InfoProceUtil.isRepeatRegist(license,md5InfoIndex)) {
					infoBox(Messages.ReRegister, Messages.RegistShow_button,
							MessageDialog.ERROR);
					return;
				}
				// One timestamp serves as both the registration time and the last time of every
				// module.
				String time = InfoProceUtil.getTime(); // register info to
														// file...
				String[] modulesArray = modules.split(",");
				Map<String, Map<String, String>> modulesMap = new HashMap<String, Map<String, String>>();
				// The module line is a comma list of name-expiry pairs: "modA-100,modB-200" gives
				// modA with expiretime 100 and modB with 200. Text after a second dash is dropped,
				// an entry with no dash throws and ends in the catch below, and a repeated name
				// keeps its last pair.
				for (int i = 0; i < modulesArray.length; i++) {
					String moduleName = modulesArray[i].split("-")[0];

					String expireTime = modulesArray[i].split("-")[1];
					Map<String, String> modulesTemp = new HashMap<String, String>();
					modulesTemp.put("registtime", time);
					modulesTemp.put("lasttime", time);
					modulesTemp.put("expiretime", expireTime);
					modulesTemp.put("nettime", "");
					modulesMap.put(moduleName, modulesTemp);
				}
				// All module records are written under the current software version.
				InfoProceUtil.setInfoListToFile(InfoProceUtil.getSoftVsersion(),
						modulesMap);
				
				
				//设置下注册文件的 MD5码
				
				Map<String,String> temp = new HashMap<String,String>();
				temp.put(md5InfoIndex[0], md5InfoIndex[1]);
				// A false result shows the needs-root message, but the flow still goes on to set
				// active and report success.
				boolean ret = InfoProceUtil.setInfoToFile("filemd5",md5InfoIndex[0], temp);
				if(!ret){
					infoBox(Messages.RegistrtNeedRoot, Messages.RegistShow_button,MessageDialog.ERROR);
				}
				
				// Sets the shared static flag that marks the product as registered for the rest of
				// the session.
				InfoProceUtil.active = true;
				infoBox(Messages.RegistrtDone, Messages.RegistShow_button,
						MessageDialog.INFORMATION);
			} catch (IOException e) {
				// Read and processing errors are only printed; the user sees no dialog for them.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed on every path, including the early returns after a failed
				// check.
				try {
					if (fileInput != null) {
						fileInput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a request URL carrying this host's ID and software version and opens it in a browser
	 * chosen by operating system name; on any other system it does nothing.
	 */
	public void openBrowser() {

		String url = "http://license.vendor.example/license/register.do?host_id="
				+ InfoProceUtil.getHardInfo()
				+ "&version="
				+ InfoProceUtil.getSoftVsersion();
		// On Windows, rundll32 hands the URL to the registered protocol handler.
		if (InfoProceUtil.getSystemName().startsWith("win")) {
			try {
				Runtime.getRuntime().exec(
						"rundll32 url.dll,FileProtocolHandler " + url);
			} catch (IOException e) {
				infoBox(Messages.OpenUrlError, Messages.RegistShow_button,
						MessageDialog.ERROR);
			}
		} else if (InfoProceUtil.getSystemName().startsWith("linux")) {
			boolean flag = false;
			try {
				String[] browsers = { "firefox", "opera", "konqueror",
						"epiphany", "mozilla", "netscape" };
				String browser = null;
				// Each candidate is probed with which; the first one that exits with 0 is
				// launched, and the loop condition stops once a browser has been set.
				for (int count = 0; count < browsers.length && browser == null; count++) {
					if (Runtime.getRuntime()
							.exec(new String[] { "which", browsers[count] })
							.waitFor() == 0) {
						browser = browsers[count];
					}
					if (browser != null) {
						flag = true;
						Runtime.getRuntime().exec(new String[] { browser, url });
					}
				}
				// When no browser is found, or when probing or launching throws, the same open-URL
				// error is shown.
				if (!flag) {
					infoBox(Messages.OpenUrlError, Messages.RegistShow_button,
							MessageDialog.ERROR);
				}
			} catch (Exception e) {
				infoBox(Messages.OpenUrlError, Messages.RegistShow_button,
						MessageDialog.ERROR);
			}
		}
	}
}
