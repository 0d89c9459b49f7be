/*
 * Reads and writes flat text files of "name = value" lines. read(String) opens the file and passes
 * the stream to read(InputStream), which runs each line through isLegal and keeps only well-formed
 * pairs in a map. writeTo(String, ...) creates any missing parent directories and the file, then
 * the private writeTo writes one "name = value" line per parameter in list order. isLegal trims
 * both sides, so these lines parse back.
 */
package com.solrotra.nmr.sysparameter.io;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * INI类型配置文件读取。
 * 
 */
public class SysParamINIIO
{
	
	/**
	 * 读取指定路径的参数设置文件。
	 * @param filePath 文件所在路径
	 * @return 所读到的参数，参数名称作为key，参数value作为value
	 */
	public Map<String, String> read(String filePath)
	{
		try
		{
			// A missing file prints the stack trace and returns null rather than an empty map, so
			// callers must check for null.
			return read(new FileInputStream(filePath));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 从文件中读取参数设置。
	 * 
	 * @param in 参数数据源
	 * @return 所读到的参数，参数名称作为key，参数value作为value
	 */
	public Map<String, String> read(InputStream in)
	{
		Map<String, String> paramMap = new HashMap<String, String>();
		BufferedReader br = null;
		String param = null;
		String[] paramPar = null;
		try
		{
			br = new BufferedReader(new InputStreamReader(in));
			while ((param = br.readLine()) != null)
			{
				// If a name appears more than once, put overwrites it, so the last line with that
				// name wins.
				if ((paramPar = isLegal(param)) != null)
					paramMap.put(paramPar[0], paramPar[1]); // 参数合法性检查
			}
			br.close();
			return paramMap;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}finally{
			if(br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 参数合法性检查，有效参数为"名称=值"形式的非空行。
	 * 
	 * @param parameter 从文件中读取的原始参数
	 * @return 有效参数数组，第一个元素为参数名称，第二个元素为参数值；如果是非法参数，则返回null
	 */
	private String[] isLegal(String parameter)
	{
		if (parameter == null || parameter.trim().length() == 0)
			return null; // 检查空行
		// split cuts at every "=" and drops trailing empty strings. So " rate = 5 " gives
		// ["rate","5"], while "rate=" gives one element and "a=b=c" gives three; the length check
		// rejects both of those.
		String[] paramPair = parameter.trim().split("=");
		// 检查是否为参数对
		if (paramPair.length != 2)
			return null;
		for (int i = 0; i < paramPair.length; i++)
			paramPair[i] = paramPair[i].trim();
		// A line such as "= 5" trims to an empty name and is dropped.
		if (paramPair[0].length() == 0)
			return null;
		return paramPair;
	}
	
	/**
	 * 将参数写入指定路径文件
	 * @param filePath 文件所在位置
	 * @param paramSet 包含所有参数的参数集合
	 * @return operation result
	 */
	public boolean writeTo(String filePath, ParameterSet paramSet)
	{
		try
		{
			File file = new File(filePath);
			File parent = file.getParentFile();
			if(parent != null && !parent.exists())
				parent.mkdirs();
			file.createNewFile();
			FileWriter writer = new FileWriter(file);
			return writeTo(writer, paramSet);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 将参数输出到设定数据源。
	 * 
	 * @param writer char output destination
	 * @param paramSet 待输出参数
	 * @return operation result
	 */
	private boolean writeTo(Writer writer, ParameterSet paramSet)
	{
		List<Parameter> paramList = paramSet.getParameters();
		Parameter param = null;
		try (BufferedWriter bw = new BufferedWriter(writer))
		{
			for (int i = 0; i < paramList.size(); i++)
			{
				param = paramList.get(i);
				bw.write(param.getName());
				bw.write(" = ");
				// String.valueOf turns a null value into the text "null", and a later read returns
				// that text as the value.
				bw.write(String.valueOf(param.getValue()));
				bw.write("\n");
				bw.flush();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
