/*
 * Builds a JFace tree from folders on disk. Parent nodes stand for directories, and each directory
 * entry becomes a child: names ending in ".nmr" become NmrDataSet nodes and all other names become
 * nested parent nodes. A data set is expanded by reading its file's workspace node info with
 * WnmrIn. getChildren dispatches on the element type. A node's missing path is derived from its
 * parent's path plus its own name, and is then stored on the node. hasChildren lists the directory
 * again each time instead of using the stored children.
 */
package com.solrotra.nmr.autonavigator.ui;

import com.solrotra.nmr.autonavigator.util.AutoNavigatorRoot;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.AutoNavigatorParentNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;

/**
 * A content provider that provides the contents of an Nmr File.
 */
public class AutoDataContentProvider implements ITreeContentProvider {

	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Returned for element types the tree does not expand, so the viewer never receives null from
	 * this fallback.
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];
	
	/**
	 * Holds the top-level nodes for the root element, and is kept until dispose.
	 */
	private AutoNavigatorParentNode[] parents;
	/**
	 * Holds the contents of the most recently expanded data set only. Each expansion overwrites
	 * it, and a failed read sets it to null.
	 */
	private NmrData[] nmrDataContents;
	
	// -----------------------interface methods-----------------------
	
	@Override
	public void dispose() {
		// Dropping both arrays makes the next getChildren call rebuild them from disk.
		parents = null;
		nmrDataContents = null;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input element, usually an AutoNavigatorRoot, supplies the top-level nodes through
		// the same dispatch used for expansion.
		return getChildren(inputElement);
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof AutoNavigatorRoot) {
			if (parents == null)
				initializeParents(parentElement);
			return parents;
		} else if (parentElement instanceof AutoNavigatorParentNode) {
			// The directory is listed again on every expansion, so the children reflect the disk
			// at that moment.
			initializeParentNode(parentElement);
			return ((AutoNavigatorParentNode)parentElement).getChildren();
			
		} else if (parentElement instanceof NmrDataSet) {
			initializeNmrData(parentElement);
			return nmrDataContents;
		}
		
		return EMPTY_ARRAY;
	}
	
	private void initializeParentNode(Object parentElement){
		String rootPath = ((AutoNavigatorParentNode)parentElement).getPath();
		String imgName = ((AutoNavigatorParentNode)parentElement).getImgName();
		// A node created from a directory entry knows only its name. Its path is built from the
		// parent's path here.
		if(rootPath==null){
			Object parentnode = (Object) ((AutoNavigatorParentNode)parentElement).getParent();
			if(parentnode!=null&&parentnode instanceof AutoNavigatorParentNode)
			{
				// For example, a parent path "/data/proj" and a node name "teamA" give
				// "/data/proj/teamA".
				rootPath = ((AutoNavigatorParentNode)parentnode).getPath()+"/"+((AutoNavigatorParentNode)parentElement).getName();
			}
		}
		
		List<String> fileNameList = new ArrayList<String>();
		getAllFileName(rootPath,fileNameList);
		// The array is sized to all listed entries, so it has exactly one slot per entry.
		NmrDataSet[] child=new NmrDataSet[fileNameList.size()];
		
		for(int i=0;i<fileNameList.size();i++){
			// The choice between a data set and a folder node rests only on the file name suffix.
			if(fileNameList.get(i).endsWith(".nmr")){
				child[i]=new NmrDataSet(fileNameList.get(i));
			}
			else
			{
				
				((Object[])child)[i]=new AutoNavigatorParentNode(fileNameList.get(i));
				// Icons step down one level per depth: project16 children get research_team,
				// research_team children get study, and study children get folder16. Other icon
				// names leave the child's icon unset here.
				if(imgName.equals("project16"))
					((AutoNavigatorParentNode)(Object)child[i]).setImgName("research_team");
				else if(imgName.equals("research_team"))
					((AutoNavigatorParentNode)(Object)child[i]).setImgName("study");
				else if(imgName.equals("study"))
					((AutoNavigatorParentNode)(Object)child[i]).setImgName("folder16");
			}
		}
		((AutoNavigatorParentNode)parentElement).setPath(rootPath);
		((AutoNavigatorParentNode)parentElement).setChildren(child);
	}
	
	private void initializeNmrData(Object parentElement){

		// The file path comes from the parent folder's stored path plus the data set's name, so
		// the parent must have been expanded first.
		NmrDataSet node = (NmrDataSet) parentElement;
		String rootPath = null;
		Object parentnode = (Object) node.getParent();
		if(parentnode!=null&&parentnode instanceof AutoNavigatorParentNode)
		{
			rootPath = ((AutoNavigatorParentNode)parentnode).getPath()+"/"+node.getName();
		}
		File nmrfile = new File(rootPath);
		WnmrIn wnmrin = new WnmrIn();
		try {
			WorkSpace data = wnmrin.readWorkSpaceNodeInfoInNmrFile(nmrfile, "", false);
			String psname = data.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
			// The active pulse sequence name is added as a PsData entry, so it appears as one more
			// child beside the stored data.
			if (psname != null) { // PsName

				data.addNmrData(new PsData(psname));
			}
			nmrDataContents = data.getContents();
		} catch (HDFException e) {
			// An HDF read failure is only logged. getChildren then returns the null that is left
			// in nmrDataContents.
			log.warn(e.getMessage());
			nmrDataContents = null;
		}
	}
	
	private void initializeParents(Object parentElement){
	}
	
	@Override
	public Object getParent(Object element) {
		// Parent nodes report their root element. Data sets and their contents report no parent.
		if (element instanceof AutoNavigatorParentNode)
			return ((AutoNavigatorParentNode)element).getRootElement();
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		List<String> fileNameList = new ArrayList<String>();
		String rootPath = "";
		if(element instanceof AutoNavigatorParentNode)
		{
			rootPath = ((AutoNavigatorParentNode)element).getPath();
			
			if(rootPath==null){
				Object parentnode = (Object) ((AutoNavigatorParentNode)element).getParent();
				// The derived path is used only for this check and is not stored on the node.
				rootPath = ((AutoNavigatorParentNode)parentnode).getPath()+"/"+((AutoNavigatorParentNode)element).getName();
			}
		}
		else if(element instanceof NmrDataSet)
		{
			// A data set always claims children, before its file has been read.
			return true;
		}
		else if(element instanceof ParameterSet||element instanceof AbstractFidSpectrumData||element instanceof IntegralList||element instanceof PeakList)
		{
			return false;
		}
		getAllFileName(rootPath,fileNameList);
		// The node has children when its directory has at least one entry other than ".project".
		if(fileNameList.size()>0)
			return true;
		else 
			return false;
	}
	
	/**
	 * Collects the bare names, not full paths, of a directory's direct entries and skips
	 * ".project". Nothing is added when listFiles returns null, for example when the path is not a
	 * directory, which is why callers rebuild full paths themselves.
	 */
	private static void getAllFileName(String path,List<String> fileNameList)
	{
		File file = new File(path);//获得该文件夹内的所有文件
		File[] tempList = file.listFiles();
		
		if(tempList!=null){
			for (File f : tempList) {
				if (!f.getName().equals(".project"))
					fileNameList.add(f.getName());
			}
		}
	}
}
