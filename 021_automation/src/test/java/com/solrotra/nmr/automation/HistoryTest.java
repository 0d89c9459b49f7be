/*
 * Tests experiment history against the shared environment TestEnv sets up once per class. One test
 * saves a record through AutomationDBUtil and finds it with the search dialog; the other exports
 * records to an .xlsx file twice and reads it back with Apache POI. The dialog part runs only when
 * a display is available, otherwise the test is skipped after the save has been checked.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.dialog.SearchExpHistoryDialog;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.ExpRecord;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Experiment history: a finished experiment is recorded and found by the history search. */
class HistoryTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void searchFindsAnExperimentFinishedLateOnTheLastDay() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ExpData exp = new ExpData(1);
		exp.setUser("admin");
		exp.setExperiment("PROTON1");
		exp.setStartTime(f.parse("2025-03-05 23:00:00"));
		exp.setEndTime(f.parse("2025-03-05 23:30:00"));
		ExpRecord record = new ExpRecord();
		record.setExpData(exp);
		record.setRemark("");
		assertTrue(AutomationDBUtil.saveExpHistory(record));

		// The database save is asserted first, so headless runs still cover it before the rest is
		// skipped.
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		SearchExpHistoryDialog dialog = new SearchExpHistoryDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// SWT DateTime months count from 0, so month 2 is March; the range runs from the 1st to
		// the 5th.
		TestEnv.find(shell, DateTime.class, 0).setDate(2025, 2, 1);
		TestEnv.find(shell, DateTime.class, 1).setDate(2025, 2, 5);
		TestEnv.click(shell, "Search");
		Table table = TestEnv.find(shell, Table.class, 0);
		// Exactly one row must match; its column 5 text must contain the experiment name, and that
		// text is shown if it does not.
		assertEquals(1, table.getItemCount());
		assertTrue(table.getItem(0).getText(5).contains("PROTON1"), table.getItem(0).getText(5));
		dialog.close();
	}

	@Test
	void exportToAnExistingWorkbookWritesTheNewRecords() throws Exception {
		ExpRecord proton = record("PROTON1");
		ExpRecord carbon = record("C13PG32");
		File xlsx = new File(TestEnv.base, "records.xlsx");
		AutomationFileUtil.exportExpList2Excel(xlsx.getPath(), List.of(proton));
		// The second export writes to the existing file with both records; the sheet must end at
		// row 2 (header plus two rows), so the first record is not written twice and the new one
		// lands in row 2, column 1.
		AutomationFileUtil.exportExpList2Excel(xlsx.getPath(), List.of(proton, carbon));
		try (Workbook book = WorkbookFactory.create(xlsx)) {
			assertEquals(2, book.getSheet("Experiment Records").getLastRowNum());
			assertEquals("C13PG32", book.getSheet("Experiment Records").getRow(2).getCell(1).getStringCellValue());
		}
	}

	/**
	 * Builds an unsaved record with a ten-minute run for the export test.
	 */
	private static ExpRecord record(String experiment) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ExpData exp = new ExpData(1);
		exp.setUser("admin");
		exp.setExperiment(experiment);
		exp.setStartTime(f.parse("2025-03-05 10:00:00"));
		exp.setEndTime(f.parse("2025-03-05 10:10:00"));
		ExpRecord record = new ExpRecord();
		record.setExpData(exp);
		return record;
	}
}
