/*
 * Adds a display property and an own list of chemical bonds to the tree element. Each bond is kept
 * once, and removing a bond also disposes it. disposeAll first runs the element disposal over
 * listeners and children, and then removes and disposes every bond. findChildById searches the
 * direct children by id.
 */
package com.solrotra.nmr.analysis.moleculestructure.model;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.List;

public class MoleculeStructureContainer extends MoleculeStructureElement
{
	/** 容器在显示区域中的显示属性 */
	private DisplayProperty displayProperty = null;

	/** 用户指定的化学键集合 */
	private List<ChemicalBond> chemicalBondList = new ArrayList<ChemicalBond>();

	public DisplayProperty getDisplayProperty()
	{
		return displayProperty;
	}

	public void setDisplayProperty( DisplayProperty displayProperty )
	{
		this.displayProperty = displayProperty;
	}

	public List<ChemicalBond> getChemicalBondList()
	{
		return chemicalBondList;
	}
	
	public void addChemicalBond( ChemicalBond chemicalBond )
	{
		// Null bonds and bonds already in the list (by equals) are ignored, so the list never
		// holds a bond twice.
		if( chemicalBond != null && !chemicalBondList.contains(chemicalBond) )
		{
			chemicalBondList.add(chemicalBond);
		}
	}
	
	public void removeChemicalBond(ChemicalBond chemicalBond)
	{
		if(chemicalBondList.contains(chemicalBond))
		{
			chemicalBondList.remove(chemicalBond);
			
			//如果要移除则一定要disposeAll
			chemicalBond.disposeAll();
		}
	}

	public void clearChemicalBond()
	{
		if(hasChemicalBond())
		{
			//每次都移除第一个，直到列表为空
			for (int i = 0; i < chemicalBondList.size(); i++, i--)
			{
				// The index stays 0 because i++ and i-- cancel out. The loop ends only because
				// each call finds the given bond and shrinks the list by one.
				removeChemicalBond(chemicalBondList.get(i));
			}
		}
	}

	public boolean hasChemicalBond()
	{
		if (chemicalBondList.size() == 0)
		{
			return false;
		}
		return true;
	}

	public void unSelectChemicalBondList()
	{
		if(hasChemicalBond())
		{
			for( ChemicalBond chemicalBond: chemicalBondList )
			{
				if( chemicalBond.isSelected() )
				{
					chemicalBond.setSelected(false);
				}
			}
		}
	}
	
	public void disposeAll()
	{
		super.disposeAll();
		// Runs after super.disposeAll, so the children's listeners are gone before the bonds are
		// disposed.
		clearChemicalBond();
	}
	
	public ChemicalElement findChildById(String id)
	{
		ChemicalElement targetElement = null;
		if(id == null)
		{
			NmrDPLog.proLogger().error("Id is null in findChildById function!");
			return targetElement;
		}
		
		if(hasChildren())
		{
			for( MoleculeStructureElement element : getChildren() )
			{
				// Every child is cast to ChemicalElement; a child of another type throws
				// ClassCastException here.
				ChemicalElement cElement = (ChemicalElement)element;
				if(id.equals(cElement.getId()))
				{
					targetElement = cElement;
					break;
				}
			}
			return targetElement;
		}
		//目标对象可能为null
		return targetElement;
		
	}
	
}
