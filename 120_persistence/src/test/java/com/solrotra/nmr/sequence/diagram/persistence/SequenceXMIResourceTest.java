/*
 * Checks that a resource set mapping the "ps" extension to SequenceXMIResourceFactory yields a
 * SequenceXMIResource. It checks that such a resource reads a sample pulse sequence, writes it
 * with the editor's save options, and reads the result back as an equal tree. It also checks how
 * the Acquire filter flags are written, and that broken or misplaced XML makes the load throw. The
 * load and save helpers each build a fresh resource set under a fixed URI and move data through
 * in-memory streams, so no test shares a resource with another.
 */
package com.solrotra.nmr.sequence.diagram.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.pulseqxml.PulseSequenceLoader;
import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Loop;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Slices;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.FeatureNotFoundException;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The *.ps resource as the editor reaches it: a resource set whose "ps" extension maps to the
 * factory (plugin.xml's extension_parser), saved with the editor's save options.
 */
class SequenceXMIResourceTest {

	static {
		// The loads below resolve elements through the global package registry, and nothing else
		// touches the package before them, so without this step the namespace would not be found.
		SequencePackage.eINSTANCE.eClass(); // registers sequence.nmr.solrotra.com
	}

	private static Resource psResource(URI uri) {
		ResourceSet rs = new ResourceSetImpl();
		// The factory goes only into this set's extension map, so each call is independent;
		// createResource chooses it from the URI's "ps" extension.
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("ps", new SequenceXMIResourceFactory());
		return rs.createResource(uri);
	}

	/** The options of SequenceDiagramEditorUtil.getSaveOptions. */
	private static Map<Object, Object> saveOptions() {
		Map<Object, Object> options = new HashMap<>();
		options.put(XMLResource.OPTION_ENCODING, "UTF-8");
		// With the memory buffer, EMF writes the save into memory first and writes the target only
		// when the bytes differ from its current content.
		options.put(Resource.OPTION_SAVE_ONLY_IF_CHANGED, Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER);
		// Keeps default-valued content in the output; the filter test depends on which flag
		// attributes appear.
		options.put(XMLResource.OPTION_KEEP_DEFAULT_CONTENT, Boolean.TRUE);
		return options;
	}

	private static Sequence load(String text) throws IOException {
		Resource r = psResource(URI.createURI("pulse_sequence.ps"));
		// Null options means the resource's own default load options.
		r.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		// Only the first root is returned; a root that is not a Sequence ends in a
		// ClassCastException.
		return (Sequence) r.getContents().get(0);
	}

	private static String save(Sequence seq) throws IOException {
		Resource r = psResource(URI.createURI("pulse_sequence.ps"));
		// The contents list holds its roots by containment, so adding seq takes it out of any
		// resource that held it before.
		r.getContents().add(seq);
		StringWriter out = new StringWriter();
		((XMLResource) r).save(out, saveOptions());
		return out.toString();
	}

	@Test
	void loadsSavesAndReloadsAPulseSequenceFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("s2pul.ps");
		// The bundled sample is copied into the temp folder, so the save below overwrites the copy
		// and not the test resource.
		try (InputStream in = getClass().getResourceAsStream("/s2pul.ps")) {
			Files.copy(in, file);
		}
		URI uri = URI.createFileURI(file.toString());
		Resource resource = psResource(uri);
		assertInstanceOf(SequenceXMIResource.class, resource);
		// Null options; the bytes come from the file URI given at creation.
		resource.load(null);

		Sequence seq = (Sequence) resource.getContents().get(0);
		assertEquals("s2pul", seq.getName());
		assertEquals("1", seq.getDimfn());
		assertEquals("One pulse, then acquisition.", seq.getDescription());
		Slices slices = seq.getSlices();
		assertEquals(3, slices.getSlices().size());
		// The three top-level slices are a slice, then this loop at index 1, then the acquire
		// slice; the loop holds slices of its own.
		Loop loop = (Loop) slices.getSlices().get(1);
		assertEquals("ns", loop.getCount());
		Pulse pulse = (Pulse) ((Slice) loop.getSlices().get(0)).getElements().get(0);
		assertEquals("f1", pulse.getChannel());
		assertEquals("pw", pulse.getDuration());
		Acquire acquire = (Acquire) ((Slice) slices.getSlices().get(2)).getElements().get(0);
		assertEquals(Align.LEFT, acquire.getAlign());
		assertEquals("np", acquire.getPoints());
		assertEquals("ph2", seq.getPhaseTables().getPhaseTable().get(1).getId());

		// Writes back over the copied file at the same URI.
		resource.save(saveOptions());
		String saved = Files.readString(file);
		// The root element carries its class name, and the package namespace is the default
		// namespace, so elements have no prefix.
		assertTrue(saved.contains("<Sequence xmi:version=\"2.0\" xmlns:xmi=\"http://www.omg.org/XMI\" xmlns=\"sequence.nmr.solrotra.com\""), saved);
		assertTrue(saved.contains("<Loop count=\"ns\" index=\"i\">"), saved);

		Resource again = psResource(uri);
		again.load(null);
		Sequence reloaded = (Sequence) again.getContents().get(0);
		// a missing description is written as an empty element, so it comes back as ""
		assertEquals("", reloaded.getDescription_zh_CN());
		// Giving the original the same "" lets EcoreUtil.equals compare everything else in the two
		// trees.
		seq.setDescription_zh_CN("");
		assertTrue(EcoreUtil.equals(seq, reloaded));

		// the saved text is what the acquisition side (109) reads: d1 slice, loop, acquire slice, phases
		PulseSequenceLoader loader = new PulseSequenceLoader();
		// The loader takes the saved XML text itself and returns true when it parses.
		assertTrue(loader.loadPulseSequence(saved));
		assertEquals(4, loader.getPsList().size());
	}

	@Test
	void filterFlagsAreWrittenOnlyWhenOneIsNotFalse() throws Exception {
		Sequence seq = SequenceFactory.eINSTANCE.createSequence();
		seq.setSlices(SequenceFactory.eINSTANCE.createSlices());
		Slice slice = SequenceFactory.eINSTANCE.createSlice();
		Acquire acquire = SequenceFactory.eINSTANCE.createAcquire();
		slice.getElements().add(acquire);
		seq.getSlices().getSlices().add(slice);

		// A copy is saved first, so seq stays outside any resource and can be changed and saved
		// again; with no flag set, no filter attribute is written.
		assertFalse(save(EcoreUtil.copy(seq)).contains("filter"));
		acquire.setFilterreset("true");
		String saved = save(seq);
		// Once one flag is set, both are written, the unset one as "false".
		assertTrue(saved.contains("filterholdon=\"false\" filterreset=\"true\""), saved);
		// The set flag survives the round trip through the load helper.
		assertEquals("true", ((Acquire) ((Slice) load(saved).getSlices().getSlices().get(0)).getElements().get(0)).getFilterreset());
	}

	@Test
	void malformedTextAndUnknownElementsFailTheLoad() {
		String head = "<Sequence xmlns:xmi=\"http://www.omg.org/XMI\" xmlns=\"sequence.nmr.solrotra.com\" name=\"x\">";
		// The Slice element is never closed, so the XML is malformed and the parse fails.
		assertThrows(IOException.class, () -> load(head + "<Slices><Slice></Slices></Sequence>"));
		// an element class in a slice that no feature takes
		IOException unknown = assertThrows(IOException.class,
				() -> load(head + "<Slices><Slice><Foo channel=\"f1\"/></Slice></Slices></Sequence>"));
		// The load's IOException wraps the parser's FeatureNotFoundException as its cause.
		assertInstanceOf(FeatureNotFoundException.class, unknown.getCause());
		// an element placed directly in Slices, and a parameter section the editor did not strip
		assertThrows(IOException.class, () -> load(head + "<Slices><Pulse/></Slices></Sequence>"));
		assertThrows(IOException.class, () -> load(head + "<Params type=\"en\"><Param id=\"pw\"/></Params></Sequence>"));
	}
}
