package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.common.system.NmrGlobal;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * SWT较丰富的Composite:
 * Button      按钮。包括"单选按钮"、"复选按钮"、"下压按钮"和"推按点"
 * Text        文本框。一般用来键盘输入，可以是单行、多行，甚至可以用来输入密码。
 * Combo       自带下拉式选项按钮的文本输入框。可以当单选按钮用。
 * Group       分组组件。
 * Label       用来显示其它文字和用户说明。
 * List        列表框。
 * Scale       两端式比例尺。比旋钮更直观地显示数值。
 * Scroll Bar  滚动条。 可做为输入组件。
 * Slider 滑块        也是可做为输入组件。
 * Spinner 加减器     一种从数字输入框和扭动滚轮综合出来的输入组件。
 * Table 表格         在记录定义比较清晰的情况下最有用。比在文本框里看有格有式要直观。
 * Table Tree 拓树表格 这是一种用途特殊的组件。一般用来记录树状结构的属性参数，比如文件目录结构本身就可呈树状结构，使用树表格较直观。
 * Tree 树          树状结构浏览窗口，常用来快速浏览。
 *
 * The <code>ConfigTabItem</code> class represents a selectable user interface object
 * that represents a page in a folder's set of pages.
 * <p>
 * Note that although this class is a subclass of <code>Item</code>,
 * the "parent" building block of a ConfigTabItem is the <code>CTabFolder</code>,
 * not the <code>ConfigTabItem</code>.  Therefore, it is not possible to create
 * a subtree of items.  However, there are convenience methods for getting and
 * setting the <code>Item</code>'s text, image and tooltip.
 * </p>
 * <p>Subclasses provide a constructor taking (CTabFolder, int) and a static
 * getConfigTreePath() method.</p>
 *
 */

public abstract class ConfigTabItem extends  CTabItem {
	
	/**
	 * Subclasses need this public (CTabFolder, int) signature, because the dialog finds it by
	 * reflection and passes SWT.NONE.
	 */
	public ConfigTabItem(CTabFolder parent, int style) {
		super(parent, style);
		
		// This runs before a subclass constructor body, so only controls already under the folder
		// get the listener. Mouse movement over them refreshes the last operator time.
		addMouseListenerToAllChildren(parent,
				new MouseMoveListener() {

					@Override
					public void mouseMove(MouseEvent e) {
						NmrGlobal.getInstance()
								.setLastSoftwareOperatorTime(
										System.currentTimeMillis());
					}
				});
	}

	/**
	 * 为所有的子元素添加鼠标移动监听
	 * 
	 * @param comp
	 * @param mouseMoveListener
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		// Disposed controls are skipped, and the walk recurses into every nested Composite.
		for (Control child : comp.getChildren()) {
			if (!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if (child instanceof Composite) {
					addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
				}
			}
		}
	}
}
