/*
 * Holds instrument timing limits, acquisition settings and four GradParam groups, with defaults
 * set in the constructor. A parser rebuilds all of them from a 29-field pipe-separated record.
 * Field 0 is a tag kept in an 8-byte buffer, fields 5 and 6 each carry four star-separated values,
 * and the last sixteen fields are regrouped four at a time for GradParam.parseGradParam. Any
 * malformed piece makes the parser return null instead of a partial object.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.data.DataAdapter;

public class InsParam extends BaseParam {
    public byte[] hardtag = new byte[8];

    public long con256eventstimemin;// 1.28ms
    public long gradtimemin;// 5us
    public long delaymin;// 100ns
    public long eventtimemin;// 100ns
    /**
     * Four entries each, filled index by index from the star-separated fields 5 and 6 in
     * parseInsParam.
     */
    public long[] gradrisingtimemin = new long[4];
    public long[] gradfallingtimemin= new long[4];
    public long deadtimemin;// 2us
    public long predelaymin; //2us
    public long recovery;
    public int llfTime;
    public int freq;
    public int points;

    public GradParam para_grad_x;
    public GradParam para_grad_y;
    public GradParam para_grad_z;
    public GradParam para_grad_b0;
    
    public InsParam() {
        String s = "WPMR-HW";

        byte[] temp = s.getBytes();
        if (temp.length <= 8) {
            DataAdapter.copyBytes(hardtag, 0, temp, 0, temp.length);
        } else {
            DataAdapter.copyBytes(hardtag, 0, temp, 0, 8);
        }
        // The arithmetic gives 1280000, 5000 and 100, which fits the trailing unit comments if
        // these fields count nanoseconds. recovery below is 50000000, computed in int without
        // overflow.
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
    public static InsParam parseInsParam(String strInsParam) {
        String[] arrParams = strInsParam.split("\\|");

        if (arrParams.length != 29) {
            return null;
        }

        try {
            InsParam insParam = new InsParam();
            // A new zeroed buffer replaces the constructor's default tag, so a short tag from the
            // record has no default bytes after it. The copy count is capped at 8.
            insParam.hardtag = new byte[8];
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

            // Split drops trailing empties, so "5*5*5*" gives three pieces and fails this check,
            // as does any count other than four.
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
            
            // Rebuilds four strings from fields 13 to 28: group 0 takes 13..16, group 1 takes
            // 17..20, group 2 takes 21..24 and group 3 takes 25..28. Each piece is followed by a
            // pipe, e.g. "a|b|c|d|".
            String[] strGradParam = new String[4];
            int index = 13;
            for(int i =0 ; i<4; i++){
                strGradParam[i] = "";
                for( int k=0 ;k <4; k++){
                    strGradParam[i] = strGradParam[i] +arrParams[index]+"|";
                    index += 1;
                }
            }
            // The groups go to x, y, z and b0 in that order, and the first null result ends
            // parsing with null.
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
