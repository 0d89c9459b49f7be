/*
 * Exercises the generated sequence model through its factory and reflective API. The tests build a
 * nested sequence and round-trip it through an XMI file, and check every attribute of every
 * concrete class for set, get, notification and unset. They also compare factory defaults with
 * model defaults and check unsettable and containment behaviour. Each test makes its own objects
 * and resource sets, so no state passes between tests.
 */
package com.solrotra.nmr.sequence;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceModelTest {

	private static final SequenceFactory F = SequenceFactory.eINSTANCE;

	/**
	 * Maps every extension to XMI, so the ".ps" file below is written and read as XMI. A fresh set
	 * per call means the load reads the file instead of reusing the resource the save kept in
	 * memory.
	 */
	private static ResourceSet resourceSet() {
		ResourceSet rs = new ResourceSetImpl();
		rs.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		return rs;
	}

	@Test
	void buildSaveAndLoadSequence(@TempDir Path dir) throws Exception {
		Sequence seq = F.createSequence();
		seq.setName("zg30");
		seq.setDimension("1");
		Channels channels = F.createChannels();
		Channel f1 = F.createChannel();
		f1.setType(ChannelType.F);
		f1.setName("F1");
		channels.getChannel().add(f1);
		Channel acq = F.createChannel();
		acq.setType(ChannelType.ACQ);
		channels.getChannel().add(acq);
		seq.setChannels(channels);

		Slices slices = F.createSlices();
		Slice slice = F.createSlice();
		Delay delay = F.createDelay();
		delay.setChannel("F1");
		Pulse pulse = F.createPulse();
		pulse.setChannel("F1");
		pulse.setAlign(Align.LEFT);
		pulse.setPower("plvl2");
		Acquire acquire = F.createAcquire();
		acquire.setChannel("ACQ");
		acquire.setFilterholdon("true");
		slice.getElements().add(delay);
		slice.getElements().add(pulse);
		slice.getElements().add(acquire);
		Loop loop = F.createLoop();
		loop.setCount("ns");
		loop.getSlices().add(F.createSlice());
		slices.getSlices().add(slice);
		slices.getSlices().add(loop);
		seq.setSlices(slices);
		PhaseTables pts = F.createPhaseTables();
		PhaseTable ph1 = F.createPhaseTable();
		ph1.setId("ph1");
		ph1.setValue("0 90 180 270");
		pts.getPhaseTable().add(ph1);
		seq.setPhaseTables(pts);

		assertSame(slice, pulse.eContainer());
		assertSame(slices, slice.eContainer());
		assertSame(seq, channels.eContainer());
		assertSame(SequencePackage.Literals.SEQUENCE__SLICES, slices.eContainingFeature());
		assertEquals("plvl2", pulse.getPower());
		assertEquals(Align.LEFT, pulse.getAlign());

		URI uri = URI.createFileURI(new File(dir.toFile(), "zg30.ps").getAbsolutePath());
		Resource out = resourceSet().createResource(uri);
		out.getContents().add(seq);
		out.save(null);

		Sequence loaded = (Sequence) resourceSet().getResource(uri, true).getContents().get(0);
		// Channels is transient: the channel list is not saved, everything else comes back
		assertNull(loaded.getChannels());
		// The original still holds its channel pane, so clearing it lets EcoreUtil.equals compare
		// the two trees on saved features only.
		seq.setChannels(null);
		assertTrue(EcoreUtil.equals(seq, loaded));
		// Slice 0 holds the delay, the pulse and the acquire in insertion order, so index 1 is the
		// pulse; element order survives the round trip.
		Pulse loadedPulse = (Pulse) ((Slice) loaded.getSlices().getSlices().get(0)).getElements().get(1);
		assertEquals(Align.LEFT, loadedPulse.getAlign());
		assertEquals("0 90 180 270", loaded.getPhaseTables().getPhaseTable().get(0).getValue());
	}

	/**
	 * Every attribute of every concrete class: the reflective set reaches the same field that the
	 * get returns, the notification names that attribute, eIsSet follows and eUnset gives the
	 * model default back.
	 */
	@Test
	void everyAttributeSetsGetsNotifiesAndUnsets() {
		for (EClassifier c : SequencePackage.eINSTANCE.getEClassifiers()) {
			// Abstract classes are skipped because the factory cannot instantiate them.
			if (!(c instanceof EClass) || ((EClass) c).isAbstract()) continue;
			EObject o = F.create((EClass) c);
			List<Notification> seen = new ArrayList<>();
			// The adapter records each notification so the number and content of events from one
			// eSet can be checked.
			o.eAdapters().add(new AdapterImpl() {
				@Override
				public void notifyChanged(Notification n) {
					seen.add(n);
				}
			});
			for (EAttribute a : o.eClass().getEAllAttributes()) {
				// Enum attributes get their last literal and all others a string built from the
				// attribute name. Every non-enum value is therefore a String, which the generated
				// setters' casts require.
				Object value = a.getEType() instanceof EEnum
						? ((EEnum) a.getEType()).getELiterals().get(((EEnum) a.getEType()).getELiterals().size() - 1).getInstance()
						: "v_" + a.getName();
				// Cleared per attribute so that the list holds only the events of this eSet; the
				// events from eUnset are not checked.
				seen.clear();
				o.eSet(a, value);
				String where = c.getName() + "." + a.getName();
				assertEquals(value, o.eGet(a), where);
				assertTrue(o.eIsSet(a), where);
				assertEquals(1, seen.size(), where);
				// Fails if a setter notifies under a literal ID that resolves to a different
				// attribute than the one set.
				assertSame(a, seen.get(0).getFeature(), where);
				assertEquals(value, seen.get(0).getNewValue(), where);
				o.eUnset(a);
				// After eUnset the value must equal the model default, which for classes such as
				// Acquire differs from what the factory gave the new object.
				assertEquals(a.getDefaultValue(), o.eGet(a), where);
				assertFalse(o.eIsSet(a), where);
			}
		}
	}

	@Test
	void defaultsOfFactoryAndModel() {
		Acquire acquire = F.createAcquire();
		// the factory gives an acquire its own duration, which counts as set against the model's "d1"
		assertEquals("acqtime", acquire.getDuration());
		assertTrue(acquire.eIsSet(SequencePackage.Literals.ACQUIRE__DURATION));
		assertEquals("false", acquire.getFilterholdon());
		assertEquals(Align.MIDDLE, acquire.getAlign());
		// Align reads MIDDLE yet is not set, so MIDDLE is the model default rather than a factory
		// value.
		assertFalse(acquire.eIsSet(SequencePackage.Literals.ELEMENT__ALIGN));
		assertEquals("splvl1", F.createShapePulse().getPower());
		assertEquals("sp1", F.createShapePulse().getDuration());
		assertEquals("st", F.createShim().getDuration());
		assertEquals("cpdprg", F.createCompositePulse().getShape());
		assertEquals("0", F.createExternOut().getPort1());
		assertEquals("gshape", F.createShapeGradient().getShape());
		assertEquals("", F.createSequence().getName());
		assertNull(F.createIf().getCondition());
	}

	@Test
	void channelTypeIsUnsettable() {
		Channel channel = F.createChannel();
		assertFalse(channel.isSetType());
		channel.setType(ChannelType.F); // equal to the default, still an explicit value
		assertTrue(channel.isSetType());
		List<Notification> seen = new ArrayList<>();
		channel.eAdapters().add(new AdapterImpl() {
			@Override
			public void notifyChanged(Notification n) {
				seen.add(n);
			}
		});
		// unsetType sends an UNSET event, unlike eUnset in the generated attribute classes, which
		// calls a setter and sends SET.
		channel.unsetType();
		assertFalse(channel.isSetType());
		assertFalse(channel.eIsSet(SequencePackage.Literals.CHANNEL__TYPE));
		assertEquals(Notification.UNSET, seen.get(0).getEventType());
	}

	@Test
	void containmentMovesChildren() {
		Slice a = F.createSlice();
		Slice b = F.createSlice();
		Delay delay = F.createDelay();
		a.getElements().add(delay);
		// Adding a contained object to a second list removes it from the first, because an object
		// has only one container.
		b.getElements().add(delay);
		assertTrue(a.getElements().isEmpty());
		assertSame(b, delay.eContainer());

		Sequence s1 = F.createSequence();
		Sequence s2 = F.createSequence();
		Slices slices = F.createSlices();
		s1.setSlices(slices);
		// The same holds for a single containment reference: the new owner takes the child and
		// s1's reference becomes null.
		s2.setSlices(slices);
		assertNull(s1.getSlices());
		assertSame(s2, slices.eContainer());
		// Reflective unset of a containment reference clears it and detaches the child.
		s2.eUnset(SequencePackage.Literals.SEQUENCE__SLICES);
		assertNull(slices.eContainer());
		If cond = F.createIf();
		Stage stage = F.createStage();
		cond.getSlices().add(stage);
		assertSame(cond, stage.eContainer());
		EcoreUtil.remove(stage);
		assertTrue(cond.getSlices().isEmpty());
	}
}
