/*
 * Builds a plain-text peak table from the multiplets under the table viewer's DiagData input and
 * passes it to NmrListeners.fireAIChatUI when the menu item is selected. The table is framed by an
 * opening sentence and a closing request that names the acquisition solvent. The inChinese flag
 * picks both the wording and the width rules. Two helpers compute left-aligned format strings, one
 * for data rows and one for the header line. Both widen each column to its longest value so that
 * the header and the rows line up.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class PredicStructureMenuItemListener extends SelectionAdapter {

	private TableViewer tableViewer = null;
	/**
	 * Read in the handler and in both width helpers, so it decides the wording, the header widths
	 * and the row widths together.
	 */
	private boolean inChinese = true;
	
	public PredicStructureMenuItemListener(TableViewer tableViewer, boolean inChinese ) {
		this.tableViewer = tableViewer;
		this.inChinese = inChinese;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		if ( this.tableViewer == null ) {
			return;
		}		
		if (!(this.tableViewer.getInput() instanceof DiagData)) {
			return;
		}	

		DiagData tableInput = (DiagData)this.tableViewer.getInput();
		// Any Multiplet children are read from the input; other child types are ignored.
		List<Multiplet> multipletList = tableInput.getChildren(Multiplet.class);
		
		String solvent=getSolventString();	
		
		Iterator<Multiplet> it = multipletList.iterator();
		while(it.hasNext()) {
			Multiplet multiplet = it.next();
			// Multiplets whose index is -1 or -2 are removed through the iterator before any width
			// is measured, so they neither print nor widen a column.
			if(multiplet.getIndex()==-1||multiplet.getIndex()==-2) {
				it.remove();
			}
		}
	    if (multipletList.isEmpty()) {
	      NmrDPLog.doubleProWarn("No Multiplet Data!");
	      return;
	    }			
		
		
		// Returns null only for a null list, so past the empty check this guard does not stop a
		// report.
		String format=getTableFormatString(multipletList);
		if(format==null) {return;}
		
		StringBuilder sb=new StringBuilder();
		if(this.inChinese) {
			sb.append(MultipletReportConstant.line1_CN);
			String tableHeaderFormat= getTableHeaderFormatInChinese(multipletList);
			sb.append(String.format(tableHeaderFormat, MultipletReportConstant.shift_CN,
					MultipletReportConstant.kind_CN,MultipletReportConstant.J_CN,MultipletReportConstant.integral_CN));
		}else {
			sb.append(MultipletReportConstant.line1_En);
			// The English branch also uses this helper, whose else branch gives the same +2 widths
			// as the row format.
			String tableHeaderFormat=getTableHeaderFormatInChinese(multipletList);
			sb.append(String.format(tableHeaderFormat, MultipletReportConstant.shift_En,
					MultipletReportConstant.kind_En,MultipletReportConstant.J_En,MultipletReportConstant.integral_En));
		}

		for(Multiplet multiplet:multipletList) {
			String shift=MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2)+"ppm";
			String kind=multiplet.getKind();
			String J=null;
			// Multiplets without coupling constants get "?" in the J column; otherwise the values
			// are comma-joined without spaces, the same form the width helpers measure.
			if(multiplet.getCouplingConstantList().size()!=0) {
	            StringBuilder couplingConstantString =new StringBuilder();
	            for(int i=0;i<multiplet.getCouplingConstantList().size();i++) {
	            	couplingConstantString.append(MathUtils.getStrForNDecimal(multiplet.getCouplingConstantList().get(i), 2));
	            	if(i+1 < multiplet.getCouplingConstantList().size()) {
	            		couplingConstantString.append(",");
	            	}
	            }
	            J = couplingConstantString.toString();
		    }else {
		    	J="?";
		    }
			String integral=MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2);
			
			sb.append(String.format(format, shift,kind,J,integral));
		}
		
		if(this.inChinese) {
			sb.append(MultipletReportConstant.lastLine1_CN).append(solvent).append(MultipletReportConstant.lastLine2_CN);
		}else {
			sb.append(MultipletReportConstant.lastLine1_En).append(solvent).append(MultipletReportConstant.lastLine2_En);
		}
		
		// The finished text is handed over only after every row and the closing sentence have been
		// appended.
		NmrListeners.getInstance().fireAIChatUI(sb.toString());
		
	}
	
	/**
	 * Each column starts at its header's width and grows to the longest value in that column. For
	 * the shift column the width is the value length plus 3, for the "ppm" suffix that rows add.
	 */
	private String getTableFormatString(List<Multiplet> multipletList) {
		if(multipletList==null) {return null;}
		
		int[] lineWidth=new int[4];
		if(this.inChinese) {
			// Chinese header widths are doubled, for example 4 characters give 8, on the
			// assumption that each Chinese character fills two columns. The J header adds 4
			// instead, because only part of it is Chinese.
			lineWidth[0]=MultipletReportConstant.shift_CN.length()*2;
		    lineWidth[1]=MultipletReportConstant.kind_CN.length()*2;
		    lineWidth[2]=MultipletReportConstant.J_CN.length()+4;
		    lineWidth[3]=MultipletReportConstant.integral_CN.length()*2;
		}else {
			lineWidth[0]=MultipletReportConstant.shift_En.length();
			lineWidth[1]=MultipletReportConstant.kind_En.length();
			lineWidth[2]=MultipletReportConstant.J_En.length();
			lineWidth[3]=MultipletReportConstant.integral_En.length();
		}
		
		for(Multiplet multiplet:multipletList) {
			if((MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2).length()+3)>lineWidth[0]) {
				lineWidth[0]=MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2).length()+3;
			}if(multiplet.getKind().length()>lineWidth[1]) {
				lineWidth[1]=multiplet.getKind().length();
			}
			
			StringBuilder couplingConstantString =new StringBuilder();
            for(int i=0;i<multiplet.getCouplingConstantList().size();i++) {
            	couplingConstantString.append(MathUtils.getStrForNDecimal(multiplet.getCouplingConstantList().get(i), 2));
            	if(i+1 < multiplet.getCouplingConstantList().size()) {
            		couplingConstantString.append(",");
            	}
            }
			if(couplingConstantString.toString().length()>lineWidth[2]) {
				lineWidth[2]=couplingConstantString.toString().length();
			}if(MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2).length()>lineWidth[3]) {
				lineWidth[3]=MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2).length();
			}
		}	
	    	// Adds two spaces of separation after every column.
	    	lineWidth[0]+=2; lineWidth[1]+=2;lineWidth[2]+=2;lineWidth[3]+=2;
			// "%%" keeps the literal percent signs. For English headers with short data the result
			// is "%-16s%-11s%-7s%-10s\n".
			return String.format("%%-%ds%%-%ds%%-%ds%%-%ds\n", lineWidth[0],lineWidth[1],lineWidth[2],lineWidth[3]);
	}
	
	/**
	 * Repeats the row-width calculation, so that data that widens a column widens its header too.
	 */
	private String getTableHeaderFormatInChinese(List<Multiplet> multipletList) {	
		 if(multipletList==null) {return null;}
			
			int[] lineWidth=new int[4];
			if(this.inChinese) {
				lineWidth[0]=MultipletReportConstant.shift_CN.length()*2;
			    lineWidth[1]=MultipletReportConstant.kind_CN.length()*2;
			    lineWidth[2]=MultipletReportConstant.J_CN.length()+5;
			    lineWidth[3]=MultipletReportConstant.integral_CN.length()*2;
			}else {
				lineWidth[0]=MultipletReportConstant.shift_En.length();
				lineWidth[1]=MultipletReportConstant.kind_En.length();
				lineWidth[2]=MultipletReportConstant.J_En.length();
				lineWidth[3]=MultipletReportConstant.integral_En.length();
			}
			
			for(Multiplet multiplet:multipletList) {
				if((MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2).length()+3)>lineWidth[0]) {
					lineWidth[0]=MathUtils.getStrForNDecimal(multiplet.getDisplacement(), 2).length()+3;
				}if(multiplet.getKind().length()>lineWidth[1]) {
					lineWidth[1]=multiplet.getKind().length();
				}
				
				StringBuilder couplingConstantString =new StringBuilder();
	            for(int i=0;i<multiplet.getCouplingConstantList().size();i++) {
	            	couplingConstantString.append(MathUtils.getStrForNDecimal(multiplet.getCouplingConstantList().get(i), 2));
	            	if(i+1 < multiplet.getCouplingConstantList().size()) {
	            		couplingConstantString.append(",");
	            	}
	            }
				if(couplingConstantString.toString().length()>lineWidth[2]) {
					lineWidth[2]=couplingConstantString.toString().length();
				}if(MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2).length()>lineWidth[3]) {
					lineWidth[3]=MathUtils.getStrForNDecimal(multiplet.getIntegrationLabel(), 2).length();
				}
			}
	    if(this.inChinese) {
	    	// A Chinese header counts one character per glyph but is taken to fill two display
	    	// columns. Each width therefore drops by its count of Chinese characters, which is
	    	// done by adding 2 minus the length. With no wide data, the rows get 10, 8, 14 and 6
	    	// and the header gets 6, 5, 10 and 4. For example, four characters padded to 6 fill 8
	    	// + 2 = 10 columns.
	    	lineWidth[0]+= (2-MultipletReportConstant.shift_CN.length()); lineWidth[1]+=(2-MultipletReportConstant.kind_CN.length());lineWidth[2]-=3;lineWidth[3]+=(2-MultipletReportConstant.integral_CN.length());
			return String.format("%%-%ds%%-%ds%%-%ds%%-%ds\n", lineWidth[0],lineWidth[1],lineWidth[2],lineWidth[3]);
	    }else {
	    	lineWidth[0]+=2;lineWidth[1]+=2;lineWidth[2]+=2;lineWidth[3]+=2;
			return String.format("%%-%ds%%-%ds%%-%ds%%-%ds\n", lineWidth[0],lineWidth[1],lineWidth[2],lineWidth[3]);
	    }
	}
	
	
	/**
	 * Returns null after logging if there is no active workspace, no "solvent" entry, or a null
	 * value. The caller appends the result as is.
	 */
	private static String getSolventString() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(workSpace == null) { 
			NmrDPLog.proLogger().error("workspace is null in getSolventString function!"); 
			return null;  
		} 

		// The solvent is read from the "acquparas" parameter set of the active workspace.
		ParameterSet statusParaSet = workSpace.getParameterSet("acquparas");
		if(!statusParaSet.contains("solvent")){
			NmrDPLog.proLogger().error("solvent parameter is not found in statusParaSet in getSolventString function!");
			return null;
		} 
		String solvent = statusParaSet.getParameter("solvent").getStringValue();
		if(solvent==null) {
			NmrDPLog.proLogger().error("solvent parameter is null in getSolventString function!");
			return null;
		}
		return solvent;
	        
	 }
}
