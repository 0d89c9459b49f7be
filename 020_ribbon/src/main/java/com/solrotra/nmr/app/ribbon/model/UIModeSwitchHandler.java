/*
 * Eclipse command handler that flips the stored UI mode between MAIN_MODE and RIBBON_MODE and
 * leaves every other stored value alone. Each run loads the mode, saves the opposite one, relabels
 * the switch command so it points to the next toggle, and logs a localized restart hint; the
 * running UI is not changed. The hint goes to a syslog class reached by reflection when its bundle
 * is installed, and otherwise to this class's logger. Failures while relabeling or building the
 * hint are caught and logged, so they never reach the caller of execute.
 */
package com.solrotra.nmr.app.ribbon.model;

import com.solrotra.nmr.app.ribbon.bridge.MenuLocalization;
import com.solrotra.nmr.logging.LoggerFactory;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;

/**
 * UI 模式切换处理器 在 MAIN(传统菜单+工具栏) 和 RIBBON(功能区) 之间切换。 PRINT 模式不允许切换。 注意：模式仅保存后重启生效。
 */
public class UIModeSwitchHandler extends AbstractHandler {

	private static final Logger logger = LoggerFactory.getLogger(UIModeSwitchHandler.class);

	public static final String COMMAND_ID = "com.solrotra.nmr.app.ribbon.commands.switchUIMode";
	private static final String BUNDLE_ID = "com.solrotra.nmr.app.ribbon";
	private static final String SYSLOG_BUNDLE = "com.solrotra.nmr.core.syslog";
	private static final String SYSLOG_CLASS = "com.solrotra.nmr.core.syslog.NMRLog";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Any value other than 1 or 3, including PRINT_MODE or an unknown number, goes to the last
		// branch, where nothing is saved.
		int currentMode = UIModeConfig.loadMode();
		String label;
		int newMode;

		if (currentMode == UIModeConfig.RIBBON_MODE) {
			// 当前是 Ribbon 模式，切换到传统模式
			newMode = UIModeConfig.MAIN_MODE;
			label = MenuLocalization.resolveLabel("%mode.name.classic", BUNDLE_ID);
		} else if (currentMode == UIModeConfig.MAIN_MODE) {
			// 当前是传统模式，切换到 Ribbon 模式
			newMode = UIModeConfig.RIBBON_MODE;
			label = MenuLocalization.resolveLabel("%mode.name.modern", BUNDLE_ID);
		} else {
			// PRINT 模式，不允许通过 ribbon 切换
			logger.info("UI mode switch ignored: current mode is PRINT ({}), switch to MAIN/RIBBON after closing print window", currentMode);
			return null;
		}

		// saveMode only logs its failures, so the relabeling and the hint below still run when the
		// file was not written.
		UIModeConfig.saveMode(newMode);

		// 更新 Command label
		updateCommandLabel(newMode == UIModeConfig.RIBBON_MODE);

		// 在控制台和 syslog 中显示友好的提示
		showRestartHint(label);

		logger.info("UI mode switched to {}, will take effect after restart", label);
		return null;
	}

	private void showRestartHint(String modeName) {
		try {
			// 使用 MessageFormat 安全地填充占位符
			String template = MenuLocalization.resolveLabel("%switch.hint.switched", BUNDLE_ID);
			// The template's {0} is filled with the mode name, so "Switched to {0}" with "Ribbon"
			// gives "Switched to Ribbon"; MessageFormat treats single quotes in the template as
			// quoting.
			String message = MessageFormat.format(template, modeName);

			// 同时通过 syslog 显示
			Bundle appBundle = FrameworkUtil.getBundle(UIModeSwitchHandler.class);
			// FrameworkUtil returns null when this class was not loaded by an OSGi bundle, so only
			// the plain logger is used then.
			if (appBundle == null) {
				logger.info(message);
				return;
			}

			BundleContext ctx = appBundle.getBundleContext();
			// Bundles are matched by symbolic name, and info(String) is called with a null target,
			// so it must be static; any reflection error goes to the catch below.
			for (Bundle bundle : ctx.getBundles()) {
				if (SYSLOG_BUNDLE.equals(bundle.getSymbolicName())) {
					Class<?> nmrLogClass = bundle.loadClass(SYSLOG_CLASS);
					Method infoMethod = nmrLogClass.getMethod("info", String.class);
					infoMethod.invoke(null, message);
					return;
				}
			}
			// If the syslog bundle is unavailable, keep using the standard logger.
			logger.info(message);
		} catch (Exception e) {
			// Used when any step above throws, including a template that MessageFormat cannot
			// parse.
			logger.info("UI mode switched to {}, restart to take effect", modeName);
		}
	}

	/**
	 * 根据当前模式更新 Command label
	 */
	private void updateCommandLabel(boolean isNowRibbon) {
		try {
			ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
			if (commandService == null) {
				logger.debug("ICommandService not available, skipping command label update");
				return;
			}
			Command command = commandService.getCommand(COMMAND_ID);
			if (command != null && command.isDefined()) {
				// 根据当前模式选择对应的 label
				String labelKey = isNowRibbon ? "%command.switchUIMode.toClassic.label" : "%command.switchUIMode.toModern.label";
				String label = MenuLocalization.resolveLabel(labelKey, BUNDLE_ID);
				// The label is used as both name and description, the existing category is kept,
				// and null is passed for the parameters.
				command.define(label, label, command.getCategory(), null);
				logger.debug("Updated switch UI mode command label: {}", label);
			}
		} catch (Exception e) {
			logger.debug("Failed to update command label", e);
		}
	}

}
