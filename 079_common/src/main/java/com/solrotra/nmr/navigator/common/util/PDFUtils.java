/*
 * Builds a landscape A4 audit-trail PDF in the user's temp folder and returns its path, or null on
 * any failure. createAuditpdf sets up the document and writer and registers a PdfHeaderFooter page
 * event. It then calls initpdfdate, which lays out a key/value summary table and a six-column log
 * table. getAuditModelsFromLog turns the newline-separated log text into those rows. The
 * createCell and createTable overloads are the shared cell and table builders; only the static
 * ones are used here, and the others need a PDFUtils instance.
 */
package com.solrotra.nmr.navigator.common.util;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class PDFUtils {
	
	public static Logger logger = LoggerFactory.getLogger(PDFUtils.class);
	
	private static String userHome = System.getProperty("user.home");
	
	/**
	 * Spaces are stripped from filename before it becomes part of the output path; filepath is
	 * only printed as the dataset name and used for the MD5 checks, not written to.
	 */
	public static String createAuditpdf(String log,boolean checkStatus,String filepath,String filename) {
		if (filepath == null || filename == null) {
			logger.error("AuditReport Error: filepath = " + filepath + "  filename = " + filename);
			return null;
		}
		// 去掉所有空格
		filename = filename.replace(" ", "");
		// 创建A4横版文档
		Document document = new Document(PageSize.A4.rotate());
		// The epoch-millisecond suffix lets reports with the same filename made in different
		// milliseconds get different files. The backslash-separated folder is fixed and is not
		// created here, so opening the stream fails if it is absent.
		String pdfpath = userHome + "\\AppData\\Local\\Temp\\" + filename + new Date().getTime() + ".pdf";
		try (FileOutputStream fos = new FileOutputStream(pdfpath)) {
			// The writer must be bound to the document before open(), and the page event must be
			// set before open() too, so that onOpenDocument runs and creates the total-page
			// template.
			PdfWriter pdfWriter = PdfWriter.getInstance(document, fos);

			// 设置PDF版本
			pdfWriter.setPdfVersion(PdfWriter.PDF_VERSION_1_7);

			// 页面页脚设置
			pdfWriter.setPageEvent(new PdfHeaderFooter(filepath));
			// open() fires onOpenDocument. Each finished page then fires onEndPage for the header
			// and footer.
			document.open();

			// 添加pdf文档头信息
			document.addTitle("Audit Trail Report"); //标题
			document.addCreationDate(); //创建日期
			document.addCreator(NmrUser.username); //创建者
			
			
			// Builds all body content; any IOException or DocumentException from fonts, images or
			// log parsing ends in the catch below.
			initpdfdate(document, checkStatus, log,filepath);

			// close() fires onCloseDocument, which writes the final page count into the shared
			// template. It must run before the stream is closed by the try-with-resources.
			document.close();
		} catch (Exception e) {
			// Any failure, including a malformed log line, yields null, the same result as a null
			// filepath or filename. The stream is closed by now, so the partial file is removed.
			new File(pdfpath).delete();
			pdfpath = null;
			e.printStackTrace();
		}
		return pdfpath;
	}

	/**
	 * 添加内容
	 * @param document
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static void initpdfdate(Document document, boolean checkStatus, String log, String filepath) throws IOException, DocumentException {

		// createFont throws if this CJK font and encoding pair cannot be loaded, which aborts the
		// report with a null path.
		BaseFont baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
		// 设置基本字体
		Font headFont = new Font(baseFont, 16, Font.NORMAL);
		Font keyFont = new Font(baseFont, 12, Font.NORMAL);
		Font textFont = new Font(baseFont, 10, Font.NORMAL);
		
		Paragraph paragraph = new Paragraph();
		paragraph.setIndentationLeft(20); // 设置左缩进
		paragraph.setIndentationRight(12); // 设置右缩进
		paragraph.setLeading(20f); // 设置行间距
		paragraph.setSpacingBefore(15f); // 设置段落上空白
		paragraph.setSpacingAfter(10f); // 设置段落下空白
		paragraph.setPaddingTop(50f); 
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //设置日期格式
		
		Map<String,String> map = new LinkedHashMap<>();
		map.put("Dataset Name: ", filepath);
		map.put("User: ", NmrUser.username);
		map.put("SysUser: ",System.getProperty("user.name"));
		map.put("Date: ",sdf.format(new Date()));
		map.put("Report created by: ",NmrGlobal.getInstance().getVersion());
		// The boolean is turned into text so that the lambda below can branch on the string
		// "true".
		map.put("Consistency check: ",checkStatus?"true":"false");
		
		// Summary table: two columns in a 100:300 ratio of a locked 500-point width, left-aligned,
		// with default-cell border 0.
		PdfPTable t = createTable(new float[]{100, 300},0,0);
		Image imageTrue = Image.getInstance(Activator.class.getResource("/resource/icons/true.jpg"));
		imageTrue.setAlignment(Image.ALIGN_RIGHT);
		imageTrue.scalePercent(8f); // 缩放比例
		// The tick image chunk is built once, outside the lambda, and reused for every tick cell.
		Chunk chunkTrue = new Chunk(imageTrue, 0, 0, true);
		map.forEach((k,v) -> {

			if("Consistency check: ".equals(k)) {
				t.addCell(createCell(k , keyFont, Element.ALIGN_LEFT, true));
				PdfPCell pdfPCellTrue = new PdfPCell(new Phrase(chunkTrue));

				// -1 has every bit set, so all four border sides are cleared.
				pdfPCellTrue.disableBorderSide(-1);
				if("true".equals(v)) {
					t.addCell(pdfPCellTrue);
				}else {
					// When the overall check is false, acqupara and procpara are checked
					// separately against the dataset path, and each gets a tick or a cross. If
					// anything in this try throws, a flag keeps whatever it was set to before the
					// throw, and the cross falls back to the text "false".
					boolean acquFlag = false;
					boolean procFlag = false;
					PdfPCell pdfPCellFalse = null;
					try {
						WnmrIn in = new WnmrIn();
						acquFlag = in.checkFileMd5Code(new File(filepath), "acqupara");
						procFlag = in.checkFileMd5Code(new File(filepath), "procpara");
						Image imageFalse = Image.getInstance(Activator.class.getResource("/resource/icons/false.jpg"));
						imageFalse.setAlignment(Image.ALIGN_RIGHT);
						imageFalse.scalePercent(8f); // 缩放比例
						Chunk chunkFalse = new Chunk(imageFalse, 0, 0, true);
						pdfPCellFalse = new PdfPCell(new Phrase(chunkFalse));
						pdfPCellFalse.disableBorderSide(-1);
					} catch (Exception e) {
						e.printStackTrace();
						pdfPCellFalse = createCell("false", keyFont, Element.ALIGN_LEFT, true);
					}
					// Nested 100:500 table that breaks the result down per parameter file. It goes
					// into the value column of the summary row.
					PdfPTable table2 = createTable(new float[] {100,500},0,0);
					
					table2.addCell(createCell("acqupara", keyFont, Element.ALIGN_LEFT, true));
					// The same tick cell object may be added to both rows.
					table2.addCell(acquFlag?pdfPCellTrue:pdfPCellFalse);
					
					table2.addCell(createCell("procpara", keyFont, Element.ALIGN_LEFT, true));
					table2.addCell(procFlag?pdfPCellTrue:pdfPCellFalse);
					t.addCell(table2);
				}
			}else {
				t.addCell(createCell(k , keyFont, Element.ALIGN_LEFT, true));
				t.addCell(createCell(v , keyFont, Element.ALIGN_LEFT, true));
			}
			
		});
		paragraph.add(t);
		
		
		
		// Log table: six columns in a 60:110:110:110:110:140 ratio over a locked 700-point width,
		// which fits inside the 842-point landscape width.
		PdfPTable table = createTable(new float[]{60, 110, 110, 110, 110, 140});
		// The title spans all six columns. Passing false gives it 15 points of top padding and 8
		// of bottom.
		table.addCell(createCell("Audit Trail Log" ,headFont,Element.ALIGN_LEFT, 6,false));
		
		
		table.addCell(createCell(" " ,keyFont,Element.ALIGN_CENTER,false));
		table.addCell(createCell("WHEN" ,keyFont,Element.ALIGN_CENTER,false));
		table.addCell(createCell("WHO" ,keyFont,Element.ALIGN_CENTER,false));
		table.addCell(createCell("VERSION" ,keyFont,Element.ALIGN_CENTER,false));
		table.addCell(createCell("WHERE" ,keyFont,Element.ALIGN_CENTER,false));
		table.addCell(createCell("WHAT" ,keyFont,Element.ALIGN_CENTER,false));
		//表格内容
		
		List<AuditModel> auditModels = getAuditModelsFromLog(log);
		
		// Row numbers are 1-based: the third parsed line shows "3".
		for (int i = 0; i < auditModels.size(); i++) {
			AuditModel model = auditModels.get(i);
			table.addCell(createCell("" + (i+1) , textFont));
			table.addCell(createCell(model.getWhen() , textFont));
			table.addCell(createCell(model.getWho() , textFont));
			table.addCell(createCell(model.getVersion() , textFont));
			table.addCell(createCell(model.getWhere() , textFont));
			table.addCell(createCell(model.getWhat() , textFont));
		}
		
		paragraph.add(table);

		// The summary and log tables are added through a single paragraph, so its indents and
		// spacing apply to both.
		document.add(paragraph);
	}
	
	//将审计日志拆成独立对象
	private static List<AuditModel> getAuditModelsFromLog(String log){
		List<AuditModel> auditModels = new ArrayList<>();
		// Null or empty log yields an empty list, so only the header rows of the log table are
		// drawn.
		if(log == null || log.isEmpty()) {
			return auditModels ;
		}
		// Each newline-separated line becomes one row. Trailing empty strings are dropped by
		// split, but a blank line in the middle is kept.
		String[] splits = log.split("\n");
		for (String split : splits) {
			// 前19位为日期(WHEN)
			// 其余按 " , " 拆分为WHO、VERSION、WHERE、WHAT
			split = split.trim();
			
			AuditModel model = new AuditModel();
			
			// The first 19 characters are taken as WHEN. A line shorter than 19 characters after
			// trimming throws StringIndexOutOfBoundsException.
			model.setWhen(split.substring(0, 19));
			
			// Example: "<19-char time> admin , v2 , /data/x , edit" splits into 4 parts. WHO is
			// part 0 with the timestamp cut off, " admin", with its leading space kept; VERSION is
			// "v2", WHERE is "/data/x" and WHAT is "edit".
			String[] values =  split.split(" , ");
			
			if(values.length == 4) {
				model.setWho(values[0].trim().substring(19));
				model.setVersion(values[1].trim());
				model.setWhere(values[2].trim());
				model.setWhat(values[3].trim());
			}else {
				model.setWho("-");
				model.setVersion("-");
				model.setWhere("-");
				model.setWhat(split.substring(19).trim());
			}
			auditModels.add(model);
		}
		return auditModels;
	}
	
	/**
	 * Centers the image both ways. This is an instance method, so it needs a PDFUtils object.
	 */
	public PdfPCell createImageCell(Image image) {
		PdfPCell cell = new PdfPCell();
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setImage(image);
		return cell;
	}
	
	/**
	 * 创建普通单元格(table有表头)
	 * @param value 内容
	 * @param font 字体
	 * @return
	 */
	public static PdfPCell createCell(String value, Font font) {
		// Centered in both directions and left with the default PdfPCell border; used for the
		// numbered log data rows.
		PdfPCell cell = new PdfPCell();
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setPhrase(new Phrase(value, font));
		return cell;
	}
	
	public static PdfPCell createCell(String value, Font font ,int align,boolean disableBorder) {
		PdfPCell cell = new PdfPCell();
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(align);
		if(disableBorder) {
			// -1 clears every border side; when disableBorder is false the default box border
			// stays.
			cell.disableBorderSide(-1);
		}
		cell.setPhrase(new Phrase(value, font));
		return cell;
	}
	
	public PdfPCell createCell(String value, Font font, int align,int colspan) {
		PdfPCell cell = new PdfPCell();
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(align);
		// Instance overload; a colspan over the table's column count makes the cell take more
		// columns than a row has.
		cell.setColspan(colspan);
		cell.setPhrase(new Phrase(value, font));
		return cell;
	}
	
	public static PdfPCell createCell(String value, Font font, int align,int colspan,boolean boderFlag) {
		PdfPCell cell = new PdfPCell();
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(align);
		cell.setColspan(colspan);
		cell.setPhrase(new Phrase(value, font));
		// Uniform 3-point padding is set first, and the branches below then override the top and
		// bottom padding.
		cell.setPadding(3.0f);
		// Both branches remove the border, so the flag only chooses the padding: false gives 15
		// points top and 8 bottom, true gives 0 top and 15 bottom.
		if(!boderFlag) {
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingTop(15.0f); 
			cell.setPaddingBottom(8.0f); 
		}else if(boderFlag) {
			cell.setBorder(Rectangle.NO_BORDER);
			cell.setPaddingTop(0); 
			cell.setPaddingBottom(15.0f); 
		}
		
		return cell;
	}
	
	/**
	 * 创建单元格
	 * @param value 值
	 * @param font 字体
	 * @param borderWidth 边框大小
	 * @param paddingSize 间距
	 * @return
	 */
	public PdfPCell createCell(String value, Font font, int align, float[] borderWidth,
			float[] paddingSize,boolean flag) {
		// borderWidth is read as left, right, top, bottom and needs at least four entries.
		// paddingSize is read as top, bottom and needs two. flag widens the cell to two columns.
		PdfPCell cell = new PdfPCell();
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(align);
		cell.setPhrase(new Phrase(value, font));
		cell.setBorderWidthLeft(borderWidth[0]);
		cell.setBorderWidthRight(borderWidth[1]);
		cell.setBorderWidthTop(borderWidth[2]);
		cell.setBorderWidthBottom(borderWidth[3]);
		cell.setPaddingTop(paddingSize[0]);
		cell.setPaddingBottom(paddingSize[1]);
		if(flag) {
			cell.setColspan(2);
		}
		return cell;
	}
	
	/**
	 * 初始化表格
	 * @param colNumber 表格的列数
	 * @param align 表格的水平对齐方式
	 * @return
	 */
	public PdfPTable createTable(int colNumber, int align) {
		// Locked at 500 points so the width is absolute rather than a page percentage.
		// setBorder(1) is Rectangle.TOP, and the default cell only affects cells added as strings,
		// phrases or tables.
		PdfPTable table = new PdfPTable(colNumber);
		try {
			table.setTotalWidth(500);
			table.setLockedWidth(true);
			table.setHorizontalAlignment(align);
			table.getDefaultCell().setBorder(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
	
	public static PdfPTable createTable(float[] widths, int align,int border) {
		// The widths array sets the column count and the relative column widths.
		PdfPTable table = new PdfPTable(widths);
		try {
			table.setTotalWidth(500);
			table.setLockedWidth(true);
			table.setHorizontalAlignment(align);
			// Unlike the other two builders, the caller picks the default-cell border; 0 means
			// none.
			table.getDefaultCell().setBorder(border);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
	
	public static PdfPTable createTable(float[] widths) {
		PdfPTable table = new PdfPTable(widths);
		try {
			// 700 points wide, the widest of the three builders, used for the log table.
			table.setTotalWidth(700);
			table.setLockedWidth(true);
			table.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.getDefaultCell().setBorder(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
}
