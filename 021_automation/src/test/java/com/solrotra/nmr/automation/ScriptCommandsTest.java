/*
 * Runs the history export end to end in a temporary directory: a record is written to history.xml,
 * read back from the folder and exported to an .xlsx file whose first data row is checked cell by
 * cell. It also checks that the B1 homogeneity calibration returns null when no workspace is
 * active.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.ExpRecord;
import com.solrotra.nmr.automation.method.JsAutomationCommand;
import com.solrotra.nmr.automation.util.AutomationFileUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Script commands: the history export (exportExpHistory) and a calibration without data. */
class ScriptCommandsTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void historyFolderIsExportedToExcel() throws Exception {
		File dir = Files.createTempDirectory("history").toFile();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ExpData exp = new ExpData(2);
		exp.setUser("admin");
		exp.setExperiment("PROTON1");
		exp.setStartTime(f.parse("2025-03-05 10:00:00"));
		exp.setEndTime(f.parse("2025-03-05 10:01:30"));
		ExpRecord record = new ExpRecord();
		record.setExpData(exp);
		record.setRemark("");
		assertTrue(AutomationFileUtil.writeRecord2File(dir + "/history.xml", record, true));

		// Reading the folder back must yield exactly the one record written.
		List<ExpRecord> records = AutomationFileUtil.readExpHistoryRecordsFromFolder(dir.getPath());
		assertEquals(1, records.size());
		File xlsx = new File(dir, "records.xlsx");
		AutomationFileUtil.exportExpList2Excel(xlsx.getPath(), records);
		try (Workbook book = WorkbookFactory.create(xlsx)) {
			Row row = book.getSheetAt(0).getRow(1);
			assertEquals("admin", row.getCell(0).getStringCellValue());
			assertEquals("PROTON1", row.getCell(1).getStringCellValue());
			// Column 3 holds the end time as text in the yyyy-MM-dd HH:mm:ss form.
			assertEquals("2025-03-05 10:01:30", row.getCell(3).getStringCellValue());
			// getLastCellNum is one past the last index, so 5 means columns 0 to 4 and no more.
			assertEquals(5, row.getLastCellNum());
		}
		// With no active workspace the calibration has no data and returns null.
		assertNull(new JsAutomationCommand().calB1Homogeneity(), "no active workspace");
	}
}
