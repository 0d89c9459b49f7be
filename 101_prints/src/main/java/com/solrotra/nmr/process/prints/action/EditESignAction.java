/*
 * Shows the electronic signatures stored in the active data set's file and places the chosen ones
 * as a signature text block on the print page. Run reads the signature records through getEsign,
 * which turns each record into one display line. The user picks lines in a dialog, and the picked
 * lines are joined into one text. That text goes into the page's existing signature description
 * model if DPPrintUtils finds one; otherwise it goes into a new model styled from the default
 * esign layout and added to the print container.
 */
package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.dialog.ESignatureDialog;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * 打印查看电子签名action
 *
 *
 */
public class EditESignAction extends DPAbstractAction {

	public static final String ID="com.solrotra.nmr.process.prints.popupactions.showesignature";

	public EditESignAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ShowESignAction_name);
		setLazyEnablementCalculation(false);
	}

	@Override
	protected boolean calculateEnabled() {
		// Enablement is always reported false, so this action is not enabled through the
		// framework; the edit-text action still calls run directly for signature blocks.
		return false;
	}

	@Override
	public void run() {
		IEditorPart part= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if(part==null||!(part instanceof PrintGraphicalEditor))
			return;
		PrintContainer printContainer=((PrintGraphicalEditor)part).getPrintContainer();
		// Signatures come from the file of whichever data set is currently active, not from
		// anything held in the print container.
		String filePath=NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
		//读取所有esign添加进列表
		List<String> signature=getEsign(filePath);
		// A null result means reading failed and the error dialog has already been shown.
		if(signature==null)
			return;
		if(signature.isEmpty()){
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.ShowESignAction_name, Messages.ShowESignAction_noES);
			return;
		}
		//打开对话框
		ESignatureDialog dialog=new ESignatureDialog(Display.getCurrent().getActiveShell(), Messages.ESignatureDialog_title,signature);
		String sign="";
		if(dialog.open()==Window.OK){
			List<String> text=dialog.getText();
			// Lines are joined with CRLF and no trailing break; for example, two lines a and b
			// give a, CRLF, b.
			for(int j=0;j<text.size();j++)
				if(j==text.size()-1)
					sign=sign+text.get(j);
				else
					sign=sign+text.get(j)+"\r\n";
			DescriptionModel sigModel=DPPrintUtils.getEsignModel();
			// An existing signature model found by DPPrintUtils gets the new text in place instead
			// of a second block being added.
			if(sigModel==null){
				sigModel=new DescriptionModel("esign", sign, DescriptionModel.TextType.ESIGN);
				PrintLayoutModel printLayoutModel=LayoutSingleton.getInstance().getDefaultLayoutModelByName("esign");
				sigModel.setFont(DPPrintUtils.strToFont(printLayoutModel.getFont()));
				sigModel.setColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
				sigModel.setVisible(true);
				sigModel.setTextAndLayout(sign);
				printContainer.addChild(sigModel);
			}
			else{
				sigModel.setTextAndLayout(sign);
			}
		}
	}

	/**
	 * Returns null when reading throws, after showing the error. Returns an empty list when the
	 * file has no signature text or no line has at least three fields.
	 */
	private List<String> getEsign(String filePath){
		List<String> signature=new ArrayList<String>();
		try {
			String signatures= new WnmrIn().readESignature(filePath, "");
			if(signatures==null||signatures.isEmpty())
				return signature;
			String[] sig=signatures.split("\\r?\\n");
			for(int i=0;i<sig.length;i++){
				// Each record is pipe-separated: a first field, then user name, meaning and an
				// optional comment. For example, t|u|m|c becomes t   USERNAME : u   MEANING : m
				// COMMENT : c, and fields after the fourth are ignored.
				String[] message=sig[i].split("\\|");
				if(message!=null&&message.length>=3){
					// 注释字段可能为空而被split省略
					String comment=message.length>3?message[3].trim():"";
					signature.add(message[0].trim()+"   USERNAME : "+message[1].trim()+"   MEANING : "+message[2].trim()+"   COMMENT : "+comment);
				}
			}
			return signature;
		} catch (HDFException e) {
			e.printStackTrace();
			MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.ShowESignAction_name, e.toString());
			return null;
		}
	}

}
