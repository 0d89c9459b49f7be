/*
 * An OSGi bundle activator that stores the framework's BundleContext in a static field when the
 * bundle starts and clears it when it stops, printing a line each time. Package code reads that
 * context through getContext. The class also holds private test routines. Each one builds nucleus
 * names and frequencies under the keys nuc, nuc1, sfrq and sfrq1, together with lists of channel
 * numbers, passes them to a RoutingsManager query and prints the result. Each test creates its own
 * inputs and its own RoutingsManager, so the tests share no state and can run in any order.
 */
package com.solrotra.nmr.routings;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.consolecomm.parameter.ParameterString;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    /**
     * Static, so code in the package can reach the context without holding an Activator instance;
     * it is null before start runs and again after stop.
     */
    private static BundleContext context;

    /**
     * Package-private accessor; callers get null outside the window between start and stop, so
     * they must check before use.
     */
    static BundleContext getContext() {
    	return context;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bundleContext) throws Exception {
        System.out.println("start routings bundle!");
        // Assigned only here, after the framework hands over the context for this bundle's
        // lifetime.
        Activator.context = bundleContext;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bundleContext) throws Exception {
        System.out.println("stop routings bundle!");
        // Cleared so that package code cannot keep using a context whose bundle has stopped.
        Activator.context = null;
    }

    /**
     * Sets up two channels, 1 and 2: nuc is F19 at 376.0 and nuc1 is H1 at 400.0. It asks
     * RoutingsManager for the observe preamp layer number and prints it.
     */
    private void TestPreampObsChann()
    {
    	//test case 1, two observe channel
        List<Integer> usedFns = new LinkedList<Integer>();
        usedFns.add(1);
        usedFns.add(2);
        // A LinkedHashMap keeps insertion order, so anything iterating the map sees nuc, nuc1,
        // sfrq, sfrq1 in that order.
        Map<String, Parameter> paraMap = new LinkedHashMap<String,Parameter>();
        
        List<String> list_nuc = new LinkedList<String>();
        list_nuc.add("F19");
        
        List<String> list_nuc1 = new LinkedList<String>();
        list_nuc1.add("H1");
        
        // The name given to each parameter matches the map key it is stored under below, so
        // lookups by key and by name agree.
        Parameter nucParam = new ParameterString("nuc", list_nuc, null, null, null);
        Parameter nuc1Param = new ParameterString("nuc1", list_nuc1, null, null, null);
        
        List<Double> list_sfrq = new LinkedList<Double>();
        list_sfrq.add(376.000);
        Parameter sfrqParam = new ParameterDouble("sfrq", list_sfrq, null, null, null);
        
        List<Double> list_sfrq1 = new LinkedList<Double>();
        list_sfrq1.add(400.000);
        Parameter sfrq1Param = new ParameterDouble("sfrq1", list_sfrq1, null, null, null);
       
        paraMap.put("nuc", nucParam);
        paraMap.put("nuc1", nuc1Param);
        paraMap.put("sfrq", sfrqParam);
        paraMap.put("sfrq1", sfrq1Param);
        
        RoutingsManager routing = new RoutingsManager();
        int layer = routing.getObsPreampLayerNo(paraMap, usedFns);
        
        System.out.println("layer = " + layer);
    }
    
    /**
     * Same layout as the preamp test, except that the second channel is C13 at 100.0. Transmitter
     * numbers for channels 1 and 2 are queried separately so the two results can be compared.
     */
    private void TestGetXmtrNoByFn()
    {
    	//test case 1, two observe channel
        List<Integer> usedFns = new LinkedList<Integer>();
        usedFns.add(1);
        usedFns.add(2);
        Map<String, Parameter> paraMap = new LinkedHashMap<String,Parameter>();
        
        List<String> list_nuc = new LinkedList<String>();
        list_nuc.add("F19");
        
        List<String> list_nuc1 = new LinkedList<String>();
        list_nuc1.add("C13");
        
        Parameter nucParam = new ParameterString("nuc", list_nuc, null, null, null);
        Parameter nuc1Param = new ParameterString("nuc1", list_nuc1, null, null, null);
        
        List<Double> list_sfrq = new LinkedList<Double>();
        list_sfrq.add(376.000);
        Parameter sfrqParam = new ParameterDouble("sfrq", list_sfrq, null, null, null);
        
        List<Double> list_sfrq1 = new LinkedList<Double>();
        list_sfrq1.add(100.000);
        Parameter sfrq1Param = new ParameterDouble("sfrq1", list_sfrq1, null, null, null);
       
        paraMap.put("nuc", nucParam);
        paraMap.put("nuc1", nuc1Param);
        paraMap.put("sfrq", sfrqParam);
        paraMap.put("sfrq1", sfrq1Param);
        
        RoutingsManager routing = new RoutingsManager();
        int xmtrNo1 = routing.getXmtrNoByFn(1, usedFns, paraMap);
        int xmtrNo2 = routing.getXmtrNoByFn(2, usedFns, paraMap);
        System.out.println("xmtrNo1 = " + xmtrNo1 + " xmtrNo2 = " + xmtrNo2);
    }
    
    /**
     * Calls getXmtrNo directly with two parallel lists. Index 0 pairs F19 with 376.0 and index 1
     * pairs C13 with 100.0, so the lists must stay aligned and equal in length.
     */
    private void TestGetXmtrNo()
    {
    	System.out.println("TestGetXmtrNo");
    	//test case 2, two xmtr no
    	List<String> listNucs = new LinkedList<String>();
    	List<Double>  listFreqs = new LinkedList<Double>();
    	
    	listNucs.add("F19");
    	listNucs.add("C13");
    	listFreqs.add(376.00);
    	listFreqs.add(100.00);
    	
    	RoutingsManager routing = new RoutingsManager();
    	int xmtrNo1 = routing.getXmtrNo("F19", listNucs, listFreqs);
    	int xmtrNo2 = routing.getXmtrNo("C13", listNucs, listFreqs);
    	System.out.println("xmtrNo1 = " + xmtrNo1 + " xmtrNo2 " + xmtrNo2);
    }

    private void TestGetRecvNoByFn()
    {
    	List<Integer> transFns = new LinkedList<Integer>();
    	transFns.add(1);
    	transFns.add(2);
    	
    	List<Integer> recvFns = new LinkedList<Integer>();
    	recvFns.add(1);
    	recvFns.add(2);
    	
    	Map<String, Parameter> paraMap = new LinkedHashMap<String,Parameter>();
    	// Unlike the earlier tests, the nucleus parameters here use the constructor that takes a
    	// single String instead of a list.
    	Parameter nucParam = new ParameterString("nuc","F19", null, null, null);
        Parameter nuc1Param = new ParameterString("nuc1","C13", null, null, null);
        List<Double> list_sfrq = new LinkedList<Double>();
        list_sfrq.add(376.000);
        Parameter sfrqParam = new ParameterDouble("sfrq", list_sfrq, null, null, null);

        List<Double> list_sfrq1 = new LinkedList<Double>();
        list_sfrq1.add(100.000);
        Parameter sfrq1Param = new ParameterDouble("sfrq1", list_sfrq1, null, null, null);

        paraMap.put("nuc", nucParam);
        paraMap.put("nuc1", nuc1Param);
        paraMap.put("sfrq", sfrqParam);
        paraMap.put("sfrq1", sfrq1Param);
        
        RoutingsManager routing = new RoutingsManager();
        // Both channel lists hold 1 and 2, so each queried channel is both a transmit and a
        // receive channel.
        int recvno1 = routing.getRecvNoByFn(1, transFns, recvFns, paraMap);
        int recvno2 = routing.getRecvNoByFn(2, transFns, recvFns, paraMap);
        
        System.out.println("recvno1="+recvno1+", recvno2="+recvno2);
    }
    
    /**
     * Uses the same F19/376.0 and C13/100.0 parameters and channel lists as the receiver test, but
     * requests the preamp and receiver table instead of one number per channel.
     */
    private void TestGetRecvTable()
    {
    	Map<String, Parameter> paraMap = new LinkedHashMap<String,Parameter>();
    	Parameter nucParam = new ParameterString("nuc","F19", null, null, null);
        Parameter nuc1Param = new ParameterString("nuc1","C13", null, null, null);
        List<Double> list_sfrq = new LinkedList<Double>();
        list_sfrq.add(376.000);
        Parameter sfrqParam = new ParameterDouble("sfrq", list_sfrq, null, null, null);

        List<Double> list_sfrq1 = new LinkedList<Double>();
        list_sfrq1.add(100.000);
        Parameter sfrq1Param = new ParameterDouble("sfrq1", list_sfrq1, null, null, null);

        paraMap.put("nuc", nucParam);
        paraMap.put("nuc1", nuc1Param);
        paraMap.put("sfrq", sfrqParam);
        paraMap.put("sfrq1", sfrq1Param);
        
        // These two lists start empty and are handed to getPreampRecvTable. The print afterwards
        // reports their sizes, which stay 0 unless the call adds entries.
        List<Integer> listPreampLayers =  new LinkedList<Integer>();
        List<Integer> listRecvs = new LinkedList<Integer>();
        List<Integer> transFns = new LinkedList<Integer>();
        List<Integer> recvFns = new LinkedList<Integer>();
        
        transFns.add(1);
    	transFns.add(2);
    	
    	recvFns.add(1);
    	recvFns.add(2);
        
        RoutingsManager routing = new RoutingsManager();
        routing.getPreampRecvTable(listPreampLayers, listRecvs, transFns, recvFns, paraMap);
        
        System.out.println("listPreampLayers.size()="+listPreampLayers.size()+", listRecvs.size()="+listRecvs.size());
    }
}
