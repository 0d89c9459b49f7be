/*
 * Builds the tree models for the import page and reads the current Navigator selection.
 * scanDirAndBuildDirTree walks a folder recursively, turning folders into parent nodes and .nmr
 * files into leaves, while buildFileTree adds only the files directly inside one folder. Every
 * node is linked in both directions, through addChild on the parent and setParentNode on the
 * child.
 */
package com.solrotra.nmr.importdata.logic;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.importdata.ui.model.TreeNode;
import com.solrotra.nmr.importdata.ui.model.TreeParentNode;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ImportPageUtil {

	/**
	 * 扫描文件夹，建立文件夹树
	 * @param parentNode
	 * @param selectedFile
	 */
	public static void scanDirAndBuildDirTree(TreeParentNode parentNode, File selectedFile) {
		// Files other than .nmr are ignored; a .nmr file passed in becomes a parent node with no
		// children, because listFiles returns null for a file.
		if (selectedFile.isFile() && !selectedFile.getName().endsWith(".nmr")) {
			return;
		}
		TreeParentNode selectedNode = null;
		// A root's getName is empty, so roots are labelled with their full path, e.g. "C:\".
		if (isDiskDir(selectedFile)) {
			selectedNode = new TreeParentNode(selectedFile.getAbsolutePath() ,
					selectedFile);
		} else {
			selectedNode = new TreeParentNode(selectedFile.getName(),
					selectedFile);
		}
		parentNode.addChild(selectedNode);
		selectedNode.setParentNode(parentNode);

		File[] files = selectedFile.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// These system folders are skipped at every level of the walk.
				if (file.getName().equals(
						"$RECYCLE.BIN")										
						|| file.getName().equals(
								"System Volume Information")) {
					//废纸篓与系统文件
					continue;
				}

				scanDirAndBuildDirTree(selectedNode, file);
			} else if (file.isFile() && file.getName().endsWith(".nmr")) {
				TreeNode nmrFileNode = new TreeNode(file.getName(), file);
				selectedNode.addChild(nmrFileNode);
				nmrFileNode.setParentNode(selectedNode);				
			}

		}

	}

	/**
	 * 判断是否为根文件夹
	 * @param file
	 * @return
	 */
	public static boolean isDiskDir(File file) {
		// True only for an existing file with no parent, i.e. a root such as "/" or "C:\".
		if (file.exists() && file.getParent() == null)
			return true;

		return false;
	}

	/**
	 * 建立文件树
	 * @param parent
	 * @param file
	 */
	public static void buildFileTree(TreeParentNode parent, File file) {
		if (file == null || file.exists() == false) {
			return;
		}

		if (file.isFile()) {
			NmrLog4j.log().error("\"" + file.getAbsolutePath() + "\" is a file in the local system.");
			return;
		}

		File[] fs = file.listFiles();
		if (fs == null) {
			NmrLog4j.log().error("There maybe an I/O error.");
			return;
		} else if (fs.length == 0) {
			return;
		}

		for (File f : fs) {
			// Only direct child files become leaves, with no extension filter; subfolders are
			// neither added nor entered.
			if (true == f.isFile()) {
				TreeNode node = new TreeNode(f.getName(), f);
				parent.addChild(node);
				node.setParentNode(parent);
			}
		}
	}

	/**
	 * 获取在Navigator（Explorer）视图被选中的文件夹
	 * @return
	 */
	public static IResource getExplorerContainer() {
		Object selectionObject = SelectionUtil.getFirstElementInSelection();
		// Only a project or folder is returned; any other first element, or an empty selection,
		// gives null.
		if (selectionObject instanceof IProject
				|| selectionObject instanceof IFolder) {
			return (IResource) selectionObject;
		}
		return null;
	}
}
