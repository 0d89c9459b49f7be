package com.solrotra.nmr.process.parameterpage.editor.logic;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParaStruct;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterElement;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the UI tree from the layout NmrDataSet, binding each element to the workspace parameter
 * of the same name. Workspace parameters missing from the layout go into an "others" group.
 */
public class UIParamTreeCreator {
	
	private UIParameterGroup uiParaGroup=null;
	private NmrDataSet xmlParaSet=null;
	private ParameterSet wsParaSet=null;
	private Map<String, Parameter> psParas = null;
	/**
	 * Starts with every workspace parameter name. AddParameter removes each one it places, and
	 * AddOtherGroup shows whatever is left.
	 */
	private List<String> paraNameList = null;   //used for the parameters not saved in the ui parameters file
	
	public UIParamTreeCreator(NmrDataSet xmlParaSet, ParameterSet wsParaSet, Map<String, Parameter> psParas) {
		this.xmlParaSet = xmlParaSet;
		this.wsParaSet = wsParaSet;
		// This must be filled before creatUIParaTree, because AddParameter removes names from it.
		this.paraNameList = getParaNameList(this.wsParaSet);
		
		this.psParas = psParas;
		creatUIParaTree(); //create ui parameters tree model
	}
	
	public UIParameterGroup GetParameterGroup(){
		return this.uiParaGroup;
	}
	
	//create parameters tree model, stored in uiParaGroup
	private void creatUIParaTree(){
		// With no layout, the tree stays null and no "others" group is built either.
		if(xmlParaSet==null){
			NmrDPLog.proLogger().error("UI paraset is null!");
			return;
		}
		//root element. Now global element and param group is used for hierarchy ensurance.
		String rootElemName = xmlParaSet.getName();
		uiParaGroup = new UIParameterGroup(null, rootElemName);
		
		NmrData[] children = xmlParaSet.getContents();
		
		//do not directly return.
		if(children.length > 0){
			//recursive parse parameters
			for(NmrData child : children){
				AddParameter(uiParaGroup, child);
			}
		}
		
		AddOtherGroup();
	}
	
	private void AddOtherGroup() {
		//no other parameter
		if (paraNameList.size() == 0) {
			return;
		}
		if (uiParaGroup == null) {
			uiParaGroup = new UIParameterGroup(null, "paras");
		}
		//create an other group
		UIParameterGroup otherGroup = new UIParameterGroup(uiParaGroup, "others", Messages.UIParamTreeCreator_othersGroupName);
		uiParaGroup.addChild(otherGroup);
		
		for (String paraName: paraNameList) {
			
			com.solrotra.nmr.core.datacenter.parameter.Parameter para = this.wsParaSet.getParameter(paraName);
			
			if (para == null)
				continue;
			
			UIParameterElement uipara = new UIParameterElement(otherGroup, paraName);
			uipara.setParameter(para);
			
			String description = "";
			// Only a non-empty pulse sequence description is used here. Otherwise the element has
			// no description.
			if (psParas != null && psParas.containsKey(paraName)) {
				description = psParas.get(paraName).getAttributes().get(UIParaStruct.UIParaAttributes.DESCRIPTION.toString());
			}
			if (description != null && !description.isEmpty()) {
				uipara.setDescription(description);
			}
			
			otherGroup.addChild(uipara);
		} //for
		
	}

	//add a parameter element to group (from NmrData to UIParameter), recursive
	private boolean AddParameter(UIParameterGroup parentGroup, NmrData childElement){
		// A group is attached only if at least one descendant parameter exists in the workspace,
		// so empty branches vanish recursively.
		if(childElement instanceof NmrDataSet){
			//element is a group, then recursive add.
			NmrData[] eleList = ((NmrDataSet)childElement).getContents();
			if(eleList.length==0){
				return false; //do not add empty group
			}
			//update displayed name of group for i18n
			String displayName = childElement.getAttribute(UIParaStruct.UIParaAttributes.NAME.toString() + "_"
					+ Locale.getDefault().toString());
			UIParameterGroup group = new UIParameterGroup(parentGroup, childElement.getName(), displayName);
			
			//if exist the group with the same name in the parent group, then do not add
			if(parentGroup.containsDirectly(group.getName())){
				return false;
			}
			
			boolean addResult = false;
			for(NmrData eleChild : eleList){
				//recursive add elements in the group
				boolean currResult = AddParameter(group, eleChild);
				addResult = addResult || currResult;
			}
			
			//add the group to the parent group.
			if(addResult){ //at least one parameter in sub group, then add group to paramgroup
				parentGroup.addChild(group);
			}
			
			return addResult;
		}else if((Object) childElement instanceof com.solrotra.nmr.core.datacenter.parameter.Parameter){
			String paraName = childElement.getName();
			com.solrotra.nmr.core.datacenter.parameter.Parameter paraInWs = wsParaSet.getParameter(paraName);
			//judge whether the parameter exists in input parameter set
			if(paraName == null || paraInWs == null) { //if not exist, not add it
				return false;
			}

			//create UI parameter element, and update attributes
			UIParameterElement para = new UIParameterElement(parentGroup, paraName);
			parentGroup.addChild(para);
			//set parameter for UI
			para.setParameter(paraInWs);
			// If the layout lists a name twice, it is added twice; this removal then does nothing
			// the second time.
			paraNameList.remove(paraName);
			
			Map<String, String> attList = childElement.getAttributes();
			for(Map.Entry<String, String> attribute : attList.entrySet()){
				String attributeName = attribute.getKey();
				String attributeValue = attribute.getValue();
				
				//update parameter attributes, according display language
				if(attributeName.equals(UIParaStruct.UIParaAttributes.DESCRIPTION.toString())){
					String description = "";
					if (psParas != null && psParas.containsKey(paraName)) {
						description = psParas.get(paraName).getAttributes().get(UIParaStruct.UIParaAttributes.DESCRIPTION.toString());
					}
					//use the default description when the parameter do not set description
					if (description == null || description.isEmpty()) {
						description = attributeValue;
						//could use the multi-language description, if the element has.
						String localeDes = attList.get(attributeName + "_" + Locale.getDefault().toString());
						if (localeDes != null && !localeDes.isEmpty()) {
							description = localeDes;
						}
					}
					para.setDescription(description);
				}else if(attributeName.equals(UIParaStruct.UIParaAttributes.WIDGETTYPE.toString())){
					//judge if the parameter is special
					attributeValue = checkParaWidgetType(para.getName(), attributeValue);
					para.setWidgetType(attributeValue);
				}else if(attributeName.equals(UIParaStruct.UIParaAttributes.ENUM.toString())){
					para.setEnumValue(attributeValue);
				}

			} //for
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * get all parameter name of a parameter set
	 * @param paraSet 
	 * @return  a list of name
	 */
	private List<String> getParaNameList(ParameterSet paraSet) {
		List<String> paraNames = new CopyOnWriteArrayList<>();
		for (com.solrotra.nmr.core.datacenter.parameter.Parameter para: paraSet.getParameters()) {
			paraNames.add(para.getName());
		}
		return paraNames;
	}
	
	/**
	 * for special parameters, the type need evaluate here. e.g. effstart1, effstart2.
	 */
	private String checkParaWidgetType(String name, String type){
		//set dialog type for effstart and effend
		if(name.startsWith("effstart") || name.startsWith("effend")||name.startsWith("lpstart") || name.startsWith("lpend")){
			return UIParaStruct.UIParaWidgetType.dialog.toString();
		}
		return type;
	}
}
