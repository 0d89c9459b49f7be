/*
 * Shows the known solvents in a two-column table and lets the user add, remove, inspect and
 * refresh them. Each change is applied to a folder per solvent under the data path, the
 * chemical-shift file, the lock parameters through SolventManager, and the database. The
 * constructor registers the dialog for data codes 312 and 296 with the experiment control service
 * found through OSGi, and close() removes that registration. Data for those codes arrives in
 * handleHttpData. The 312 branch works on the solvent held in selectSolvent, which the edit and
 * double-click paths set. The 296 branch replaces the table list, and widget work is posted to the
 * UI thread with asyncExec.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.ChemicalShiftUtil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.database.H2.bean.login.Solvent;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.manager.SolventManager;
import com.solrotra.nmr.instrument.models.NucleusModel;
import com.solrotra.nmr.instrument.util.DatabaseUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class SolventsManagerDialog extends Dialog implements IHttpDataListener{

	/**
	 * All solvents
	 */
	private List<Solvent> solvents = null;
	/**
	 * All controls
	 */
	private Table table;
	/**
	 * Kept as a field so the code-312 handler can fire its selection listeners after the info
	 * dialog closes with OK.
	 */
	private Button refreshButton;
	private TableViewer tableViewer;

	/**
	 * Save current selected solvent
	 */
	private Solvent selectSolvent;
	
	/**
	 * Logger
	 */
	private static Logger log = LoggerFactory.getLogger(InitSysConfig.class);

	/**
	 * Constructor
	 * @param parentShell
	 * @param solvents
	 */
	public SolventsManagerDialog(Shell parentShell, List<Solvent> solvents) {
		super(parentShell);
		this.solvents = solvents;
		// Registration happens here, and close() undoes it, so every constructed dialog should be
		// closed.
		addListener();
	}
	
	/**
	 * Add listener to Experiment Controller
	 */
	private void addListener() {
		// Each of the three lookups logs and returns early on failure, and the dialog then stays
		// unregistered.
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		// Registers for the two codes that handleHttpData reacts to. A failed registration is only
		// logged, and the second one is still tried.
		if (!expCtrlService.addHttpDataListener(312,this)) {
			log.error("failed to add status listener to Experiment Controller");
		}
		if (!expCtrlService.addHttpDataListener(296,this)) {
			log.error("failed to add status listener to Experiment Controller");
		}
		// The service is released right after registering; removeListener looks it up again to
		// deregister.
		Activator.getOsgiContext().ungetService(ref);
	}
	
	
	@Override
	protected Control createContents(Composite parent) {
		parent.getShell().setText(Messages.InitSysConfig_name_solvent);
		
		Composite composite = new Composite(parent, SWT.BORDER);
		// Four layout columns hold the add, remove, edit and refresh buttons in one row, and the
		// table below spans all four.
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 20;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));
	
		final Button addButton = new Button(composite, SWT.NONE);
		addButton.setToolTipText(Messages.Solvent_tiptext_add);
		addButton.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "resources/icons/add16.png"));
		addButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {	
				List<String> names = solvents.stream().map(Solvent::getName).collect(Collectors.toList());
				// Call solvent addition window
				AddSolventDialog dialog = new AddSolventDialog(Display.getCurrent().getActiveShell(),names);
				if (dialog.open() == Window.OK) {
					String solventName = dialog.getSolventName();
					String description = dialog.getDescription();
					// create file
					String path = SystemPathManager.getDataPath().getAbsolutePath() + "\\solvents\\" + solventName;
					// The path uses backslash separators, giving data path\solvents\<name>. After
					// OK the new solvent is written in turn to the folder, the chemical-shift
					// file, the lock parameters and the database.
					File file = new File(path);
					try {
						// mkdir reports failure through its return value, which is not checked, so
						// the later steps run either way.
						file.mkdir();
					} catch (Exception e2) {
						log.error("Fail to create new solvent,please try again!");
					}
					// update chemicalshift file of ctrl
					ChemicalShiftUtil.getInstance().editChemicalShiftFile(4,solventName,null);
					// update lockparams file of ctrl
					if (!SolventManager.getInstance().updateSolvents(4,solventName,null)) {
						log.error("Fail to create new solvent!");
					}
					// store solvent imformation to DB
					DatabaseUtil.addSolvent(new Solvent(solventName,description));
					// update dialog
					updateTable();
					// updateTable lists the folders, so the new row only appears if the folder
					// exists; changeView then reapplies the row shading.
					changeView();
					table.layout();
					// Selects the new row by name and requests its details; if no row matches,
					// nothing is selected.
					selectSolvent(solventName);
				}
			}
			
		});
		final Button removeButton = new Button(composite, SWT.NONE);
		removeButton.setToolTipText(Messages.Solvent_tiptext_remove);
		removeButton.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "resources/icons/delete16.png"));
		removeButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// if no select
				int[] selectedIndices = table.getSelectionIndices();
				// With no rows selected nothing happens; SWT returns an empty array in that case.
				if (selectedIndices == null || selectedIndices.length <= 0) {
					return;
				}
				//Popup confirmation window
				StringBuffer sNames = new StringBuffer();
				for (int index : selectedIndices) {
					// Reads the name from column 0 of each selected item and joins the names with
					// spaces for the confirmation text.
					sNames.append(table.getItem(index).getText(0)).append(" ");
				}
				boolean ok = MessageDialog.openQuestion(getShell(), "Question", NLS.bind(Messages.Solvent_question_removeSolvent, sNames.toString()));
				if (!ok) {
					return;
				}
				// Each selected solvent is removed from the folder, the chemical-shift file, the
				// lock parameters (two calls) and the database. A failure in one step is logged,
				// and the remaining steps still run.
				for (int index : selectedIndices) {
					Solvent solvent = (Solvent) table.getItem(index).getData();
					// delete file 
					String pathStr = SystemPathManager.getDataPath().getAbsolutePath() + "\\solvents\\" + solvent.getName();
					Path path = Paths.get(pathStr);
					try {
						// Files.delete throws DirectoryNotEmptyException, an IOException, when the
						// folder still holds files; this is logged and the other stores are
						// updated anyway.
						Files.delete(path);
					} catch (IOException e1) {
						log.error("The solvent not available!!");
					}
					//update init chemical shift
					ChemicalShiftUtil.getInstance().editChemicalShiftFile(5,solvent.getName(),null);
					//update lockparams file of ctrl
					if (!SolventManager.getInstance().updateSolvents(5,solvent.getName(),null)) {
						log.error("Fail to remove solvent!" + solvent.getName());
					}
					if (!SolventManager.getInstance().removeLockParam("delLockParam",solvent.getName())) {
						log.error("Fail to remove solvent lockparam!" + solvent.getName());
					}
					// update DB
					DatabaseUtil.removeSolvent(solvent);
				}
			
				// The table is rebuilt only once all selected solvents are processed, so the
				// indices read above stay valid throughout the loop.
				updateTable();
				changeView();
				table.layout();
			}
			
		});
		final Button editButton = new Button(composite, SWT.NONE);
		editButton.setToolTipText(Messages.Solvent_tiptext_edit);
		editButton.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "resources/icons/edit16.png"));
		editButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		editButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			
				// if no select 
				int selectedIndex = table.getSelectionIndex();
				// getSelectionIndex returns -1 when nothing is selected, and the user is then told
				// to select a solvent.
				if (selectedIndex == -1) {
					MessageDialog.openInformation(getShell(), "Information", Messages.Solvent_error_noSelectSolvent);
					return;
				}
				// The chosen solvent is stored before its details are requested, because the
				// code-312 handler reads selectSolvent to open its dialog or delete its folder.
				selectSolvent = (Solvent) table.getItem(selectedIndex).getData();
			
				updateSolvents(selectSolvent.getName());

			}
			
		});
		refreshButton = new Button(composite, SWT.NONE);
		refreshButton.setToolTipText(Messages.Solvent_tiptext_refresh);
		refreshButton.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "resources/icons/shuaxin.png"));
		refreshButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		refreshButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Empties the rows and the selection. On success nothing in this listener refills
				// the table; the code-296 branch of handleHttpData is where the list is replaced.
				table.deselectAll();
				table.clearAll();
				table.layout();		
	
				if (!SolventManager.getInstance().updateSolvents(2,null,null)) {
					log.error("Fail to refresh solvents!");
					MessageDialog.openWarning(getShell(), "Warning", Messages.Solvent_error_refresh);
					// When the refresh call fails, the list held before is shown again.
					tableViewer.setInput(solvents);
					changeView();
					table.layout();
				}


				
			}
			
		});
		// SWT.MULTI lets the remove action work on several rows, while edit and double-click use a
		// single index.
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		// Spans all four layout columns, below the button row.
		table.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 4, 5));
		
		final TableColumn solventsNameColumn = new TableColumn(table, SWT.NONE);
		solventsNameColumn.setText(Messages.SolventTable_name);
		solventsNameColumn.setWidth(100);
		final TableColumn solventsDescribeColumn = new TableColumn(table, SWT.NONE);
		solventsDescribeColumn.setText(Messages.SolventTable_description);
		solventsDescribeColumn.setWidth(300);
		tableViewer.setContentProvider(new configTableViewerProvider());
		tableViewer.setLabelProvider(new solventsTableViewerLabelProvider());
		
		// This is the list passed to the constructor until updateTable or the code-296 branch
		// replaces it.
		tableViewer.setInput(solvents);
		
		// Double-click to obtain solvent information
		table.addListener(SWT.MouseDoubleClick, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Acts like the edit button, but an empty selection is ignored silently instead of
				// showing a message.
				if (event.type == SWT.MouseDoubleClick) {
					int selectedIndex = table.getSelectionIndex();
					if (selectedIndex == -1) {
						return;
					}
					selectSolvent = (Solvent) table.getItem(selectedIndex).getData();
					updateSolvents(selectSolvent.getName());
				}
				
			}
		});
		table.addKeyListener(new KeyListener() {
			
			public void keyReleased(KeyEvent e) {
				
			}
			
			public void keyPressed(KeyEvent e) {
				// Delete fires the remove button's listeners with an empty Event, so the same
				// confirmation is asked first.
				if (e.keyCode == SWT.DEL) {
					removeButton.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		
		// Shades the initial rows; super.createContents then adds the standard dialog area and
		// button bar.
		changeView();						
		return super.createContents(parent);
	}
	
	/**
	 * Get solvent information
	 * @param solventName
	 */
	protected void updateSolvents(String solventName) {
		// Only a failure is handled here, by logging it.
		if (!SolventManager.getInstance().updateSolvents(3,solventName,null)) {
			log.error("Failed to get solvent infomation");
		}
	}
	/**
	 * Select solvent and Get solvent information
	 * @param solventName
	 */
	protected void selectSolvent(String solventName) {
		
		TableItem[] items = table.getItems();
		for (TableItem item : items) {
			// getText() reads column 0, the name. The loop does not stop at a match, so each row
			// with an equal name is selected in turn and triggers its own details request.
			if (item.getText().equals(solventName)) {
				table.setSelection(item);
				selectSolvent = (Solvent) item.getData();
				updateSolvents(solventName);
			}
		}
	
		
	}
	/**
	 * Change table background
	 */
	private void changeView() {
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			// Only even-indexed rows get the tint; of five rows, rows 0, 2 and 4 are shaded and
			// rows 1 and 3 keep the default.
			if (i % 2 != 1) {
				items[i].setBackground(ResourcesBuffer.getColor(224, 224, 243));
			} 
		}
	}

	/**
	 * Update all controls
	 */
	public void updateTable() {
		// Rows come from the entries under data path\solvents, and the database only supplies
		// descriptions.
		String path = SystemPathManager.getDataPath().getAbsolutePath() + "\\solvents";
		File file = new File(path);
		// File.list returns null when the folder is missing or unreadable, and Arrays.asList then
		// throws a NullPointerException.
		List<String> names = Arrays.asList(file.list());
		solvents = new ArrayList<>();
		List<Solvent> dbSolvents = DatabaseUtil.getAllSolvent();
		for (String name : names) {
			// Each folder name yields exactly one row, even when the database has no record for
			// it.
			solvents.add(getSolventByName(name,dbSolvents));
		}
		tableViewer.setInput(solvents);
	}
	/**
	 * Restore all infomation of a solvent by name
	 * @param name
	 * @param dbSolvents
	 * @return
	 */
	private Solvent getSolventByName(String name, List<Solvent> dbSolvents) {
		// Linear, case-sensitive search; the first equal name wins, and an unknown name gets an
		// empty description.
		for (Solvent solvent : dbSolvents) {
			if (solvent.getName().equals(name)) {
				return solvent;
			}
		}
		
		return new Solvent(name,"");
	}
	
	/***
	 * Callback function
	 */
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		try{
			// Data is split on '?'. The second-to-last piece holds colon-separated lengths, and
			// the last piece is the chemical-shift XML. Each info piece is cut from the start of
			// the whole string by its length. Example: "abcdefg?3:4?<cs/>" gives lengths 3 and 4,
			// pieces "abc" and "defg", and shift "<cs/>". A '?' inside the pieces does no harm,
			// since only the last two split parts are used.
			if(info==312) {//Get data from ctrl the solvent information
				String solventinfosAndShift = String.valueOf(data);
				String[] solventinfosAndShifts = solventinfosAndShift.split("\\?");
				String[] solventinfosLengths = solventinfosAndShifts[solventinfosAndShifts.length-2].split(":");
				List<String> solventinfoXMLList = new ArrayList<>();
				int count = 0 ;
				for (int j = 0; j < solventinfosLengths.length; j++) {
					solventinfoXMLList.add(solventinfosAndShift.substring(count,count+Integer.parseInt(solventinfosLengths[j])));
					count = count + Integer.parseInt(solventinfosLengths[j]);
				}
				String chemicalshift = solventinfosAndShifts[solventinfosAndShifts.length-1];

				Display.getDefault().asyncExec(new Runnable() {					
					public void run() {					
						// The flag stays true only when every piece fails the check on its
						// second-to-last colon-separated token.
						boolean isAllLost = true;//Flag records whether the ctrl provides the solvent information file exists or not							
						for (String xml : solventinfoXMLList) {
							String[] split = xml.split(":");
							String isXmlExist = split[split.length - 2];
							if ("true".endsWith(isXmlExist)) {
								isAllLost = false;
							}
						}		
						if(isAllLost){//When all solvent information files on the ctrl side are missing			
		
							// delete file 
							String pathStr = SystemPathManager.getDataPath().getAbsolutePath() + "\\solvents\\" + selectSolvent.getName();
							Path path = Paths.get(pathStr);
							try {
								// Removes the folder of the solvent in selectSolvent, then
								// rebuilds the table from the folders that remain.
								Files.delete(path);
							} catch (IOException e1) {
								log.error("The solvent not available!!");
							}
							MessageDialog.openWarning(getShell(), "Warning", Messages.Solvent_error_noAllSolventinfoData);
							updateTable();
							changeView();
							table.layout();
						}
						else{//Set the selected nucleotide information returned by ctrl as the default and call the window for information display								
							// A parse failure leaves an empty nucleus list, and the info dialog
							// still opens.
							List<NucleusModel> nucs = parseXML(chemicalshift);
							SolventInfosDialog dialog = new SolventInfosDialog(Display.getCurrent().getActiveShell(),
									solventinfoXMLList,selectSolvent,nucs);
							if (dialog.open() == Window.OK) {
								// Confirming the info dialog runs the same refresh as the refresh
								// button.
								refreshButton.notifyListeners(SWT.Selection, new Event());
							}
		
						}											
							
					}
				});
			}
			else if(info==296) {//providing the solvent name on control side
				final String names = String.valueOf(data);
				// minor carries a type, and type 1 skips the whole branch.
				int type = Integer.parseInt(minor.toString());
				if (type != 1) {
					// The controller's names are comma-separated and compared exactly, so names
					// differing only in case count as different.
					final List<String> solventNamesListCtrl = Arrays.asList(names.split(","));
					String path = SystemPathManager.getDataPath().getAbsolutePath() + "\\solvents";
					File file = new File(path);
					final List<String> solventNamesListUI = Arrays.asList(file.list());
					// remove solvents missing on ctrl side
					for (String name : solventNamesListUI) {
						// Folders that the controller did not report are deleted; a non-empty
						// folder cannot be deleted, and this is only logged.
						if (!solventNamesListCtrl.contains(name)) {
							try {
								Path tmPath = Paths.get(path + "\\" + name);
								Files.delete(tmPath);
							} catch (IOException e) {
								log.error("Refalsh error 1");
							}
						}
					}
					// add solvents missing on ui side
					for (String name : solventNamesListCtrl) {
						if (!solventNamesListUI.contains(name)) {
							try {
								// A reported name must resolve to a direct child of the solvents
								// folder or it is skipped. Where backslash separates path
								// elements, "..\x" resolves outside the folder and "a\b" has a
								// different parent.
								if (!isInsideFolder(path, name)) {
									log.error("Invalid solvent name: " + name);
									continue;
								}
								File tmFile = new File(path + "\\" + name);
								tmFile.mkdir();
							} catch (Exception e) {
								log.error("Refalsh error 2");
							}
						}
					}
					List<String> chemicalShiftSolvents = ChemicalShiftUtil.getInstance().getSolventsName();
					for (String name : solventNamesListCtrl) {
						// Names in the chemical-shift file are compared in upper case. Missing
						// names are added with the same code-4 call the add button makes.
						if (!chemicalShiftSolvents.contains(name.toUpperCase())) {
							ChemicalShiftUtil.getInstance().editChemicalShiftFile(4,name,null);
						}
					}
					Display.getDefault().asyncExec(new Runnable() {			
						@Override
						public void run() {
							List<Solvent> dbSolvents = DatabaseUtil.getAllSolvent();
							solvents = new ArrayList<>();
							// Unlike updateTable, this list follows the controller's names and
							// order, so a name skipped above still gets a row.
							for (String name : solventNamesListCtrl) {
								solvents.add(getSolventByName(name,dbSolvents));
							}
							tableViewer.setInput(solvents);
							changeView();
							table.layout();
						}
					});
				}
			}
		}catch (Exception e) {
			// Catches errors from the parsing above, such as NumberFormatException for a
			// non-numeric length or StringIndexOutOfBoundsException when the lengths exceed the
			// string. The asyncExec runnables run later, outside this try.
			log.error(e.getMessage());
			log.error("Failed to handle solvents.");
		}
	}


	/**
	 * Check that a solvent folder name resolves to a direct entry below the given folder
	 * @param folder
	 * @param name
	 * @return
	 */
	private static boolean isInsideFolder(String folder, String name) {
		Path base = Paths.get(folder).toAbsolutePath().normalize();
		Path target = Paths.get(folder + "\\" + name).toAbsolutePath().normalize();
		// With base ...\solvents, the name CDCl3 normalizes to ...\solvents\CDCl3, whose parent
		// equals base, so the check passes. A name that normalizes to base itself or to a deeper
		// path fails it.
		return target.startsWith(base) && !target.equals(base) && base.equals(target.getParent());
	}

	/**
	 * Transfer string to nuclide objects
	 * @param chemicalshift
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<NucleusModel> parseXML(String chemicalshift) {
		List<NucleusModel> nucs = new ArrayList<>();
		Document doc = null;
		try {
			SAXReader reader = new SAXReader();
			// reject DOCTYPE declarations so no external entities are resolved
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = reader.read(new StringReader("<?xml version='1.0' encoding='UTF-8'?>\n"+chemicalshift));
			Element rootEle = doc.getRootElement();
			// Only direct nucleus children of the root are read. Each maps child tag to child
			// text, so a repeated tag keeps its last text.
			List nodes = rootEle.elements("nucleus");
			NucleusModel n = null;
			Map<String, String> map = null;
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
				n = new NucleusModel();
				Element element = (Element) iterator.next();
				n.setName(element.attributeValue("name"));
				map = new HashMap();
				for (Iterator t = element.elementIterator(); t.hasNext();) {
					Element e = (Element) t.next();
					map.put(e.getName(), e.getText());
				}
				n.setMap(map);
				nucs.add(n);
			}
			return nucs;
		} catch (Exception e) {
			// On any error the stack trace is printed and the list built so far, possibly empty,
			// is returned.
			e.printStackTrace();
		}
		return nucs;
	}
	
	/**
	 * close window
	 */
	@Override
	public boolean close() {
		// Deregistration runs on every close, whatever the close result.
		removeListener();
		return super.close();
	}

	/**
	 * Remove listener
	 */
	private void removeListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return;
		}
		// One call with only the listener undoes the registration, and a failure is only logged.
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
}
