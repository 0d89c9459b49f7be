/*
 * Converts auto-shim settings between the forms they take: lists and arrays in memory, single
 * space-separated strings for templates and preferences, and underscore-joined strings for the
 * members of one coil group. model2PersistStr and changeListToString undo persist2ModelStr for
 * tokens without spaces, and changeStringToList builds on persist2ModelStr. The class also reads
 * the coil names of the system "shim" parameter group, leaving out z0. It can write a default XML
 * parameter file whose tuning and simplex groups use the same underscore format.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.param;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 自动匀场数据转换工具类,完成各种转换和部分业务逻辑
 *
 */
public class AutoShimParamUtil {
	/**
	 * Primander List转成String Array
	 * @param strList
	 * @return
	 */
	public static String[] changeListToArray(List<String> strList) {
		// Null and empty input both give a new zero-length array, so callers never receive null.
		if (strList != null && strList.size() > 0) {
			String[] strs = new String[strList.size()];
			// toArray fills the presized array in list order.
			return strList.toArray(strs);
		}
		return new String[0];
	}

	/**
	 * String Array转成模板文件和界面参数持久化所需的字符串
	 * 
	 * @param strArray
	 * @return
	 */
	public static String model2PersistStr(String[] strArray) {
		// Null or empty gives "", which persist2ModelStr turns back into an empty array.
		if (strArray == null || strArray.length == 0) { return ""; }
		StringBuffer outputStringBuffer = new StringBuffer();
		for (int i = 0; i < strArray.length; i++) {
			outputStringBuffer.append(strArray[i]);
			// The separator goes only between elements, so ["z1","z1_x1_y1"] gives "z1 z1_x1_y1";
			// a null element is appended as the text "null".
			if (i != strArray.length - 1) {
				outputStringBuffer.append(" ");
			}
		}
		return outputStringBuffer.toString();
	}

	/**
	 * List转成模板文件和界面参数持久化所需的字符串
	 * 
	 * @param list
	 * @return
	 */
	public static String changeListToString(List<String> list) {
		// This is the same space join as model2PersistStr, but it reads from a List.
		if (list == null || list.size() == 0) { return ""; }
		StringBuffer outputStringBuffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			outputStringBuffer.append(list.get(i));
			if (i != list.size() - 1) {
				outputStringBuffer.append(" ");
			}
		}
		return outputStringBuffer.toString();
	}
	
	/**
	 * 模板文件中读出的字符串转换为LinkedList
	 * 
	 * @param str
	 * @return
	 */
	public static LinkedList<String> changeStringToList(String str) {
		// persist2ModelStr returns an empty array rather than null for null or empty input, so ""
		// yields an empty list.
		String[] strArray = persist2ModelStr(str);
		if (strArray != null) {
			LinkedList<String> list = new LinkedList<>();
			for (int i = 0; i < strArray.length; i++) {
				// Inserting at index i is an append, because the list already holds i elements.
				list.add(i, strArray[i]);
			}
			return list;
		}
		return null;
	}

	/**
	 * String Array转成List
	 * @param strArr
	 * @return
	 */
	public static List<String> changeStringArrToList(String[] strArr) {
		// Null input gives null, while an empty array gives an empty list.
		if (strArr != null) {
			List<String> list = new ArrayList<>();
			for (int i = 0; i < strArr.length; i++) {
				list.add(i, strArr[i]);
			}
			return list;
		}
		return null;
	}

	/**
	 * 模板文件和持久化文件的字符串转成字符串数组
	 * 
	 * @param str
	 * @return
	 */
	public static String[] persist2ModelStr(String str) {
		if (str == null || str.length() == 0) { return new String[0]; }
		// A run of spaces counts as one separator, so "z1  z2" gives ["z1","z2"]. Trailing spaces
		// are dropped, but a leading space yields a leading empty token (" z1" gives ["","z1"]),
		// and tabs are not separators.
		return str.split("[ ]+");
	}

	/**
	 * 以下划线为分隔符,String array转成String.
	 *
	 * @param strArray
	 * @return
	 */
	public static String changeStrArrayToString(String[] strArray) {
		// Joins with underscores, so ["4","4","4"] gives "4_4_4", the per-coil format inside one
		// group; null and an empty array both give "".
		if (strArray != null) {
			StringBuffer outputStringBuffer = new StringBuffer();
			for (int i = 0; i < strArray.length; i++) {
				outputStringBuffer.append(strArray[i]);
				if (i != strArray.length - 1) {
					outputStringBuffer.append("_");
				}
			}
			return outputStringBuffer.toString();
		}
		return "";
	}

	/**
	 * 返回shim组内所有的线圈名称.
	 * @return
	 */
	public static String[] getShimCoils() {
		// z0 is taken out of a copy: the group's own list is copy-on-write and its iterator
		// cannot remove.
		List<Parameter> params = new java.util.ArrayList<>(SysParameters.getInstance().getGroup("shim").getParameters());
		for(Iterator<Parameter> it = params.iterator(); it.hasNext();){
			Parameter ps = it.next();
			// Every parameter named z0 is dropped, and the remaining ones keep their group order.
			if(ps.getName().equals("z0")){
				it.remove();
			}
		}
		// The array is sized after the removal, so it has no empty slots.
		String[] shimCoils = new String[params.size()];
		Parameter param = null;
		for (int i = 0; i < params.size(); i++) {
			param = params.get(i);
			shimCoils[i] = param.getName();
		}
		return shimCoils;
	}
	
	//创建默认的xml参数文件
	public static boolean setDefaultParams(String filepath){
		// The whole tree is built in memory; nothing touches the disk until the stream opens.
		Element root = new Element("parameters");//新建根节点
		Document doc = new Document(root);//把根节点添加到文档中。
		Element eva=new Element("Evaluate");
		root.addContent(eva);
			Element fidp=new Element("param");
			eva.addContent(fidp);
			fidp.setAttribute("name", "FIDArea");
			Element locklevelp=new Element("param");
			eva.addContent(locklevelp);
			locklevelp.setAttribute("name", "LockLevel");
		Element tunL=new Element("Tuning_lowres");
		root.addContent(tunL);
			Element Tunp1=new Element("param");
			tunL.addContent(Tunp1);
			Tunp1.setAttribute("name","z1");
			// Step and iteration lists are underscore-joined in the same coil order as the name,
			// so z1_x1_y1 pairs with 120_200_200 and 4_4_4.
			Tunp1.setAttribute("step","120");
			Tunp1.setAttribute("iteration", "4");
			Element Tunp2=new Element("param");
			tunL.addContent(Tunp2);
			Tunp2.setAttribute("name","z1_x1_y1");
			Tunp2.setAttribute("step","120_200_200");
			Tunp2.setAttribute("iteration", "4_4_4");
			Element Tunp3=new Element("param");
			tunL.addContent(Tunp3);
			Tunp3.setAttribute("name","z1_z2_z1");
			Tunp3.setAttribute("step","120_300_60");
			Tunp3.setAttribute("iteration", "4_4_4");
			Element Tunp4=new Element("param");
			tunL.addContent(Tunp4);
			Tunp4.setAttribute("name","z1_z2_x1_y1_zx_zy_z1");
			Tunp4.setAttribute("step","120_300_200_200_300_300_60");
			Tunp4.setAttribute("iteration", "4_4_4_4_4_4_4");
		Element tunH=new Element("Tuning_highres");
		root.addContent(tunH);
			Element Tunph1=new Element("param");
			tunH.addContent(Tunph1);
			Tunph1.setAttribute("name","z1");
			// Each high-resolution step is 16 times its low-resolution counterpart (120 to 1920,
			// 300 to 4800, 60 to 960), while the iteration counts stay the same.
			Tunph1.setAttribute("step","1920");
			Tunph1.setAttribute("iteration", "4");
			Element Tunph2=new Element("param");
			tunH.addContent(Tunph2);
			Tunph2.setAttribute("name","z1_x1_y1");
			Tunph2.setAttribute("step","1920_3200_3200");
			Tunph2.setAttribute("iteration", "4_4_4");
			Element Tunph3=new Element("param");
			tunH.addContent(Tunph3);
			Tunph3.setAttribute("name","z1_z2_z1");
			Tunph3.setAttribute("step","1920_4800_960");
			Tunph3.setAttribute("iteration", "4_4_4");
			Element Tunph4=new Element("param");
			tunH.addContent(Tunph4);
			Tunph4.setAttribute("name","z1_z2_x1_y1_zx_zy_z1");
			Tunph4.setAttribute("step","1920_4800_3200_3200_4800_4800_960");
			Tunph4.setAttribute("iteration", "4_4_4_4_4_4_4");
		Element sim=new Element("Simplex");
		root.addContent(sim);
			// Simplex groups carry one iteration count per group and no step list.
			Element scp1=new Element("param");
			sim.addContent(scp1);
			scp1.setAttribute("name","z1_z2_z3_z4_z5");
			scp1.setAttribute("iteration", "15");
			Element scp2=new Element("param");
			sim.addContent(scp2);
			scp2.setAttribute("name","z1_z2_c3_s3");
			scp2.setAttribute("iteration", "15");
			Element scp3=new Element("param");
			sim.addContent(scp3);
			scp3.setAttribute("name","z1_z2_x1_y1_zx_zy");
			scp3.setAttribute("iteration", "15");
			Element scp4=new Element("param");
			sim.addContent(scp4);
			scp4.setAttribute("name","z1_z2_x1_y1_zx_zy_c2_s2");
			scp4.setAttribute("iteration", "15");
			Element scp5=new Element("param");
			sim.addContent(scp5);
			scp5.setAttribute("name","x1_y1_zx_zy_z2x_z2y_z3x_z3y");
			scp5.setAttribute("iteration", "15");
			Element scp6=new Element("param");
			sim.addContent(scp6);
			scp6.setAttribute("name","z1_z2_c2_s2_zc2_zs2");
			scp6.setAttribute("iteration", "15");
		XMLOutputter xmlOut = new XMLOutputter();//实现了将文件输出到文件的各种方法。
		// try-with-resources closes the stream on failure as well; opening it creates the file or
		// truncates an existing one.
		try(FileOutputStream out = new FileOutputStream(filepath)){
			//设置输出的样式,生成以下格式的内容：
			//	<parent>
			//		<child></child>
			//	</parent>
			Format f=Format.getPrettyFormat();//获取Format对象，设置缩减结构为getPrettyFormat()
			f.setEncoding("UTF-8");//设置编码格式
			xmlOut.setFormat(f);
			//将doc文档中的内容写入到filepath指定的文件中
			xmlOut.output(doc, out);
		}catch(Exception e){
			// Any exception from opening or writing is reported only as false, and the file may be
			// left empty or partly written.
			return false;
		}
		return true;
	}
}
