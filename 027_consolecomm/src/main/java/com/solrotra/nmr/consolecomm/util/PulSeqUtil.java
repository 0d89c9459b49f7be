/*
 * Translates the console's integer codes for channel, FIFO and sequence-element types into an
 * index or a name, and loads a named pulse sequence from the library directory as text. The
 * lookups share no state and give -1 or an empty string for codes they do not list.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.slf4j.Logger;

public class PulSeqUtil {
    private static Logger logger = LoggerFactory.getLogger(PulSeqUtil.class);
    
	/**
	 * Several channel types share an index: 1 and 21 through 24 all give 0, 11 to 14 give 1 to 4,
	 * and 31 to 34 give 5 to 8, so the result is not a unique key for the type. Any other code, 0
	 * included, gives -1.
	 */
	public static int mapChanType2EmcIndex(int chanType) {
		switch (chanType) {
		case 1:
			return 0;
		case 11:
			return 1;
		case 12:
			return 2;
		case 13:
			return 3;
		case 14:
			return 4;
		case 21:
		case 22:
		case 23:
		case 24:
			return 0;
		case 31:
			return 5;
		case 32:
			return 6;
		case 33:
			return 7;
		case 34:
			return 8;
		default:
			break;
		}
		return -1;
	}
	
    /**
     * Codes 0 to 4 give master shim and gradient FIFO names, 5 to 8 transmitter names and 9 to 12
     * receiver names; any other code returns an empty string rather than null.
     */
    public static String mapFIFOType2EmcName(int chanType) {
        String emcName = "";
        switch (chanType) {
        case 0:
            emcName = "Fifo_Master_Shim";
            break;
        case 1:
            emcName = "Fifo_Master_GradX";
            break;
        case 2:
            emcName = "Fifo_Master_GradY";
            break;
        case 3:
            emcName = "Fifo_Master_GradZ";
            break;
        case 4:
            emcName = "Fifo_Master_GradB0";
            break;
        case 5:
            emcName = "Fifo_XMTR1";
            break;
        case 6:
            emcName = "Fifo_XMTR2";
            break;
        case 7:
            emcName = "Fifo_XMTR3";
            break;
        case 8:
            emcName = "Fifo_XMTR4";
            break;
        case 9:
            emcName = "Fifo_RECV1";
            break;
        case 10:
            emcName = "Fifo_RECV2";
            break;
        case 11:
            emcName = "Fifo_RECV3";
            break;
        case 12:
            emcName = "Fifo_RECV4";
            break;
        default:
            emcName = "";
            break;
        }
        return emcName;
    }
    
    /**
     * Codes 7 and 11 have no case, so they, like any unlisted code, return the empty string the
     * variable starts with.
     */
    public static String mapElemType2ElemName(int elemType) {
        String elemName = "";
        switch (elemType) {
        case 0:
            elemName = "delay";
            break;
        case 1:
            elemName = "pulse";
            break;
        case 2:
            elemName = "gradient";
            break;
        case 3:
            elemName = "acquire";
            break;
        case 4:
            elemName = "shapedpulse";
            break;
        case 5:
            elemName = "shapedgradient";
            break;
        case 6:
            elemName = "homospoil";
            break;
        case 8:
            elemName = "predelay";
            break;
        case 9:
            elemName = "deadtime";
            break;
        case 10:
            elemName = "compositepulse";
            break;
        case 12:
            elemName = "if";
            break;
        case 13:
            elemName = "loop";
            break;
        }
        return elemName;
    }


    /**
     * Looks for a library file whose whole name, extension included, equals psName
     * (case-sensitive), reads it line by line and returns the text trimmed. An empty string comes
     * back when nothing matches.
     */
    public static String readPulseSeq(String psName) {
        String psText = "";
        //check dir exist
        File psFile = SystemPathManager.getPslibPath();
        File[] files = psFile.listFiles();
        // listFiles gives null when the path is not a readable directory, so that case also ends
        // here.
        if (files == null || files.length == 0) {
            return psText;
        }
        for (File file : files) {
            if (file.getName().equals(psName)) {
                //read pulse sequence file
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    String line = "";
                    try {
                        while ((line = reader.readLine()) != null) {
                            // Each line gets its newline back because readLine strips it; the last
                            // one is removed by the trim below.
                            psText += line + "\n";
                        }
                    } catch (IOException e) {
                        logger.error("read psText failed.");
                        // On a read error the text gathered so far is returned as is, without the
                        // final trim.
                        return psText;
                    }finally {
                        try {
                            if (reader !=null) {
                                reader.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    logger.error("Pulse sequence " + psName + " can not find.");
                }
                // Only the first file with the matching name is read; the loop stops here even
                // when it could not be opened.
                break;
            }
        }
        return psText.trim();
    }
}
