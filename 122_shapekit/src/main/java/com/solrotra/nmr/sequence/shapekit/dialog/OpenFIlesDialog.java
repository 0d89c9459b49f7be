/*
 * Lets the user pick a shape file from a filterable table of system or user shapes and, on OK or
 * double-click, loads that XML file into the shape editor. The radio buttons swap the table input
 * and set a path prefix, and the table selection sets the file name; buttonPressed joins both onto
 * the shapelib path. Loading parses the same file once per helper: points, parameter groups, shape
 * type, and then the parameter map matching that type, which goes into maps held by DataCenter.
 * The gathered data goes to SWTUtils.createOpenedShape, after which the ShapeKitView is refreshed.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeManager;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.others.FileSelectFilter;
import com.solrotra.nmr.sequence.shapekit.others.ShapeElement;
import com.solrotra.nmr.sequence.shapekit.util.SWTUtils;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class OpenFIlesDialog extends Dialog {
	
	public enum OpenType
	{
		Shape,Gradient
	};
	/**
	 * Only configureShell reads this, to choose the shell title; the loading steps ignore it.
	 */
	private OpenType type;
	// shape name
	private String selectShapeName = "";
	// user/system file
	private String userName = "";
	// the table in the dialog
	private TableViewer tableViewer = null;
	
	/**
	 * getParametersFromShapeFile fills this with the root name and then each parameters group
	 * name, in document order. It is handed to SWTUtils.createOpenedShape as the names array, and
	 * nothing in this class clears it.
	 */
	private List<String> openedShape = new ArrayList<String>();
	
	/**
	 * Text widgets passed through unchanged to SWTUtils.createOpenedShape.
	 */
	List<Text> selectShape;
	
	public OpenFIlesDialog(Shell parentShell,OpenType type,List<Text> selectShape) {
		super(parentShell);
		
		this.type = type; //set the type

		DataCenter.getInstance().getAp_chart();
		this.selectShape = selectShape;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two bordered areas are stacked: the top one holds the filter and source selection and
		// does not grow vertically, while the bottom one holds the table and takes the remaining
		// space.
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		Composite upComp = new Composite(composite, SWT.BORDER);
		upComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		upComp.setLayout(new GridLayout(5, false));

		Composite downComp = new Composite(composite, SWT.BORDER);
		downComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		downComp.setLayout(new GridLayout(1, false));

		// create filter and system/user selection
		createUpArea(upComp);

		// create table of the shape files
		createDownArea(downComp);

		return composite;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The file path is the shapelib path, a separator, then getSelectShapeName(); e.g.
			// prefix "user/" and name "a.xml" give shapelib/user/a.xml. With no row chosen the
			// name is empty, so this returns before super.buttonPressed and the dialog stays open,
			// also when a double-click triggers it.
			if (selectShapeName.isEmpty())
				return;
			// opened the shape and show it
			String path = SystemPathManager.getShapelibPath() +
					File.separator + getSelectShapeName();
			
			// the points is two datas y1 y2 which is a double array.
			// the points of the shape
			double[][] points = getPointsFromShapeFile(path);
			// getPointsFromShapeFile returns null on any parse or number error, and returning here
			// skips super.buttonPressed so the dialog stays open.
			if (points == null)
				return;
			
			// get the parameters from the xml file
			// the texts of the shape about other information
			List<List<String[]>> list = getParametersFromShapeFile(path);
			
			// names of the opened shapes
			String[] names = openedShape.toArray(new String[openedShape.size()]);
			
			// judge a shape type
			String type = getShapeType(path);
			
			// getShapeType yields "cut_spec", "multiple", "single" or "normal", and only the first
			// three fill a DataCenter parameter map. The maps these helpers return are ignored
			// here, so their effect lies in what they put into DataCenter's maps. This local type
			// shadows the field.
			if(type.equals("cut_spec"))
			{
				getExcitationParams(path);
			}
			else if(type.equals("single"))
			{
				getSingleParams(path);
			}
			else if(type.equals("multiple"))
			{
				getMultipleParams(path);
			}
			
			// create a shape except the shape pict
			SWTUtils.createOpenedShape(names, list, selectShape, points[0], points[1],type);
			
			// update the view
			ShapeKitView view = DataCenter.getInstance().getShapeKitView();
			// The group caption uses selectShapeName alone, without the "user/" prefix that the
			// path used.
			view.showCombinedShape(false);
		
			view.setGroupText("----- User File : "+selectShapeName);
			view.exitExcitation();
			view.adjustPanelSize();
		}
		// Every button, including OK after a successful load, goes on to Dialog, which closes the
		// dialog for OK and Cancel.
		super.buttonPressed(buttonId);
	}

	@SuppressWarnings("unchecked")
	private HashMap<String,Object> getMultipleParams(String path)
	{
		// Writes into the map from DataCenter.getMultipleParams() rather than a new one; entries
		// put before an exception stay in it.
		HashMap<String,Object> multipleparamsMap = DataCenter.getInstance().getMultipleParams();
		
		SAXBuilder sbBuilder = new SAXBuilder();
		// Both features turn off external entity resolution, so entity references in the shape
		// file are not fetched from outside; the same two lines precede every parse in this class.
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build("file:///" + path); // xml decoder
						
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("multiple_params"); //得到根结点下的multiple_params子节点
			// get(0) throws when there is no multiple_params child; the catch prints the trace and
			// the map is returned unchanged.
			Element multipleParams = rootList.get(0);
			List<Element> paramList = multipleParams.getChildren(); //得到"multiple_params"的所有子节点
			
			for (Element ele : paramList) {
				String name = ele.getAttributeValue("name");
				String value = ele.getAttributeValue("value");
				
				// Only two names are handled: the alignment entry becomes an Integer and
				// freq_phase_scaling becomes a table; any other name is skipped.
				if(name.equals(DataName.aglinment))
				{
					multipleparamsMap.put(name,Integer.valueOf(value));
				}
				else if(name.equals(DataName.freq_phase_scaling))
				{
					// Each of the three child elements carries its numbers as space-separated
					// values in an attribute named like the child itself.
					String frequency = ele.getChild(DataName.frequency).getAttributeValue(DataName.frequency);
					String phase  = ele.getChild(DataName.phase).getAttributeValue(DataName.phase);
					String scaling = ele.getChild(DataName.scaling).getAttributeValue(DataName.scaling);
					
					String[] datas = {frequency,phase,scaling};
					
					// Rows follow the order frequency, phase, scaling; e.g. frequency "1 2.5"
					// becomes row 0 {1.0, 2.5}. Each row is sized by its own token count, so rows
					// may differ in length. The string is split before any trim, so a leading
					// space yields an empty token and Double.valueOf throws.
					double[][] tableValues = new double[3][];
					for(int i =0;i<datas.length;i++)
					{
						String[] svalues = datas[i].split(" ");
						double[] doubleValues = new double[svalues.length];
						for(int j=0;j<doubleValues.length;j++)
						{
							doubleValues[j] = Double.valueOf(svalues[j].trim());
						}
						
						tableValues[i] = doubleValues;
					}
					
					multipleparamsMap.put(name,tableValues);
				}
			}
			
			return multipleparamsMap;
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return multipleparamsMap;
		
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String,Object> getSingleParams(String path)
	{
		// Copies every name/value pair of single_params into the DataCenter single-parameter map
		// as strings, with no conversion; a repeated name keeps the last value.
		HashMap<String,Object> singleparamsMap = DataCenter.getInstance().getSingleParams();
		
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build("file:///" + path); // xml decoder
						
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("single_params"); //得到根结点下的single_params子节点
			Element singleParams = rootList.get(0);
			List<Element> paramList = singleParams.getChildren(); //得到"single_params"的所有子节点
			
			for (Element ele : paramList) {
				String name = ele.getAttributeValue("name");
				String value = ele.getAttributeValue("value");
				
				singleparamsMap.put(name,value);
			}
			
			return singleparamsMap;
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return singleparamsMap;
		
	}

	/**
	 * Returns {amplitudes, phases} of equal length, one entry per child of the first shapes
	 * element, in document order.
	 */
	private double[][] getPointsFromShapeFile(String path) 
	{
		double[] amplitudePoints = null;
		double[] phasePoints = null;
		
		List<Double> amplitudePointsList = new ArrayList<Double>();
		List<Double> phasePointsList = new ArrayList<Double>();
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		
		// factor stays 1 unless normalizing, so amplitudes of at most 100 pass through untouched.
		double factor = 1;
		
		try {
			doc = sbBuilder.build("file:///" + path); // xml decoder
				
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("shapes");
			Element element = rootList.get(0);
			List<Element> ItemList = element.getChildren();
			
			boolean needToNormalize = false;
			for(Element e :ItemList)
			{
				
				String amplitudeStr = e.getAttributeValue("amplitude");
				String phaseStr = e.getAttributeValue("phase");
				
				// One amplitude above 100 is enough to rescale all of them: amplitudes 50 and 250
				// give max 250, factor 2.5, results 20 and 100. Phases are never scaled.
				if(Double.valueOf(amplitudeStr)>100)
					needToNormalize = true;
				amplitudePointsList.add(Double.valueOf(amplitudeStr));
				phasePointsList.add(Double.valueOf(phaseStr));
			}
			// scale amplitudes so that the maximum becomes 100
			if(needToNormalize)
			{
				double max = Collections.max(amplitudePointsList);
				factor = max/100;
			}
			
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// null tells buttonPressed to stop. A missing shapes element, a missing amplitude or
			// phase attribute (Double.valueOf(null) throws) or a non-numeric value all end here.
			return null;
		}
		
		amplitudePoints = new double[amplitudePointsList.size()];
		for(int i =0;i<amplitudePoints.length;i++)
		{
			amplitudePoints[i] = amplitudePointsList.get(i)/factor;
		}
		
		phasePoints = new double[phasePointsList.size()];
		for(int i = 0;i<phasePoints.length;i++)
		{
			phasePoints[i] = phasePointsList.get(i);
		}
		
		return new double[][]{amplitudePoints,phasePoints};

	}

	/**
	 * 读文件judge文件类型
	 * @param path
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String getShapeType(String path)
	{
		// The default when the file has none of the three sections or cannot be parsed.
		String type = "normal";
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build("file:///" + path); // xml decoder
			Element root = doc.getRootElement();
			
			// The checks run in this order and each later match overwrites the earlier one, so a
			// file with both excitation_params and single_params is reported as "single".
			List<Element> excList = root.getChildren("excitation_params");
			if(excList != null && excList.size() > 0)
				type = "cut_spec";
			
			List<Element> mulList = root.getChildren("multiple_params");
			if(mulList != null && mulList.size()>0)
				type = "multiple";
			
			List<Element> singleList = root.getChildren("single_params");
			if(singleList != null && singleList.size()>0)
				type = "single";
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return type;
	}

	/**
	 * get the params text which need to set to the dialog
	 * @param path
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String,Object> getExcitationParams(String path)
	{
		// Writes converted values into the DataCenter excitation map; names not matched below are
		// ignored.
		HashMap<String,Object> excparamsMap = DataCenter.getInstance().getExcParams();
				
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build("file:///" + path); // xml decoder
			
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("excitation_params"); //得到根结点下的excitation_params子节点
			Element excParams = rootList.get(0);
			List<Element> paramList = excParams.getChildren(); //得到"excitation_params"的所有子节点
			
			for (Element ele : paramList) {
				String name = ele.getAttributeValue("name");
				String value = ele.getAttributeValue("value");
				/*按参数名分别转换为整数、整数数组、浮点数、浮点数组或字符串数组
				 * */
				if(name.equals("size")||name.equals("aglinment"))
				{
					excparamsMap.put(name,Integer.valueOf(value));
				}
				else if(name.equals("rotation_type"))
				{
					// Splits on a single space after trimming the whole value, e.g. "0 1 2" gives
					// {0, 1, 2}. Two spaces in a row leave an empty token, so parseInt throws and
					// the remaining parameters are not read.
					String[] items = value.trim().split(" ");
					int[] itemsd = new int[items.length];
					for (int i=0;i<items.length;i++)
		        	{
		        		String item=items[i];
		        		itemsd[i]=Integer.parseInt(item.trim());
		        	}
					excparamsMap.put(name, itemsd);
				}
				else if(name.equals("rightLimits") || name.equals("leftLimits") || name.equals("initialphase") )
				{
					String[] items = value.trim().split(" ");//去除前后空格，并按空格分割字符串，返回分割后的字符串数组
					double[] itemsd = new double[items.length];
					for (int i=0;i<items.length;i++)
		        	{
		        		String item=items[i];
		        		itemsd[i]=Double.valueOf(item.trim());
		        	}
					
					excparamsMap.put(name, itemsd);
				}
				else if(name.equals("frqohz")||name.equals("frqb"))
				{
					// The two frequency entries are stored as single Double values, not arrays.
					excparamsMap.put(name,Double.valueOf(value));
				}
				else if(name.equals("shape"))
				{
					// The shape tokens stay text and are stored as a String array without numeric
					// conversion.
					String[] items = value.trim().split(" ");
					String[] shapevalue = new String[items.length];
					for (int i=0;i<items.length;i++)
		        	{
		        		String item=items[i];
		        		shapevalue[i]=item.trim();
		        	}
					
					excparamsMap.put(name, shapevalue);
				}
				
			}	
			return excparamsMap;
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return excparamsMap;
	}
		
	@SuppressWarnings("unchecked")
	private List<List<String[]>> getParametersFromShapeFile(String path)
	{
		// One inner list per parameters element, each holding {name, value} pairs of its children
		// in document order; a missing attribute leaves a null slot.
		List<List<String[]>> result = new ArrayList<List<String[]>>();
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build("file:///" + path); // xml decoder
							
			Element root = doc.getRootElement();
			if (root != null) {
				
				// The root name is added before any group names, so in openedShape it comes ahead
				// of this file's group names.
				String name = root.getAttributeValue("name");
				if(name != null)
					openedShape.add(name);
				
				List<Element> rootList = root.getChildren("parameters");
				for (int i = 0; i < rootList.size(); i++) {

					// A group without a name attribute still adds its pair list to result, so
					// result and openedShape need not line up one to one.
					if(rootList.get(i).getAttributeValue("name")!=null){

						openedShape.add(rootList.get(i).getAttributeValue("name"));
					}
					
					Element element = rootList.get(i);
					if (rootList.isEmpty())
						return null;
					List<String[]> list = new ArrayList<String[]>();
					List<Element> paramList = element.getChildren(); //得到"parameters"的所有子节点
					for (Element e : paramList) {
							String numStr = e.getAttributeValue("name");
							String valueStr = e.getAttributeValue("value");
							list.add(new String[] { numStr, valueStr });
					}
					result.add(list);
					}
				
			    	// With no parameters elements this returns an empty list, not null.
			    	return result;
			}
			return null;
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// After an exception the groups read so far are returned, and openedShape keeps the names
		// already added.
		return result;

	}

	private void createUpArea(Composite upComp) {
		// One font from ResourcesBuffer is used for the label, the text field and both radio
		// buttons.
		Font font = ResourcesBuffer.getFont("Arial", 15, SWT.BOLD);
		Label filterlab = new Label(upComp, SWT.NONE);
		filterlab.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		filterlab.setText(Messages.OpenFileDialog_filter);
		filterlab.setFont(font);

		final Text filterText = new Text(upComp, SWT.BORDER);
		filterText.setFont(font);
		GridData gridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		gridData.widthHint = 180;
		filterText.setLayoutData(gridData);
		
		// bind action
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each change replaces the filter set with a new FileSelectFilter holding the full
				// current text, so clearing the field still installs a filter.
				FileSelectFilter shapeSelectFilter = new FileSelectFilter();
				shapeSelectFilter.setFilterText(filterText.getText());
				ViewerFilter[] filters = { shapeSelectFilter };
				tableViewer.setFilters(filters);
			}
		});

		// Grabs the spare width of the five-column grid, pushing the two radio buttons to the
		// right edge.
		Label spaceLabel = new Label(upComp, SWT.SHADOW_NONE);
		spaceLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		final Button sysButton = new Button(upComp, SWT.RADIO);
		sysButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		sysButton.setText(Messages.OpenFileDialog_systemLabel);
		sysButton.setFont(font);
		// Starts selected to match createDownArea, which fills the table with system shapes.
		sysButton.setSelection(true);

		final ShapeManager shapeManager = new ShapeManager();
		// bind action
		sysButton.addSelectionListener(new SelectionListener() {
			// Switching source reloads the table and the prefix, and clears selectShapeName until a
			// new row is selected.
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setInput(shapeManager.getSystemShape());
				
				userName = "";
				selectShapeName = "";
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		final Button userButton = new Button(upComp, SWT.RADIO);
		userButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false));
		userButton.setText(Messages.OpenFileDialog_userLabel);
		userButton.setFont(font);
		userButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The "user/" prefix makes getSelectShapeName point into a user subfolder of the
				// shapelib path.
				tableViewer.setInput(shapeManager.getUserShape());
				
				userName = "user/";
				selectShapeName = "";
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

	}

	private void createDownArea(Composite downComp) {
		// create tab folder
		TabFolder tabFolder = new TabFolder(downComp, SWT.FILL);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// create tab item
		TabItem tabItem = new TabItem(tabFolder, SWT.FILL);
		tabItem.setText(Messages.OpenFileDialog_shapes);
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayoutData(new FillLayout());
		tabItem.setControl(composite);
		
		// The field is assigned here, before any listener that reads it can fire.
		tableViewer = creatTableViewer(composite);
		
		ShapeManager shapeManager = new ShapeManager();
		// A separate ShapeManager from the one in createUpArea; the initial input is the system
		// list, matching the preselected radio button.
		tableViewer.setInput(shapeManager.getSystemShape());
	}
	
	private TableViewer creatTableViewer(Composite composite) {
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		composite.setLayout(tableColumnLayout);

		TableViewer tableViewer = new TableViewer(composite,
				SWT.FULL_SELECTION | SWT.V_SCROLL);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableColumn nameColumn = new TableColumn(table, SWT.FILL);
		nameColumn.setText(Messages.OpenFileDialog_nameCol);
		// Only this one column is created; under the TableColumnLayout its weight makes it take
		// the full table width.
		tableColumnLayout.setColumnData(nameColumn, new ColumnWeightData(2));

		tableViewer.setContentProvider(getTableContentProvider());
		tableViewer.setLabelProvider(getTableLabelProvider());

		// bind action
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Object obj = tableViewer.getStructuredSelection().getFirstElement();
				// Only a ShapeElement row updates the name; an empty selection leaves the previous
				// name, so OK still loads the last row picked.
				if (obj != null && obj instanceof ShapeElement) {
					selectShapeName = ((ShapeElement) obj).getName();
				}
			}
		});
		// A double-click acts as pressing OK, so the OK loading steps run.
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				buttonPressed(IDialogConstants.OK_ID);
			}
		});

		return tableViewer;
	}
	
	private IStructuredContentProvider getTableContentProvider() {
		return new IStructuredContentProvider() {
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			public Object[] getElements(Object inputElement) {
				// Input that is not a List yields null instead of an element array.
				if (!(inputElement instanceof List<?>))
					return null;

				@SuppressWarnings("unchecked")
				List<ShapeElement> outList = (List<ShapeElement>) inputElement;
				// The cast to List<ShapeElement> is unchecked, which is why the label provider
				// tests each element again.
				return outList.toArray();
			}
		};
	}
	
	private ITableLabelProvider getTableLabelProvider() {
		return new ITableLabelProvider() {
			public void removeListener(ILabelProviderListener listener) {}
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			public void dispose() {}
			public void addListener(ILabelProviderListener listener) {}
			public String getColumnText(Object element, int columnIndex) {
				if (!(element instanceof ShapeElement))
					return "";

				ShapeElement shapeElement = (ShapeElement) element;

				// Column 0 shows the shape name; other indices get fixed or empty text, and
				// non-ShapeElement rows get an empty string.
				if (columnIndex == 0) {
					return shapeElement.getName();
				} else if (columnIndex == 1) {
					return "decription";
				} else {
					return "";
				}

			}
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
		};
	}

	public String getSelectShapeName() {
		// After the user button and a row "a.xml" this returns "user/a.xml"; with system shapes it
		// is just the name.
		return userName + selectShapeName;
	}

	@Override
	protected int getShellStyle() {
		// Adds maximize, minimize and resize to the default shell style so the table can be
		// enlarged.
		return super.getShellStyle() | SWT.MAX | SWT.MIN | SWT.RESIZE;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 500);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Shape files get the shapes message as title, gradient files a fixed English title.
		if(type==OpenType.Shape)
		   shell.setText(Messages.OpenFileDialog_shapes);
		else if(type==OpenType.Gradient)
			shell.setText("Gradient files");
	}

}
