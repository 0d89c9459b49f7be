/*
 * A JFace dialog that edits an existing login user, fills its widgets from the passed User, and on
 * OK writes the changes back to the "Global" database. The constructor copies the stored role ids
 * and the OS-permission settings into working fields. createDialogArea builds the form and calls
 * init to load values, and listeners keep the role list and permission fields current while the
 * dialog is open. buttonPressed validates the input, updates the user and signature rows, writes
 * an audit entry, refreshes the NmrUser session state for the logged-in user, and then adjusts
 * directory exclusivity and access. The caller must call setGroupName before the dialog opens,
 * because init shows it and buttonPressed compares against it.
 */
package com.solrotra.nmr.usermanage.view;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.database.H2.bean.login.Signature;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserGroup;
import com.solrotra.nmr.usermanage.Activator;
import com.solrotra.nmr.usermanage.utils.Messages;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;

public class EditUserDialog extends Dialog {

	/**
	 * The user being edited; apart from the real and login names set after saving, its fields keep
	 * the values from before the edit, so buttonPressed uses it as the "before" side of every
	 * comparison.
	 */
	private User currUser;
	private Text loginNameText;
	private Text realNameText;
	private boolean checkLoginName=true;
	private String roleName;
	private Text signatureText;
	private Button reviewBtn;
	private Button approvalBtn;
	private Button rsbBtn;
	private Button shipBtn;
	private Combo userGroupComb;
	private Button dataEncryButton;
	private Text dataPwdText;
	private String groupName;
	/**
	 * Maps each role's display name (the checkbox text) to its role id; selectedRole stores ids,
	 * never names.
	 */
	private Map<String, String> roles=null;	
	/**
	 * Role ids currently checked; filled from the user's comma-separated role ids and then changed
	 * by the role checkbox listeners.
	 */
	private List<String> selectedRole=new ArrayList<>();
	/**
	 * When true, the role checkboxes are disabled, as they are for the login name "admin".
	 */
	private boolean isInitialUser=false;
	private Text dataDirText =null;
	private Button selectDirBtn =null;
	
	/**
	 * Working copies of the OS-permission settings, edited through OSPermissionDialog and written
	 * to the database only on OK.
	 */
	private String dirAccessRolesId ="";
	private String osAccount="";
	private boolean isDataPrivacy=false;
	
	public EditUserDialog(Shell parentShell,User user) {
		super(parentShell);
		roles =UserUtils.getAllRoleName();
		this.currUser =user;
		// currUser must be assigned before this call, because getSelectedRoles reads its role ids.
		selectedRole = getSelectedRoles();
		isInitialUser=user.isInitialUser();
		
		this.dirAccessRolesId = currUser.getDirAccessRoles();
		this.osAccount = currUser.getOsAccount();
		this.isDataPrivacy = currUser.isDateDirExclusive();
	}

	/**
	 * @return the currUser
	 */
	public User getUser() {
		return currUser;
	}

	/**
	 * @param user the currUser to set
	 */
	public void setUser(User user) {
		this.currUser = user;
	}

	/**
	 * @return the checkLoginName
	 */
	public boolean isCheckLoginName() {
		return checkLoginName;
	}

	/**
	 * @param checkLoginName the checkLoginName to set
	 */
	public void setCheckLoginName(boolean checkLoginName) {
		this.checkLoginName = checkLoginName;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.EditUserDialog_title_editUser);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth =false;
		GridData gridData = new GridData(SWT.FILL,SWT.FILL, true, true, 1,1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		//real name
		Label nameLab=new Label(composite, SWT.NONE);
		nameLab.setText(Messages.AddUserDialog_nameLabel);
		realNameText = new Text(composite, SWT.BORDER);
		realNameText.setText(currUser.getRealName());
		realNameText.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true,2,1));
		//login name
				Label loginNameLab=new Label(composite, SWT.NONE);
				loginNameLab.setText(Messages.AddUserDialog_loginNameLabel);
				loginNameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
				loginNameText.setText(currUser.getLoginName());
				loginNameText.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true,2,1));
		//role		
		Label roleLab=new Label(composite, SWT.NONE);
		roleLab.setText(Messages.AddUserDialog_roleLabel);
		// Spans all three columns; each role row that follows starts with an empty label in the
		// first column, so the checkbox sits under the input column.
		roleLab.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true,3,1));
		if(roles != null && !roles.isEmpty()) {
			for(String roleName:roles.keySet()) {
				new Label(composite, SWT.NONE);
				Button roleBtn=new Button(composite, SWT.CHECK);				
				roleBtn.setText(roleName);
				roleBtn.setLayoutData(new GridData(SWT.NONE,SWT.FILL, false, true,2,1));
				// A role is shown checked when its id is among the user's stored role ids.
				if(selectedRole.contains(roles.get(roleName))) {
					roleBtn.setSelection(true);
				}
				if(isInitialUser || currUser.getLoginName().equals("admin")) {					 
					//the initial user and the default admin may not change their roles
					roleBtn.setEnabled(false);
				}else {
					roleBtn.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Keeps selectedRole in step with the checkbox without duplicates:
							// checking adds the id only if it is absent, and unchecking removes it
							// only if it is present.
							if(roleBtn.getSelection()) {
								if(!selectedRole.contains(roles.get(roleName))) {
									selectedRole.add(roles.get(roleName));
								}
							}else {
								if(selectedRole.contains(roles.get(roleName))) {
									selectedRole.remove(roles.get(roleName));
								}
							}
							
						}
					});
				}
			}
		}
		
        // user group
        new Label(composite, SWT.NONE).setText(Messages.AddUserDialog_userGroup);
        userGroupComb = new Combo(composite, SWT.READ_ONLY);
        userGroupComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));        
        
        new Label(composite, SWT.RIGHT).setText("OS Permission:");
		Button permisBtn = new Button(composite, SWT.NONE);
		permisBtn.setText("Edit");
		permisBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false, 2, 1));
		permisBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The dialog receives the current working values, and they are replaced only when
				// it closes with OK, so cancelling keeps the earlier choices.
				OSPermissionDialog osDialog = new OSPermissionDialog(Display.getDefault().getActiveShell(), roles, dirAccessRolesId, isDataPrivacy, osAccount);
				if(osDialog.open() == Window.OK) {
					osAccount = osDialog.getOSAccount();
					isDataPrivacy = osDialog.isDataPrivacy();
					dirAccessRolesId = osDialog.getDirAccessRolesId();
				}
						
			}
		});
		
		
		 //data dir
        new Label(composite, SWT.RIGHT).setText(Messages.AddUserDialog_data_dir);
        dataDirText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        dataDirText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,1,1));
        selectDirBtn = new Button(composite, SWT.NONE);
        selectDirBtn.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false,1,1));
        selectDirBtn.setText("...");
        selectDirBtn.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
        		 dialog.setText("Select Directory");
                 dialog.setMessage(Messages.AddUserDialog_select_destination_folder);
                 dialog.setFilterPath(dataDirText.getText());
                 String selectedPath  = dialog.open();
                if (selectedPath  != null) {
                	// Backslashes become forward slashes, so a Windows path such as C:\data\a is
                	// stored as C:/data/a.
                	selectedPath = selectedPath.replace("\\", "/");
                	// A directory for which checkDataDirExclusive returns true is refused, and the
                	// text keeps its previous value.
                	if(UserUtils.checkDataDirExclusive(selectedPath)) {
                		MessageDialog.openError(null, "Error", Messages.AddUserDialog_msg_Invalid_dir);
                        return;
                	}                	
                	dataDirText.setText(selectedPath );
                   }
        	}
		});
        
        //data encryption
        new Label(composite, SWT.NONE);
        dataEncryButton=new Button(composite, SWT.CHECK);
        dataEncryButton.setText(Messages.AddUserDialog_Data_encryption);
        dataEncryButton.setLayoutData(new GridData(SWT.LEFT,SWT.FILL, true, true,2,1));
        dataEncryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking encryption also clears the key, so a disabled key field always saves
				// as an empty password.
				if(dataEncryButton.getSelection()) {
					dataPwdText.setEnabled(true);
				}else {
					dataPwdText.setText("");
					dataPwdText.setEnabled(false);
				}				
			}
		});
        // encryption key
        new Label(composite, SWT.NONE).setText(Messages.AddUserDialog_Data_pwd);
        dataPwdText = new Text(composite, SWT.BORDER);
        // Masks the encryption key as it is typed.
        dataPwdText.setEchoChar('*');
        dataPwdText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,1));
		
		// esignature means
		new Label(composite, SWT.NONE).setText(Messages.AddUserDialog_esign_means);
		// The four standard signature-meaning checkboxes and the free-text field are created
		// disabled; init enables them.
		reviewBtn=new Button(composite, SWT.CHECK);
		reviewBtn.setText("review");
		reviewBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		reviewBtn.setEnabled(false);
		
		new Label(composite, SWT.NONE);	
		approvalBtn=new Button(composite, SWT.CHECK);
		approvalBtn.setText("approval");
		approvalBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		approvalBtn.setEnabled(false);
		
		new Label(composite, SWT.NONE);
		rsbBtn=new Button(composite, SWT.CHECK);
		rsbBtn.setText("responsibility");
		rsbBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		rsbBtn.setEnabled(false);
		
		new Label(composite, SWT.NONE);
		shipBtn=new Button(composite, SWT.CHECK);
		shipBtn.setText("authorship");
		shipBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,2,1));
		shipBtn.setEnabled(false);		
		
		new Label(composite, SWT.NONE);
		signatureText = new Text(composite, SWT.BORDER);
		signatureText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2,1));
		signatureText.setEnabled(false);
		
		init();
		// Listeners are attached to every control under parent that exists at this point, so any
		// mouse movement over the dialog records the operator's last activity time.
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {							
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
				
			}
		});
		return composite;
	}
	
	
	private void init() {
		realNameText.setText(currUser.getRealName());
		userGroupComb.setItems(UserUtils.getUsersGroup());
        // Shows the group name set through setGroupName; buttonPressed compares the combo text
        // with the same field to detect a group change.
        userGroupComb.setText(groupName);
		dataDirText.setText(currUser.getDataDir());
		
		String dataEncryption = currUser.getDataEncryption();
		// The value "1" means encryption is on; any other value leaves the checkbox cleared and
		// the key field disabled and empty.
		if(dataEncryption.equals("1")) {
			dataEncryButton.setSelection(true);
			dataPwdText.setEnabled(true);
			dataPwdText.setText(currUser.getNmrfilePasswd());
		}else {
			dataEncryButton.setSelection(false);
			dataPwdText.setEnabled(false);
		}
		
		reviewBtn.setEnabled(true);
		shipBtn.setEnabled(true);
		approvalBtn.setEnabled(true);
		rsbBtn.setEnabled(true);
		signatureText.setEnabled(true);
		
		// Splits the stored comma-separated meanings: the four standard ones tick their checkboxes
		// and any others are joined back into the free-text field. For example,
		// "approval,custom,review" checks approval and review and shows "custom".
		Signature signature =UserUtils.getEsignInfoByUserId(currUser.getId());
		if(signature != null) {
			String sigMeans=signature.getSignatureMean();
			String[] sigArr =sigMeans.split(",");
			String signText="";
			for(String signMean:sigArr) {
				if(signMean.equals("review")) {
					reviewBtn.setSelection(true);
				}else if(signMean.equals("approval")) {
					approvalBtn.setSelection(true);
				}else if(signMean.equals("responsibility")) {
					rsbBtn.setSelection(true);
				}else if(signMean.equals("authorship")) {
					shipBtn.setSelection(true);
				}else {
					if(signText.isEmpty()) {
						signText+=signMean;
					}else {
						signText=signText+","+signMean;
					}
				}
			}
			if(!signText.isEmpty()) {
				signatureText.setText(signText);
			}
		}		
	}
	
	// doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK runs the save logic; every early return below skips super.buttonPressed, so the
		// dialog stays open after an error.
		if(buttonId == IDialogConstants.OK_ID) {
			String userName = loginNameText.getText();
			if(!userName.isEmpty()){
				
				// Every exit path after this lookup releases the service reference with
				// ungetService.
				ServiceReference ref =Activator.getContext().getServiceReference(INMRDataBase.class.getName());
				INMRDataBase nmrDataBase =(INMRDataBase)Activator.getContext().getService(ref);
				if(nmrDataBase==null) {
					Activator.getContext().ungetService(ref);
					return;
				}
				// get encryption flag
				String dataEncryption = dataEncryButton.getSelection() ? "1" : "0";
				//role
				String roleId = "";
				// Joins the selected role ids with commas and no trailing separator: ["2","5"]
				// gives "2,5", and an empty selection gives "".
				int index=1;
				for(String roleid:selectedRole) {
					if(selectedRole.size()!= index) {
						roleId=roleId+roleid+",";
					}else {
						roleId=roleId+roleid;
					}
					index++;
				}
				
                String dataDir = dataDirText.getText();
                // The data directory is checked again at save time, because the stored one may not
                // have passed through the directory picker.
                if(UserUtils.checkDataDirExclusive(dataDir)) {
                	MessageDialog.openError(null, "Warning", "The selected path is exclusively locked.");
                	Activator.getContext().ungetService(ref);
                    return;
                }
                
                // check isDirExclusive
                if(isDataPrivacy && (isDataPrivacy != currUser.isDateDirExclusive() || !dataDir.equals(currUser.getDataDir()))) {
                	List<User> userList = UserUtils.getAllGeneralUsers(false, "");
                	for(User user : userList) {
                		if(!user.getId().equals(currUser.getId()) && new File(user.getDataDir()).toPath().startsWith(new File(dataDir).toPath())) {
                			MessageDialog.openError(null, "Error", "Failed to set in exclusive mode, the directory is already in use by user("+user.getLoginName()+").\u200c");
                			Activator.getContext().ungetService(ref);
                          return;
                		}
                	}
                }               
                
                String newGroupName = userGroupComb.getText();
				// The group row is looked up before anything is written, so an unknown group stops
				// the save with no database change.
				UserGroup group = UserUtils.getUserGroupByGroupName(newGroupName);
				if(null == group) {
					MessageDialog.openError(null, "Error", "Failed to get information of group '"+newGroupName+"'.");
					Activator.getContext().ungetService(ref);
                    return;
				}
				
				// make different info
				StringBuffer diffBF = new StringBuffer("Modify user "+userName+" information. ");
				String realName = realNameText.getText();
				if(!realName.equals(currUser.getRealName())) {
					diffBF.append("'Real Name' updated from '"+currUser.getRealName()+"' to '"+realName+"';");
				}
				if(!roleId.equals(currUser.getRoleid())) {
					String newRoles = UserUtils.getRoleNameById(roleId);
					String oldRoles = UserUtils.getRoleNameById(currUser.getRoleid());
					diffBF.append("'Role' updated from '"+oldRoles+"' to '"+newRoles+"';");
				}
				if(!newGroupName.equals(groupName)) {
					diffBF.append("'User Group' updated from '"+groupName+"' to '"+newGroupName+"';");
				}
				if(!dataEncryption.equals(currUser.getDataEncryption())) {
					diffBF.append("'Data enctyption' updated from '"+currUser.getDataEncryption()+"' to '"+dataEncryption+"';");
				}
				// Only the fact that the key changed is recorded, never the key itself.
				if(!currUser.getNmrfilePasswd().equals(dataPwdText.getText())) {
					diffBF.append("'Enctyption Key' updated;");
				}
				if(!dataDir.equals(currUser.getDataDir())) {
					diffBF.append("'Data Directory' updated from '"+currUser.getDataDir()+"' to '"+dataDir+"';");
				}
				if(isDataPrivacy != currUser.dateDirExclusive) {
					diffBF.append("'Data Privacy' updated from '"+currUser.dateDirExclusive+"' to '"+isDataPrivacy+"';");
				}
				if(!osAccount.equals(currUser.getOsAccount())) {
					diffBF.append("'OS Account' updated from '"+currUser.getOsAccount()+"' to '"+osAccount+"';");
				}
				
				// Each text value goes through escapeSql; the encryption flag and group id are
				// inserted as they are, and the boolean privacy flag becomes the text 'true' or
				// 'false'. The row must match both the login name and the id.
				String sql ="update user set realname ='"+escapeSql(realName)+"', "
						+ "dataencryption='"+dataEncryption+"' , "
						+ "nmrfilePasswd = '"+escapeSql(dataPwdText.getText())+"', "
						+ "roleId='"+escapeSql(roleId)+"', "
						+ "datadir = '"+escapeSql(dataDir)+"', "
						+ "dateDirExclusive='"+isDataPrivacy+"', "
						+ "diraccessroles='"+escapeSql(dirAccessRolesId)+"', "
						+ "osAccount='"+escapeSql(osAccount)+"', "
						+ "groupId='"+ group.getId() +"' where loginName='" + escapeSql(loginNameText.getText()) + "' and id='"
						+ currUser.getId()+"';";
				// The audit entry is written only after the user row update succeeds.
				if (!nmrDataBase.executeSql(sql, "Global")) {
					MessageDialog.openError(null, "Error", "Failed to create user '" + userName + "'!");
					Activator.getContext().ungetService(ref);
					return;
				} else {
					AuditsysLog.audit(diffBF.toString());
				}
				// Only the two name fields are copied into currUser here; the rest must stay
				// unchanged until the privacy and role comparisons below have run.
				currUser.setRealName(realNameText.getText());
				currUser.setLoginName(loginNameText.getText());
				// save esign means 
				List<String> signatureList = new LinkedList<>();
				String signatureMean = signatureText.getText().trim();
				if(reviewBtn.getSelection()) {
	    			signatureList.add("review");
	    		}
	    		if(approvalBtn.getSelection()) {
	    			signatureList.add("approval");
	    		}
	    		if(rsbBtn.getSelection()) {
	    			signatureList.add("responsibility");
	    		}
	    		if(shipBtn.getSelection()) {
	    			signatureList.add("authorship");
	    		}
	    		if(! signatureMean.isEmpty()) {
	    			signatureList.add(signatureMean);
	    		}
	    		
	    		StringBuffer sb =new StringBuffer("");
	    		if(!signatureList.isEmpty()) {
	    			for (int i = 0; i < signatureList.size(); i++) {
	                    if (i == 0) {
	                        sb.append(signatureList.get(i).trim());
	                    } else {
	                        sb.append("," + signatureList.get(i).trim());
	                    }
	                }
	    		}
	    		// With no signature row yet, one is inserted under a new UUID with its hyphens
	    		// removed. Otherwise the row is updated only when the joined text differs. A
	    		// failure here shows an error but does not undo the user update.
	    		Signature signature=UserUtils.getEsignInfoByUserId(currUser.getId());
				if(signature==null) {
					String signaId=UUID.randomUUID().toString().replaceAll("-", "");
					if(!nmrDataBase.executeSql("insert into signature (id,userid,signaturemean) values('"+signaId+"','"+currUser.getId()+"','"+escapeSql(sb.toString())+"');", "Global")) {
						MessageDialog.openError(null, "Error", "Failed to save signature of user '" + userName + "'!");
					}else {
						AuditsysLog.audit("User:"+userName+",add signaturemean '"+sb.toString()+"'");
					}
				}else {
					String oldESign=signature.getSignatureMean();
					if(!oldESign.equals(sb.toString())) {
						if(!nmrDataBase.executeSql("update signature set signaturemean ='"+escapeSql(sb.toString())+"' where id='"+signature.getId()+"';", "Global")) {
							MessageDialog.openError(null, "Error", "Failed to save signature of user '" + userName + "'!");
						}else {
							AuditsysLog.audit("User:"+userName+",signaturemean change from '"+oldESign+"' to '"+sb.toString()+"'" );
						}
					}					
				}
				// The service is released here, before the session and directory work, which uses
				// UserUtils and not nmrDataBase.
				Activator.getContext().ungetService(ref);
				
				// When the edited user is the one logged in, the static session fields are
				// refreshed at once. A changed data directory takes effect only after a workbench
				// restart, which the user may decline.
				if (loginNameText.getText().equals(NmrUser.username)) {
					NmrUser.dataEncryption = dataEncryption;
					NmrUser.role =roleId;
					NmrUser.rolePermissions = UserUtils.getRolePermissionsByRoleId(roleId);
					NmrUser.userGroupId = group.getId();
					NmrUser.userGroupName = newGroupName;
					
					if(!dataDir.equals(currUser.getDataDir())) {
						boolean openConfirm = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.SwitchAction_switchWorkSpace, Messages.SwitchAction_message_confirm);
						if(openConfirm) {
							PlatformUI.getWorkbench().restart();
						}
					}
				}
				
				List<String> list = new ArrayList<>();
				// change data privacy
				if(isDataPrivacy != currUser.isDateDirExclusive()) {
					if(isDataPrivacy) {
						
						if(!dirAccessRolesId.isEmpty()) {
							list = UserUtils.getOSNamesByUserRole(dirAccessRolesId);
						}
						UserUtils.setDataDirExclusive(dataDir, osAccount, true, list);
					}else {
						UserUtils.setDataDirExclusive(currUser.getDataDir(), currUser.getOsAccount(), false, list);
					}
				}else {
					// Privacy stays on but the directory, access roles or OS account changed. The
					// old directory is unlocked with the old account, then the new directory is
					// locked with the new account and role list.
					if(isDataPrivacy && (!dataDir.equals(currUser.getDataDir()) || !dirAccessRolesId.equals(currUser.getDirAccessRoles()) || !osAccount.equals(currUser.getOsAccount()))) {
						// set accessible; a moved folder first gives up the lock on the old one
						list = UserUtils.getOSNamesByUserRole(dirAccessRolesId);							
						UserUtils.setDataDirExclusive(currUser.getDataDir(), currUser.getOsAccount(), false, new ArrayList<>());
						UserUtils.setDataDirExclusive(dataDir, osAccount, true,   list);
					}
				}
				
				// role changed: update this OS account's access to other users' exclusive directories
				if(! roleId.equals(currUser.getRoleid())){
					List<User> exclusiveUsers = UserUtils.getExclusiveUsers();
					if(exclusiveUsers != null && !exclusiveUsers.isEmpty()) {
						for(User exclusUser : exclusiveUsers) {
							if(exclusUser.getLoginName().equals(userName)) {
								// skip the edited user
								continue;
							}
							// Exclusive users that share the edited user's OS account are also
							// skipped, so that account's access to their own directory is not
							// changed.
							if(exclusUser.getOsAccount().equals(osAccount)) {
								continue;
							}
							
							String dirAccessRoles = exclusUser.getDirAccessRoles();
							// An exclusive user with no access roles revokes this OS account's
							// access. Otherwise access is granted when any new role id is in that
							// user's list: access roles "3,5" and new roles "1,5" grant access
							// through role 5.
							if(dirAccessRoles.isEmpty()) {
								UserUtils.setDataDirAccessible4OSAccount(exclusUser.getDataDir(), osAccount, false);
								
							}else {
								boolean isContains = false;
								
								List<String> accessRoleList = Arrays.stream(dirAccessRoles.split(",")).collect(Collectors.toList());
								List<String> currRoleList = Arrays.stream(roleId.split(",")).collect(Collectors.toList());
								for(String currRoleId : currRoleList) {
									if(accessRoleList.contains(currRoleId)) {
										isContains = true;
										break;
									}
								}
								UserUtils.setDataDirAccessible4OSAccount(exclusUser.getDataDir(), osAccount, isContains);
							}
						}
					}						
				}
			}else{
				// An empty login name saves nothing; currUser becomes null and the dialog still
				// closes with OK, so getUser returns null to the caller.
				currUser=null;
			}
		}
		// JFace maps the OK and Cancel ids to okPressed and cancelPressed, which close the dialog.
		super.buttonPressed(buttonId);
	}



	/**
	 * @return the roleName
	 */
	public String getRoleName() {
		return roleName;
	}

	/**
	 * @param roleName the roleName to set
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}	
	
	
	/**
	 * Appends to the selectedRole list created by the field initializer and returns that same
	 * list. An empty role string leaves it empty; otherwise "2,5" yields ["2","5"].
	 */
	private List<String> getSelectedRoles(){
		String roles=currUser.getRoleid();
		if(!roles.isEmpty()) {
			String[] roleArr=roles.split(",");
			for(String roleId:roleArr) {
				selectedRole.add(roleId);
			}
		}		
		return selectedRole;
	}
	
	/**
	 * Walks the control tree depth-first so nested composites also receive the listener; controls
	 * that are already disposed, and their children, are skipped.
	 */
	private void addMouseListenerToAllChildren(Composite comp,MouseMoveListener mouseMoveListener) {
		for (Control child : comp.getChildren()) {
			if(child.isDisposed()) {
				continue;
			}
			child.addMouseMoveListener(mouseMoveListener);
			if (child instanceof Composite) {
				addMouseListenerToAllChildren((Composite)child,mouseMoveListener);	
			}
		}		
	}
	
}
