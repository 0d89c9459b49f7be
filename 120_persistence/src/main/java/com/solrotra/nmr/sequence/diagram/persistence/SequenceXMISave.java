/*
 * Writes sequence models as XMI whose element tags are class names, the form SequenceSAXXMIHandler
 * maps back to features on load. saveElement opens each child under its EClass name. saveFeatures
 * follows EMF's attribute pass and then its element pass, with sequence-specific changes: both
 * description features go through saveDescriptionAttribute, and Acquire's two filter flags are
 * dropped when both are "false". Every other feature must also pass the overridable
 * shouldSaveFeature check.
 */
package com.solrotra.nmr.sequence.diagram.persistence;

import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.impl.AcquireImpl;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.impl.XMISaveImpl;

public class SequenceXMISave extends XMISaveImpl {

	public SequenceXMISave(XMLHelper helper) {
		super(helper);
	}
	
	public SequenceXMISave(Map<?, ?> options, XMLHelper helper,
			String encoding) {
		super(options, helper, encoding);
	}
	
	public SequenceXMISave(Map<?, ?> options, XMLHelper helper,
			String encoding, String xmlVersion) {
		super(options, helper, encoding, xmlVersion);
	}
	
	@Override
	protected void saveElement(EObject o, EStructuralFeature f) {
		// In text output the tag is the qualified name of the object's class, not of feature f; f
		// is used only on the DOM path.
		if (!toDOM) {
			String objectName= helper.getQName(o.eClass());
			doc.startElement(objectName);

		} else {
			helper.populateNameInfo(nameInfo, f);
			// With no current node this is the first element, so it becomes the document's root
			// rather than a child.
			if (currentNode == null) {
				currentNode = document.createElementNS(nameInfo.getNamespaceURI(),
						nameInfo.getQualifiedName());
				document.appendChild(currentNode);
				handler.recordValues(currentNode, o.eContainer(), f, o);
			} else {
				currentNode = currentNode.appendChild(document.createElementNS(
						nameInfo.getNamespaceURI(), nameInfo.getQualifiedName()));
				handler.recordValues(currentNode, o.eContainer(), f, o);
			}
		}

		// Runs after the tag is opened on both paths, so the object's ID lands on the element just
		// opened.
		saveElementID(o);
	}
	
	@Override
	protected boolean saveFeatures(EObject o, boolean attributesOnly) {
		EClass eClass = o.eClass();
		// Without extended metadata the content kind is 0, which skips the mixed-content switch
		// and every contentKind == 2 branch below.
		int contentKind = extendedMetaData == null ? 0 : extendedMetaData.getContentKind(eClass);
		if (!toDOM) {
			switch (contentKind) {
				case 2 :
				case 3 :
					doc.setMixed(true);
					break;
				default :
					break;
			}
		}
		// Write the top level attributes
		//
		if (o == root) {
			writeTopAttributes(root);
		}

		// Write attributes
		//
		EStructuralFeature[] features = featureTable.getFeatures(eClass);
		// features and featureKinds are parallel arrays, so featureKinds[i] is the kind of
		// features[i], and the switch below branches on that kind.
		int[] featureKinds = featureTable.getKinds(eClass, features);
		// Holds indexes into features for those queued for the element pass; it stays null while
		// none are queued.
		int[] elementFeatures = null;
		int elementCount = 0;
		String content = null;
		for (int i = 0; i < features.length; i++) {
			int kind = featureKinds[i];
			EStructuralFeature f = features[i];
			// Both description features bypass the kind, filter and shouldSaveFeature checks and
			// are always handed to saveDescriptionAttribute.
			if (SequencePackage.Literals.SEQUENCE__DESCRIPTION.equals(f)) {
				saveDescriptionAttribute(o, f);
			} else if (SequencePackage.Literals.SEQUENCE__DESCRIPTION_ZH_CN.equals(f)) {
				saveDescriptionAttribute(o, f);
			} else {
				// Filter flags are left out while both are "false"
				if (SequencePackage.Literals.ACQUIRE__FILTERHOLDON.equals(f)
					|| SequencePackage.Literals.ACQUIRE__FILTERRESET.equals(f)) {
					// Example: filterholdon "false" with filterreset "true" keeps both flags; only
					// when both equal "false" are both skipped, so the pair is dropped together.
					if (o instanceof AcquireImpl) {
						AcquireImpl acquireImpl = (AcquireImpl) o;
						if (acquireImpl.getFilterholdon().equals("false")
								&& acquireImpl.getFilterreset().equals("false")) {
							continue;
						}
					}
				}
				if (kind == 0) {
					continue;
				}
				if (!shouldSaveFeature(o, f)) {
					continue;
				}
				// "continue" means handled here, "break" queues the feature for element output
				switch (kind) {
					case 1 :
						saveDataTypeSingle(o, f);
						continue;
					case 2 :
						if (contentKind == 2) {
							content = getDataTypeElementSingleSimple(o, f);
							continue;
						}
						break;
					case 4 :
						if (!isNil(o, f)) {
							saveDataTypeSingle(o, f);
							continue;
						}
						break;
					case 5 :
					case 11 :
						if (isEmpty(o, f)) {
							saveManyEmpty(o, f);
							continue;
						}
						break;
					case 6 :
					case 7 :
					case 10 :
					case 21 :
					case 26 :
						break;
					// A nil kind 12 value is queued for the element pass, where saveNil writes it;
					// otherwise it is handled like kind 8.
					case 12 :
						if (isNil(o, f)) {
							break;
						}
						// fall through
					case 8 :
						if (useEncodedAttributeStyle) {
							saveEObjectSingle(o, f);
							continue;
						}
						// The result of sameDocSingle picks the path: 1 writes an IDREF now, 2
						// queues the feature for saveHRefSingle, and anything else writes nothing.
						switch (sameDocSingle(o, f)) {
							case 1 :
								saveIDRefSingle(o, f);
								continue;
							case 2 :
								break;
							default :
								continue;
						}
						break;
					case 13 :
						if (isEmpty(o, f)) {
							saveManyEmpty(o, f);
							continue;
						}
						// fall through
					case 9 :
						if (useEncodedAttributeStyle) {
							saveEObjectMany(o, f);
							continue;
						}
						switch (sameDocMany(o, f)) {
							case 1 :
								saveIDRefMany(o, f);
								continue;
							case 2 :
								break;
							default :
								continue;
						}
						break;
					case 14 :
					case 15 :
						if (contentKind == 2) {
							content = getElementReferenceSingleSimple(o, f);
							continue;
						}
						break;
					case 16 :
						if (contentKind == 2) {
							content = getElementReferenceManySimple(o, f);
							continue;
						}
						break;
					case 17 :
					case 18 :
						if (contentKind == 2) {
							content = getElementIDRefSingleSimple(o, f);
							continue;
						}
						break;
					case 19 :
						if (contentKind == 2) {
							content = getElementIDRefManySimple(o, f);
							continue;
						}
						break;
					case 20 :
						saveAttributeFeatureMap(o, f);
						continue;
					case 22 :
						saveEObjectSingle(o, f);
						continue;
					case 23 :
						saveEObjectMany(o, f);
						continue;
					case 24 :
						saveIDRefSingle(o, f);
						continue;
					case 25 :
						saveIDRefMany(o, f);
						continue;
					default :
						continue;
				}
				// With attributesOnly set, features that would need child elements are skipped
				// instead of queued.
				if (!attributesOnly) {
					if (elementFeatures == null) {
						// Sized to features.length, the most indexes one pass can queue, so
						// elementCount never runs past it.
						elementFeatures = new int[features.length];
					}
					elementFeatures[elementCount++] = i;
				}
			}
		}

		processAttributeExtensions(o);

		// This branch is the only place that returns false: nothing was queued, no content was
		// found, and either o is not the root or writeTopElements wrote nothing.
		if (elementFeatures == null) {
			// Have simple content
			//
			if (content == null) {
				content = getContent(o, features);
			}
			if (content == null) {
				if (o == root) {
					if (writeTopElements(root)) {
						endSaveFeatures(o, 0, null);
						return true;
					}
				}

				endSaveFeatures(o, 1, null);
				return false;
			}

			endSaveFeatures(o, 2, content);
			return true;
		}

		if (o == root) {
			writeTopElements(root);
		}

		// Output the element features
		//
		for (int i = 0; i < elementCount; i++) {
			int kind = featureKinds[elementFeatures[i]];
			EStructuralFeature f = features[elementFeatures[i]];
			switch (kind) {
				case 2 :
					saveDataTypeElementSingle(o, f);
					break;
				case 4 :
					saveNil(o, f);
					break;
				case 5 :
					saveDataTypeMany(o, f);
					break;
				case 10 :
					if (isNil(o, f)) {
						saveNil(o, f);
						break;
					}
					// fall through
				case 6 :
					saveContainedSingle(o, f);
					break;
				case 7 :
				case 11 :
					saveContainedMany(o, f);
					break;
				case 12 :
					if (isNil(o, f)) {
						saveNil(o, f);
						break;
					}
					// fall through
				case 8 :
					saveHRefSingle(o, f);
					break;
				case 9 :
				case 13 :
					saveHRefMany(o, f);
					break;
				case 15 :
					if (isNil(o, f)) {
						saveNil(o, f);
						break;
					}
					// fall through
				case 14 :
					saveElementReferenceSingle(o, f);
					break;
				case 16 :
					saveElementReferenceMany(o, f);
					break;
				case 18 :
					if (isNil(o, f)) {
						saveNil(o, f);
						break;
					}
					// fall through
				case 17 :
					saveElementIDRefSingle(o, f);
					break;
				case 19 :
					saveElementIDRefMany(o, f);
					break;
				case 21 :
					saveElementFeatureMap(o, f);
					break;
				case 26 :
					saveDataTypeAttributeMany(o, f);
					break;
				default :
					break;
			}
		}

		endSaveFeatures(o, 0, null);
		return true;
	}
	
	/**
	 * Despite its name, it writes the description as a data value element. The value is converted
	 * with its data type's factory, a null result becomes an empty string, and escaping is applied
	 * when an escape is set.
	 */
	private void saveDescriptionAttribute(EObject o, EStructuralFeature f) {
		String value = (String) helper.getValue(o, f);
		if (!toDOM) {
			EDataType dataType = (EDataType)f.getEType();
			EPackage ePackage = dataType.getEPackage();
			EFactory fac = ePackage.getEFactoryInstance();
			String name = helper.getQName(f);
			String svalue = helper.convertToString(fac, dataType, value);
			if (svalue == null) {
				svalue = "";
			}
			if (escape != null) {
				svalue = escape.convertText(svalue);
			}
			
			doc.saveDataValueElement(name, svalue);
		}
	}

	/**
	 * Overridable filter applied after the kind 0 check; this class keeps every feature that
	 * reaches it.
	 */
	protected boolean shouldSaveFeature(EObject o, EStructuralFeature f)  {
		return true;
	}
}
