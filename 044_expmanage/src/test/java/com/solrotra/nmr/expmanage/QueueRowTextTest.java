/*
 * Checks the queue table's cell text for an experiment, and how a parameter element without a
 * value is read into an experiment record.
 */
package com.solrotra.nmr.expmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.expmanage.util.ExpDequeUtil;
import com.solrotra.nmr.expmanage.view.tableview.QueuedTableViewerLabelProvider;

import org.junit.jupiter.api.Test;

/** Queue view cells: start time shows only the clock part of "date time", other shapes raw. */
class QueueRowTextTest {

	@Test
	void submitTimeShowsClockPartOnly() {
		ExpInfo info = new ExpInfo();
		info.nmrFilePath = "a.nmr";
		info.inFilePath = "b.in";
		info.timeStart = " 2026-12-18 12:30:05 ";
		info.timeEnd = "00:05:00";
		QueuedTableViewerLabelProvider p = new QueuedTableViewerLabelProvider();
		// Column 1 joins the two file paths with a bar, column 5 trims the padded date-and-time
		// start and keeps only the clock part 12:30:05, and column 6 shows the end value
		// unchanged.
		assertEquals("a.nmr|b.in", p.getColumnText(info, 1));
		assertEquals("12:30:05", p.getColumnText(info, 5));
		assertEquals("00:05:00", p.getColumnText(info, 6));
	}

	@Test
	void parameterWithoutValueShowsEmptyCell() {
		ExpInfoParam param = new ExpInfoParam();
		param.parameters = "<param name=\"sample\" type=\"STRING\" value=\"s1\"/>\n"
				+ "<param name=\"solvent\" type=\"STRING\"/>\n";
		ExpInfo info = ExpDequeUtil.getExpInfo(param);
		assertEquals("s1", info.sample);
		// The solvent element has no value attribute, so the field comes back as an empty string,
		// not null.
		assertEquals("", info.solvent);
	}
}
