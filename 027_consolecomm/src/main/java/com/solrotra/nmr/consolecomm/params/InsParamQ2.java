/*
 * Extends the instrument parameters with three blanking times and supplies its own parser for the
 * same 29-field pipe-separated record. The parser's layout, checks and null-on-failure behaviour
 * match InsParam.parseInsParam step for step. It differs only in returning an InsParamQ2 and in
 * zeroing the existing tag buffer instead of allocating one. As a static method it hides the
 * parent's parser, so the class named at the call site decides which one runs.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

import java.util.Arrays;

public class InsParamQ2 extends InsParam {
	
	 /**
	  * parseInsParam does not read these three from the record, so a parsed object keeps these
	  * defaults.
	  */
	 public long gradunblanktime = 2000;//us
	 public long gradblanktime =  (long)100000;//us
	 public long rfblanktime = 2000;//us

	    /**
	     * InsParam's constructor runs first and has already set these same defaults. This body
	     * writes them again and replaces the four GradParam objects with new ones.
	     */
	    public InsParamQ2() {
	        String s = "WPMR-HW";

	        byte[] temp = s.getBytes();
	        if (temp.length <= 8) {
	            DataAdapter.copyBytes(hardtag, 0, temp, 0, temp.length);
	        } else {
	            DataAdapter.copyBytes(hardtag, 0, temp, 0, 8);
	        }
	        con256eventstimemin = (long) (1.28 * 1000000);
	        gradtimemin = (long) (5 * 1000);
	        delaymin = 100;
	        eventtimemin = (long) (100);
	        for (int i = 0; i < 4; i++) {
	            gradrisingtimemin[i] = 5;
	            gradfallingtimemin[i] = 5;
	        }
	        deadtimemin = 2 * 1000;
	        predelaymin = 2 * 1000;

	        recovery = 50 * 1000 * 1000;
	        llfTime = 3;
	        freq = 200;
	        points = 4096;

	        para_grad_x = new GradParam();
	        para_grad_y = new GradParam();
	        para_grad_z = new GradParam();
	        para_grad_b0 = new GradParam();
	    }

	    // parse string to create instrument param.
	    public static InsParamQ2 parseInsParam(String strInsParam) {
	        String[] arrParams = strInsParam.split("\\|");

	        if (arrParams.length != 29) {
	            return null;
	        }

	        try {
	        	InsParamQ2 insParam = new InsParamQ2();
	            // Zeroes the tag buffer the constructor filled, so a short tag has no default
	            // bytes after it. The array itself is reused rather than replaced.
	            Arrays.fill(insParam.hardtag, (byte) 0);
	            byte[] temp = arrParams[0].getBytes();
	            if (temp.length <= 8) {
	                DataAdapter.copyBytes(insParam.hardtag, 0, temp, 0, temp.length);
	            } else {
	                DataAdapter.copyBytes(insParam.hardtag, 0, temp, 0, 8);
	            }

	            insParam.con256eventstimemin = Long.parseLong(arrParams[1]);
	            insParam.gradtimemin = Long.parseLong(arrParams[2]);
	            insParam.delaymin = Long.parseLong(arrParams[3]);
	            insParam.eventtimemin = Long.parseLong(arrParams[4]);

	            // Each of fields 5 and 6 must hold exactly four star-separated values, and split
	            // drops trailing empty pieces before the count is checked.
	            String[] gradrising = arrParams[5].split("\\*");
	            if (gradrising.length != 4) {
	                return null;
	            }

	            String[] gradfalling = arrParams[6].split("\\*");
	            if (gradfalling.length != 4) {
	                return null;
	            }

	            for (int i = 0; i < 4; i++) {
	                insParam.gradrisingtimemin[i] = Long.parseLong(gradrising[i]);
	                insParam.gradfallingtimemin[i] = Long.parseLong(gradfalling[i]);
	            }

	            insParam.deadtimemin = Long.parseLong(arrParams[7]);
	            insParam.predelaymin = Long.parseLong(arrParams[8]);

	            insParam.recovery = Long.parseLong(arrParams[9]);
	            insParam.llfTime = Integer.parseInt(arrParams[10]);
	            insParam.freq = Integer.parseInt(arrParams[11]);
	            insParam.points = Integer.parseInt(arrParams[12]);
	            
	            String[] strGradParam = new String[4];
	            // Fields 13 to 28 are regrouped four at a time, from x (13..16) through b0
	            // (25..28), with each value followed by a pipe.
	            int index = 13;
	            for(int i =0 ; i<4; i++){
	                strGradParam[i] = "";
	                for( int k=0 ;k <4; k++){
	                    strGradParam[i] = strGradParam[i] +arrParams[index]+"|";
	                    index += 1;
	                }
	            }
	            insParam.para_grad_x = GradParam.parseGradParam(strGradParam[0]);
	            if( insParam.para_grad_x == null){
	                return null;
	            }

	            insParam.para_grad_y = GradParam.parseGradParam(strGradParam[1]);
	            if( insParam.para_grad_y == null){
	                return null;
	            }

	            insParam.para_grad_z = GradParam.parseGradParam(strGradParam[2]);
	            if( insParam.para_grad_z == null){
	                return null;
	            }
	            insParam.para_grad_b0 = GradParam.parseGradParam(strGradParam[3]);
	            if( insParam.para_grad_b0 == null){
	                return null;
	            }

	            return insParam;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	    }
}
