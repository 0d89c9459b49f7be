/*
 * Writes successful fitting results to a landscape A4 PDF using iText, in three parts: the fit
 * model, a results table with one row per element, then one data table per element. exportToPdf
 * validates its input, binds a writer to a file stream, opens the document and calls
 * addModelSection, addFitResults and addDataLists in that order. The model text, the y-mode label,
 * the peak-type column and the fitting-type columns of the results table come from the first
 * element and apply to all of its rows, whereas each data table reads its own element's types.
 * Failures are logged through NmrDPLog rather than thrown, and a finally block closes the document
 * if it is still open and always closes the stream quietly.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FormatUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class PdfExporter {
	//Font item
	private static final Font TITLE_FONT = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
	private static final Font HEADER_FONT = new Font(Font.FontFamily.COURIER, 10, Font.BOLD);
	private static final Font DATA_FONT = new Font(Font.FontFamily.COURIER, 9);
	private static final Font MODEL_FONT = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.ITALIC);	
	
	/*****************************************************************************************
	 * Output results to PDF file
	 ****************************************************************************************/
	public static void exportToPdf(List<FitElement> successfulFitelements,String outputPath) {	
		try {
			// A null or empty list, or a null or empty path, only logs a warning and returns
			// before any file is opened.
			if (successfulFitelements == null || successfulFitelements.isEmpty()) {
				NmrDPLog.doubleProWarn("No fitting result.");
				return;
			}
			
			if(outputPath==null || outputPath.isEmpty()){
				NmrDPLog.doubleProWarn("File name input is empty.");
				return;
			}
			
			//1------PDF document setup----------------------------------------------------------------
			Document document = new Document(PageSize.A4.rotate(), 20, 20, 30, 30);
            // A FileNotFoundException from this constructor is reported by the catch below as the
            // target file being open elsewhere.
            FileOutputStream fos = new FileOutputStream(outputPath);
            try {
            // The writer binds the document to the stream and has to be created before open so the
            // content reaches the file.
            PdfWriter.getInstance(document, fos);
            
            document.open();
            document.addTitle("Fitting Result");            
			
            //2--------------------- Fit model section------------------------------
            String fitModel = successfulFitelements.get(0).getFittingType().getFunction();

            //替换公式符号
            fitModel = fitModel.replace('△', 'Δ');
            
            // Any fit data type other than exactly "Peak" gets the label Integration.
            String yMode = successfulFitelements.get(0).getFitDataType();
            String yModeString = yMode.equals("Peak")?"Intensity":"Integration";
            addModelSection(document,fitModel,yModeString);
                        
            //3--------Fit results section--------------------------------------------
            addFitResults(document,successfulFitelements);
            
            //4--------------Data lists section----------
            addDataLists(document,successfulFitelements);
            
            // Closing writes out the PDF. The success message is logged only when every section
            // was added without an exception.
            document.close();
            
            NmrDPLog.doubleProInfo("Export to pdf file success.");
            } finally {
            	// If a section threw, the document is still open and is closed here. A
            	// RuntimeException from that close is swallowed so it does not replace the
            	// original exception.
            	if (document.isOpen()) {
            		try {
            			document.close();
            		} catch (RuntimeException ignored) {
            		}
            	}
            	// The stream is closed on every path, and any error from closing it is ignored.
            	IOUtils.closeQuietly(fos);
            }
        } catch (FileNotFoundException | DocumentException e) {
        	// Both checked exceptions share one handler, and the exception type picks the logged
        	// message.
        	if(e instanceof FileNotFoundException)
        		NmrDPLog.doubleProError("The file you want to overwrite is open. Please close the file first.");
        	else
        		NmrDPLog.doubleProError("Export to pdf file fail.");
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one section title, then one subtitle and data table per element, in list order.
	 */
	private static void addDataLists(Document doc, List<FitElement> successfulFitelements) throws DocumentException {
		//============title===========
		Paragraph sectionHeader = new Paragraph("Data Lists", TITLE_FONT);
        sectionHeader.setSpacingAfter(10);
        doc.add(sectionHeader);
        
        //==========data table item=============
        for (FitElement fitelement : successfulFitelements) {
        	addSingleDataTable(doc, fitelement);
        }
		
	}
	
	private static void addSingleDataTable(Document doc, FitElement fitelement) throws DocumentException {
		FittingType fittingType = fitelement.getFittingType();
		String dataType = fitelement.getFitDataType();
		String peakType = fitelement.getPeakType();
		String xunit = fitelement.getXunit();
		// Peak title--------------------
		String line1 = null;
		Paragraph subTitle = new Paragraph();
        // Elements with peak type "Peak" show a position; any other peak type shows a range. Start
        // and end strings a and b with unit u print as "[au,bu]".
        if("Peak".equals(peakType)){
        	subTitle.add(new Chunk("PeakPosition: ", HEADER_FONT));
        	// Only the first entry of the peak position array is printed, with 3 as the precision
        	// argument.
        	line1 = FormatUtil.doubleToString(fitelement.getPeakPosition()[0], 3) + xunit;
        }            
		else{
			subTitle.add(new Chunk("Range: ", HEADER_FONT));	            
			String rangeStart = FormatUtil.doubleToString(fitelement.getRangeStart(), 3);
			String rangeEnd = FormatUtil.doubleToString(fitelement.getRangeEnd(), 3);
			line1  = "[" + rangeStart + xunit + "," + rangeEnd + xunit + "]";
		}   
        		
        subTitle.add(new Chunk(line1,MODEL_FONT));
        subTitle.setSpacingAfter(5);
        doc.add(subTitle);
        
        //Data table-------------------
        PdfPTable table = new PdfPTable(3);
        table.setWidths(new float[]{3, 4, 3});
        table.setWidthPercentage(95);
        
        //Table Header
        if(fittingType==FittingType.Dosy)
        	addHeaderCell(table, "Gradient(G/cm)");
        else 
        	addHeaderCell(table, "DeltaTime(s)");
        
        
        // The header for the middle column follows this element's own fit data type, not the first
        // element's.
        if("Peak".equals(dataType))
        	addHeaderCell(table, "PeakHeight");
        else
        	addHeaderCell(table, "Integral");
        
        addHeaderCell(table, "Fit");
        
        //Fill table
        double[] x = fitelement.getX();
        double[] yReal = fitelement.getY();
        double[] yFit = fitelement.getyFit();
        // The row count comes from x, and yReal and yFit are read at the same index j, so each
        // must hold at least x.length values. x uses precision 3 and both y values use precision
        // 1.
        for (int j = 0; j < x.length; j++) {
        	String strX = FormatUtil.doubleToString(x[j], 3);
        	String strYReal = FormatUtil.doubleToString(yReal[j], 1);
        	String strYFit = FormatUtil.doubleToString(yFit[j], 1);
            
            addDataCell(table, strX);
            addDataCell(table, strYReal);
            addDataCell(table, strYFit);
        }
        
        doc.add(table);
        // A blank line separates consecutive data tables.
        doc.add(Chunk.NEWLINE);		
	}

	private static void addFitResults(Document doc, List<FitElement> successfulFitelements) throws DocumentException {
		//==============title-----------------------------------------------------
		Paragraph sectionHeader = new Paragraph("Fit Results", TITLE_FONT);
        sectionHeader.setSpacingAfter(10);
        doc.add(sectionHeader);
        
        //=========Table=============================
        PdfPTable table = new PdfPTable(3);
        // Relative widths 2:3:3 over 95% of the available width.
        table.setWidths(new float[]{2, 3, 3});
        table.setWidthPercentage(95);
        
        //表头
        FittingType fittingType = successfulFitelements.get(0).getFittingType();
        successfulFitelements.get(0).getFitDataType();
        String peakType = successfulFitelements.get(0).getPeakType();
        String xunit = successfulFitelements.get(0).getXunit();
        
        // The first element's peak type decides both this header and the format of column 1 for
        // every row.
        if(peakType.equals("Peak"))
        	addHeaderCell(table, "Peak(" + xunit + ")");	        
        else
        	addHeaderCell(table, "Region(" + xunit + ")");
        
        // Dosy gets I0 and D columns. For T1 or T2 the second header names the time constant, and
        // the Error header is added for every non-Dosy type.
        if(fittingType==FittingType.Dosy ){
        	addHeaderCell(table, "I0");
        	addHeaderCell(table, "D");
        }else{
        	if(fittingType==FittingType.T1)
        		addHeaderCell(table, "T1(s)");
        	else if(fittingType==FittingType.T2)
        		addHeaderCell(table,"T2(s)");
        	
        	addHeaderCell(table, "Error(s)");
        }	
        
        //表内容填充
        for (FitElement fitelement : successfulFitelements) {
        	String column1 = null;
        	//列1：Peak position 或 积分区域		
    		if(peakType.equals("Peak")){
    			// Peak rows print the first position value; region rows print "[start,end]"
    			// without a unit, since the unit is already in the header.
    			column1 = FormatUtil.doubleToString(fitelement.getPeakPosition()[0], 3);
    		}
    		else{    			
    			String rangeStart = FormatUtil.doubleToString(fitelement.getRangeStart(), 3);
    			String rangeEnd = FormatUtil.doubleToString(fitelement.getRangeEnd(), 3);
    			column1 = "[" + rangeStart + "," + rangeEnd + "]";
    		}
    		addDataCell(table, column1);
    		
    		//列2和列3
    		String column2 = null;
    		String column3 = null;
    		double[] fitParas = fitelement.getFitParas();
    		// Dosy reads fitParas[0] as I0 with precision 1, and fitParas[1] as D with the
    		// scientific pattern 0.000E0.
    		if(fittingType==FittingType.Dosy){
    			//Dosy
    			column2 = FormatUtil.doubleToString(fitParas[0], 1);
    			column3 = FormatUtil.doubleToString(fitParas[1], "0.000E0");
    		}else{
    			//t1 or t2
    			column2 = FormatUtil.doubleToString(fitParas[fitParas.length-2], 6);
    			column3 = FormatUtil.doubleToString(fitParas[fitParas.length-1], 8);
    		}					
    		addDataCell(table, column2);
    		addDataCell(table, column3);     		
		}
        
        //end
        doc.add(table);
        doc.add(Chunk.NEWLINE);		
	}

	private static void addModelSection(Document doc, String fitModel, String yMode) throws DocumentException {
		// Fit Model
        Paragraph modelPara = new Paragraph();
        modelPara.add(new Chunk("Fit Model: ", TITLE_FONT));
              
        // Tries the bundled TrueType font for the formula so symbols such as Δ can be drawn, and
        // falls back to the italic MODEL_FONT when loading returns null.
        BaseFont bfRegular = loadFont("ARIAL.TTF");        
        Font fontRegular = null;
        if(bfRegular==null)
        {
        	fontRegular = MODEL_FONT;
        }else
        {
        	fontRegular = new Font(bfRegular);
        }
        
        modelPara.add(new Chunk(fitModel, fontRegular));
        modelPara.setSpacingAfter(10);
        doc.add(modelPara);
        
        //Fit mode
        Paragraph yModePara = new Paragraph();
        // The y-mode label passed in, either Intensity or Integration, is printed after this
        // caption.
        yModePara.add(new Chunk("I[t] Extract Mode: ", TITLE_FONT));
        yModePara.add(new Chunk(yMode, MODEL_FONT));
        yModePara.setSpacingAfter(15);
        doc.add(yModePara);        
	}
	
	
	//--------------表格单元-------------
	private static void addHeaderCell(PdfPTable table, String text) {
        // Header cells are centred on a light grey background with all three RGB components at
        // 240.
        PdfPCell cell = new PdfPCell(new Phrase(text, HEADER_FONT));
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(new BaseColor(240, 240, 240));
        table.addCell(cell);
    }
    
    private static void addDataCell(PdfPTable table, String text) {
        PdfPCell cell = new PdfPCell(new Phrase(text, DATA_FONT));
        // The minimum height keeps data rows at least 18 points tall, even when the text is short.
        cell.setMinimumHeight(18);  // 行高
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);  // 关键：垂直居中
        table.addCell(cell);
    }
    
    /*******************************************************
	 * Load font resources for formula
	 *************************************************************/
    private static BaseFont loadFont(String fontFileName) {
    	  // Looks the file up under resource/font/ on the class path, reads it fully into memory,
    	  // and builds an embedded font with Identity-H encoding. Any missing resource or
    	  // exception returns null, which the caller treats as a fallback.
    	  if(fontFileName==null){
    		  NmrDPLog.proLogger().error("The fontFile name is null.");
    		  return null;
    	  }
    	  try {
    		  String parentPath = "resource/font/";
              InputStream iStream = PdfExporter.class.getClassLoader().getResourceAsStream(parentPath+fontFileName);
              if (iStream == null) {
            	  NmrDPLog.doubleProDebug("Font resources cannot be found.");
                  return null;
              } else {
                  try {
                  byte[] fontBytes = IOUtils.toByteArray(iStream);
                  // Font bytes are passed directly, so no file-system path is needed. The cached
                  // flag is true and there is no separate pfb data.
                  return BaseFont.createFont(fontFileName, BaseFont.IDENTITY_H, BaseFont.EMBEDDED, true, fontBytes, null);                
                  } finally {
                	  // The resource stream is closed even when reading or font creation throws.
                	  IOUtils.closeQuietly(iStream);
                  }
              }
          } catch (Exception e) {
        	  NmrDPLog.doubleProDebug("Get formula font error.");
              return null;
          }
      }
	


}
