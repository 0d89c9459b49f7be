/*
 * Checks that reading an experiment list from Excel keeps the header row and joins each complete
 * data row's cells with '*', dropping a row whose name cell is empty.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.util.AutomationFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** Import of an experiment list (Excel): rows with a slot, name, experiment and solvent are taken. */
class ImportExpsTest {

	@Test
	void rowsWithoutARequiredCellAreDropped() throws Exception {
		File xlsx = File.createTempFile("exps", ".xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(xlsx)) {
			Sheet sheet = book.createSheet();
			String[][] rows = { { "Holder", "Name", "Experiment", "Solvent", "Title" },
					{ null, "sampleA", "PROTON1", "CDCl3", "first" }, { null, "", "PROTON1", "D2O", "no name" } };
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// The first column of every data row is written as the number 3, not as text,
					// so the reader must turn a numeric cell into "3".
					if (r > 0 && c == 0) {
						row.createCell(0).setCellValue(3);
					} else {
						row.createCell(c).setCellValue(rows[r][c]);
					}
				}
			}
			book.write(out);
		}
		List<String> head = new LinkedList<>();
		// head receives the header cells; the other list passed in is not inspected by this test.
		List<String> read = AutomationFileUtil.readExpInfoFromExcel(xlsx.getPath(), head, new LinkedList<>());
		assertEquals(List.of("Holder", "Name", "Experiment", "Solvent", "Title"), head);
		// Only sampleA's row survives, because the D2O row has an empty name.
		assertEquals(List.of("3*sampleA*PROTON1*CDCl3*first"), read);
	}
}
