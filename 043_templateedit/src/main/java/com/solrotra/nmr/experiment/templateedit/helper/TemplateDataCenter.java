/*
 * Keeps one shared editing session for the template editor: the template being edited, the edit
 * view, and the original parameter lists for the Acqu, Proc, Auto and Comment categories. Callers
 * record pending edits by adding to the modified, added and deleted lists, the rename maps and the
 * deleted-attribute lists, which the getters return live. isModified reports whether any of these
 * is non-empty or whether the view reports ps or shape changes. clear empties only the pending
 * collections. The view must be registered before isModified is called.
 */
package com.solrotra.nmr.experiment.templateedit.helper;

import com.solrotra.nmr.experiment.template.util.TemplateInfoBean;
import com.solrotra.nmr.experiment.templateedit.ui.TemplateEditView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the template being edited and its pending changes.
 */
public class TemplateDataCenter
{
	/**
	 * Created lazily by getInstance and never reset, so the instance and its state carry over from
	 * one editor session to the next unless clear and the setters are used.
	 */
	private static TemplateDataCenter dataCenter = null;
	/**
	 * Stays null until setTemplateEditView is called, and isModified calls methods on it, so it
	 * must be set first.
	 */
	private TemplateEditView templateEditView = null;
	private TemplateInfoBean bean = null;

	/**
	 * Created once with the instance and never replaced, so every caller of getAddParaBean shares
	 * and changes the same map.
	 */
	private ParamInfoBean addParaInfo = new ParamInfoBean();

	// Original params
	private List<ParamInfoBean> originalAcquParamsList = null;
	/**
	 * The original lists stay null until their setters are called.
	 */
	private List<ParamInfoBean> originalProcParamsList = null;
	private List<ParamInfoBean> originalAutoParamsList = null;
	private List<ParamInfoBean> originalCommentList = null;

	// Modified params
	private List<ParamInfoBean> modifiedAcquParamsList = new ArrayList<ParamInfoBean>();

	/**
	 * The pending-change lists start empty, so a fresh instance reports modified only if the view
	 * itself reports ps or shape changes.
	 */
	private List<ParamInfoBean> modifiedProcParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> modifiedAutoParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> modifiedCommentList = new ArrayList<ParamInfoBean>();

	// New added params
	private List<ParamInfoBean> addedAcquParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> addedProcParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> addedAutoParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> addedCommentList = new ArrayList<ParamInfoBean>();

	// Deleted params
	private List<ParamInfoBean> deletedAcquParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> deletedProcParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> deletedAutoParamsList = new ArrayList<ParamInfoBean>();

	private List<ParamInfoBean> deletedCommentList = new ArrayList<ParamInfoBean>();

	// Modified attribute names
	private Map<String, String> modifiedAcquAttrNames = new HashMap<String, String>();
	
	/**
	 * Rename maps, one per category; any entry in any of them makes isModified true.
	 */
	private Map<String, String> modifiedProcAttrNames = new HashMap<String, String>();
	
	private Map<String, String> modifiedAutoAttrNames = new HashMap<String, String>();
	
	private Map<String, String> modifiedCommentAttrNames = new HashMap<String, String>();

	// Deleted attributes (attribute name)
	private List<String> deletedAcquAttributes = new ArrayList<String>();

	/**
	 * Only three categories have a deleted-attribute list; there is none for Comment.
	 */
	private List<String> deletedProcAttributes = new ArrayList<String>();

	private List<String> deletedAutoAttributes = new ArrayList<String>();

	/**
	 * Null until setShapesInFile is called; this class only stores it and hands it back.
	 */
	private Map<String, String> shapesInFile = null;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private TemplateDataCenter()
	{
	}

	/**
	 * Checks the pending collections in turn and returns true at the first non-empty one; the view
	 * is queried only when all are empty. For example, one entry in deletedProcAttributes returns
	 * true without touching the view.
	 */
	public boolean isModified()
	{
		if (!modifiedAcquParamsList.isEmpty() || !modifiedProcParamsList.isEmpty() || !modifiedAutoParamsList.isEmpty() || !modifiedCommentList.isEmpty())
		{
			return true;
		}

		if (!addedAcquParamsList.isEmpty() || !addedProcParamsList.isEmpty() || !addedAutoParamsList.isEmpty() || !addedCommentList.isEmpty())
		{
			return true;
		}

		if (!deletedAcquParamsList.isEmpty() || !deletedProcParamsList.isEmpty() || !deletedAutoParamsList.isEmpty() || !deletedCommentList.isEmpty())
		{
			return true;
		}

		if (!modifiedAcquAttrNames.isEmpty() || !modifiedProcAttrNames.isEmpty() || !modifiedAutoAttrNames.isEmpty() || !modifiedCommentAttrNames.isEmpty())
		{
			return true;
		}

		if (!deletedAcquAttributes.isEmpty() || !deletedProcAttributes.isEmpty() || !deletedAutoAttributes.isEmpty())
		{
			return true;
		}

		// ps modified
		if (templateEditView.modifiedPs())
		{
			return true;
		}

		// shape modified
		if (templateEditView.modifiedShape())
		{
			return true;
		}

		// Reached only when every pending collection is empty and the view reports neither change.
		return false;
	}

	/**
	 * Leaves the originals, bean, view, shapes map and add bean as they are. isModified can still
	 * be true afterwards if the view reports ps or shape changes.
	 */
	public void clear()
	{
		modifiedAcquParamsList.clear();
		modifiedProcParamsList.clear();
		modifiedAutoParamsList.clear();
		modifiedCommentList.clear();

		addedAcquParamsList.clear();
		addedProcParamsList.clear();
		addedAutoParamsList.clear();
		addedCommentList.clear();

		deletedAcquParamsList.clear();
		deletedProcParamsList.clear();
		deletedAutoParamsList.clear();
		deletedCommentList.clear();

		modifiedAcquAttrNames.clear();
		modifiedProcAttrNames.clear();
		modifiedAutoAttrNames.clear();
		modifiedCommentAttrNames.clear();

		deletedAcquAttributes.clear();
		deletedProcAttributes.clear();
		deletedAutoAttributes.clear();
	}

	public static TemplateDataCenter getInstance()
	{
		// The first call creates the instance; every later call returns that same one.
		if (dataCenter == null)
		{
			dataCenter = new TemplateDataCenter();
		}
		return dataCenter;
	}

	public TemplateInfoBean getBean()
	{
		return bean;
	}

	public void setBean(TemplateInfoBean bean)
	{
		// Replacing the bean does not clear pending changes; clear does that separately.
		this.bean = bean;
	}

	public ParamInfoBean getAddParaBean()
	{
		return addParaInfo;
	}

	/**
	 * Returns the field itself, so adding to it records a change that isModified sees and clear
	 * removes; the other list and map getters work the same way.
	 */
	public List<ParamInfoBean> getModifiedAcquParamsList()
	{
		return modifiedAcquParamsList;
	}

	public List<ParamInfoBean> getModifiedProcParamsList()
	{
		return modifiedProcParamsList;
	}

	public List<ParamInfoBean> getModifiedAutoParamsList()
	{
		return modifiedAutoParamsList;
	}

	public List<ParamInfoBean> getAddedAcquParamsList()
	{
		return addedAcquParamsList;
	}

	public List<ParamInfoBean> getAddedProcParamsList()
	{
		return addedProcParamsList;
	}

	public List<ParamInfoBean> getAddedAutoParamsList()
	{
		return addedAutoParamsList;
	}

	public List<ParamInfoBean> getDeletedAcquParamsList()
	{
		return deletedAcquParamsList;
	}

	public List<ParamInfoBean> getDeletedProcParamsList()
	{
		return deletedProcParamsList;
	}

	public List<ParamInfoBean> getDeletedAutoParamsList()
	{
		return deletedAutoParamsList;
	}

	public List<ParamInfoBean> getOriginalAcquParamsList()
	{
		return originalAcquParamsList;
	}

	public void setOriginalAcquParamsList(List<ParamInfoBean> originalAcquParamsList)
	{
		// Stores the reference as given, so later changes to the caller's list show through the
		// getter.
		this.originalAcquParamsList = originalAcquParamsList;
	}

	public List<ParamInfoBean> getOriginalProcParamsList()
	{
		return originalProcParamsList;
	}

	public void setOriginalProcParamsList(List<ParamInfoBean> originalProcParamsList)
	{
		this.originalProcParamsList = originalProcParamsList;
	}

	public List<ParamInfoBean> getOriginalAutoParamsList()
	{
		return originalAutoParamsList;
	}

	public void setOriginalAutoParamsList(List<ParamInfoBean> originalAutoParamsList)
	{
		this.originalAutoParamsList = originalAutoParamsList;
	}

	public TemplateEditView getTemplateEditView()
	{
		return templateEditView;
	}

	public void setTemplateEditView(TemplateEditView templateEditView)
	{
		// Registers the view that isModified queries and that the actions reach through
		// getTemplateEditView.
		this.templateEditView = templateEditView;
	}

	public Map<String, String> getShapesInFile()
	{
		return shapesInFile;
	}

	public void setShapesInFile(Map<String, String> shapesInFile)
	{
		this.shapesInFile = shapesInFile;
	}

	public List<ParamInfoBean> getOriginalCommentList()
	{
		return originalCommentList;
	}

	public void setOriginalCommentList(List<ParamInfoBean> originalCommentList)
	{
		this.originalCommentList = originalCommentList;
	}

	public List<ParamInfoBean> getModifiedCommentList()
	{
		return modifiedCommentList;
	}

	public List<ParamInfoBean> getAddedCommentList()
	{
		return addedCommentList;
	}

	public List<ParamInfoBean> getDeletedCommentList()
	{
		return deletedCommentList;
	}

	public Map<String, String> getModifiedAcquAttrNames()
	{
		return modifiedAcquAttrNames;
	}

	public Map<String, String> getModifiedProcAttrNames()
	{
		return modifiedProcAttrNames;
	}

	public Map<String, String> getModifiedAutoAttrNames()
	{
		return modifiedAutoAttrNames;
	}

	public Map<String, String> getModifiedCommentAttrNames()
	{
		return modifiedCommentAttrNames;
	}

	public List<String> getDeletedAcquAttributes()
	{
		return deletedAcquAttributes;
	}

	public List<String> getDeletedProcAttributes()
	{
		return deletedProcAttributes;
	}

	public List<String> getDeletedAutoAttributes()
	{
		return deletedAutoAttributes;
	}
}
