/*
 * Loads parameter sets from XML and saves them back. read builds a ParameterSet from the root's
 * param children: name, value and type come from attributes, other attributes are kept, rule texts
 * are collected along with an optional trig element, and ParameterFactory builds each Parameter.
 * readMatrix does the same for items nested under boards elements and adds max/min bounds to each
 * item. writeTo produces the shape read expects, a parameters root with one param element per
 * parameter. Both stream readers close the stream they are given and return null on failure.
 */
package com.solrotra.nmr.sysparameter.io;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sysparameter.manage.SysParamConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 * XML格式的配置文件读写类
 */
public class SysParamXMLIO
{

	/**
	 * 读取指定路径的参数设置文件
	 * 
	 * @param groupName
	 *            参数组名
	 * @param filePath
	 *            文件所在路径
	 * @return ParameterSet
	 */
	public ParameterSet read(String groupName, String filePath)
	{
		try
		{
			// A missing file prints the stack trace and returns null; otherwise read(String,
			// InputStream) closes the stream opened here.
			return read(groupName,new FileInputStream(filePath));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取梯度矩阵参数
	 * 
	 * @param groupName
	 * @param filePath
	 * @return
	 */
	public ParameterSet readShimMatrix(String groupName, String filePath)
	{
		try
		{
			// Unlike read, a missing matrix file returns null without printing anything.
			return readMatrix(groupName,new FileInputStream(filePath));
		}
		catch (FileNotFoundException e)
		{
			// 文件不存在时返回null
		}
		return null;
	}

	/**
	 * 读取参数文件，并返回一个参数集合
	 * 
	 * @param in
	 *            参数文件输入流
	 * @return 参数集合
	 */
	public ParameterSet read(String groupName, InputStream in)
	{
		// The set is created before parsing and dropped if anything fails, so callers get either a
		// complete set or null.
		ParameterSet paramSet = new ParameterSet(groupName);
		try
		{
			// 构造XML文档元素
			SAXBuilder sb = new SAXBuilder();
			// 禁止解析外部实体
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// With external general and parameter entities turned off, entity references to
			// outside resources are not loaded while the document is built.
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 从文件流中加载XML文档
			Document doc = sb.build(in); // 读取XML文档
			Element root = doc.getRootElement(); // 取得根元素,

			// 获取参数配置集合
			List<?> itemList = root.getChildren(SysParamConstants.PARAM_TAG_ITEM); // 根据名称提取子元素
			Iterator<?> itemItor = itemList.iterator(); // so list is ready
			while (itemItor.hasNext()) // and iterator traverses through the
										// elements in list
			{
				Element item = (Element) itemItor.next(); // each element of the
															// list is a
															// parameter
				String name = "";
				String value = "";
				String type = "";
				LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
				// Attributes are matched by name: name, value and type fill the three strings, and
				// every other attribute goes into the ordered map in document order. A missing
				// name, value or type stays an empty string.
				List<Attribute> listAttributes = item.getAttributes(); // 获取元素属性
				for (int i = 0; i < listAttributes.size(); i++)
				{
					if (listAttributes.get(i).getName().equals(SysParamConstants.PARAM_TAG_ATTRIBUTE_NAME))
					{
						name = item.getAttributeValue(SysParamConstants.PARAM_TAG_ATTRIBUTE_NAME); // parameter
																									// name
					}
					else if (listAttributes.get(i).getName().equals(SysParamConstants.PARAM_TAG_ATTRIBUTE_VALUE))
					{
						value = item.getAttributeValue(SysParamConstants.PARAM_TAG_ATTRIBUTE_VALUE); // parameter
																										// value
					}
					else if (listAttributes.get(i).getName().equals(SysParamConstants.PARAM_TAG_ATTRIBUTE_TYPE))
					{
						type = item.getAttributeValue(SysParamConstants.PARAM_TAG_ATTRIBUTE_TYPE); // paramter
																									// type
					}
					else
					// 暂时认定除name\value\type外都是属性
					{
						attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue()); // 保存新参数属性
					}

				}

				// Each rule child adds its text, untrimmed, in document order.
				List<String> rules = new ArrayList<String>();
				List<?> ruleList = item.getChildren(SysParamConstants.PARAM_TAG_RULE);
				Iterator<?> ruleItor = ruleList.iterator();
				while (ruleItor.hasNext()) // for each rule in the list
				{
					Element rule = (Element) ruleItor.next(); // one element
																// represent one
																// rule
					rules.add(rule.getText());
				}

				String trigger = null;
				// Only the first trig child is used, and getValue joins all text beneath it;
				// trigger stays null when there is no trig child.
				Element triggerElem = item.getChild(SysParamConstants.PARAM_TAG_TRIGGER);
				if (triggerElem != null)
				{
					trigger = triggerElem.getValue();
				}

				// 建立新参数并加入参数集
				Parameter param = ParameterFactory.creatParameter(type, name, value, attributes, rules, trigger);
				paramSet.addParameter(param);
			}
			return paramSet;
		}
		catch (Exception e)
		{
			// 打印异常，返回null
			e.printStackTrace();
			// Catching Exception means any exception thrown while parsing or while building and
			// adding parameters also ends in null.
			return null;
		}
		finally
		{
			// The caller's stream is closed here on success and on failure, so it cannot be reused
			// after the call.
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 读取梯度文件，并返回一个参数集合
	 * 
	 * @param groupName
	 *            参数组名
	 * @param in
	 *            参数文件输入流
	 * @return 参数集合
	 */
	public ParameterSet readMatrix(String groupName, InputStream in)
	{
		ParameterSet paramSet = new ParameterSet(groupName);
		try
		{
			// 构造XML文档元素
			SAXBuilder sb = new SAXBuilder();
			// 禁止解析外部实体
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 从文件流中加载XML文档
			Document doc = sb.build(in); // 读取XML文档
			Element root = doc.getRootElement(); // 取得根元素

			// Expected nesting is root, then boards, then any child as a board, then any child as
			// an item; board and item children are taken whatever their element names.
			List<?> boardsItemList = root.getChildren("boards");
			for (int i = 0; i < boardsItemList.size(); i++)
			{
				Element boardsItem = (Element) boardsItemList.get(i);
				List<?> boardItemList = boardsItem.getChildren();
				for (int j = 0; j < boardItemList.size(); j++)
				{
					Element boardItem = (Element) boardItemList.get(j);
					List<?> paramsItemList = boardItem.getChildren();
					for (int k = 0; k < paramsItemList.size(); k++)
					{
						Element item = (Element) paramsItemList.get(k);
						String name = "";
						String value = "";
						String type = "";
						LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
						List<Attribute> listAttributes = item.getAttributes(); // 获取元素属性
						for (int m = 0; m < listAttributes.size(); m++)
						{
							if (listAttributes.get(m).getName().equals("name"))
							{
								name = item.getAttributeValue("name"); // 参数名称
							}
							else if (listAttributes.get(m).getName().equals("value"))
							{
								value = item.getAttributeValue("value"); // 参数值
							}
							else if (listAttributes.get(m).getName().equals("type"))
							{
								type = item.getAttributeValue("type"); // 参数类型
							}
							else
							// 暂时认定除name、value、type外都是属性，保存在属性中
							{
								attributes.put(listAttributes.get(m).getName(), listAttributes.get(m).getValue());
							}

						}

						// For the item named z0, the bounds come from comma-separated lists on its
						// board, picked by the item's position k among the board's children:
						// max="10,20" with k=1 gives max "20". A list shorter than k+1 throws, and
						// the whole read then returns null.
						if (name.equals("z0"))
						{
							String max = String.valueOf(boardItem.getAttributeValue("max"));
							String min = String.valueOf(boardItem.getAttributeValue("min"));
							attributes.put("max", max.split(",")[k]);
							attributes.put("min", min.split(",")[k]);
						}
						else
						{
							// Every other item gets the full int range as its bounds, replacing
							// any max or min attribute the item carried.
							attributes.put("max", String.valueOf(Integer.MAX_VALUE));
							attributes.put("min", String.valueOf(Integer.MIN_VALUE));
						}

						List<String> rules = new ArrayList<String>();
						// Here the rule and trig names are literals, equal to PARAM_TAG_RULE and
						// PARAM_TAG_TRIGGER.
						List<?> ruleList = item.getChildren("rule");
						Iterator<?> ruleItor = ruleList.iterator();
						while (ruleItor.hasNext()) // for each rule in the list
						{
							Element rule = (Element) ruleItor.next(); // one
																		// element
																		// represent
																		// one
																		// rule
							rules.add(rule.getText());
						}

						String trigger = null;
						Element triggerElem = item.getChild("trig");
						if (triggerElem != null)
							trigger = triggerElem.getValue();

						// 建立新参数并加入参数集
						Parameter param = ParameterFactory.creatParameter(type, name, value, attributes, rules, trigger);
						paramSet.addParameter(param);
					}
				}

			}

			return paramSet;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Reached only after an exception, since the try block returns the set on success.
		return null;
	}

	/**
	 * 将某个参数集中的参数输出到指定文件
	 * 
	 * @param filePath
	 * @param paramSet
	 * @return
	 * @throws IOException
	 */
	public boolean writeTo(String filePath, ParameterSet paramSet) throws IOException
	{
		try
		{
			File file = new File(filePath);
			// Only the file itself is created; a missing parent directory makes createNewFile
			// throw, which is printed and turned into false.
			if (!file.exists())
			{
				file.createNewFile();
			}

			return writeTo(file, paramSet);
		}
		catch (IOException e)
		{
			System.err.println(e);
			return false;
		}
	}

	/**
	 * 将某个参数集中的参数输出到文件中
	 * 
	 * @param file
	 * @param paramSet
	 * @return
	 * @throws IOException
	 */
	private boolean writeTo(File file, ParameterSet paramSet) throws IOException
	{
		// 构造XML文档元素
		Element root = new Element(SysParamConstants.PARAM_TAG_ROOT); // 生成根元素
		// The whole document is built in memory before the file is opened for output.
		Document doc = new Document(root); // 生成XML文档
		OutputStream out = null;
		List<Parameter> paramList = paramSet.getParameters();
		Iterator<Parameter> paramItor = paramList.iterator();

		while (paramItor.hasNext()) // while there are parameters in the
									// parameter set
		{
			Parameter param = paramItor.next(); // grab a parameter from
												// parameter set
			Element item = new Element(SysParamConstants.PARAM_TAG_ITEM); // one
																			// param
																			// one
																			// item.
																			// item
																			// is
																			// child
																			// of
																			// root
			root.addContent(item); // some sub elements belong to item
			// Attributes are written in the order name, value, type, then the parameter's extra
			// attributes in their map's iteration order.
			List<Attribute> attributesList = new CopyOnWriteArrayList<Attribute>(); // 增加属性

			// 参数名称
			attributesList.add(new Attribute(SysParamConstants.PARAM_TAG_ATTRIBUTE_NAME, param.getName()));
			// 参数值
			attributesList.add(new Attribute(SysParamConstants.PARAM_TAG_ATTRIBUTE_VALUE, String.valueOf(param
					.getValue())));
			// 参数类型
			attributesList.add(new Attribute(SysParamConstants.PARAM_TAG_ATTRIBUTE_TYPE, param.getType().toString()));

			// 参数其它属性
			Map<String, String> attributes = param.getAttributes();
			Iterator<String> keySet = attributes.keySet().iterator();
			while (keySet.hasNext())
			{
				String elemName = keySet.next();
				// An extra attribute keyed value is written with the current parameter value, not
				// its stored string.
				attributesList
						.add(new Attribute(elemName, elemName.equals(SysParamConstants.PARAM_TAG_ATTRIBUTE_VALUE) ? String
								.valueOf(param.getValue()) : attributes.get(elemName)));
			}
			item.setAttributes(attributesList); // 加入item作为子元素
			if (!param.getRules().isEmpty()) // 若参数设定有用户自定义的解析规则
			{
				for (int i = 0; i < param.getRules().size(); i++)
				{
					// Rules are written as CDATA, so characters such as < and & stay unescaped,
					// and read gets the same text back through getText.
					Element rule = new Element(SysParamConstants.PARAM_TAG_RULE); // 增加规则元素
					item.addContent(rule); // 规则作为参数子元素
					// cdata内容直接输出，不需要转换
					CDATA cdata = new CDATA(param.getRules().get(i));
					rule.addContent(cdata);
				}
			}
			// 触发器作为参数子元素
			String trigger = param.getTrigger();
			// A null or blank trigger produces no trig element, so read gives a null trigger for
			// it.
			if (trigger != null && trigger.trim().length() > 0)
			{
				Element trig = new Element(SysParamConstants.PARAM_TAG_TRIGGER);
				trig.setText(trigger);
				item.addContent(trig);
			}
		}

		XMLOutputter XMLOut = new XMLOutputter(); // 生成XML 转换输出流
		try
		{
			out = new FileOutputStream(file);
			// Output is indented and declared as UTF-8.
			Format f = Format.getPrettyFormat();
			f.setEncoding("UTF-8");
			XMLOut.setFormat(f);
			XMLOut.output(doc, out); // 转换输出流输出XML文件
			out.close();
		}
		catch (Exception e)
		{
			// Any failure while writing returns false without printing, and the finally block
			// still closes the stream.
			return false;
		}finally
		{
			// Closing a FileOutputStream a second time after the close in the try does nothing. A
			// failure here also returns false, which overrides the earlier result.
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
					return false;
				}
			}
		}
		return true;

	}

}
