/*
 * Checks the integration messages. Three export-header texts must keep the value that NLS.bind
 * fills in, and eight popup and action names must all differ.
 */
package com.solrotra.nmr.analysis.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.analysis.integration.others.Messages;

import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;

/** The integral list export header and the integral popup menu read these texts. */
class MessagesTest {

	@Test
	void exportHeaderKeepsItsValuesAndPopupItemsAreTellableApart() {
		// contains holds only if the message has a {0} slot for NLS.bind to fill.
		assertTrue(NLS.bind(Messages.IntegrationListPage_path, "/d/a.nmr|/").contains("/d/a.nmr|/"));
		assertTrue(NLS.bind(Messages.IntegrationListPage_createTime, "2026-01-01").contains("2026-01-01"));
		assertTrue(NLS.bind(Messages.IntegrationListPage_operator, "admin").contains("admin"));
		// Set.of throws IllegalArgumentException on a duplicate, so two equal names fail before
		// the size check is reached.
		Set<String> names = Set.of(Messages.SelectIntegratAction_name, Messages.SelectIntegratAction_name1,
				Messages.EditIntegrationAction_name, Messages.CalibrateIntegrationAction_name,
				Messages.DeleteIntegrationsAction_name, Messages.ClearIntegrationsAction_name,
				Messages.ExportTextIntegralListAction_name, Messages.Delete_name);
		assertEquals(8, names.size());
	}
}
