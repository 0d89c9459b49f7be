/*
 * Draws the header, footer and "page/total" numbering of the audit report as an iText page event.
 * onOpenDocument creates a small template. onEndPage places that template as an image in every
 * page's footer, next to the current page number, and also draws the title, the dataset path, the
 * current time and two blue rules. onCloseDocument writes the final page count into the template,
 * so every page shows the same total. It must be registered before the document is opened.
 */
package com.solrotra.nmr.navigator.common.util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 审计报告的页眉、页脚及总页数
 */
class PdfHeaderFooter extends PdfPageEventHelper {

	/**
	 * Shared by the three callbacks: created at open, placed on each page and filled in at close.
	 */
	PdfTemplate totalPage = null;
	Font hfFont = null;
	Font hfFont_10 = null;
	private String filepath =  null;

	/**
	 * If font creation throws, the error is printed and both fonts stay null; filepath is only
	 * shown in the footer.
	 */
	public PdfHeaderFooter(String filepath) {
		try {
			hfFont = new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false), 12);
			hfFont_10 = new Font(BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false), 10);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.filepath = filepath;
	}

	public void onOpenDocument(PdfWriter writer, Document document) {
		// 初始化totalpage
		PdfContentByte cb = writer.getDirectContent();
		// The 50×14-point box that will hold the total-page number.
		totalPage = cb.createTemplate(50, 14);
	}

	/**
	 * <p>设置页面的页眉和页脚，页脚中的总页数使用模板占位，关闭文档时再写入。
	 */
	public void onEndPage(PdfWriter writer, Document document) {
		int currentPage = document.getPageNumber();

		// 创建页脚表格并编写它
		PdfPTable table = new PdfPTable(2);
		try {
			// 设置表格的宽度和绝对位置
			table.setTotalWidth(PageSize.A4.getHeight());
			table.setLockedWidth(true);

			// 设置表格中单元格的尺寸
			table.setWidths(new int[] { 50, 50 });

			// 设置页脚对齐
			PdfPCell cell = new PdfPCell(new Phrase(currentPage + "/", hfFont_10));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
			cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			// 15 is TOP|BOTTOM|LEFT|RIGHT (1+2+4+8), so the cell has no border.
			cell.disableBorderSide(15);
			table.addCell(cell);

			// 总页数模板作为图片单元格，关闭文档时填充
			Image totalPageImage = Image.getInstance(totalPage);
			PdfPCell cell11 = new PdfPCell(totalPageImage);
			cell11.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			cell11.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			cell11.disableBorderSide(15);
			table.addCell(cell11);

			// 写表(PdfWriter).
			table.writeSelectedRows(0, -1, 00, 32, writer.getDirectContent());

			// 设置页眉
			hfFont.setColor(new BaseColor(0, 162, 233));

			Chunk chunk = new Chunk("Audit Trail Report", hfFont);
			// A4's width (595) is the landscape height, so y = 595 − 32 = 563 sits near the top
			// edge.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Paragraph(chunk),
					document.left() + 16, PageSize.A4.getWidth() - 32, 0);
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
					new Phrase(new Chunk("Q.One Instruments", hfFont)), document.right() - 32,
					PageSize.A4.getWidth() - 32, 0);

			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT,
					new Paragraph("Dataset: " + filepath, hfFont_10), document.left() + 16, 32, 0);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// The time is taken per page, so pages can differ by the time spent between pages.
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
					new Paragraph(sdf.format(new Date()), hfFont_10), document.right() - 32, 32, 0);

		} catch (Exception de) {
			throw new ExceptionConverter(de);
		}

		// 页眉和页脚的分隔线
		PdfPTable tableHeader = new PdfPTable(1);
		// 设置表格的宽度和绝对位置
		tableHeader.setTotalWidth(PageSize.A4.getHeight() - 120);
		PdfPCell pCell = new PdfPCell();
		pCell.setBorderWidthBottom(0.5f);
		pCell.setBorderColor(new BaseColor(0, 162, 233));
		tableHeader.addCell(pCell);
		// Drawn twice: at y = 560 under the header and at y = 48 above the footer text.
		tableHeader.writeSelectedRows(0, -1, 52, 560, writer.getDirectContent());
		tableHeader.writeSelectedRows(0, -1, 52, 48, writer.getDirectContent());
	}

	public void onCloseDocument(PdfWriter writer, Document document) {
		// The writer's page number at close is used as the total page count.
		int total = writer.getPageNumber();
		String text = total + "";
		ColumnText.showTextAligned(totalPage, Element.ALIGN_MIDDLE, new Paragraph(text, hfFont_10), 0, 2, 0);
	}

}
