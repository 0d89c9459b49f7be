/*
 * Builds the editing panel for a printed title element whose model is a DescriptionModel, and
 * writes each user choice straight back to that model. createPrivatePart lays out a bold-captioned
 * four-column group with placement, font, colour, auto-size and text-edit controls. widgetSelected
 * serves the font and colour buttons by reading the "name" and "widght" data attached to the
 * clicked button. The inherited model field is cast to DescriptionModel wherever it is used.
 */
package com.solrotra.nmr.process.prints.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.prints.action.EditESignAction;
import com.solrotra.nmr.process.prints.dialog.CInputDialog;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.utils.DPPrintConstants;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * 打印标题UI
 */
public class PrintTitleView extends PrintAbstractEditUI {

	private Button btnAutoSize = null;

	public PrintTitleView(DPElement model) {
		super(model);
	}

	@Override
	void createPrivatePart(Composite parent) {
		final DescriptionModel descriptionModel = (DescriptionModel) model;
		Group composite = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		composite.setLayout(layout);
		final GridData gd1 = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd1);
		composite.setText(descriptionModel.getTextType().getName());
		FontData fontData = composite.getFont().getFontData()[0];
		// The caption font is bold and one point larger than the group's default, so a 9-point
		// default gives a 10-point bold caption; the cast truncates any fractional height.
		Font font = ResourcesBuffer.getFont(fontData.getName(), (int) (fontData.height + 1f), SWT.BOLD);
		composite.setFont(font);

		// Reassigning parent makes every later helper add its widgets into the group instead of
		// the outer composite.
		parent = composite;
		createPlacement(parent, DPPrintConstants.Title, 4);
		createGroup(parent, Messages.PrintParaView_fontColor, 4);
		createBlack(parent);
		// The blank cell plus this three-column checkbox fill one four-column row; its initial
		// state comes from the model.
		btnAutoSize = createCheck(parent, Messages.PrintParaView_fontResize, 3, descriptionModel.isAutoFontSize());
		btnAutoSize.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The toggle is written to the model at once, with no separate apply step.
				boolean isAuto = ((Button) e.getSource()).getSelection();
				descriptionModel.setAutoFontSize(isAuto);
			}
		});
		createFont(parent, DPPrintConstants.FONT_FOR_TITLE, descriptionModel.getFont());
		createColor(parent, DPPrintConstants.COLOR_OF_TITLE, descriptionModel.getColor());

		createGroup(parent, Messages.Other, 4);
		createBlack(parent);
		Composite otherComposite = createComposite(parent, 3, 1);

		Button btnEdit = SWTUtils.addButton(otherComposite, Messages.Change, new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1));
		btnEdit.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DescriptionModel descriptionModel = (DescriptionModel) model;
				// Electronic-signature text is edited through EditESignAction instead of the
				// free-text dialog.
				if (descriptionModel.isESign()) {
					// 及修改电子签名默认值
					new EditESignAction().run();
				} else {
					CInputDialog dialog = new CInputDialog(Display.getCurrent().getActiveShell(), "Edit "
							+ descriptionModel.getTextType().getName(), "", ((DescriptionModel) model).getText(), null);
					// Multi-line input lets the title text span several lines.
					dialog.setInputTextStyle(SWT.MULTI);
					int result = dialog.open();
					// Cancelling leaves the model text unchanged; OK replaces the text and updates
					// the layout.
					if (result == Dialog.OK) {
						((DescriptionModel) model).setTextAndLayout(dialog.getValue());
					}
				}

			}

		});

	}

	public void widgetSelected(SelectionEvent e) {
		Button btn = (Button) e.getSource();
		String name = (String) btn.getData("name");
		Label label = (Label) btn.getData("widght");
		// Buttons lacking either data entry are ignored.
		if (name == null || label == null) {
			return;
		}
		DescriptionModel descriptionModel = (DescriptionModel) model;
		if (name.equals(DPPrintConstants.FONT_FOR_TITLE)) {
			FontDialog fd = new FontDialog(Display.getCurrent().getActiveShell()); // 创建窗口
			// The dialog opens with the model's current font preselected.
			fd.setFontList(descriptionModel.getFont().getFontData());
			fd.setEffectsVisible(false);
			FontData data = fd.open(); // 显示窗口
			// A null result means the dialog was cancelled, so neither the label nor the model
			// changes.
			if (data == null) {
				return;
			}
			// The font comes from ResourcesBuffer rather than being constructed here.
			Font font = ResourcesBuffer.getFont(data.getName(), data.getHeight(), data.getStyle());
			label.setText(fontString(font));
			descriptionModel.setFontAndLayout(font);

		} else if (name.equals(DPPrintConstants.COLOR_OF_TITLE)) {

			ColorDialog colorDialog = new ColorDialog(Display.getCurrent().getActiveShell());
			RGB rgb = colorDialog.open();
			if (rgb == null) {
				return;
			}
			Color color = ResourcesBuffer.getColor(rgb);
			// The label's background acts as a swatch for the chosen colour.
			label.setBackground(color);
			descriptionModel.setColor(color);
		}

	}

	/**
	 * Default selection, such as pressing Enter on a button, does nothing.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	@Override
	protected void init() {

	}

}
