/*
 * Wraps one parameter as a map from attribute name to value. Lookups return an empty string for
 * absent or null values, and clone gives a separate map for editing a copy.
 */
package com.solrotra.nmr.experiment.templateedit.helper;

import java.util.HashMap;
import java.util.Set;

public class ParamInfoBean
{
	private HashMap<String,String> map=null;
	
	public ParamInfoBean()
	{
		this.map=new HashMap<String,String>();
	}
	/**
	 * Used only by clone, to adopt an already-copied map.
	 */
	private ParamInfoBean(HashMap<String,String> map)
	{
		this.map=map;
	}
	public HashMap<String,String> getAttributesMap()
	{
		return this.map;
	}	
	public String getName()
	{
		if(map.get(AttrName.name)!=null)
		{
			return map.get(AttrName.name);
		}
		return ""; //$NON-NLS-1$
	}
	public void removeAttribute(String attrname)
	{
		map.remove(attrname);
	}
	
	public Set<String> keySet()
	{
		return map.keySet();
	}
	
	public void putAttribute(String key, String value)
	{
		map.put(key, value);
	}
	
	public String getAttributeValue(String key)
	{
		if(map.get(key)==null)
		{
			return ""; //$NON-NLS-1$
		}
		return map.get(key);
	}
	public String getValue()
	{
		if(map.get(AttrName.value)==null)
		{
			return ""; //$NON-NLS-1$
		}
		return map.get(AttrName.value);
	}
	
	// Compares only the attributes present in this bean
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof ParamInfoBean)
		{

			// With this {name: a} and the other {name: a, unit: Hz} the result is true, but with
			// the two swapped it is false.
			for(String key: this.map.keySet())
			{
				// A key missing from the other bean reads as empty, so this {unit: ""} equals a
				// bean that has no unit.
				if(!((ParamInfoBean)obj).getAttributeValue(key).equals(this.getAttributeValue(key)))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public ParamInfoBean clone()
	{		
		// HashMap.clone copies the entries into a new map, and since keys and values are strings,
		// later puts or removes on the copy leave this bean unchanged.
		HashMap<String, String> clonemap=(HashMap<String, String>) this.map.clone();		
		return new ParamInfoBean(clonemap);
	}	
}
