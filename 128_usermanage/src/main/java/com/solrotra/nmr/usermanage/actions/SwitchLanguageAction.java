/*
 * Menu action for one language. The constructor builds the locale, the label and a flag icon. run
 * saves the language as the default and, on confirmation, passes it to the experiment control
 * service and restarts the workbench.
 */
package com.solrotra.nmr.usermanage.actions;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.usermanage.utils.Messages;

import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class SwitchLanguageAction extends Action {
	
	private Logger logger = LoggerFactory.getLogger(SwitchLanguageAction.class);

	// 国际化标签, 如, zh_CN, en
	private Locale locale;

	public SwitchLanguageAction(String language) {
		this.locale = Activator.getLocale(language);
		
		// For example, the label is "en - English" when the locale has a display name, else just
		// the language code.
		String dspName = locale.getDisplayName();
		if(dspName.isEmpty()){
			setText(language);
		}else{
			setText(language + " - " + dspName);
		}
		
		// Matched by substring with "zh" tested first, so "zh_CN" gets the Chinese icon, and a
		// code holding neither gets no icon.
		String imageStr = "";
		if(language.contains("zh")){
			imageStr = "zh_cn16.svg";
		}else if(language.contains("en")){
			imageStr = "en16.svg";
		}
		if(!imageStr.isEmpty()){
			setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(com.solrotra.nmr.usermanage.Activator.PLUGIN_ID, ("resource/icons/"+imageStr)));
		}
	}

	@Override
	public void run() {
		Locale defaultLocale = Locale.getDefault();
		// Choosing the language already in use only shows a message, and nothing is saved.
		if(defaultLocale.equals(locale)){
			MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Messages.SwitchLanguageAction_title,
					NLS.bind(Messages.SwitchLanguageAction_message_currentLanguage, getText()));
			return;
		}
		
		// Saved before asking, so declining the restart still leaves the new language as the
		// default for the next start.
		new GlobalConfigIO().setDefaultLanguage(locale.toString());

		boolean openConfirm = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), 
				Messages.SwitchLanguageAction_title,
				NLS.bind(Messages.SwitchLanguageAction_message_askRestart, getText()));
		if (openConfirm) {
			// The service call comes before the restart; a failure is only logged and the restart
			// still goes ahead.
			configLanguage(locale.toString());
			PlatformUI.getWorkbench().restart();
		}
		super.run();
	}

	/**
	 * Looks the service up by interface name through this bundle's context and logs a missing
	 * reference or service. ungetService runs whenever a reference was found, releasing the use
	 * that getService took.
	 */
	private void configLanguage(String language) {
		ServiceReference ref = com.solrotra.nmr.usermanage.Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
		if(ref==null){
			logger.error("ref == null");
		}else{
			IExpCtrlInterf service = (IExpCtrlInterf)com.solrotra.nmr.usermanage.Activator.getContext().getService(ref);
			if(service==null){
				logger.error("service is null");
			}else{
				if(!service.configLanguage(language)){
					logger.error("Failed to configure language.");
				}
			}
			com.solrotra.nmr.usermanage.Activator.getContext().ungetService(ref);
		}
	}
}
