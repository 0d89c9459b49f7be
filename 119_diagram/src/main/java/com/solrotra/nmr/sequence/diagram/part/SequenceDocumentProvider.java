package com.solrotra.nmr.sequence.diagram.part;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditorPlugin;
import com.solrotra.nmr.sequence.diagram.persistence.SequenceXMIResource;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.WorkspaceEditingDomainFactory;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocument;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocumentProvider;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Document provider of the sequence diagram page. For each connected input (the pulse sequence
 * text as an IStorageEditorInput) it keeps a ResourceSetInfo: a new editing domain whose resource
 * set holds the sequence model, loaded from the text under SequenceDiagramEditorUtil.SEQUENCE_URI,
 * and the diagram of that model under the same URI with "_diagram" appended. Both live only in
 * memory: saving writes nothing, the multipage editor keeps the text. The text holds no channel
 * pane (Sequence.channels is transient): every load of the model makes it from the channels its
 * elements name.
 */
public class SequenceDocumentProvider implements IDocumentProvider {

	private final Map<Object, ResourceSetInfo> infos = new HashMap<Object, ResourceSetInfo>();

	@Override
	public void connect(Object element) throws CoreException {
		ResourceSetInfo info = infos.get(element);
		if (info == null) {
			info = createResourceSetInfo(element);
			infos.put(element, info);
		}
		info.connections++;
	}

	@Override
	public void disconnect(Object element) {
		ResourceSetInfo info = infos.get(element);
		if (info != null && --info.connections == 0) {
			infos.remove(element);
			info.dispose();
		}
	}

	@Override
	public IDocument getDocument(Object element) {
		return infos.get(element);
	}

	@Override
	public void saveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) {
	}

	/**
	 * Null for an input that is not connected.
	 */
	public ResourceSetInfo getResourceSetInfo(Object element) {
		return infos.get(element);
	}

	private ResourceSetInfo createResourceSetInfo(Object element) throws CoreException {
		if (!(element instanceof IStorageEditorInput)) {
			throw new CoreException(new Status(IStatus.ERROR, SequenceDiagramEditorPlugin.ID, NLS.bind(
					Messages.SequenceDocumentProvider_IncorrectInputError, element, IStorageEditorInput.class.getName())));
		}
		TransactionalEditingDomain domain = WorkspaceEditingDomainFactory.INSTANCE.createEditingDomain();
		ResourceSet resourceSet = domain.getResourceSet();
		Resource semanticResource = new SequenceResource(SequenceDiagramEditorUtil.SEQUENCE_URI);
		resourceSet.getResources().add(semanticResource);
		try (InputStream contents = ((IStorageEditorInput) element).getStorage().getContents()) {
			semanticResource.load(contents, SequenceDiagramEditorUtil.getSaveOptions());
		} catch (IOException e) {
			domain.dispose();
			throw new CoreException(new Status(IStatus.ERROR, SequenceDiagramEditorPlugin.ID,
					Messages.SequenceDocumentProvider_DiagramLoadingError, e));
		}
		Diagram diagram = ViewService.createDiagram(semanticResource.getContents().get(0), "Sequence", //$NON-NLS-1$
				SequenceDiagramEditorPlugin.DIAGRAM_PREFERENCES_HINT);
		// Filled before it joins the domain's resource set, so no write transaction is needed.
		Resource diagramResource = new XMIResourceImpl(
				URI.createFileURI(SequenceDiagramEditorUtil.SEQUENCE_URI.toFileString() + "_diagram")); //$NON-NLS-1$
		diagramResource.getContents().add(diagram);
		resourceSet.getResources().add(diagramResource);
		return new ResourceSetInfo(domain, diagramResource);
	}

	/**
	 * The editing domain and diagram of one connected input; it is itself the input's document.
	 */
	public static class ResourceSetInfo implements IDiagramDocument {

		private final TransactionalEditingDomain domain;
		private final Resource diagramResource;
		private int connections;
		private boolean disposed;

		ResourceSetInfo(TransactionalEditingDomain domain, Resource diagramResource) {
			this.domain = domain;
			this.diagramResource = diagramResource;
		}

		/**
		 * The diagram resource's current diagram: the multipage editor replaces it whenever it
		 * reloads the model from the text.
		 */
		@Override
		public Diagram getDiagram() {
			return diagramResource.getContents().isEmpty() ? null : (Diagram) diagramResource.getContents().get(0);
		}

		@Override
		public TransactionalEditingDomain getEditingDomain() {
			return domain;
		}

		public ResourceSet getResourceSet() {
			return domain.getResourceSet();
		}

		/**
		 * Unloads the resources and disposes the editing domain; a second call does nothing.
		 */
		public void dispose() {
			if (disposed) {
				return;
			}
			disposed = true;
			for (Resource resource : getResourceSet().getResources()) {
				resource.unload();
			}
			domain.dispose();
		}
	}

	/**
	 * A sequence file's resource whose every load (also the multipage editor's reloads) gives the
	 * sequence its channel pane.
	 */
	private static class SequenceResource extends SequenceXMIResource {

		SequenceResource(URI uri) {
			super(uri);
		}

		@Override
		public void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
			super.doLoad(inputStream, options);
			for (EObject root : getContents()) {
				if (root instanceof Sequence && ((Sequence) root).getChannels() == null) {
					((Sequence) root).setChannels(createChannels((Sequence) root));
				}
			}
		}
	}

	/**
	 * One channel for each channel id the sequence's elements name (id and name the same, type the
	 * id without its trailing number, e.g. "f2" is an F channel), ordered by type and then by id:
	 * f1, f2, gz, shim.
	 */
	static Channels createChannels(Sequence sequence) {
		Set<String> ids = new TreeSet<String>(Comparator.comparing((String id) -> channelType(id).ordinal())
				.thenComparing(Comparator.naturalOrder()));
		for (Iterator<EObject> it = sequence.eAllContents(); it.hasNext();) {
			EObject object = it.next();
			if (object instanceof Element && ((Element) object).getChannel() != null
					&& !((Element) object).getChannel().isEmpty()) {
				ids.add(((Element) object).getChannel());
			}
		}
		Channels channels = SequenceFactory.eINSTANCE.createChannels();
		for (String id : ids) {
			Channel channel = SequenceFactory.eINSTANCE.createChannel();
			channel.setId(id);
			channel.setName(id);
			channel.setType(channelType(id));
			channels.getChannel().add(channel);
		}
		return channels;
	}

	private static ChannelType channelType(String id) {
		ChannelType type = ChannelType.get(id.replaceAll("\\d+$", "")); //$NON-NLS-1$ //$NON-NLS-2$
		return type == null ? ChannelType.F : type;
	}
}
