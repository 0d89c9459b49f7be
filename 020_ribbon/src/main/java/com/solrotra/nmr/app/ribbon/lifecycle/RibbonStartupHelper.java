package com.solrotra.nmr.app.ribbon.lifecycle;

import com.solrotra.nmr.app.ribbon.model.RibbonConManager;
import com.solrotra.nmr.app.ribbon.model.RibbonConfigExtensionReader;
import com.solrotra.nmr.app.ribbon.model.RibbonRegionConf;
import com.solrotra.nmr.app.ribbon.model.TabConfig;
import com.solrotra.nmr.app.ribbon.platform.TitleBarColorHelper;
import com.solrotra.nmr.app.ribbon.renderer.IRibbonRenderer;
import com.solrotra.nmr.app.ribbon.renderer.RenderEngineSelector;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MTrimContribution;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.slf4j.Logger;

/**
 * Ribbon UI embedding helper (Ribbon Module - Lifecycle Coordination).
 **/
public class RibbonStartupHelper {

	private static final Logger logger = LoggerFactory.getLogger(RibbonStartupHelper.class);

	/**
	 * The shell layout captured before it is replaced with one that does nothing. It is restored
	 * and cleared on embed failure or in disposeRibbon.
	 */
	private static Layout savedShellLayout;
	/**
	 * The SWT menu bar removed from the shell during embedding. It is restored and cleared on
	 * embed failure or in disposeRibbon.
	 */
	private static Menu savedShellMenuBar;
	/**
	 * The last workbench content found. The deferred task and the resize listener search again
	 * when it is null or disposed.
	 */
	private static Composite cachedWorkbenchContent;

	private RibbonStartupHelper() {
	}

	public static void embedOnStartup(Shell shell) {
		embedOnStartup(shell, null);
	}

	public static void embedOnStartup(Shell shell, IActionBarConfigurer configurer) {
		if (shell == null || shell.isDisposed()) {
			return;
		}

		// Redraw stays off while menus are hidden and layouts swapped; the finally block turns it
		// back on, even when embedding fails.
		shell.setRedraw(false);
		try {
			savedShellLayout = shell.getLayout();
			// Hide classic Menu Bar and Trim Toolbar (original shell layout is saved for restoration in dispose)
			if (shell.getMenuBar() != null) {
				savedShellMenuBar = shell.getMenuBar();
				shell.setMenuBar(null);
			}
			hideMenuBarViaE4Model();
			hideTrimBarsViaE4Model();

			// Read all configs (including status bar) via single extension reader
			RibbonConManager configs = new RibbonConfigExtensionReader().readAllConfigs();
			RibbonRegionConf menuConfig = configs.getMenuConfig();
			RibbonRegionConf statusConfig = configs.getStatusConfig();

			// Embed Ribbon Menu
			IRibbonRenderer renderer = RenderEngineSelector.createRenderer();
			renderer.embedMenu(shell, menuConfig);
			RibbonLifecycleManager.setRenderer(renderer);

			// Embed Status Bar (only when the status config has content)
			if (statusConfig != null && hasStatusContent(statusConfig)) {
				StatusBarLifecycle statusLifecycle = new StatusBarLifecycle();
				statusLifecycle.embed(shell, statusConfig);
				RibbonLifecycleManager.setStatus(statusLifecycle);

				// Reparent StatusLine (triggered after the status bar has been embedded)
				if (configurer != null) {
					statusLifecycle.installStatusLineProxy(configurer);
				}
			}

			// 设置不做任何事的布局，手动控制 Workbench 内容位置
			shell.layout(true, true);
			// The pass above sizes children with the original layout. From here on every child's
			// bounds must be set by hand, which the resize listener does. A layout that does nothing
			// rather than none: the workbench still runs its deferred pass on the shell
			// (WBWRenderer.forceLayout), which fails on a null layout.
			shell.setLayout(new Layout() {
				@Override
				protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
					return composite.getSize();
				}

				@Override
				protected void layout(Composite composite, boolean flushCache) {
				}
			});

			// 找到 Workbench 内容容器并手动定位
			Composite workbenchContent = findWorkbenchContent(shell, renderer);
			// Cached even when null, so the deferred task below knows to look again.
			cachedWorkbenchContent = workbenchContent;
			if (workbenchContent != null) {
				positionWorkbenchContent(shell, workbenchContent, renderer);
			}

			// 更新菜单布局
			renderer.updateLayout();

			attachShellResizeListener(shell);

			// Delayed re-hiding of classic menu and trim bars
			Display.getDefault().asyncExec(() -> {
				// Runs after pending events, when the workbench may have shown its menu or trim
				// bars again or created the content composite. The shell may already be gone by
				// then.
				if (shell.isDisposed()) return;
				if (shell.getMenuBar() != null) {
					savedShellMenuBar = shell.getMenuBar();
					shell.setMenuBar(null);
				}
				hideMenuBarViaE4Model();
				hideTrimBarsViaE4Model();

				// Position workbench content if it was not found or has been disposed
				if (cachedWorkbenchContent == null || cachedWorkbenchContent.isDisposed()) {
					Composite wb = findWorkbenchContent(shell, renderer);
					if (wb != null) {
						cachedWorkbenchContent = wb;
						positionWorkbenchContent(shell, wb, renderer);
					}
				}
			});

		} catch (Exception e) {
			// Rollback: disposeRibbon disposes whatever renderer or status bar was registered and
			// gives back the layout, menu bar, title bar colour and trim bars; then rethrow so the
			// caller sees the failure.
			logger.error("Failed to embed Ribbon", e);
			disposeRibbon(shell);
			throw new RuntimeException("Failed to embed Ribbon", e);
		} finally {
			shell.setRedraw(true);
		}
	}

	/**
	 * 手动定位 Workbench 内容容器
	 */
	private static void positionWorkbenchContent(Shell shell, Composite workbenchContent, IRibbonRenderer renderer) {
		// Content fills the gap between the ribbon and the status bar. For example, client height
		// 800 with a 120-pixel ribbon and a status bar gives y = ca.y + 120 and height 800 - 120 -
		// 40 = 640.
		Rectangle ca = shell.getClientArea();
		int ribbonHeight = renderer.getMenuHeight();
		int statusHeight = 0;

		StatusBarLifecycle statusLC = RibbonLifecycleManager.getStatus();
		if (statusLC != null) {
			// Must match the fixed 40-pixel height used by StatusBarLifecycle.updateBounds.
			statusHeight = 40;
		}

		// 重新定位 Workbench 内容（从 ribbonHeight 位置开始，到 statusHeight 之前结束）
		int y = ca.y + ribbonHeight;
		int height = ca.height - ribbonHeight - statusHeight;

		workbenchContent.setBounds(ca.x, y, ca.width, height);
		workbenchContent.layout(true, true);
	}

	/**
	 * 找到 Workbench 内容容器（排除菜单和状态栏）
	 */
	private static Composite findWorkbenchContent(Shell shell, IRibbonRenderer renderer) {
		// Returns the first Composite child that is neither the menu control nor the status
		// composite, or null if there is none, so shell child order decides the match.
		Control[] children = shell.getChildren();
		Control menuControl = renderer != null ? renderer.getMenuControl() : null;
		Composite statusComp = null;
		StatusBarLifecycle statusLC = RibbonLifecycleManager.getStatus();
		if (statusLC != null) {
			statusComp = statusLC.getStatusComposite();
		}
		for (Control child : children) {
			if (child != menuControl && child != statusComp) {
				if (child instanceof Composite) {
					return (Composite) child;
				}
			}
		}
		return null;
	}

	private static void attachShellResizeListener(Shell shell) {
		// 窗口尺寸变化时重新布局菜单、状态栏和 Workbench 内容
		shell.addListener(SWT.Resize, event -> {
			if (shell.isDisposed()) return;
			IRibbonRenderer renderer = RibbonLifecycleManager.getRenderer();
			// The listener stays on the shell after disposeRibbon, but it does nothing once the
			// renderer has been cleared.
			if (renderer == null) return;

			Rectangle ca = shell.getClientArea();
			int ribbonHeight = renderer.getMenuHeight();
			int statusHeight = 0;
			// 更新菜单布局
			renderer.updateLayout();
			// Sync status bar layouts
			StatusBarLifecycle statusLC = RibbonLifecycleManager.getStatus();
			if (statusLC != null) {
				statusLC.updateBounds(shell);
				// Same fixed 40 pixels as positionWorkbenchContent; change both together.
				statusHeight = 40;
			}
			// 动态调整 Workbench 内容
			// 使用缓存的 Workbench 内容引用（避免重复查找）
			Composite wbContent = cachedWorkbenchContent;
			if (wbContent == null || wbContent.isDisposed()) {
				wbContent = findWorkbenchContent(shell, renderer);
				cachedWorkbenchContent = wbContent;
			}
			if (wbContent != null && !wbContent.isDisposed()) {
				int y = ca.y + ribbonHeight;
				int height = ca.height - ribbonHeight - statusHeight;
				wbContent.setBounds(ca.x, y, ca.width, height);
				wbContent.layout(true, true);
			}
		});
	}

	/**
	 * True only if some tab has at least one group.
	 */
	private static boolean hasStatusContent(RibbonRegionConf statusConfig) {
		if (statusConfig == null) return false;
		for (TabConfig tab : statusConfig.getTabs()) {
			if (!tab.getGroups().isEmpty()) return true;
		}
		return false;
	}

	/**
	 * Hides through the e4 model only. Unlike embedOnStartup, this leaves any SWT menu bar set on
	 * the shell.
	 */
	public static void hideClassicMenusOnStartup(Shell shell) {
		if (shell == null || shell.isDisposed()) return;
		try {
			hideMenuBarViaE4Model();
			hideTrimBarsViaE4Model();
		} catch (Exception e) {
			logger.warn("Failed to hide classic menus/trim bars", e);
		}
	}

	/**
	 * Static references are cleared first, even for a null or disposed shell, so a later embed
	 * starts clean. Shell state is restored only while the shell lives.
	 */
	public static void disposeRibbon(Shell shell) {
		// 先清空自己管理的静态变量（renderer、statusInstance 等）
		RibbonLifecycleManager.dispose();
		cachedWorkbenchContent = null;

		// 恢复标准管理的 UI 元素
		if (shell == null || shell.isDisposed()) {
			return;
		}
		if (savedShellLayout != null) {
			shell.setLayout(savedShellLayout);
			savedShellLayout = null;
		}
		if (savedShellMenuBar != null && !savedShellMenuBar.isDisposed()) {
			shell.setMenuBar(savedShellMenuBar);
		}
		savedShellMenuBar = null;
		TitleBarColorHelper.revertToDefault(shell);
		restoreTrimBars();
		shell.layout(true, true);
	}

	/**
	 * Hide Trim Bars (e.g. classic toolbar) via e4 model.
	 */
	private static void hideTrimBarsViaE4Model() {
		try {
			EModelService modelService = PlatformUI.getWorkbench().getService(EModelService.class);
			MApplication app = PlatformUI.getWorkbench().getService(MApplication.class);
			if (modelService == null || app == null) return;

			// Applies to every trimmed window in the application, not just the embedding shell.
			List<MTrimmedWindow> windows = modelService.findElements(app, null, MTrimmedWindow.class, null);
			for (MTrimmedWindow win : windows) {
				for (MTrimBar trimBar : win.getTrimBars()) {
					trimBar.setVisible(false);
				}
			}
			// The ribbon status bar shows the instrument status items, whose widgets are kept in
			// static fields: the copies the status trim would make of them after the ribbon's are
			// not rendered.
			for (MTrimContribution contribution : app.getTrimContributions()) {
				for (MTrimElement element : contribution.getChildren()) {
					String id = element.getElementId();
					if (id != null && id.startsWith("toolbar.instrument")) {
						element.setToBeRendered(false);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to hide trim bars via e4 model", e);
		}
	}

	/**
	 * Hide classic Menu Bar via e4 model (keep e4 `mainMenu` definition). And force set widget visibility to false.
	 */
	private static void hideMenuBarViaE4Model() {
		try {
			EModelService modelService = PlatformUI.getWorkbench().getService(EModelService.class);
			MApplication app = PlatformUI.getWorkbench().getService(MApplication.class);
			if (modelService == null || app == null) return;

			List<MTrimmedWindow> windows = modelService.findElements(app, null, MTrimmedWindow.class, null);
			for (MTrimmedWindow win : windows) {
				// Windows without a main menu are skipped.
				if (win.getMainMenu() == null) continue;
				// Mark as not visible
				win.getMainMenu().setVisible(false);
				// Force hide underlying SWT widget
				forceHideMenuWidget(win.getMainMenu());
			}
		} catch (Exception e) {
			logger.warn("Failed to hide menu bar via e4 model", e);
		}
	}

	/**
	 * 强制隐藏 e4 model 绑定的 SWT Menu widget（如果存在）。
	 */
	private static void forceHideMenuWidget(MUIElement menuElement) {
		try {
			// e4 model element -> widget 映射
			Object widget = menuElement.getWidget();
			// Only a widget that is a Control is touched. An SWT Menu is not a Control, so it is
			// covered only by the model flag and the setMenuBar(null) calls.
			if (widget instanceof Control) {
				Control ctrl = (Control) widget;
				if (!ctrl.isDisposed()) {
					ctrl.setVisible(false);
					Rectangle b = ctrl.getBounds();
					// Zero height as well as hidden, so a layout that still counts the control
					// gives it no space.
					ctrl.setBounds(b.x, b.y, b.width, 0);
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to force hide menu widget", e);
		}
	}

	private static void restoreTrimBars() {
		try {
			EModelService modelService = PlatformUI.getWorkbench().getService(EModelService.class);
			MApplication app = PlatformUI.getWorkbench().getService(MApplication.class);
			if (modelService == null || app == null) return;
			List<MTrimmedWindow> windows = modelService.findElements(app, null, MTrimmedWindow.class, null);
			for (MTrimmedWindow win : windows) {
				for (MTrimBar trimBar : win.getTrimBars()) {
					// Makes every trim bar visible, including any that were already hidden before
					// embedding.
					trimBar.setVisible(true);
				}
				if (win.getMainMenu() != null) {
					win.getMainMenu().setVisible(true);
				}
			}
			for (MTrimContribution contribution : app.getTrimContributions()) {
				for (MTrimElement element : contribution.getChildren()) {
					String id = element.getElementId();
					if (id != null && id.startsWith("toolbar.instrument")) {
						element.setToBeRendered(true);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to restore trim bars", e);
		}
	}
}
