/*
 * Builds an SWT panel that edits magnet settings and three acquisition parameter sets held in the
 * MagneticDataManager singleton. A vertical sash puts a base section above a sampling section.
 * Each text field shows a value from the manager's maps and writes it back, followed by a save,
 * when it loses focus. createmagnetic must run before createsampling because it sets the manager
 * field that createsampling reads. Enter in any field moves focus to the start button (or the
 * combo), which triggers that focus-loss commit; the sampling section also has buttons that submit
 * an experiment or open the mapper workspace in an NMR editor.
 */
package com.solrotra.nmr.mapper.view;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.mapper.diaglog.SelectExpModeDialog;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.manager.MapperManager;
import com.solrotra.nmr.mapper.view.listener.VerifyListeners;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;

public class MagneticConfigView {

	private static Logger log =LoggerFactory.getLogger(MagneticConfigView.class);
	/**
	 * Assigned in createmagnetic and dereferenced at the start of createsampling, so the two must
	 * run in that order.
	 */
	private MagneticDataManager instance=null;
	/**
	 * Magnet type selector, also the fallback focus target for Enter when the start button was
	 * never created.
	 */
	private Combo combo=null;	
	/**
	 * Check buttons for ParameterSet1 to ParameterSet3 in order; the selection listener turns list
	 * index j into the key "ParameterSet"+(j+1), so this order must match the map keys.
	 */
	private List<Button> btnParasetList=new ArrayList<Button>();	
	
	//-----------base parameters
	private List<Text>baseTextList=null;
	//-----------sampling parameters
	private List<Text>acqParamTextList=null;
	
	/**
	 * Stays null when createsampling returns early on an empty sampling map; Enter handlers then
	 * move focus to the combo instead.
	 */
	private Button sampling=null;
	
	public MagneticConfigView(Composite parent) {
		
		initConfigure(parent);
		
	}
	
	public void initConfigure(Composite composite)
	{			
		// Two panes, magnet settings above and sampling below; the weights set at the end give
		// each half the height.
		SashForm sashForm= new SashForm(composite,SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		//--------------
		Composite  magneticComposite= new Composite(sashForm, SWT.BORDER);
		magneticComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// Four columns: the large image, then icon, label and input for each row.
		GridLayout gl=new GridLayout(4,false);
		gl.marginLeft=100;
		gl.marginRight=300;
		magneticComposite.setLayout(gl);
		//----------mapper image
		Label mapper=new Label(magneticComposite, SWT.NONE);
		mapper.setImage((org.eclipse.wb.swt.ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/mapper.png")));
		// Spans seven rows: title, blank row, magnet type, and the four value rows, so the image
		// sits beside all of them.
		mapper.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, true, 1, 7));
		
		
		//------------create magnetic 
		createmagnetic(magneticComposite);
		//-----------------------------------------------------
		Composite samplingComposite=new Composite(sashForm,SWT.BORDER);
		GridLayout gl2=new GridLayout(10,false);
		gl2.marginLeft=30;
		samplingComposite.setLayout(gl2);
		samplingComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		createsampling(samplingComposite);				
		sashForm.setWeights(new int[] {1,1 });

	}

	
	public void createmagnetic(Composite composite)
	{
		instance=MagneticDataManager.getInstance();
		final Map<String,String> activityMap=instance.getActivityMap();		
		final Map<String,String> magnetType=instance.getMagnetType();
		
		Font labelfont=SWTResourceManager.getFont("微软雅黑", 13, SWT.NORMAL);
		Font textfont=SWTResourceManager.getFont("Arial", 13, SWT.NORMAL);
		//-----------------------------------
		Label titleimag=new Label(composite, SWT.NONE);
		titleimag.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper","icons/magnetic.png"));
		titleimag.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1));		
		Label title=new Label(composite, SWT.NONE);		
		title.setText(Messages.Base);
		title.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));		
		// These fill the rest of the title row and a whole blank row across the three columns to
		// the right of the image.
		SWTUtil.createLabel(composite,"",SWTUtil.getGridData(1));
		SWTUtil.createLabel(composite,"",SWTUtil.getGridData(3));
		//------------magnet type
		Label comboimag=new Label(composite, SWT.NONE);
		comboimag.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/magnettype32.png"));
		comboimag.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1));
		Label textlb=new Label(composite,SWT.NONE);
		textlb.setText(Messages.MagnetType);		
		textlb.setFont(labelfont);		
		ComboViewer comboViewer = new ComboViewer(composite, SWT.READ_ONLY);
		combo=comboViewer.getCombo();
		// Items are the keys of magnetType; each key's value is the magnet center that the
		// selection listener copies into the center field.
		combo.setItems(magnetType.keySet().toArray(new String[0]));
		combo.setFont(textfont);
		combo.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false,1,1));
		
		if(magnetType.keySet().size()>0)
		{
			// Preselects the type stored under "magnettype", and only when at least one type
			// exists.
			String magtype=activityMap.get("magnettype");			
			combo.setText(magtype);
		}
		//----magnet center,  initial phase, initial position ,spacer
		String[] magneticText={"magnetcenter","initialphase","initialposition","spacer"};
		String[] magneticLabel={Messages.MagnetCenter ,Messages.InitialPhase,Messages.InitialPosition,Messages.Spacer}; 
		String imags[]={"icons/magnetcenter32.png","icons/initialphase32.png","icons/initialposition32.png","icons/space32.png"};
		
		baseTextList=new LinkedList<Text>();
		for(int i=0;i<magneticText.length;i++)
		{			
			Label imagslabel=new Label(composite,SWT.NONE);
			imagslabel.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper",imags[i]));
			imagslabel.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1));
			
			Label textlabel=new Label(composite, SWT.NONE);
			textlabel.setText(magneticLabel[i]);
			textlabel.setFont(labelfont);			
			//------------------------			
			final Text text=new Text(composite, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1));						
			// SWT's Text.setText rejects null, so activityMap needs an entry for each of the four
			// keys.
			text.setText(activityMap.get(magneticText[i]));
			text.addVerifyListener(VerifyListeners.getFloatVerifyListener());
			text.setFont(textfont);
			text.setData(magneticText[i]);
			// Only magnetcenter and initialphase start read-only; a double click unlocks them and
			// nothing here locks them again.
			if(i<2)
			{
				// magnet center and initial phase become editable on double click
				text.setEditable(false);
				text.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDoubleClick(MouseEvent e) {					
						text.setEditable(true);
					}
				});
			}
			
			// Commits on focus loss: empty text becomes "0", the value is stored under the field's
			// key in activityMap, and the magnet parameters are saved.
			text.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e)
				{
					String paramName=(String)text.getData();
					if(text.getText().isEmpty())
					{
						text.setText("0");
					}
					activityMap.put(paramName, text.getText());					
					MagneticDataManager.getInstance().saveMagnetParams();
				}
			});
			
			text.addKeyListener(new KeyAdapter() {				
				public void keyPressed(KeyEvent e) {
					// Enter is swallowed and focus moves away, which fires focusLost above and so
					// commits the value.
					if(e.keyCode==SWT.CR||e.keyCode==SWT.KEYPAD_CR)
					{
						e.doit=false;					
						if(sampling!=null)
						{
							sampling.setFocus();
						}
						else if(combo!=null){
							combo.setFocus();
						}
					}
				}
			});
			
			baseTextList.add(text);
		}
		//------------------------
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{				
				String data=null;
				activityMap.put("magnettype",combo.getText() );
				for(Text text:baseTextList)
				{
					data=(String)text.getData();
					if("magnetcenter".equals(data))
					{
						text.setText(magnetType.get(combo.getText()));						
						activityMap.put("magnetcenter",magnetType.get(combo.getText()));
					}
				}
				MagneticDataManager.getInstance().saveMagnetParams();	
				//init results list map
				MagneticDataManager.getInstance().initResultsMap();
				
			}
		});
	}
	
	public void createsampling(Composite composite)
	{
		// An empty map returns before any widget is built, leaving sampling and acqParamTextList
		// null.
		final Map<String,Map<String,String>> samplingMap=instance.getSamplingMap();	
		if(samplingMap.isEmpty()){
			return ;
		}

		Font labelfont=SWTResourceManager.getFont("Arial", 12, SWT.NORMAL);
		Font textfont=SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL);
		
		// The first grid row holds ten cells: this blank one plus, for each of three sets, a check
		// box and two blanks.
		new Label(composite,SWT.NONE);		
		String gropuName="";
		String value="";
		//---listener of three buttons
		
		btnParasetList.clear();
		// Reads "ParameterSet1" to "ParameterSet3"; samplingMap needs all three, each with a map
		// the "selection" lookup can use.
		for(int i=1;i<4;i++)
		{
			gropuName="ParameterSet"+i;
			final Button temp=new Button(composite,SWT.CHECK);
			temp.setText(Messages.ParameterSet+i);
			temp.setFont(labelfont);
			// Checked only when the stored value is exactly "true"; a missing or other value
			// leaves it unchecked.
			temp.setSelection("true".equals(samplingMap.get(gropuName).get("selection")));			
			new Label(composite,SWT.NONE);
			new Label(composite,SWT.NONE);					
			// Makes the boxes behave as one choice: a click, even one meant to uncheck, leaves
			// only the clicked box checked and stores "true" for its set and "false" for the
			// others. For example, clicking the second box marks ParameterSet2 "true" and sets 1
			// and 3 "false". It writes only to the map and calls no save.
			temp.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					Button sourBtn=(Button)e.getSource();					
					Button btn = null;					
					for(int j=0;j<btnParasetList.size();j++)
					{
						btn=btnParasetList.get(j);
						if(btn!=null)
						{
							if(btn.equals(sourBtn))
							{
								btn.setSelection(true);
								samplingMap.get("ParameterSet"+(j+1)).put("selection", "true");
							}
							else {
								btn.setSelection(false);
								samplingMap.get("ParameterSet"+(j+1)).put("selection", "false");
							}
						}
					}					
				}
			});
			btnParasetList.add(temp);			
		}
		
		// Row order; each name is both a textlimit key and a parameter key inside every set's map.
		final String[] samplinglabel={"sfrq","swhz","np","acqtime","plvl1","gain","ppthr"};
		//-----------------
		Map<String,List<String>> textlimit=instance.getTextlimit();
		//---------------
		acqParamTextList=new LinkedList<Text>();
		for(int i=0;i<samplinglabel.length;i++)
		{
			Label textlabel=new Label(composite, SWT.NONE);	
			//-------the text input limit
			List<String> listAttributes=textlimit.get(samplinglabel[i]);
			// A textlimit entry is a list of type, minimum and maximum as strings; the bounds are
			// parsed once per row and shared by its three fields, so a missing entry or a
			// non-numeric bound throws here.
			String type=listAttributes.get(0);
			final  Float Min=Float.parseFloat(listAttributes.get(1)) ;
			final String minText=listAttributes.get(1);
			final Float Max=Float.parseFloat(listAttributes.get(2));
			//----------------------
			textlabel.setText(samplinglabel[i]);
			textlabel.setFont(labelfont);
			
			// Column j edits ParameterSet(j+1); the data tag joins set and name, e.g.
			// "ParameterSet2swhz", which updateOtherAcqParamText matches against.
			for(int j=0;j<3;j++)
			{
				final Text text=new Text(composite,SWT.BORDER);
				final String groupName="ParameterSet"+(j+1);
				final String paramName=samplinglabel[i];
				value=samplingMap.get(groupName).get(paramName);
				// A missing value shows as empty text.
				if(value==null){
					value="";
				}
				text.setText(value);				
				text.setFont(textfont);
				text.setData(groupName+paramName);
				text.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1));
				// The type string selects the verify listener by matching ParaValueType names; any
				// other type gets no character filter and only an error log.
				if(type.equals(ParaValueType.INTEGER.toString()))
				{
					text.addVerifyListener(VerifyListeners.getIntVerifyListener());
				}
				else if(type.equals(ParaValueType.REAL.toString())){
					text.addVerifyListener(VerifyListeners.getFloatVerifyListener());
				}
				else {
					log.error("不存在当前类型的文本框输入限制");
				}
				acqParamTextList.add(text);
				// Judges the whole text as it would be after the edit: "12" plus a typed "3" gives
				// "123", refused if above Max. Empty text or a lone "-" is let through while typing;
				// other text that does not parse is refused. Min is applied on focus loss. SWT also
				// runs this on setText.
				text.addVerifyListener(new VerifyListener() {					
					@Override
					public void verifyText(VerifyEvent e) {
						StringBuffer sb=new StringBuffer(text.getText());
						sb.delete(e.start, e.end).insert(e.start, e.text);
						if(sb.length()==0||"-".equals(sb.toString())){
							return;
						}
						try {
							float value=Float.parseFloat(sb.toString());							
							if(value>Max){
								e.doit=false;
							}
						} catch (Exception e1) {							
							e.doit = false;
						}
					}
				});
				
				// Normalizes before committing: empty becomes "0", then anything below Min or
				// unparseable becomes the minimum text exactly as written in textlimit. With a
				// minimum of "10", an emptied field goes "0", fails the check and ends as "10".
				text.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) 
					{
						if(text.getText().isEmpty())
						{
							text.setText("0");
						}
						try {
							if(Float.parseFloat(text.getText())<Min){
								text.setText(minText);
							}
						} catch (NumberFormatException e1) {
							text.setText(minText);
						}
						// The parameter set is updated first so the refresh that follows reads the
						// values it now holds.
						updateAcquParams(groupName, paramName, text.getText());
						updateOtherAcqParamText(groupName,paramName);						
						MagneticDataManager.getInstance().saveSamplingParams();
					}
				});
				text.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if(e.keyCode==SWT.CR||e.keyCode==SWT.KEYPAD_CR)
						{
							// Same Enter handling as the base fields: focus leaves and the
							// focus-loss commit runs.
							e.doit=false;							
							if(sampling!=null)
							{
								sampling.setFocus();
							}
							else if(combo!=null){
								combo.setFocus();
							}
						}
					}
				});
				// Third cell of each set's three-column block, after the two-column text field.
				Label label=new Label(composite, SWT.NONE);
				label.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, true, 1, 1));
			}			
		}
		//----------------------
		for(int i=0;i<7;i++)
		{
			new Label(composite, SWT.NONE);
		}
		sampling=new Button(composite, SWT.NONE);
		sampling.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1));
		sampling.setText(Messages.Start_Acquisition);		
		sampling.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{			
				//-- ask for the experiment mode, then submit the experiment
				SelectExpModeDialog dialog = new SelectExpModeDialog(Display.getCurrent().getActiveShell());
				// Cancel does nothing; OK submits either the single-mode experiment or the mapper
				// experiment with argument 0, and a false result is only logged.
				if(dialog.open() == Dialog.OK) {
					if(dialog.modeOne)
					{
						if(!MapperManager.getInstance().submitExp()) {
							NMRLog.error("Failed to test parameter set.");
						}
					}
					else {
						if(!MapperManager.getInstance().submitMapperExp(0)) {
							NMRLog.error("Failed to test parameter set.");
						}
					}
				}
			}
		});
		//--------------------add mapper nmr file to display
		Button open_workSpace=new Button(composite,SWT.NONE);
		open_workSpace.setText(Messages.Open_WorkSpace);
		open_workSpace.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1));
		open_workSpace.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				openMapperWorkSpace();
			}
		});
		
		new Label(composite, SWT.NONE);		
		
	}
	
	/**
	 * Refreshes displayed values after a commit. For gain, plvl1 and ppthr it does nothing; for
	 * the other parameters it reloads the sfrq, swhz, np and acqtime fields of the same set from
	 * the parameter set's string values and copies them into samplingMap, so the screen matches
	 * whatever the set holds after updateAcquParams.
	 */
	protected void updateOtherAcqParamText(String groupName, String paramName) 
	{
		Parameter para=null;		
		if("gain".equals(paramName))
		{			
			return;
		}
		if("plvl1".equals(paramName))
		{			
			return;
		}
		if("ppthr".equals(paramName))
		{			
			return;
		}
		
		ParameterSet paramsSet=MagneticDataManager.getInstance().getAcqParamSetMap().get(groupName);
		for(Text text:acqParamTextList)
		{
			// The tag check confines the refresh to one set: group "ParameterSet1" matches only
			// "ParameterSet1sfrq", never another set's field.
			if((groupName+"sfrq").equals(text.getData()))
			{
				para=paramsSet.getParameter("sfrq");
				text.setText(para.getStringValue());
				MagneticDataManager.getInstance().getSamplingMap().get(groupName).put("sfrq", text.getText());
			}
			if((groupName+"swhz").equals(text.getData()))
			{
				para=paramsSet.getParameter("swhz");
				text.setText(para.getStringValue());
				MagneticDataManager.getInstance().getSamplingMap().get(groupName).put("swhz", text.getText());
			}
			if((groupName+"np").equals(text.getData()))
			{
				para=paramsSet.getParameter("np");
				text.setText(para.getStringValue());
				MagneticDataManager.getInstance().getSamplingMap().get(groupName).put("np", text.getText());
			}
			if((groupName+"acqtime").equals(text.getData()))
			{
				para=paramsSet.getParameter("acqtime");
				text.setText(para.getStringValue());
				MagneticDataManager.getInstance().getSamplingMap().get(groupName).put("acqtime", text.getText());
			}
		}
		
	}

	/**
	 * Writes a committed value into the set's parameters: sfrq is not stored under its own name
	 * but goes to frqb, with frqo set to 0; any other name is written to the parameter of that
	 * name. The raw text is stored in samplingMap in both cases.
	 */
	protected void updateAcquParams(String groupName, String paramName,String text) 
	{		
		ParameterSet paramsSet=MagneticDataManager.getInstance().getAcqParamSetMap().get(groupName);
		if("sfrq".equals(paramName))
		{
			paramsSet.getParameter("frqb").setValueWithJS(text);
			paramsSet.getParameter("frqo").setValueWithJS(0);
		}else {
			paramsSet.getParameter(paramName).setValueWithJS(text);
		}
		MagneticDataManager.getInstance().getSamplingMap().get(groupName).put(paramName, text);					
	}

	/**
	 * Opens mapper.nmr from the mapper directory in the NMR editor, copying the file in first when
	 * it does not exist.
	 */
	protected void openMapperWorkSpace() {
		File mapperFile = new File(SystemPathManager.getMapperPath(),"mapper.nmr");
		if(!mapperFile.exists()) {
			log.debug("copy mapper nmr file");
			MapperManager.getInstance().copyMapperFile();
		}
		// Backslashes become forward slashes; this one string identifies the data both in the
		// NmrDataID and in the show-type event fired later.
		String nmrFilePath = mapperFile.getAbsolutePath().replace("\\", "/");
		String inFilePath="/";
		NmrDataID nmrDataId = new NmrDataID(nmrFilePath,inFilePath);
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			DiagEditorInput dei = new DiagEditorInput(nmrDataId);
			dei.setShowStyle(0);
			boolean result;
			try {
				// Data must be initialized first; when initData returns false no editor opens and
				// only an error is logged.
				result = OpenNmrEditorHelper.initData(dei.getNmrDataId());
				if (result) {
					NMREditor editor = (NMREditor) page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");
					if (editor != null) {
						// After the editor opens it switches to page index 3, copies the global
						// reverse flag into the workspace's "procpara" set when present, and fires
						// a show-type change with the list 0, 2 for this file.
						editor.setActiveEditorPage(3);

						List<Integer> showtype = new ArrayList<Integer>();
						showtype.add((Integer) 0);
						showtype.add((Integer) 2);
						
						NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
						if (dataset !=null)
						{
							// The cast expects a WorkSpace; any other data set type throws, and
							// the catch below logs it.
							WorkSpace wks = (WorkSpace) dataset;
							ParameterSet procActiveParams = wks.getParameterSet("procpara");
							if (procActiveParams != null) 
							{
								Parameter reverse = procActiveParams.getParameter("reverse");
								if (reverse != null) {
									reverse.setValue(NMRGlobal.getInstance().isSpecReverse());
								}
							}
						}
						
						NmrListeners.getInstance().fireAcquShowTypeChange(nmrFilePath, showtype);		

					}
				} else {
					log.error("Failed to open workspace.");
				}

			} catch (Exception except) {
				// One catch covers data initialization, opening the editor and the parameter
				// update, so any of these failing is logged with its exception and the view stays
				// as it was.
				log.error("Failed to open mapper workspace.", except);
			}

		}		
	}
	
	

}
