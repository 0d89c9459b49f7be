/*
 * Holds outgoing packages in a bounded FIFO, guarded by pkgMutex, that can hold up to 600 entries.
 * Appending certain package types first removes the most recently queued package of the same type,
 * so only the latest update of that kind waits to be sent. String packages are typed by the text
 * before their first '|', and byte packages with CHType 3 are typed by their unsigned PH major
 * byte. Priority packages go to the front, and getPkg always takes from the front.
 */
package com.solrotra.nmr.http.deque;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.PackageBase;
import com.solrotra.nmr.protocol.packages.PakageString;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class PkgDeque {
    final Logger logger = LoggerFactory.getLogger("nmrhttp");

    private List<Object> pkgDeque = new LinkedList<Object>();
    private Object pkgMutex = new Object();
    /**
     * The limit is checked after the same-type removal, so a replacing package still gets in when
     * the queue is full.
     */
    private int maxPkgNum = 600;
    
    /**
     * Only the keys are looked up; each value just repeats its key.
     */
    private Map<String, String> filtStrPkgTypeMap = new HashMap<String, String>();
    /**
     * Keys are compared with the unsigned major byte, so they lie in 0 to 255.
     */
    private Map<Integer, Integer> filtBytePkgTypeMap = new HashMap<Integer, Integer>();

    public PkgDeque() {
    	filtStrPkgTypeMap.put("shim", "shim");
    	filtStrPkgTypeMap.put("lock", "lock");
    	filtStrPkgTypeMap.put("tune", "tune");
    	filtStrPkgTypeMap.put("status", "status");
    	filtStrPkgTypeMap.put("asksysstatus", "asksysstatus");
    	filtStrPkgTypeMap.put("askautoExpDequeInfo", "askautoExpDequeInfo");
    	filtStrPkgTypeMap.put("sendcoolern2level", "sendcoolern2level");
    	filtStrPkgTypeMap.put("sendcoolerconnected", "sendcoolerconnected");
    	filtStrPkgTypeMap.put("sendrfshimgasflow2ui", "sendrfshimgasflow2ui");
    	filtStrPkgTypeMap.put("sendsamplegasflow2ui", "sendsamplegasflow2ui");
    	filtStrPkgTypeMap.put("sendsampleposition2ui", "sendsampleposition2ui");
    	filtStrPkgTypeMap.put("sendextgaspressure2ui", "sendextgaspressure2ui");
    	filtStrPkgTypeMap.put("sendextgashumidity2ui", "sendextgashumidity2ui");
    	filtStrPkgTypeMap.put("sendtempwarninfo", "sendtempwarninfo");
    	filtStrPkgTypeMap.put("sendtempworkstatus2ui", "sendtempworkstatus2ui");
    	filtStrPkgTypeMap.put("sendtempconfigsetting2ui", "sendtempconfigsetting2ui");
    	filtStrPkgTypeMap.put("sendspinwarninfo2ui", "sendspinwarninfo2ui");
    	filtStrPkgTypeMap.put("sendShimSystemTemp2ui", "sendShimSystemTemp2ui");
    	filtStrPkgTypeMap.put("sendShimChannelValue2ui", "sendShimChannelValue2ui");
    	
    	// major types of byte packages that replace a queued package of the same type
    	filtBytePkgTypeMap.put(129, 129);
    	filtBytePkgTypeMap.put(4, 4);
    	filtBytePkgTypeMap.put(128, 128);
    	filtBytePkgTypeMap.put(3, 3);
    	filtBytePkgTypeMap.put(5, 5);
    	filtBytePkgTypeMap.put(132, 132);
    	filtBytePkgTypeMap.put(131, 131);
    	filtBytePkgTypeMap.put(130, 130);
    }

    public void clear() {
        synchronized (pkgMutex) {
            pkgDeque.clear();
        }
    }

    public int getDequeSize() {
        return pkgDeque.size();
    }

    public void appendPkg(Object pkg, boolean priority) {
        synchronized (pkgMutex) {
            int pkgCount = pkgDeque.size();

            if (pkg instanceof PakageString) {
            	String newPkgType = "";
                try {
                    // The limit of 2 means only the first '|' matters. For example, "status|1|2"
                    // has type "status", and a string with no '|' is its own type.
                    String[] pkgParas = ((PakageString) pkg).getPkgString().split("\\|", 2);
                    newPkgType = pkgParas[0];
                    if (filtStrPkgTypeMap.containsKey(newPkgType)) {
                        // Scanning from the end finds the newest match, and the break removes only
                        // that one.
                        for (int i = pkgCount - 1; i >= 0; i--) {
                            if (pkgDeque.get(i) instanceof PakageString) {
                                String[] pkgStrings = ((PakageString) pkgDeque.get(i)).getPkgString().split("\\|", 2);
                                String pkgType = pkgStrings[0];
                                if (pkgType.equals(newPkgType)) {
                                    pkgDeque.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception drops the new package without queuing it, after logging the
                    // message.
                    logger.error(e.getMessage());
                    return;
                }
            } else {
            	try {
            		// Any object that is not a PakageString is cast here, so another type throws
            		// ClassCastException, is caught below and is dropped.
            		if(((PackageBase)pkg).getCHType() == 3) {
						// Converting to unsigned keeps high majors positive so they match the map
						// keys; for example, byte 0x81 becomes 129 instead of -127.
						int newPkgType = Byte.toUnsignedInt(((PackageBase)pkg).getPHMajor());
            			if (filtBytePkgTypeMap.containsKey(newPkgType)) {
	                        for (int i = pkgCount - 1; i >= 0; i--) {
	                            // Queued packages are matched by major type, among those with
	                            // CHType 3.
	                            if (pkgDeque.get(i) instanceof PackageBase && ((PackageBase)pkgDeque.get(i)).getCHType() == 3) {
	                                int pkgType = Byte.toUnsignedInt(((PackageBase)pkgDeque.get(i)).getPHMajor());
	                                if (pkgType == newPkgType) {
	                                    pkgDeque.remove(i);
	                                    break;
	                                }
	                            }
	                        }
	                    }
					}
            	} catch (Exception e) {
                    logger.error(e.getMessage());
                    return;
                }
            }
            // The same-type removal above already freed a slot, so only packages that replace
            // nothing are turned away once 600 are queued.
            if (pkgDeque.size() >= maxPkgNum) {
                logger.error("deque has reached maximum package number " + maxPkgNum);
                return;
            }

            if (priority) {
                // Inserting at index 0 makes this the next package out, so several priority
                // packages leave newest first.
                pkgDeque.add(0, pkg);
            } else {
                pkgDeque.add(pkg);
            }
        }
    }

    /**
     * Returns null instead of waiting, which is why the client thread polls with a sleep.
     */
    public Object getPkg() {
        synchronized (pkgMutex) {
            if (pkgDeque.isEmpty())
                return null;
            else
                return pkgDeque.remove(0);
        }
    }
}
