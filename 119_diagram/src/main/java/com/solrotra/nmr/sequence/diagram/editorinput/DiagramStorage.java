/*
 * Wraps an in-memory string as an Eclipse IStorage named "source", so an editor can read it as a
 * UTF-8 byte stream; it reports no workspace path and no adapters, and claims to be writable.
 */
package com.solrotra.nmr.sequence.diagram.editorinput;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class DiagramStorage implements IStorage{

	/***
	 * editor里的input
	 */
	private String input = ""; //$NON-NLS-1$
	
	/**
	 * The string is kept as given; a null here makes getContents throw a NullPointerException when
	 * it calls getBytes.
	 */
	public DiagramStorage(String _input){
		this.input = _input;
	}
	
	
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public InputStream getContents() throws CoreException {
		// Every Java platform must support UTF-8, so the catch branch that returns null is not
		// reached in practice.
		try {
			return new ByteArrayInputStream(  
					 input.getBytes("UTF-8")); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} 
	}

	@Override
	public IPath getFullPath() {
		return null;
	}

	@Override
	public String getName() {
		return "source"; //$NON-NLS-1$
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}


}
