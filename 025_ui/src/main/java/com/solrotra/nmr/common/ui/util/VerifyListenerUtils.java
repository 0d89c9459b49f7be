package com.solrotra.nmr.common.ui.util;

import com.solrotra.nmr.common.util.RegExp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * the utils for  validating text input.
 *
 */
public class VerifyListenerUtils {
	/**
	 * Create A VerifyListener to forbidden the non-floating input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getFloatVerifyListener(){
		VerifyListener listener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "\\-?\\d*") || verify(e, "\\-?\\d+\\.\\d*");
			}
		};
		return listener;
	}
	/**
	 * Create A VerifyListener to forbidden the negative-floating input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getNoNegativeFloatVerifyListener(){
		VerifyListener listener = new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[0-9]+\\.?[0-9]*");
			}
		};
		return listener;
	}
	
	/**
	 * Create A VerifyListener to forbidden the positive-floating input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getNoPositiveFloatVerifyListener(){
		VerifyListener listener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e,"^\\-[0-9]+\\.?[0-9]*") 
						|| verify(e, "0")
						|| verify(e,"-");
				
			}
		};
		return listener;
	}
	public static VerifyListener getVerifyListener(String reg){
		VerifyListener listener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e,reg);
			}
		};
		return listener;
	}
	/**
	 * Create A VerifyListener to forbidden the negative-floating input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getPositiveFloatVerifyListener(){
		VerifyListener listener = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					Text text = (Text) e.getSource();
					StringBuffer buffer = new StringBuffer(text.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					Float v = Float.valueOf(buffer.toString());
					if(v < 0)
						e.doit = false;
				} catch (NumberFormatException l_e) {
					e.doit = false;
				}
				
			}
		};
		return listener;
	}
	/**
	 * Create A VerifyListener to forbidden the positive-floating input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getNegtiveFloatVerifyListener(){
		VerifyListener listener = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					Text text = (Text) e.getSource();
					StringBuffer buffer = new StringBuffer(text.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					Float v = Float.valueOf(buffer.toString());
					if(v > 0)
						e.doit = false;
				} catch (NumberFormatException l_e) {
					e.doit = false;
				}
			}
		};
		return listener;
	}
	
	/**
	 * Create A VerifyListener to forbidden the non-Integer input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getIntVerifyListener(){
		VerifyListener listener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "-?[0-9]*");
			}
		};
		return listener;
	}
	
	/**
	 * Create A VerifyListener to forbidden the non-non-negative-Integer input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getNoNegativeIntVerifyListener(){
		VerifyListener listener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[0-9]*");
			}
		};
		return listener;
	}
	
	/**
	 * Create A VerifyListener to forbidden the non-positive-Integer input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getPositiveIntVerifyListener(){
		VerifyListener listener = new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[1-9][0-9]*");
			}
		};
		return listener;
	}
	
	/**
	 * Create A VerifyListener to forbidden the invalid name input
	 * 
	 * @return  VerifyListener 
	 */
	public static VerifyListener getNameVerifyListener(){
		VerifyListener listener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = verify(e, "[A-Za-z]+[A-Za-z0-9]*");
			}
		};
		return listener;
	}
	
	public static VerifyListener getFileNameVerifyListener(){
			VerifyListener listener = new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					Pattern p = Pattern.compile(RegExp.windows_filename);
					Matcher m = p.matcher(e.text);
					if(m.matches()){
						e.doit = true;
					}else{
						if(e.text.length() > 0)
							e.doit = false;
						else
							e.doit = true;
					}
				}
			};
			return  listener;
		}
	
	/**
	 * Checks the text that would result from the edit against regStr;
	 * an empty result is always accepted.
	 * @param e
	 * @param regStr
	 * @return
	 */
	private static boolean verify(VerifyEvent e, String regStr) {
		Text text = (Text) e.getSource();
		String input = e.text;
		String result = replace(text.getText(),input, e.start, e.end);
		Pattern p = Pattern.compile(regStr);
		Matcher m = p.matcher(result);
		if(m.matches()){
			return true;
		}else{
			if(result.length() > 0)
				return false;
			else
				return true;
		}
	}
	
	private static String replace(String org,String input,int start,int end){
		if(start < 0||start > end||end > org.length()){
			return org;
		}
		String first = org.substring(0, start);
		String last = org.substring(end, org.length());
		return first + input + last;
	}
}
