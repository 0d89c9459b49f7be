/*
 * Shows a JFace dialog that summarizes pending template edits, reading every change record from
 * the TemplateDataCenter singleton. createDialogArea calls one builder per category in a fixed
 * order: four parameter groups (acqu, proc, auto, comment), then ps, shapes and attribute renames
 * or deletions. Each builder returns without adding a tab when its category has nothing to show,
 * so an unchanged template yields an empty tab folder. Parameter tabs use a table whose columns
 * are the union of attribute keys over the modified, added and deleted beans, and each cell is
 * placed by matching its key to a column header.
 */
package com.solrotra.nmr.experiment.templateedit.ui;

import com.solrotra.nmr.experiment.templateedit.helper.AttrName;
import com.solrotra.nmr.experiment.templateedit.helper.ParamInfoBean;
import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;
import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.util.ModifyTemplateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ShowModifyDialog extends Dialog {

	/**
	 * Only passes the parent shell to Dialog; all widget building happens later, when Dialog calls
	 * createDialogArea.
	 */
	public ShowModifyDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite topCompo = new Composite(parent, SWT.NONE);
		topCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		topCompo.setLayout(new GridLayout(1, false));

		TabFolder tabFolder = new TabFolder(topCompo, SWT.FILL);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The call order fixes the order of the top-level tabs, since each builder appends its
		// TabItem to the same folder.
		showModifiedParams(tabFolder,"acqu");
		showModifiedParams(tabFolder,"proc");
		showModifiedParams(tabFolder,"auto");
		showModifiedParams(tabFolder,"comment");
		showModifiedPs(tabFolder);
		showModifiedShapes(tabFolder);
		showModifiedAttrs(tabFolder);
		// Hands back the parent Composite rather than topCompo, so Dialog records the parent as
		// the dialog area.
		return parent;
	}

	private void showModifiedAttrs(TabFolder tabFolder) {
		// Each kind (acqu, proc, auto) has a rename map from old to new name and a list of deleted
		// names, and all six are fetched before any widget is made.
		Map<String, String> modifiedAcquAttrs = TemplateDataCenter.getInstance().getModifiedAcquAttrNames();
		Map<String, String> modifiedProcAttrs = TemplateDataCenter.getInstance().getModifiedProcAttrNames();
		Map<String, String> modifiedAutoAttrs = TemplateDataCenter.getInstance().getModifiedAutoAttrNames();
		List<String> deletedAcquAttributes = TemplateDataCenter.getInstance().getDeletedAcquAttributes();
		List<String> deletedProcAttributes = TemplateDataCenter.getInstance().getDeletedProcAttributes();
		List<String> deletedAutoAttributes = TemplateDataCenter.getInstance().getDeletedAutoAttributes();
		// The if branch is empty, so the method goes on only when at least one of the six
		// collections has entries; otherwise no outer tab is added.
		if (!modifiedAcquAttrs.isEmpty() || !modifiedProcAttrs.isEmpty()
				|| !modifiedAutoAttrs.isEmpty()||!deletedAcquAttributes.isEmpty() || !deletedProcAttributes.isEmpty()
				|| !deletedAutoAttributes.isEmpty()) {
			
		} else {
			return;
		}
		TabItem tabItem = new TabItem(tabFolder, SWT.FILL);
		tabItem.setText("modified attributes");
		
		Composite topCompo = new Composite(tabFolder, SWT.FILL);
		topCompo.setLayout(new GridLayout(1, false));
		tabItem.setControl(topCompo);
		
		// A nested tab folder holds one inner tab per kind, and a kind gets its tab only when it
		// has a rename or a deletion.
		TabFolder tabFolder2 = new TabFolder(topCompo, SWT.FILL);
		tabFolder2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (!modifiedAcquAttrs.isEmpty() || !deletedAcquAttributes.isEmpty()) {
			final TabItem acqu_item = new TabItem(tabFolder2, SWT.FILL);
			acqu_item.setText("acqu attributes");
			final Composite acqu_composite = new Composite(tabFolder2, SWT.NONE);
			acqu_composite.setLayout(new GridLayout(1, true));
			acqu_composite
			.setLayoutData(new GridData(GridData.FILL_BOTH));
			acqu_item.setControl(acqu_composite);
			// The guard just above ensures this call gets at least one entry, so the table is
			// always built and the returned Table is not used here.
			createModifiedAttrsTable(acqu_composite, modifiedAcquAttrs, deletedAcquAttributes);
		}

		if (!modifiedProcAttrs.isEmpty() || !deletedProcAttributes.isEmpty()) {
			TabItem proc_item = new TabItem(tabFolder2, SWT.FILL);
			proc_item.setText("proc attributes");
			Composite proc_composite = new Composite(tabFolder2, SWT.NONE);
			proc_composite.setLayout(new GridLayout(1, true));
			proc_composite
					.setLayoutData(new GridData(GridData.FILL_BOTH));
			proc_item.setControl(proc_composite);
			createModifiedAttrsTable(proc_composite, modifiedProcAttrs, deletedProcAttributes);
		}
		if (!modifiedAutoAttrs.isEmpty() || !deletedAutoAttributes.isEmpty()) {
			TabItem auto_item = new TabItem(tabFolder2, SWT.FILL);
			auto_item.setText("auto attributes");
			Composite auto_composite = new Composite(tabFolder2, SWT.NONE);
			auto_composite.setLayout(new GridLayout(1, true));
			auto_composite
					.setLayoutData(new GridData(GridData.FILL_BOTH));
			auto_item.setControl(auto_composite);
			createModifiedAttrsTable(auto_composite, modifiedAutoAttrs, deletedAutoAttributes);
		}
	}

	private Table createModifiedAttrsTable(Composite parent,
			Map<String, String> modifiedAttrs, List<String> deletedAttributes) {
		// Returns null without adding widgets when both inputs are empty or null; the loops below
		// still read both collections, so a null map with a non-empty list, or the reverse, is not
		// handled past this check.
		if((modifiedAttrs == null || modifiedAttrs.isEmpty())&& (deletedAttributes == null || deletedAttributes.isEmpty())){
			return null;
		}
		final Table table = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		data = new GridData();
		table.setLayoutData(data);
		table.setLayout(new FillLayout());
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// Replacing the parent's GridLayout with a TableColumnLayout lets the column weights drive
		// the widths; at equal weights of 100 the two columns split the width in half.
		parent.setLayout(tableColumnLayout);

		TableColumn oldnamecol = new TableColumn(table, SWT.NONE);
		oldnamecol.setText("old name");
		oldnamecol.setWidth(100);
		tableColumnLayout.setColumnData(oldnamecol, new ColumnWeightData(100));
		TableColumn newnamecol = new TableColumn(table, SWT.NONE);
		newnamecol.setText("new name");
		newnamecol.setWidth(100);
		tableColumnLayout.setColumnData(newnamecol, new ColumnWeightData(100));
		
		// Renamed attributes come first, one row each as old name then new name, in the map's own
		// iteration order.
		for (String oldname : modifiedAttrs.keySet()) {
			String newname = modifiedAttrs.get(oldname);
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[]{oldname,newname});
		}
		// Deleted attributes follow in red, with an empty new-name cell marking that no new name
		// exists.
		for (String deletedAttribute : deletedAttributes) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[]{deletedAttribute,""});
			item.setForeground(ColorConstants.red);
		}
		return table;
	}

	private void showModifiedShapes(TabFolder tabFolder) {
		TemplateEditView templateEditView = TemplateDataCenter.getInstance()
				.getTemplateEditView();
		// The empty branch means shape tabs are built only when the edit view reports a shape
		// change.
		if (templateEditView.modifiedShape()) {

		} else {
			return;
		}
		TabItem tabItem = new TabItem(tabFolder, SWT.FILL);
		tabItem.setText("shapes");

		Composite topCompo = new Composite(tabFolder, SWT.FILL);
		topCompo.setLayout(new GridLayout(1, false));
		tabItem.setControl(topCompo);

		// This single GridData is given to every shape's Text below, so each one asks for 800 by
		// 300 pixels.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.widthHint = 800;
		gridData.heightHint = 300;
		TabFolder tabFolder_shape = new TabFolder(topCompo, SWT.FILL);
		tabFolder_shape.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		Map<String, String> map = TemplateDataCenter.getInstance()
				.getShapesInFile();
		// Only shapes present in the file map are visited, and content is compared per name; a
		// shape whose editor text equals its file text gets no inner tab.
		for (String shapename : map.keySet()) {
			// content must not be null, because equals is called on it on the next use.
			String content = templateEditView.getShapeContent(shapename);
			String contentInFile = map.get(shapename);
			if (!content.equals(contentInFile)) {

			} else {
				continue;
			}
			TabItem item = new TabItem(tabFolder_shape, SWT.FILL);
			item.setText(shapename);
			Composite composite = new Composite(tabFolder_shape, SWT.NONE);
			composite.setLayout(new GridLayout(1, true));
			composite
					.setLayoutData(new GridData(GridData.FILL_BOTH));
			item.setControl(composite); 
			
			Text text = new Text(composite, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
			text.setLayoutData(gridData);
			// When the editor content is empty, the file's version is shown on gray; otherwise the
			// current editor text is shown on white.
			if (content.isEmpty()) {
				text.setText(contentInFile);
				text.setBackground(Display.getDefault().getSystemColor(
						SWT.COLOR_GRAY));
			} else {
				text.setText(content);
				text.setBackground(Display.getDefault().getSystemColor(
						SWT.COLOR_WHITE));
			}
		}
	}

	private void showModifiedPs(TabFolder tabFolder) {
		TemplateEditView templateEditView = TemplateDataCenter.getInstance()
				.getTemplateEditView();
		// Returns unless the edit view reports a change to the ps text, so no empty ps tab
		// appears.
		if (templateEditView.modifiedPs()) {

		} else {
			return;
		}
		// The whole current ps text is shown as it is, with no comparison against an earlier
		// version.
		String ps = templateEditView.getPS();
		
		TabItem tabItem = new TabItem(tabFolder, SWT.FILL);
		tabItem.setText("ps");

		Composite topCompo = new Composite(tabFolder, SWT.FILL);
		topCompo.setLayout(new GridLayout(1, false));
		tabItem.setControl(topCompo);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.widthHint = 800;
		gridData.heightHint = 300;
		Text psText = new Text(topCompo, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		psText.setText(ps);
		psText.setLayoutData(gridData);
		psText.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_WHITE));
		
	}

	private void showModifiedParams(TabFolder tabFolder, String type) {
		List<ParamInfoBean> modifiedParamsList = null;
		List<ParamInfoBean> addedParamsList = null;
		List<ParamInfoBean> deletedParamsList = null;
		List<ParamInfoBean> originalParams = null;
		
		// The type string picks one of four sets of lists; any other value returns at once without
		// adding a tab.
		if(type.equals("acqu")){
			 modifiedParamsList = TemplateDataCenter.getInstance().getModifiedAcquParamsList();
			 addedParamsList = TemplateDataCenter.getInstance().getAddedAcquParamsList();
			 deletedParamsList = TemplateDataCenter.getInstance().getDeletedAcquParamsList();	
			 originalParams = TemplateDataCenter.getInstance().getOriginalAcquParamsList();
			 TemplateDataCenter.getInstance().getModifiedAcquAttrNames();
		}else if(type.equals("proc")){
			modifiedParamsList = TemplateDataCenter.getInstance().getModifiedProcParamsList();
			 addedParamsList = TemplateDataCenter.getInstance().getAddedProcParamsList();
			 deletedParamsList = TemplateDataCenter.getInstance().getDeletedProcParamsList();
			 originalParams = TemplateDataCenter.getInstance().getOriginalProcParamsList();
			 TemplateDataCenter.getInstance().getModifiedProcAttrNames();
		}else if (type.equals("auto")){
			modifiedParamsList = TemplateDataCenter.getInstance().getModifiedAutoParamsList();
			 addedParamsList = TemplateDataCenter.getInstance().getAddedAutoParamsList();
			 deletedParamsList = TemplateDataCenter.getInstance().getDeletedAutoParamsList();
			 originalParams = TemplateDataCenter.getInstance().getOriginalAutoParamsList();
			 TemplateDataCenter.getInstance().getModifiedAutoAttrNames();
		}else if(type.equals("comment")){
			modifiedParamsList = TemplateDataCenter.getInstance().getModifiedCommentList();
			 addedParamsList = TemplateDataCenter.getInstance().getAddedCommentList();
			 deletedParamsList = TemplateDataCenter.getInstance().getDeletedCommentList();
			 originalParams = TemplateDataCenter.getInstance().getOriginalCommentList();
			 TemplateDataCenter.getInstance().getModifiedCommentAttrNames();
		}else{
			return;
		}
		// Assumes all three lists are non-null; the tab is added only when at least one has an
		// entry.
		if (modifiedParamsList.isEmpty() && addedParamsList.isEmpty() && deletedParamsList.isEmpty()) {
			return;
		}
		TabItem tabItem = new TabItem(tabFolder, SWT.FILL);
		tabItem.setText(type);
		Composite topCompo = new Composite(tabFolder, SWT.FILL);
		topCompo.setLayout(new GridLayout(1, false));
		tabItem.setControl(topCompo);
		
		// Columns come from the union of keys in these same three lists, so every non-name key met
		// below has a matching column header.
		Table table = createParamTable(topCompo,modifiedParamsList,addedParamsList,deletedParamsList);
		
		for (ParamInfoBean bean : modifiedParamsList) {
			TableItem item = new TableItem(table, SWT.NONE);
			String paraname = bean.getName();
			// Pairs the modified bean with its original by parameter name; when no original is
			// found the row created above is left with no text.
			ParamInfoBean originalParaInfo = ModifyTemplateUtil.getParamInfo(originalParams, paraname);
			if (originalParaInfo == null) {
				continue;
			}
			HashMap<String, String> map = bean.getAttributesMap();
			String nameValue = map.get(AttrName.name);
			item.setText(0, nameValue);
			for (String key : map.keySet()) {
				if (key.equals(AttrName.name)) {
					continue;
				}
				// Index 0 is only a default; because every key has a column, the search always
				// replaces it. With keys name, value and trig the columns are name, value, trig,
				// so trig maps to index 2.
				int index = 0;
				for (int i = 0; i < table.getColumnCount(); i++) {
					if (key.equals(table.getColumn(i).getText())) {
						index = i;
						break;
					}
				}
				String newV = map.get(key);
				
				String originalV = originalParaInfo.getAttributeValue(key);
				// Each cell shows the change as old then new, so an original of 5 and a new value
				// of 8 read as 5-->8; Java string concatenation writes a missing value as null.
				String content = originalV+"-->"+newV;
				item.setText(index, content);
			}
		}
		//added parameters and their attribute values
		for (ParamInfoBean bean : addedParamsList) {
			// Added parameters are drawn in red and show only their new values, because there is
			// no original to compare with.
			final TableItem item = new TableItem(table, SWT.NONE);
			HashMap<String, String> map = bean.getAttributesMap();
			String nameValue = map.get(AttrName.name);
			item.setText(0, nameValue);
			item.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
			for (String key : map.keySet()) {
				if (key.equals(AttrName.name)) {
					continue;
				}
				int index = 0;
				for (int i = 0; i < table.getColumnCount(); i++) {
					if (key.equals(table.getColumn(i).getText())) {
						index = i;
						break;
					}
				}
				// A key mapped to null shows as an empty cell, since setText cannot take null.
				String content = map.get(key)!=null?map.get(key):"";
				item.setText(index, content);
			}
		}
		for (ParamInfoBean bean : deletedParamsList) {
			final TableItem item = new TableItem(table, SWT.NONE);
			HashMap<String, String> map = bean.getAttributesMap();
			String nameValue = map.get(AttrName.name);
			item.setText(0, nameValue);
			// Deleted parameters are drawn in dark gray and show the values they last had.
			item.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
			for (String key : map.keySet()) {
				if (key.equals(AttrName.name)) {
					continue;
				}
				int index = 0;
				for (int i = 0; i < table.getColumnCount(); i++) {
					if (key.equals(table.getColumn(i).getText())) {
						index = i;
						break;
					}
				}
				String content = map.get(key);
				content = content==null?"":content;
				item.setText(index, content);
			}
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The window title comes from the localized Messages bundle.
		shell.setText(Messages.ShowModifyDialog_Title);
	}

	//create the table for small tab
	private Table createParamTable(Composite parent,
			List<ParamInfoBean> modifiedParamsList,
			List<ParamInfoBean> addedParamsList,
			List<ParamInfoBean> deletedParamsList) {
		// Builds only the columns; rows are added by showModifiedParams, which must pass the same
		// three lists so every key has a column.
		final Table table = new Table(parent, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, true);
		data = new GridData();
		table.setLayoutData(data);
		table.setLayout(new FillLayout());
		
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// This replaces the GridLayout the caller set on parent, so parent must hold only this
		// table.
		parent.setLayout(tableColumnLayout);
		
		final List<String> modifiedAttrs = getAllModifiedAttributes(modifiedParamsList,
				addedParamsList, deletedParamsList);
		
		// The name column is always first at index 0, which the row-filling loops use for each
		// parameter's name.
		TableColumn namecol = new TableColumn(table, SWT.NONE);
		namecol.setText(AttrName.name);
		namecol.setWidth(100);
		tableColumnLayout.setColumnData(namecol, new ColumnWeightData(100));
		for (String attr : modifiedAttrs) {
			// name already has the first column, so it is skipped to avoid a second one.
			if (attr.equals(AttrName.name)) {
				continue;
			}
			TableColumn col = new TableColumn(table, SWT.NONE);
			col.setText(attr);
			// trig and rule columns get twice the weight of the others; with columns name, value,
			// trig the weights are 100, 100 and 200, so trig takes half the width.
			if (attr.equals(AttrName.trig)||attr.equals(AttrName.rule)) {
				col.setWidth(300);
				tableColumnLayout.setColumnData(col, new ColumnWeightData(200));
			} else {
				col.setWidth(200);
				tableColumnLayout.setColumnData(col, new ColumnWeightData(100));
			}
		}
		return table;
	}
	
	//get all modified attributes
	private List<String> getAllModifiedAttributes(
			List<ParamInfoBean> modifiedParamsList,
			List<ParamInfoBean> addedParamsList,
			List<ParamInfoBean> deletedParamsList) {
		// Builds an ordered union of keys without duplicates: modified beans first, then added,
		// then deleted, each key kept at its first position, with the order inside one bean set by
		// its HashMap.
		List<String> allattrs = new ArrayList<String>();
		for (ParamInfoBean bean : modifiedParamsList) {
			HashMap<String, String> map = bean.getAttributesMap();
			for (String key : map.keySet()) {
				if (!allattrs.contains(key)) {
					allattrs.add(key);
				}
			}
		}
		for (ParamInfoBean bean : addedParamsList) {
			HashMap<String, String> map = bean.getAttributesMap();
			for (String key : map.keySet()) {
				if (!allattrs.contains(key)) {
					allattrs.add(key);
				}
			}
		}
		for (ParamInfoBean bean : deletedParamsList) {
			HashMap<String, String> map = bean.getAttributesMap();
			for (String key : map.keySet()) {
				if (!allattrs.contains(key)) {
					allattrs.add(key);
				}
			}
		}
		return allattrs;
	}
	
	@Override
	protected int getShellStyle() {
		// Adds maximize, minimize and resize to the default dialog style so wide tables can be
		// enlarged.
		return super.getShellStyle() | SWT.MAX | SWT.RESIZE
				| SWT.MIN;
	}
}
