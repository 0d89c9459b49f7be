/*
 * Applies the parameter edits collected in the TemplateDataCenter singleton to template jars, and
 * supplies SWT verify helpers for the editor's text fields. The two public entry points first
 * prune the modified, added and deleted lists for the acqu, proc, auto and comment parameter sets.
 * They then ask for confirmation and call readFromJarAndModify once per target jar. That method
 * stages rewritten copies of the XML parameter files, the shapes and the pulse sequence in a temp
 * folder under the template directory, and hands the folder to ZipUtil for repacking. After the
 * rewrite the shared edit state is cleared and the view reopens the template.
 */
package com.solrotra.nmr.experiment.templateedit.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.template.util.ZipUtil;
import com.solrotra.nmr.experiment.templateedit.helper.AttrName;
import com.solrotra.nmr.experiment.templateedit.helper.ParamInfoBean;
import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;
import com.solrotra.nmr.experiment.templateedit.language.Messages;
import com.solrotra.nmr.experiment.templateedit.ui.ApplyToAllDialog;
import com.solrotra.nmr.experiment.templateedit.ui.ShowModifyDialog;
import com.solrotra.nmr.experiment.templateedit.ui.TemplateEditView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds no state of its own: every method is static, and the edit lists it reads and changes all
 * belong to the TemplateDataCenter singleton.
 */
public class ModifyTemplateUtil {

	/**
	 * @wbp.parser.entryPoint
	 */
	public static void applyToSimpleFile()
	{
		// System templates are addressed by name directly under the template directory, and user
		// templates under user/<username>/. readFromJarAndModify builds its currentJar path the
		// same way, so string equality there picks the branch that takes shapes and pulse sequence
		// from the open view.
		TemplateInfoBean bean=TemplateDataCenter.getInstance().getBean();
		String tempname="";
		
		if(bean.isSystem()){
			tempname=bean.getName()+".jar";
			}
		else{
			tempname="user"+File.separator+NmrUser.username+File.separator+bean.getName()+".jar";
			}
		
		// Pruning runs before the change check and the confirmation dialog. The no-op attribute
		// edits are stripped first, and only then are the surviving modifications merged into
		// additions or dropped for deletions.
		checkModifiedList("acqu");
		checkModifiedList("proc");
		checkModifiedList("auto");
		checkModifiedList("comment");
		checkAddDeleteList("acqu");
		checkAddDeleteList("proc");
		checkAddDeleteList("auto");
		checkAddDeleteList("comment");
		// When nothing is left to apply, the user gets a warning and no jar is touched.
		if(!TemplateDataCenter.getInstance().isModified()){
			MessageDialog.openWarning(null, Messages.warningTitle, Messages.ShowModifyDialog_NoChange +"!");
			return;
		}
		// Any result other than OK abandons the apply and leaves the collected edits in place, so
		// the user can keep editing.
		ShowModifyDialog dialog=new ShowModifyDialog(Display.getDefault().getActiveShell());
		int ret=dialog.open();
		if(ret != Window.OK){
			return;
		}
		
		// Afterwards the collected edits are cleared and the template reopened, so the view shows
		// the rewritten jar. A failed rewrite keeps the edits.
		if(!readFromJarAndModify(tempname)){
			return;
		}
		TemplateDataCenter.getInstance().clear();
		TemplateDataCenter.getInstance().getTemplateEditView().openNewTemplate();
	}
	
	/**
	 * @wbp.parser.entryPoint
	 */
	public static void applyToAll()
	{
		// Uses the same pruning and confirmation as applyToSimpleFile. The difference is that the
		// target jars come from ApplyToAllDialog rather than from the open template.
		checkModifiedList("acqu");
		checkModifiedList("proc");
		checkModifiedList("auto");
		checkModifiedList("comment");
		checkAddDeleteList("acqu");
		checkAddDeleteList("proc");
		checkAddDeleteList("auto");
		checkAddDeleteList("comment");
		if(!TemplateDataCenter.getInstance().isModified()){
			MessageDialog.openWarning(null, Messages.warningTitle, Messages.ShowModifyDialog_NoChange +"!");
			return;
		}
		ShowModifyDialog dialog=new ShowModifyDialog(Display.getDefault().getActiveShell());
		int ret=dialog.open();
		if(ret != Window.OK){
			return;
		}
		// The list is read only after the dialog closes, so whatever ApplyToAllDialog puts into it
		// decides which jars are rewritten. Each entry is a path relative to the template
		// directory, and an empty list rewrites nothing.
		List<String> applylist=new ArrayList<String>();
		ApplyToAllDialog dialog2=new ApplyToAllDialog(Display.getDefault().getActiveShell(),applylist);
		
		if(dialog2.open()==Window.CANCEL){
			return;	
		}
		
		
		// Each jar is rewritten on its own and the boolean result is not consulted. A failure on
		// one jar shows its error dialog and the loop moves on, and the edits are cleared
		// afterwards in every case.
		for(String jarPath : applylist){
			readFromJarAndModify(jarPath);
		}
		TemplateDataCenter.getInstance().clear();
		TemplateDataCenter.getInstance().getTemplateEditView().openNewTemplate();
	}
	
	/**
	 * 检查添加参数集和删除参数集中是否存在交集，除去交集
	 * 在更改参数中出现的在添加参数中存在的，合并到添加参数中
	 * @param paratype
	 */
	private static void checkAddDeleteList(String paratype) {
		// paratype selects one of four list triples. Only the four literals used by the callers
		// are handled, and any other value leaves the lists null.
		List<ParamInfoBean> addParams = null;
		List<ParamInfoBean> deleteParams = null;
		List<ParamInfoBean> modifyParams = null;
		if(paratype.equals("acqu")){
			addParams = TemplateDataCenter.getInstance().getAddedAcquParamsList();
			deleteParams = TemplateDataCenter.getInstance().getDeletedAcquParamsList();
			modifyParams = TemplateDataCenter.getInstance().getModifiedAcquParamsList();
		}else if(paratype.equals("proc")){
			addParams = TemplateDataCenter.getInstance().getAddedProcParamsList();
			deleteParams = TemplateDataCenter.getInstance().getDeletedProcParamsList();
			modifyParams = TemplateDataCenter.getInstance().getModifiedProcParamsList();
		}else if(paratype.equals("auto")){
			addParams = TemplateDataCenter.getInstance().getAddedAutoParamsList();
			deleteParams = TemplateDataCenter.getInstance().getDeletedAutoParamsList();
			modifyParams = TemplateDataCenter.getInstance().getModifiedAutoParamsList();
		}else if(paratype.equals("comment")){
			addParams = TemplateDataCenter.getInstance().getAddedCommentList();
			deleteParams = TemplateDataCenter.getInstance().getDeletedCommentList();
			modifyParams = TemplateDataCenter.getInstance().getModifiedCommentList();
		}
		
		// Removal goes through both iterators, so the nested loops can shrink both lists while
		// walking them. Matching uses ParamInfoBean.equals.
		for(Iterator<ParamInfoBean> it_add= addParams.iterator();it_add.hasNext();){
			ParamInfoBean pb_add = it_add.next();
			for(Iterator<ParamInfoBean> it_delete = deleteParams.iterator();it_delete.hasNext();){
				ParamInfoBean pb_delete = it_delete.next();
				if(pb_add.equals(pb_delete)){
					it_delete.remove();
					it_add.remove();
				}				
			}
		}
		
		/**
		 * 如果在添加参数集中存在着在更改参数集中同样存在的
		 * 先将更改参数集中的属性合并到添加参数集中，再从更改参数集中删除
		 */
		List<ParamInfoBean> deletefromaddparams = new ArrayList<ParamInfoBean>();
		// Each added parameter whose name also appears among the modifications gets every
		// attribute of that modified entry copied onto it through putAttribute. The modified entry
		// is then dropped, so the parameter is written only once, as a new element.
		for(ParamInfoBean bean : addParams){
			List<String> modifyparamnames = getParaNames(modifyParams);
			if(modifyparamnames.contains(bean.getName())){
				ParamInfoBean modifyinfo = getParamInfo(modifyParams,bean.getName());
				deletefromaddparams.add(modifyinfo);
				
				HashMap<String, String> map = modifyinfo.getAttributesMap();
				Set<String> keys = map.keySet();
				for(String key : keys){
					bean.putAttribute(key, map.get(key));
				}
			}
		}
		// List.remove(Object) relies on ParamInfoBean.equals and drops the first equal entry.
		// Removing after the loop keeps modifyParams unchanged while the name list is being built.
		for(ParamInfoBean bean : deletefromaddparams){
			modifyParams.remove(bean);
		}
		
		/**
		 * 如果在删除参数集中存在着在更改参数集中同样存在的
		 * 就在更改参数集中删除 
		 */
		List<ParamInfoBean> deletefromdeleteparams = new ArrayList<ParamInfoBean>();
		// Edits to a parameter that is also being deleted are discarded, because
		// readFromJarAndModify removes that element from the XML anyway.
		for(ParamInfoBean bean : deleteParams){
			List<String> modifyparamnames = getParaNames(modifyParams);
			if(modifyparamnames.contains(bean.getName())){
				ParamInfoBean modifyinfo = getParamInfo(modifyParams,bean.getName());
				deletefromdeleteparams.add(modifyinfo);
			}
		}
		for(ParamInfoBean bean : deletefromdeleteparams){
			modifyParams.remove(bean);
		}
		
	}

	/**
	 * 检查修改参数集中是否有和原始参数集中相同的参数，对于名称相同的参数，如果参数的所有属性都一样，那么就将修改
	 * 参数集中的该参数删除。
	 * 
	 */
    private static void checkModifiedList(String paratype) {
    	// As in checkAddDeleteList, only the four paratype literals used by the callers select a
    	// pair of lists.
    	List<ParamInfoBean> modifiedParams = null;
    	List<ParamInfoBean> originalParams = null;
		if(paratype.equals("acqu")){
			modifiedParams = TemplateDataCenter.getInstance().getModifiedAcquParamsList();
			originalParams = TemplateDataCenter.getInstance().getOriginalAcquParamsList();
		}else if(paratype.equals("proc")){
			modifiedParams = TemplateDataCenter.getInstance().getModifiedProcParamsList();
			originalParams = TemplateDataCenter.getInstance().getOriginalProcParamsList();
		}else if(paratype.equals("auto")){
			modifiedParams = TemplateDataCenter.getInstance().getModifiedAutoParamsList();
			originalParams = TemplateDataCenter.getInstance().getOriginalAutoParamsList();
		}else if(paratype.equals("comment")){
			modifiedParams = TemplateDataCenter.getInstance().getModifiedCommentList();
			originalParams = TemplateDataCenter.getInstance().getOriginalCommentList();
		}
		List<ParamInfoBean> deletelist = new ArrayList<ParamInfoBean>();
		// Every attribute except the name is checked against the original bean and removed through
		// the iterator of the entry set returned by getAttributesMap. Example: original gain="10"
		// with modified gain=" 10 " and unit="dB" drops gain and keeps unit.
		for(ParamInfoBean modifiedAcquPara : modifiedParams){
    		String paraname = modifiedAcquPara.getName();
    		// A parameter with no original of the same name gets null here and keeps all of its
    		// attributes.
    		ParamInfoBean originalParaInfo = getParamInfo(originalParams,paraname);
    		Set<Entry<String,String>> entrys = modifiedAcquPara.getAttributesMap().entrySet();
    		for(Iterator<Map.Entry<String, String>> it = entrys.iterator() ; it.hasNext();){
    			Map.Entry<String, String> entry= it.next();
    			String key = entry.getKey();
    			if(key.equals(AttrName.name))continue;
    			String newvalue = entry.getValue();
    			if(originalParaInfo != null){
    				String oldvalue = originalParaInfo.getAttributeValue(key);
    				// Both sides are trimmed, so an edit that differs only by surrounding
    				// whitespace counts as unchanged.
    				if(newvalue.trim().equals(oldvalue.trim())){
    					it.remove();
    				}
    			}
    		}
    		// A bean left with a single attribute is queued for removal, and the removal happens
    		// after the loop so the list being iterated is not changed.
    		if(modifiedAcquPara.getAttributesMap().size()==1)
    			deletelist.add(modifiedAcquPara);// except name
    	}
    	for(ParamInfoBean bean : deletelist){
    		modifiedParams.remove(bean);
    	}
		
	}

	private static void saveShapesToJar(String jarPath) {
	}

	/**
	 * Rebuilds one template jar. Its XML parameter files, shapes and pulse sequence are written
	 * into templatePath/temp, that folder is renamed to the jar's base name, passed with the jar
	 * path to ZipUtil.zipCompress, and then deleted. Returns false only when the
	 * extract-and-modify phase throws; the temp folder is then removed and an error dialog names
	 * the jar.
	 */
	private static boolean readFromJarAndModify(String jarPath) {
		File templatePath=TemplateProvider.getInstance().getTemplateDirectory(true);
		File templateFile=new File(templatePath,jarPath);
		TemplateInfoBean curbean=TemplateDataCenter.getInstance().getBean();
		// Built exactly as applyToSimpleFile builds its path, so the string comparison below
		// recognises the jar that is open in the editor.
		String currentJar=curbean.getName()+".jar";
		if(!curbean.isSystem()){
			currentJar="user"+File.separator+NmrUser.username+File.separator+currentJar;
		}
		BufferedWriter bw = null;
		FileWriter fw = null;
		Document doc = null;
		JarFile jarfile = null;
		InputStream is = null;
		FileOutputStream fos = null;
		// Every call stages into this same folder name. mkdir creates only the last level, so
		// templatePath must already exist.
		File tempDir=new File(templatePath,"temp");
		if(!tempDir.exists()){
			tempDir.mkdir();
		}
		// Only these four XML files are rewritten, and they are handled in this order.
		String[] xmlnames={"acqupara.xml","procpara.xml","autopara.xml","comment.xml"};
		try{
			jarfile = new JarFile(templateFile);
			// For the jar open in the editor the shapes are taken from the view, unsaved edits
			// included. For any other jar, its existing .rf entries are copied out unchanged.
			if(currentJar.equals(jarPath)){
				TemplateEditView view=TemplateDataCenter.getInstance().getTemplateEditView();
				List<String> shapenames = view.getAllShapesOnView();
				for(String shape : shapenames){
					String content=view.getShapeContent(shape);
					File outParentFile=new File(tempDir.getAbsolutePath()+"/shapes/");
					if(!outParentFile.exists()){
						outParentFile.mkdirs();
					}
					// FileWriter is opened in append mode, so if a shape file of that name is
					// already in the staging folder, the view's content goes after it.
					fw = new FileWriter(tempDir.getAbsolutePath()+"/shapes/"+shape, true);
					bw = new BufferedWriter(fw);
					bw.append(content);
					bw.flush();
					bw.close();
					fw.close();
					bw = null;
					fw = null;
					//将当前修改保存到shapesInfile图形中
					Map<String, String> shapesInfile = TemplateDataCenter.getInstance().getShapesInFile();
					// Map.replace changes only keys already present, so a shape that shapesInFile
					// does not contain yet is not added here.
					shapesInfile.replace(shape, content);
				}
				view.removeDisposedShapes();
			}else{
				Enumeration<JarEntry> entries = jarfile.entries();
				while (entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					// Only entries ending in .rf are treated as shapes. Their folder inside the
					// jar is dropped and each one lands flat in temp/shapes.
					if(entry==null||!entry.getName().endsWith(".rf")) continue;
					is = jarfile.getInputStream(entry);
					String rfname = new File(entry.getName()).getName();
					File outFile=new File(tempDir,"shapes/"+rfname);
					FileOperator.copyFile(is, outFile,true);
					is.close();
				}
			}
			for(String xmlname : xmlnames){
				List<ParamInfoBean> modifiedParamsList = null;
        		List<ParamInfoBean> addedParamsList = null;
        		List<ParamInfoBean> deletedParamsList = null;
        		Map<String,String> modifiedAttrNames = null;
        		List<String> deletedAttrbutes = null;
				if(xmlname.equals("acqupara.xml")){
					modifiedParamsList = TemplateDataCenter.getInstance().getModifiedAcquParamsList();
					addedParamsList = TemplateDataCenter.getInstance().getAddedAcquParamsList();
					deletedParamsList = TemplateDataCenter.getInstance().getDeletedAcquParamsList();
					modifiedAttrNames = TemplateDataCenter.getInstance().getModifiedAcquAttrNames();
					deletedAttrbutes = TemplateDataCenter.getInstance().getDeletedAcquAttributes();
					
				}else if(xmlname.equals("procpara.xml")){
					modifiedParamsList = TemplateDataCenter.getInstance().getModifiedProcParamsList();
					addedParamsList = TemplateDataCenter.getInstance().getAddedProcParamsList();
					deletedParamsList = TemplateDataCenter.getInstance().getDeletedProcParamsList();
					modifiedAttrNames = TemplateDataCenter.getInstance().getModifiedProcAttrNames();
					deletedAttrbutes = TemplateDataCenter.getInstance().getDeletedProcAttributes();
				}else if(xmlname.equals("autopara.xml")){
					modifiedParamsList = TemplateDataCenter.getInstance().getModifiedAutoParamsList();
					addedParamsList = TemplateDataCenter.getInstance().getAddedAutoParamsList();
					deletedParamsList = TemplateDataCenter.getInstance().getDeletedAutoParamsList();
					modifiedAttrNames = TemplateDataCenter.getInstance().getModifiedAutoAttrNames();
					deletedAttrbutes = TemplateDataCenter.getInstance().getDeletedAutoAttributes();
					
				}else if(xmlname.equals("comment.xml")){
					modifiedParamsList = TemplateDataCenter.getInstance().getModifiedCommentList();
					addedParamsList = TemplateDataCenter.getInstance().getAddedCommentList();
					deletedParamsList = TemplateDataCenter.getInstance().getDeletedCommentList();
					// comment.xml has no deleted-attribute list, so deletedAttrbutes stays null
					// here. The comment branch below never reads it.
					modifiedAttrNames = TemplateDataCenter.getInstance().getModifiedCommentAttrNames();
				}else{
					modifiedParamsList = new ArrayList<ParamInfoBean>();
	        		addedParamsList = new ArrayList<ParamInfoBean>();
	        		deletedParamsList = new ArrayList<ParamInfoBean>();
	        		modifiedAttrNames = new HashMap<String,String>();
				}
				
				List<String> modifiedParaNames = getParaNames(modifiedParamsList);
				List<String> deletedParaNames = getParaNames(deletedParamsList);
				// The file is looked for at the jar root first, then under the first top-level
				// folder found by getDirName. A file found in neither place is skipped and
				// produces no output.
				ZipEntry zipEntry = jarfile.getEntry(xmlname);
				if(zipEntry == null){
					String dirName = getDirName(jarfile);
					if(dirName!=null&&!dirName.isEmpty())
						zipEntry = jarfile.getEntry(dirName+xmlname);
				}
				if(zipEntry != null){
					is = jarfile.getInputStream(zipEntry);
					SAXBuilder builder=new SAXBuilder();
					// 不解析外部实体
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					doc = builder.build(is);
					Element root = doc.getRootElement();
					// In comment.xml each child element is one entry named by its tag, with its
					// text as the value. The other files hold <param> elements identified by their
					// name attribute.
					if(xmlname.equals("comment.xml")){
						List<Element> paramList = root.getChildren();
						List<Element> deleteParamList = new ArrayList<Element>();
						// Elements to delete are collected and removed after the loop, because
						// JDOM's getChildren list is live and removing from it mid-iteration would
						// disturb the loop.
						for(Element param : paramList){
							String paraName = param.getName();
							if(modifiedParaNames.contains(paraName)){
								modifyComment(modifiedParamsList,paraName,param);
							}
							if(deletedParaNames.contains(paraName)){
								deleteParamList.add(param);
							}
						}
						for(Element e :deleteParamList){
							paramList.remove(e);
						}
						// Each added comment entry becomes a new element named after the
						// parameter, with its value as text, appended after the deletions.
						for(ParamInfoBean bean : addedParamsList){
							Element e = new Element(bean.getName());
							e.setText(bean.getValue());
							paramList.add(e);
						}
					}else{
						List<Element> paramList = root.getChildren("param");
						List<Element> deleteParamList = new ArrayList<Element>();
						// Each <param> goes through up to four steps in this order: its own value
						// edits, the attribute and child renames shared by all params, the
						// attribute deletions shared by all params, and marking for deletion.
						// Because renames run first, a deleted name refers to the name after
						// renaming.
						for(Element param : paramList){
							String paraName = param.getAttributeValue(AttrName.name);
							if(modifiedParaNames.contains(paraName)){
								modifyPara(modifiedParamsList,param,tempDir);
							}
							
							if(!modifiedAttrNames.isEmpty()){
								modifyParaAttrName(modifiedAttrNames,param);
							}
							
							if(!deletedAttrbutes.isEmpty()){
								deleteParaAttributes(deletedAttrbutes,param);
							}
							
							if(deletedParaNames.contains(paraName)){
								deleteParamList.add(param);
							}
						}
						for(Element e :deleteParamList){
							paramList.remove(e);
						}
						// Added params are built from attributes only, so rule and trig values
						// become plain attributes, not the child elements modifyPara makes.
						// Renames and attribute deletions are not applied to them.
						for(ParamInfoBean bean : addedParamsList){
							Element e = new Element("param");
							HashMap<String, String> map = bean.getAttributesMap();
							Set<String> keys = map.keySet();
							for(String key : keys){
								e.setAttribute(key, map.get(key) );
							}
							paramList.add(e);
						}
					}
					// The document is written pretty-printed as UTF-8 under its bare file name, so
					// a file read from a folder inside the jar lands at the staging root.
					XMLOutputter XMLOut = new XMLOutputter();
			        Format f = Format.getPrettyFormat();
			        f.setEncoding("UTF-8");
			        XMLOut.setFormat(f);
			        fos = new FileOutputStream(tempDir+File.separator+xmlname);
			        XMLOut.output(doc, fos); 
			        // sync forces the bytes to disk before the folder is renamed and zipped.
			        fos.getFD().sync(); 
					is.close();
					fos.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			deleteFile(tempDir);
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.errorTitle, jarPath + ": " + e.toString());
			return false;
		}finally{
			try {
				if(bw!=null) bw.close();
				if(fw!=null) fw.close();
				if(is!=null) is.close();
				if(jarfile!=null) jarfile.close();
				if(fos!=null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A .ps file appears in the staging folder when modifyPara has copied in a newly chosen
		// pulse sequence. Otherwise the existing sequence is written out, so the staged folder
		// still holds one.
		boolean hasCopiedPsFile=false;
		if(tempDir.isDirectory()){
			for(File file : tempDir.listFiles()){
				if(file.getName().endsWith(".ps")){
					hasCopiedPsFile=true;
				}
			}
		}
		if(!hasCopiedPsFile){
			String ps="";
			// The open template's sequence text comes from the view, unsaved edits included. Any
			// other jar's sequence is read by TemplateProvider.
			if(currentJar.equals(jarPath)){
				//直接去view中获取
				ps=TemplateDataCenter.getInstance().getTemplateEditView().getPS();
			}else{
				ps=TemplateProvider.getInstance().getPulseSequence(templateFile);
			}
			OutputStreamWriter osw = null;
			FileOutputStream fos1 = null;
			try {
				jarfile = new JarFile(templateFile);
				Enumeration<JarEntry> entries = jarfile.entries();
				String psname="";
				// The output file takes the name of the last .ps entry in the jar, with its folder
				// stripped.
				while (entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					if(entry.getName().endsWith(".ps")){
						psname = new File(entry.getName()).getName();
					}
				}
				
				fos1 = new FileOutputStream(tempDir.getAbsolutePath()+File.separator+psname);
				// The sequence is written as UTF-8 explicitly, whereas the shapes above go through
				// FileWriter with the platform default encoding.
				osw=new OutputStreamWriter(fos1, "UTF-8");
				bw = new BufferedWriter(osw);
				bw.append(ps);
				bw.flush();
			} catch (IOException e1) {
				// Errors here are only printed. The method still goes on to repack the jar and
				// returns true.
				e1.printStackTrace();
			}finally{
				try {
					if(jarfile!=null) jarfile.close();
					if(bw!=null) bw.close();
					if(fw!=null) fw.close();
					if(osw!=null) osw.close();
					if(fos1!=null) fos1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			TemplateDataCenter.getInstance().getTemplateEditView().setPsInFile(ps);
		}
		// jarfile.getName() is the jar's full path, and cutting the four-character ".jar" suffix
		// gives a folder with the jar's base name, e.g. /t/user/u/a.jar becomes /t/user/u/a.
		File dirInJar=new File(jarfile.getName().substring(0,jarfile.getName().length()-4));
		tempDir.renameTo(dirInJar);
		ZipUtil.zipCompress(templateFile.getAbsolutePath(),new File(dirInJar.getAbsolutePath()));
		// Deleting the renamed folder afterwards means no temp or base-name folder is left for the
		// next call.
		deleteFile(dirInJar);
		return true;
	}
	
	/**
	 * Each name is removed as child elements if at least one child has that name, and otherwise as
	 * an attribute. A name that exists as both loses only its children.
	 */
	private static void deleteParaAttributes(List<String> deletedParaAttributes, Element param) {
		for(String deleteAttr : deletedParaAttributes){
			Element element = param.getChild(deleteAttr);
			if(element!=null){
				param.removeChildren(deleteAttr);
			}else{
				param.removeAttribute(deleteAttr);
			}
		}
	}

	/**
	 * Each entry maps an old name to a new one. The rename applies to the first child element with
	 * the old name if there is one, otherwise to the matching attribute. Example: {"lim" to
	 * "limit"} turns <param lim="5"> into <param limit="5">.
	 */
	private static void modifyParaAttrName(Map<String, String> modifiedAttrNames, Element param) {
		for(String key : modifiedAttrNames.keySet()){
			String oldname = key;
			String newname = modifiedAttrNames.get(key);
			Element element = param.getChild(oldname);
			if(element != null){
				element.setName(newname);
			}else{
				List<Attribute> attrs = param.getAttributes();
				for(Attribute attribute : attrs){
					if(oldname.equals(attribute.getName())){
						attribute.setName(newname);
					}
				}
			}
		}
	}

	/**
	 * The caller only passes names taken from modifiedParamsList, so getParamInfo finds a bean.
	 * The entry's text is replaced by that bean's value attribute.
	 */
	private static void modifyComment(List<ParamInfoBean> modifiedParamsList, String paraName, Element param) {
		ParamInfoBean modifiedInfo=getParamInfo(modifiedParamsList, paraName);
		String value = modifiedInfo.getAttributeValue(AttrName.value);
		param.setText(value);	
	}

	private static void modifyPara(List<ParamInfoBean> modifiedParamsList, Element param,File tempDir) {
		String paraName = param.getAttributeValue(AttrName.name);
		ParamInfoBean modifiedInfo=getParamInfo(modifiedParamsList, paraName);
		HashMap<String,String> map = modifiedInfo.getAttributesMap();
		for(String key : map.keySet()){
			// rule and trig are stored as child elements, not attributes, so existing ones are
			// removed and rebuilt. Rules form a semicolon list: "a>0;b<5" becomes two <rule>
			// children, and an all-blank value just removes them.
			if(key.equals(AttrName.rule)){
				param.removeChildren(AttrName.rule);
				String rules = map.get(key);
				if(!rules.trim().isEmpty()){
					String[] rulearray = rules.split(";");
					for(String ru :rulearray){
						Element ruleElement = new Element("rule");
						ruleElement.setText(ru);
						param.addContent(ruleElement);
					}
				}
				continue;
			}else if(key.equals(AttrName.trig)){
				param.removeChildren(AttrName.trig);
				String trig = map.get(key);
				if(!trig.trim().isEmpty()){
					Element trigElement = new Element("trig");
					trigElement.setText(trig);
					param.addContent(trigElement);
				}
				continue;
			}
			String attrvalue = map.get(key);
			// An empty value deletes the attribute. Any other value sets or overwrites it.
			if(attrvalue.isEmpty()){
				param.removeAttribute(key);
			}else{
				param.setAttribute(key, attrvalue);
			}
		}
		// For parameters whose name starts with pulseshape, the new value names a file in the
		// shape library. That file is copied into temp/shapes under its base name, so "sub/g.rf"
		// lands as shapes/g.rf.
		if(modifiedInfo.getName().startsWith("pulseshape")){
			for(String key : map.keySet()){
				if(key.equals(AttrName.value)){
					String shapename= map.get(key);
					
					File shapedir=new File(tempDir,"shapes");
				    if(!shapedir.exists()){
				    	shapedir.mkdirs();
				    }
					File inFile=new File(SystemPathManager.getShapelibPath(),shapename);
					File outFile = new File(shapedir,new File(shapename).getName());
					FileOperator.copyFile(inFile,outFile, true);
				}
			}
		}
		// Parameters whose name starts with pulseseq likewise copy <value>.ps from the
		// pulse-sequence library into the staging root. readFromJarAndModify later finds this file
		// and then does not write out the old sequence.
		if(modifiedInfo.getName().startsWith("pulseseq")){
			for(String key : map.keySet()){
				if(key.equals(AttrName.value)){
					String pulseseqname= map.get(key)+".ps";
					
					if(!tempDir.exists()){
				    	tempDir.mkdirs();
				    }
					File inFile=new File(SystemPathManager.getPslibPath(),pulseseqname);
					File outFile = new File(tempDir,new File(pulseseqname).getName());
					FileOperator.copyFile(inFile,outFile, true);
				}
			}
		}
	}

	/**
	 * Deletes depth-first, since File.delete fails on a non-empty folder. Returns false for a
	 * missing path; for a folder, only the final delete decides the result and failures on its
	 * children are ignored.
	 */
	public static boolean deleteFile(File dirFile){
		if(!dirFile.exists()){
			return false;
		}
		if(dirFile.isFile()){
			return dirFile.delete();
		}else{
			for(File file : dirFile.listFiles()){
				deleteFile(file);
			}
		}
		return dirFile.delete();
	}
	
	/**
	 * 取得参数集中各参数的名称
	 * @param paramsList
	 * @return
	 */
	public static List<String> getParaNames(List<ParamInfoBean> paramsList) {
		// Names come from the name attribute, and beans without one are left out. The result can
		// therefore be shorter than the input, and its indexes need not line up with the beans.
		List<String> namelist = new ArrayList<String>();
		for(ParamInfoBean bean : paramsList){
			String name=bean.getAttributeValue(AttrName.name);
			if(name!= null)
			namelist.add(name);
		}
		return namelist;
	}
	public static ParamInfoBean getParamInfo(List<ParamInfoBean> paramsList,
			String name) {
		// Linear search returning the first bean whose name attribute equals name, or null when
		// none matches. Every bean in the list must carry a name attribute, since its value is
		// dereferenced.
		for(ParamInfoBean bean : paramsList){
			if(bean.getAttributeValue(AttrName.name).equals(name)) return bean;
		}
		return null;
	}

	private static void function() {
		IRunnableWithProgress runnableWithProgress=new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				monitor.beginTask("开始执行.......", 20);
				int i=0;
				while (!monitor.isCanceled()) {
					i++;
					if(i==20){
						i=0;
						monitor.beginTask("正在执行中", 20);
					}
					try {
						Thread.sleep(99);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					monitor.worked(1);// 这里添加工作量
				}
				monitor.done();//完成
				
			}
		};
		try {
			new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, true, runnableWithProgress);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * 获得jar内部文件夹名称,默认第一个目录为参数文件目录
	 * @param jarfile
	 * @return
	 */
	public static String getDirName(JarFile jarfile) {
		// Returns the top-level folder of the first entry that has one, skipping the META-INF
		// folder, with its trailing slash, e.g. "abc/acqupara.xml" gives "abc/". Returns null if
		// every other entry is at the root.
		Enumeration<JarEntry> entries = jarfile.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			NmrLog4j.log().debug("Current entry name: "+name);
			int index = name.indexOf("/");
			// Entries under META-INF are passed over, since that folder holds the jar manifest
			// rather than template files.
			if(index!=-1 && !name.startsWith("META-INF/")){
				try{
					return name.substring(0, index+1);
				}catch(Exception e){
					NmrLog4j.log().error("Get internal folder name error. "+name.substring(0, index));
				}
			}
		}
		return null;
	}
	
	/**
	 * 按正则表达式校验控件的输入
	 * @param e
	 * @param regexp
	 * @return
	 */
	public static boolean verifyText(VerifyEvent e,String regexp){
		// Only the inserted fragment e.text is matched, not the field's resulting content.
		// Matching input is allowed, non-matching non-empty input is rejected, and empty text, as
		// sent by deletions, is allowed. Example: with "[0-9]*", typing "7" passes and "x" is
		// blocked.
		Pattern pattern=Pattern.compile(regexp);
		Matcher matcher=pattern.matcher(e.text);
		if(matcher.matches()){
			e.doit=true;
		}else if(e.text.length()>0){
			e.doit=false;
		}else{
			e.doit=true;
		}
		return e.doit;
	}
	
	/**
	 * 某些控件的修改只能输入浮点数
	 * @param e
	 */
	public static void verifyFloat(VerifyEvent e) {
        // The Backspace and Delete keys pass without any check.
        if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL) {// 删除和退格可以操作
            e.doit = true;
            return;
        }
        // 初始化为不允许操作
        e.doit = false;
        Text text = (Text) e.widget;
        // 先存下原来的字符串
        String textStr = text.getText();
        // 输入单个字符;start是指要插入的位置，end指要删除的位置
        if (e.text.length() == 1) {
            char myChar = e.text.charAt(0);
            if (myChar == 45) { // 为负号
                if (e.start == 0) {
                    e.doit = true;
                }// 在开头加负号
            } else if (myChar == 46) { // 为.
                if (textStr.indexOf(".") == -1 && e.start != 0) {
                    e.doit = true;
                } // 不存在.号
            } else if (myChar >= '0' && myChar <= '9') { // 是数字
                e.doit = true;
            }
            return;
        }
        // 多字符输入，校验替换后的整个字符串
        try {
            StringBuffer buffer = new StringBuffer(textStr);
            buffer.delete(e.start, e.end);
            buffer.insert(e.start, e.text);
            Float.valueOf(buffer.toString());
            e.doit = true;
        } catch (NumberFormatException nfe) {
            e.doit = false;
        }
    }
	
	public static void verifyMaxMin(VerifyEvent e,double min,double max) {  
	        Text text = (Text) e.getSource();  
	        String oldStr = text.getText();  
	        // Rebuilds the text as it will be after the edit, by splicing e.text between the
	        // untouched prefix and suffix.
	        String newStr = oldStr.substring(0, e.start) + e.text  
	                + oldStr.substring(e.end);  
	        boolean isValid = true;  
	        try {  
	            // Empty text and a lone "-" are allowed, so the user can clear the field or start
	            // a negative number.
	            if (newStr.equals("")) {  
	                isValid = true;  
	            } else {  
	                double n = Double.parseDouble(newStr);  
	                // Example: with min 0 and max 100, typing "5" after "10" gives "105", which is
	                // rejected.
	                if (n < min || n > max) {  
	                    isValid = false;  
	                }  
	            }  
	        } catch (NumberFormatException e1) {  
	            isValid = false;  
	            if (newStr.equals("-")) {  
	                isValid = true;  
	            }  
	        }  
	        // Only ever clears doit and never sets it to true, so a rejection by an earlier
	        // listener on the same event stands.
	        if (!isValid) {  
	            e.doit = false;  
	        }  
	    }  

	
	
	
	private static void showModifiedParams() {
		System.out.println("----------------Acqu--------------------------------------");
		List<ParamInfoBean> params = TemplateDataCenter.getInstance().getModifiedAcquParamsList();
		for(ParamInfoBean pib : params){
			String info="";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		List<ParamInfoBean> addParam = TemplateDataCenter.getInstance().getAddedAcquParamsList();
		for(ParamInfoBean pib : addParam){
			String info="add Parameter : ";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		List<ParamInfoBean> deleteParam = TemplateDataCenter.getInstance().getDeletedAcquParamsList();
		for(ParamInfoBean pib : deleteParam){
			String info="delete Parameter : ";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		System.out.println("----------------Proc--------------------------------------");
		params = TemplateDataCenter.getInstance().getModifiedProcParamsList();
		for(ParamInfoBean pib : params){
			String info="";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		addParam = TemplateDataCenter.getInstance().getAddedProcParamsList();
		for(ParamInfoBean pib : addParam){
			String info="add Parameter : ";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		deleteParam = TemplateDataCenter.getInstance().getDeletedProcParamsList();
		for(ParamInfoBean pib : deleteParam){
			String info="delete Parameter : ";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		System.out.println("----------------Auto--------------------------------------");
		params = TemplateDataCenter.getInstance().getModifiedAutoParamsList();
		for(ParamInfoBean pib : params){
			String info="";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		addParam =TemplateDataCenter.getInstance().getAddedAutoParamsList();
		for(ParamInfoBean pib : addParam){
			String info="add Parameter : ";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
		deleteParam = TemplateDataCenter.getInstance().getDeletedAutoParamsList();
		for(ParamInfoBean pib : deleteParam){
			String info="delete Parameter : ";
			HashMap<String,String> map = pib.getAttributesMap();
			for(String attr:map.keySet()){
				String value = map.get(attr);
				info+=attr+":"+value+"  ";
			}
			System.out.println(info);
		}
	}
	
	
	
}
