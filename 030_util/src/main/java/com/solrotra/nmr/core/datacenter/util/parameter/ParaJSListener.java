/*
 * Singleton PropertyChangeListener that checks parameter value changes by running scripts. On
 * "addParameter" it attaches itself to the new parameter. On "valuewithjs" it first checks string
 * parameters against the enum definitions from ParaEnumManager, then runs the rules with the new
 * value substituted, then the trigger. Any failure puts the old value back. The trigger runs under
 * a static lock with the static currentPara set, so script code can find the parameter being
 * changed through getCurrentPara.
 */
package com.solrotra.nmr.core.datacenter.util.parameter;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.other.Messages;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * ParaJSListener 为parameter添加相关的Rule和Trigger。
 */
public class ParaJSListener implements PropertyChangeListener {

	private ParaJSListener() {
	};

	private static ParaJSListener paraJSListener = null;

	/**
	 * 获取ParaJSListener的唯一实例
	 * 
	 * @return paraJSListener
	 */
	public static ParaJSListener getInstance() {

		if (paraJSListener == null) {
			paraJSListener = new ParaJSListener();
		}

		return paraJSListener;
	}

	/**
	 * Set only while a trigger runs inside the lock and reset to null right after it;
	 * setCurrentPara changes it without taking the lock.
	 */
	private static Parameter currentPara = null;

	/**
	 * 获取监听器中当前正在执行trigger的用户可见参数
	 * 
	 * @return currentPara
	 */
	public static Parameter getCurrentPara() {
		return currentPara;
	}

	/**
	 * 设置监听器中当前正在执行的用户可见参数
	 * 
	 * @param para
	 */
	public static void setCurrentPara(Parameter para) {
		currentPara = para;
	}

	/**
	 * Lets only one trigger run at a time across all parameters, so currentPara names a single
	 * parameter during each run.
	 */
	private static final Object lock = new Object();

	/**
	 * 参数监听器
	 * （1）首先执行rule，若无返回值，则说明rule执行错误或抛错，则将该参数恢复原值，不执行trigger；
	 * （2）若有返回值，则如果返回false，则将该参数恢复原值，不执行trigger；
	 * （3）若有trigger，则执行，若无返回值或执行错误，或者返回值为false，则将该参数恢复原值；
	 * （4）当参数名为samplingrate或nuspt时，打印UILog
	 */
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {

		String propertyName = arg0.getPropertyName();
		if (propertyName.equals("addParameter")) {
			Parameter paraAdd = (Parameter) arg0.getNewValue();
			// This same instance is added to every new parameter, so that parameter's later
			// "valuewithjs" events reach the branch below.
			paraAdd.addPropertyChangeListener(this);
		} else if (propertyName.equalsIgnoreCase("valuewithjs")) {
			Object source = arg0.getSource();
			if (!(source instanceof Parameter)) {
				return;
			}

			Parameter parameter = (Parameter) source;

			String paraName = parameter.getName();
			Object oldValue = arg0.getOldValue();
			Object newValue = arg0.getNewValue();
			
			//如果值不合法，直接退出
			if(parameter instanceof ParameterString){
				if(!checkParaStr(parameter, oldValue, newValue)){
					// The value is put back before any rule or trigger runs, so an invalid enum
					// value never reaches the scripts.
					parameter.setValue(oldValue,true,true);
					return;
				}
			}

			// 1,执行rules
			if (parameter.getRules() != null && parameter.getRules().size() > 0) {
				// Every whole-name occurrence of the parameter name in the rule text is replaced by the new
				// value. String values first become quoted JS literals so they are not read as
				// identifiers. For example, rule "sw > 0" with sw = 5 runs "5 > 0".
				// quoteReplacement keeps "$" and "\" in the value literal.
				String rules = parameter.getRuleStrings();
				// newValue becomes a quoted literal here; for example, the value a"b turns into
				// "a\"b".
				if (parameter.getType() == ParaValueType.STRING) {
					newValue = toJsStringLiteral(String.valueOf(newValue));
				}
				rules = rules.replaceAll("(?<![\\w$])" + Pattern.quote(paraName) + "(?![\\w$])",
						Matcher.quoteReplacement(newValue.toString()));
				// A null result counts as failure. Any other non-Boolean result counts as a pass,
				// just like true.
				Object ruleResult = ScriptEngineUtil.injectScript(rules);

				// 若无返回值，则报错，且回复原值
				if (ruleResult == null) {
					NmrLog4j.log().error(
							paraName + "'s rules: " + rules + ", execute failed ! ");
					NMRLog.error(NLS.bind(Messages.RuleFailed, paraName));
					// The rule path puts the old value back with the three-argument setValue,
					// while the trigger path below uses the one-argument form.
					parameter.setValue(oldValue, true, true);
					return;
				} else if (ruleResult instanceof Boolean
						&& !((Boolean) ruleResult)) {
					// 若有返回值，且返回false，则回复原值
					NmrLog4j.log().error(
							paraName + "'s rules: " + rules + ", execute return false ! ");
					NMRLog.error(NLS.bind(Messages.RuleFailed, paraName));
					parameter.setValue(oldValue, true, true);
					return;
				}
			}

			// 2,执行trigger

			if (parameter.hasTrigger()) {
				synchronized (lock) {
						currentPara = parameter;
						String trigger = parameter.getTriggerStrings();
						// The trigger text runs unchanged; unlike the rules, the new value is not
						// substituted into it.
						Object triggerResult = ScriptEngineUtil.injectScript(trigger);
						currentPara = null;
						// 若无返回值，则报错，且回复原值
						if (triggerResult == null) {
							NmrLog4j.log().error(
									"Trigger: " + trigger + ", execute failed ! ");
							NMRLog.error(NLS.bind(Messages.TriggerFailed, paraName));
							parameter.setValue(oldValue);
							return;
						} else if (triggerResult instanceof Boolean
								&& !((Boolean) triggerResult)) {
							// 若有返回值，且返回false，则回复原值
							NmrLog4j.log().error(
									"Trigger: " + trigger + ", execute return false ! ");
							NMRLog.error(NLS.bind(Messages.TriggerFailed, paraName));
							parameter.setValue(oldValue);
							return;
						}
				}
			}

			// Reached only when the rules and trigger passed, or when the parameter has none.
			if ("samplingrate".equals(paraName)) {
				NMRLog.info(Messages.ParaJSListener_SamplingRateChanged);

			}
			
			if ("nuspt".equals(paraName)) {
				NMRLog.info(Messages.ParaJSListener_NusptChanged);

			}
			
		}

	}
	
	/**
	 * 对于枚举类型的ParaString，检查value值是否与自身定义的EnumValue一致
	 * @param parameter
	 * @param oldValue
	 * @param newValue
	 * @return
	 */
	private boolean checkParaStr(Parameter parameter, Object oldValue,
			Object newValue) {
		String paraName = parameter.getName();
		//是否为枚举值
		Map<String, String> paraEnumMap = ParaEnumManager.getInstance().getParaEnumValueMap();
		// A missing map or a name without an entry means the value is not limited, so it is
		// accepted.
		if(paraEnumMap == null || !paraEnumMap.containsKey(paraName)){
			return true;
		}else{
			// 获取paraName对应的枚举值的Item列表
			String paraEnumStr = paraEnumMap.get(paraName);
			List<String> paraEnumList = getEnumValueList(paraEnumStr);
			// Null happens when a function-style definition returned no result from the script.
			if (paraEnumList == null) {
				NmrLog4j.log().error("Can't set " + paraName + "to " + newValue);
				return false;
			}
			// dectype/decon的值逐字符校验
			if(paraName.startsWith("dectype") || paraName.startsWith("decon")){
				String strValue = (String) newValue;
				for(int i = 0 ; i < strValue.length() ; i++){
					if(!paraEnumList.contains(strValue.substring(i, i + 1))){
						// 添加UILog
						NMRLog.error(NLS.bind(Messages.ParaJSListener_SetValueFailed,
								paraName, paraEnumList));
						NmrLog4j.log().error("Can't set " + paraName + "to " + newValue);
						return false;
					}
				}
				return true;
			}
			
			
			// The array and single-value checks read the value held by the parameter, not
			// newValue.
			if(parameter.IsArray()){
				List<String> arrayValues = ((ParameterString)parameter).getArrayValue();
				for(String oneValue : arrayValues){
					if(!paraEnumList.contains(oneValue)){
						// 添加UILog
						NMRLog.error(NLS.bind(Messages.ParaJSListener_SetValueFailed,
								paraName, paraEnumList));
						NmrLog4j.log().error("Can't set " + paraName + "to " + newValue);
						return false;
					}
				}
				return true;
			}else{
				String value = ((ParameterString)parameter).getSingleValue();
				if(!paraEnumList.contains(value)){
					// 添加UILog
					NMRLog.error(NLS.bind(Messages.ParaJSListener_SetValueFailed,
							paraName, paraEnumList));
					NmrLog4j.log().error("Can't set " + paraName + "to " + newValue);
					return false;
				}
				
			}
		}
		return true;
	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private List<String> getEnumValueList(String enumValue) {
		
		String[] items = null;
		// A definition ending in "()" or "();" is run as a script whose result must be a String[],
		// such as "getSolventFromSystem()".
		if(enumValue.endsWith("()") || enumValue.endsWith("();")){
			try {
				Object ruleResult = ScriptEngineUtil.injectScript(enumValue);
				if (ruleResult != null) {
					items = (String[]) ruleResult;
				}
			} catch (Exception e) {
				// If the script throws, including a failed cast, the definition is parsed as a
				// plain list instead, so "f()" becomes the single item "f()".
				enumValue = enumValue
					.replace("[", "");
				enumValue = enumValue.replace("]", "");
				items = enumValue.split(",");
				NmrLog4j.log().error("Get enum value failed: " + enumValue + ". " + e.getMessage());
				e.printStackTrace();
			}
			
		}else{
			// 若不含有"()"，默认为类[xx,xx,xx]，这种
			enumValue = enumValue
			.replace("[", "");
			enumValue = enumValue.replace("]", "");
			// For example, "[a,b,c]" gives a, b and c. Items are not trimmed, so "[a, b]" gives
			// "a" and " b".
			items = enumValue.split(",");
			
		}
		
		if (items == null) {
			return null;
		}
		List<String> itemList = new CopyOnWriteArrayList<String>(
				Arrays.asList(items));

		return itemList;
	}
}
