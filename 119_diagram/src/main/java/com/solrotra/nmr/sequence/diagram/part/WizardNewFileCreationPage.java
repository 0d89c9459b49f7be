/*
 * A wizard page that lets the user pick a pulse sequence template from a directory of ".ps" files,
 * shows the template's description read from its XML, and collects a target directory and file
 * name for the new file. Before createControl builds the widgets, the file name and container path
 * live in fields; afterwards the getters and setters read and write the two text fields instead,
 * switching on whether pathNameText is null. Each edit of the path or name text revalidates the
 * page, which rejects empty names, invalid paths and files that already exist. Selecting a
 * template drives DescriptionHandler, which reports success by throwing a SAXException with
 * message "Done" that the callers ignore.
 */
package com.solrotra.nmr.sequence.diagram.part;

import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.SAXException;

/**
 * WizardNewFileCreationPage provide a standard new file creation facility to
 * create a pulse sequence file.
 */
public class WizardNewFileCreationPage extends WizardPage {
	/**
	 * Shared by the page and the inner DescriptionHandler.
	 */
	Logger logger							= LoggerFactory.getLogger("sequence");
	private List			templatesList;
	private Text			pathNameText;
	private Label			fileNameLabel;
	private Text			fileNameText;
	private Button			browseButton;
	/**
	 * Holds the name only until createControl, which passes it and initialContainerFullPath to
	 * setFilePath.
	 */
	private String			initialFileName;
	private IPath			initialContainerFullPath;
	private DescriptionHandler	descriptionHandler;

	/**
	 * @param name
	 */
	public WizardNewFileCreationPage(String name) {
		super(name);
		setImageDescriptor(SequenceDiagramEditorUtil.SEQUENCE);
		String home = "";
		try {
			// The default container is a "user" folder under the pslib path, created if missing;
			// separators become "/" so Path parses them on any platform.
			File file = new File(SystemPathManager.getPslibPath(), "user");
			if (!file.exists()) {
				file.mkdirs();
			}
			home = file.getAbsolutePath().replace(File.separator, "/");
		} catch (Exception e) {
			// If resolving or creating that folder throws, the user's home directory is used; if
			// that property is null, the initial container stays null.
			home = System.getProperty("user.home"); //$NON-NLS-1$
		}
		if (home != null) {
			initialContainerFullPath = new Path(home);
		}
	}

	/**
	 * return the extension of output file, subclasses override this method.
	 * 
	 * @return
	 */
	protected String getExtension() {
		// With an empty extension, getFilePath and setFilePath neither add nor strip anything,
		// since every string ends with "".
		return ""; //$NON-NLS-1$
	}

	/**
	 * Return the name of the file should be created.The path will be stripped
	 * off by this method.
	 * 
	 * @return
	 */
	public String getFileName() {
		// Before the controls exist, the stored name is returned; afterwards the name is derived
		// from the text fields.
		if (pathNameText == null) {
			return initialFileName;
		}

		IPath path = getFilePath();
		// A path ending in a separator names a directory, so there is no file name.
		if (path == null || path.isEmpty() || path.hasTrailingSeparator()) {
			return null;
		}
		// With extension ".ps", fields "/data/user" and "pulse" give "pulse.ps", because
		// getFilePath appends the extension.
		return path.lastSegment();
	}

	/**
	 * init the output file name, if the <int>pathNameText</int> is null.
	 * Otherwise passes it to setFilePath with the current container.
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		if (pathNameText == null) {
			initialFileName = fileName;
			return;
		}
		// The container is read back from the path field, so only the name part changes.
		setFilePath(getContainerFullPath(), fileName);
	}

	public IPath getContainerFullPath() {
		if (pathNameText == null) {
			return initialContainerFullPath;
		}
		IPath path = getFilePath();
		if (path == null || path.isEmpty()) {
			return null;
		}
		// A directory path is returned as is; otherwise the last segment is dropped, e.g.
		// "/data/user/pulse.ps" becomes "/data/user/", and a one-segment path yields null.
		if (path.hasTrailingSeparator()) {
			return path;
		}
		path = path.removeLastSegments(1);
		if (path.isEmpty()) {
			return null;
		}
		return path.addTrailingSeparator();
	}

	/**
	 * return a <IPath>path including directory and file name.
	 */
	protected IPath getFilePath() {
		String fileName = fileNameText.getText();
		// "pulse" becomes "pulse.ps" when getExtension returns ".ps"; a name already ending in it
		// is left alone.
		if (!fileName.endsWith(getExtension())) {
			fileName = fileName + getExtension();
		}
		String filePath = pathNameText.getText().trim() + File.separator + fileName;
		if (filePath.length() == 0) {
			return null;
		}
		return new Path(filePath);
	}

	/**
	 * Sets the file name field, and the path field from the parent container, and validates the
	 * page.
	 * 
	 * @param containerPath
	 * @param fileName
	 */
	protected void setFilePath(IPath containerPath, String fileName) {
		if (fileName == null) {
			fileName = ""; //$NON-NLS-1$
		} else if (fileName.endsWith(getExtension())) {
			// The field shows only the base name because extendLabel shows the extension beside
			// it, e.g. "pulse.ps" becomes "pulse".
			fileName = fileName.substring(0, fileName.length() - getExtension().length()).trim();
		} else {
			fileName = fileName.trim();
		}
		fileNameText.setText(fileName);
		// A null container leaves the path field unchanged.
		if (containerPath != null) {
			if (!containerPath.hasTrailingSeparator()) {
				containerPath = containerPath.addTrailingSeparator();
			}
			IPath path = containerPath;
			fileName.length();
			// chop off trailing separator;
			String osPath = path.toOSString();
			// Drops the last character, which is the separator added above, e.g. "/data/user/"
			// becomes "/data/user".
			pathNameText.setText(osPath.substring(0, osPath.length() - 1));
		}
		// Validation runs once both fields hold their new values.
		setPageComplete(validatePage());
	}

	/**
	 * Creates the controls of the page: template list, description, path and
	 * file name fields.
	 */
	public void createControl(Composite parent) {
		// The minimum size set below makes scrollbars appear when the wizard is shrunk below the
		// content size.
		ScrolledComposite composite = new ScrolledComposite(parent, SWT.BORDER);
		composite.setAlwaysShowScrollBars(false);
		composite.setExpandHorizontal(true);
		composite.setExpandVertical(true);
		Composite plate = new Composite(composite, SWT.NONE);
		// Six columns: the list spans 4 and the description 2; the path row is label 1, text 4,
		// browse 1; the file row is label 1, text 4, extension label 1.
		plate.setLayout(new GridLayout(6, false));
		templatesList = new List(plate, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		GridData gridList = new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1);
		gridList.heightHint = 200;
		templatesList.setLayoutData(gridList);
		Text descriptorText = new Text(plate, SWT.BORDER | SWT.H_SCROLL | SWT.MULTI);
		descriptorText.setEditable(false);
		descriptorText.setBackground(ColorConstants.white);
		descriptionHandler = new DescriptionHandler(descriptorText);
		descriptorText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Label label = new Label(plate, SWT.NONE);
		label.setText(Messages.WizardNewFileCreationPage_PathLabel);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		pathNameText = new Text(plate, SWT.BORDER);
		pathNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		browseButton = new Button(plate, SWT.NONE);
		browseButton.setText(Messages.WizardNewFileCreationPage_BrowseButton);
		fileNameLabel = new Label(plate, SWT.NONE);
		fileNameLabel.setText(Messages.WizardNewFileCreationPage_FileLabel);
		fileNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		fileNameText = new Text(plate, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		Label extendLabel = new Label(plate, SWT.NONE);
		extendLabel.setText(getExtension());
		// The template directory depends on the console version; getSelectedFile builds the same
		// path.
		StringBuilder sb = new StringBuilder();
		sb.append("resources");
		sb.append(File.separator);
		sb.append("pslib");
		sb.append(File.separator);
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			sb.append("Quantum-II");
		} else {
			sb.append("Quantum-I");
		}
		try {
			File file = new File(SequenceDiagramEditorUtil.getAbsolutePathFromRelativePath(sb.toString()));
			// Accepts only regular files ending in ".ps". list returns null if the path is not a
			// readable directory, which formatTemplateNameList turns into an empty list.
			String childFileName[] = file.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (new File(dir, name).isFile() && name.endsWith(".ps")) {
						return true;
					}
					return false;
				}
			});
			ArrayList<String> templatesName = formatTemplateNameList(childFileName);
			setTemplateListContents(templatesName);
			// The first template is preselected and its description shown, so the description pane
			// is filled when the page opens.
			if (!templatesName.isEmpty()) {
				templatesList.select(0);
				try {
					descriptionHandler.parseDescription(getSelectedFile());
				} catch (SAXException e) {
					String message = e.getMessage();
					// "Done" is parseDescription's success signal, not an error.
					if (!"Done".equals(message)) { //$NON-NLS-1$
						logger.error(message);
					}
				}
			}
		} catch (NullPointerException e) {
			logger.error("null pointer exception.");
		}
		// Must run after the text fields exist, because setFilePath writes to them.
		setFilePath(initialContainerFullPath, initialFileName);
		composite.setContent(plate);
		composite.setMinSize(plate.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(composite);
		// Listeners are attached last, so the setText calls in setFilePath above do not fire them;
		// setFilePath validates explicitly instead.
		initEvents();
	}

	private void initEvents() {
		// A double-click finishes the wizard directly when the page is valid; the casts assume the
		// container is a WizardDialog and the wizard a Wizard.
		templatesList.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				if (validatePage()) {
					WizardDialog wizardDialog = (WizardDialog) getContainer();
					Wizard wizard = (Wizard) getWizard();
					if (wizard.performFinish()) {
						wizardDialog.close();
					}
				}
			}
		});

		templatesList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					descriptionHandler.parseDescription(getSelectedFile());
				} catch (SAXException e1) {
					String message = e1.getMessage();
					if (!"Done".equals(message)) { //$NON-NLS-1$
						logger.error(message);
					}
				}
			}
		});
		pathNameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		fileNameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		browseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setFilterPath(pathNameText.getText());
				directoryDialog.setText(Messages.WizardNewFileCreationPage_SelectNewDirDialog);
				String dir = directoryDialog.open();
				// open returns null when the dialog is cancelled; the literal string "null" is
				// rejected as well.
				if (dir != null && !dir.equals("null")) {
					pathNameText.setText(dir);
					setPageComplete(validatePage());
				}
			}
		});
	}

	/**
	 * The file filter guarantees the ".ps" suffix, so "cosy.ps" becomes "cosy"; a null array gives
	 * an empty list.
	 */
	private ArrayList<String> formatTemplateNameList(String fileNames[]) {
		ArrayList<String> templatesName = new ArrayList<String>();
		if (fileNames != null) {
			for (String fileName : fileNames) {
				templatesName.add(fileName.substring(0, fileName.length() - ".ps".length()));
			}
		}
		return templatesName;
	}

	private void setTemplateListContents(ArrayList<String> templateNames) {
		// Clears earlier items first; a null list leaves the list empty.
		templatesList.removeAll();
		if (templateNames == null)
			return;
		for (String it : templateNames) {
			templatesList.add(it);
		}
	}

	/**
	 * Validate the input directory and file name.
	 */
	protected boolean validatePage() {
		// Directory plus name, still without extension, for the checks below.
		String fileName = pathNameText.getText().trim() + File.separator + fileNameText.getText().trim();
		if (fileNameText.getText().trim().isEmpty()) {
			setErrorMessage(Messages.WizardNewFileCreationPage_EmptyFileNameError);
			return false;
		}
		// Path.isValidPath checks each segment for characters the platform does not allow.
		if (!new Path("").isValidPath(fileName)) { //$NON-NLS-1$
			setErrorMessage(Messages.WizardNewFileCreationPage_InvalidFileNameError);
			return false;
		}
		// Checks existence with the extension added, so the name "pulse" tests "pulse.ps".
		if (new File(fileName.endsWith(getExtension()) ? fileName : fileName + getExtension()).exists()) {
			setErrorMessage(Messages.WizardNewFileCreationPage_existFileNameError);
			return false;
		}
		// Clears any error left by an earlier failed check.
		setErrorMessage(null);
		return true;
	}

	public String getSelectedFile() {
		int index = templatesList.getSelectionIndex();
		// With no selection the result is null; parseDescription then fails in new File and only
		// logs it.
		if (index == -1)
			return null;
		// The shown name is mapped back to its file by rebuilding the template directory and
		// re-adding ".ps".
		String filePath = templatesList.getItem(templatesList.getSelectionIndex());
		StringBuilder sb = new StringBuilder();
		sb.append("resources");
		sb.append(File.separator);
		sb.append("pslib");
		sb.append(File.separator);
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			sb.append("Quantum-II");
		} else {
			sb.append("Quantum-I");
		}
		sb.append(File.separator);
		sb.append(filePath);
		sb.append(".ps");
		filePath = SequenceDiagramEditorUtil.getAbsolutePathFromRelativePath(sb.toString());
		return filePath;
	}

	/**
	 * Fills the read-only description box from a template's XML.
	 */
	class DescriptionHandler {
		private Text	descriptionText;

		public DescriptionHandler(Text descriptionText) {
			this.descriptionText = descriptionText;
		}

		/**
		 * Shows the description element of the given pulse sequence file. Throws
		 * a SAXException with the message "Done" once the description is found.
		 */
		public void parseDescription(String path) throws SAXException {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			try {
				org.jdom.Document doc = builder.build(new File(path));
				org.jdom.Element root = doc.getRootElement();
				if (root == null) {
					logger.error("pulse sequence format error."); //$NON-NLS-1$
					return;
				}
				// Root children are scanned in order: PhaseTables, Params and Slices are skipped;
				// a description element sets the text and throws "Done"; any other element ends
				// the scan and leaves the previous text shown.
				java.util.List<Element> list = root.getChildren();
				for (Iterator<Element> i = list.iterator(); i.hasNext();) {
					Element e = i.next();
					String name = e.getName();
					if (name.equals("description")) { //$NON-NLS-1$
						if (descriptionText != null) {
							String text = e.getValue();
							if (text != null) {
								descriptionText.setText(text);
							} else {
								descriptionText.setText("");
							}
						}
						throw new SAXException("Done");
					} else if (!(name.equals("PhaseTables") || name.equals("Params") //$NON-NLS-1$ //$NON-NLS-2$
							|| name.equals("Slices"))) { //$NON-NLS-1$
						break;
					}
				}
			} catch (SAXException e) {
				// SAXExceptions, including "Done" and parse errors, go to the caller; other
				// failures such as I/O or a null path are only logged.
				throw e;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
	}
}
