/*
 * Corrects the baseline of a set of traces in place, optionally only within a start..end index
 * window. autoBaseLineCorr handles a single trace on the calling thread. Otherwise it calls
 * creatMultiThread, which splits the traces into contiguous chunks, wraps each chunk in a Task and
 * runs the tasks on a cached pool until all finish. Both paths use processOneTrace to map bcType
 * to one IAlgorithm routine. With a window, each trace is corrected on a partial clone and copied
 * back, so points outside the window keep their values; any failure yields false.
 */
package com.solrotra.nmr.process.baselinecorrection.algorithm;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BCMultThreadManager {
	
	/**
	 * Each task gets its own IAlgorithm and processes its chunk in order; an exception is logged
	 * with the task index and rethrown so that its Future reports it.
	 */
	private static final class Task implements Callable<Boolean> {
		private Trace[] inData;
		// 0: filter algorithm  1: ArPLS algorithm 2: IArPLS algortithm
		private int bcType = 0; // system default
		private Float cwtFactor = null;
		private Integer lamadaFactor = null;
		private Boolean isAllPositive = true;
		private Integer index = null;
		private Integer startIndex = null;
		private Integer endIndex = null;

		public Task(int index, Trace[] inData, int bcType, Float cwtFactor, 
				Integer lamadaFactor, Boolean isAllPositive, Integer startIndex, Integer endIndex) {
			this.index = index;
			this.inData = inData;
			this.bcType = bcType;
			this.cwtFactor = cwtFactor;
			this.lamadaFactor = lamadaFactor;
			this.isAllPositive = isAllPositive;
			// The start is clamped to 0, and the end is clamped against the first trace of the
			// chunk and then applied to every trace in it.
			if(startIndex != null){
				this.startIndex = Math.max(0, startIndex);
			}
			if(endIndex != null){
				this.endIndex = Math.min(inData[0].getRealData().length-1, endIndex);
			}
		}
		
		public Boolean call() throws Exception {
			try {
				IAlgorithm algorithm = Activator.getAlgorithm();
				if(algorithm == null){
					return false;
				}
				for(Trace trace : inData){
					Trace tracePart = trace;
					// The window applies only when both bounds are given; if either is null, the
					// whole trace is corrected.
					if(startIndex != null && endIndex != null) {
						tracePart = trace.clonePart(startIndex, endIndex);
					}
					processOneTrace(algorithm, tracePart, bcType, cwtFactor, lamadaFactor, isAllPositive);
					if(startIndex != null && endIndex != null){
						// Index 0 of the clone corresponds to startIndex in the trace, so a window
						// of 100..199 copies 100 points back.
						for(int i = startIndex; i < endIndex + 1; i++){
							trace.getRealData()[i] = tracePart.getRealData()[i-startIndex];
						}
					}
					trace.computeMinMax();
				}
			} catch (Exception x) {
				NmrDPLog.proLogger().error("Task.call error at : " + index);
				throw x;
			}

			return true;
		}
	}
	
	public static boolean autoBaseLineCorr(Trace[] inData, int bcType, Float cwtFactor, 
			Integer lamadaFactor, Boolean isAllPositive, Integer startIndex, Integer endIndex){
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if(algorithm == null){
				return false;
			}
			int traceNum = inData.length;
			// A single trace is corrected on the calling thread, with no pool set up.
			if(traceNum == 1){
				for(Trace trace : inData){
					Trace tracePart = trace;
					if(startIndex != null && endIndex != null){
						tracePart = trace.clonePart(startIndex, endIndex);
					}
					processOneTrace(algorithm, tracePart, bcType, cwtFactor, lamadaFactor, isAllPositive);
					if(startIndex != null && endIndex != null){
						for(int i = startIndex; i < endIndex + 1; i++){
							trace.getRealData()[i] = tracePart.getRealData()[i-startIndex];
						}
					}
					trace.computeMinMax();
				}
				return true;
			}
			return creatMultiThread(inData, bcType, cwtFactor, lamadaFactor, isAllPositive, startIndex, endIndex);
			
		} catch (Exception x) {
			NmrDPLog.proLogger().error("Falied to auto baseline correct: " + x.getMessage());
			x.printStackTrace();
			return false;
		}
	}
	
	private static boolean creatMultiThread (Trace[] data, int bcType, Float cwtFactor, Integer lamadaFactor, 
			Boolean isAllPositive, Integer startIndex, Integer endIndex) {
		NmrDPLog.proLogger().debug("creatMultiThread begin " );
		// Uses 10 threads on Windows and 2 on any other OS.
		int threadNum = 2;
		Properties properties = System.getProperties();
		String osName = properties.getProperty("os.name"); 
		if(osName.startsWith("Windows")){
			threadNum = 10;
		}
		ExecutorService ES = Executors.newCachedThreadPool();
		int traceNum = data.length;
		System.currentTimeMillis();

		try {
			Collection<Callable<Boolean>> workers = new ArrayList<Callable<Boolean>>();

			int num = 1;
			// calculate task num
			if (traceNum < threadNum) {
				threadNum = traceNum;
				num = 1;
			} else {
				// Chunk sizing: with 25 traces and 10 threads, num = 25/10+1 = 3 and threadNum =
				// 25/3+1 = 9, which gives eight chunks of 3 and a last chunk of 1.
				if (traceNum % threadNum == 0) {
					num = traceNum / threadNum;
				} else {
					num = traceNum / threadNum + 1;
					threadNum = traceNum / num + 1;
				}
			}
			NmrDPLog.proLogger().debug("Thread number: " + threadNum + ";Trace number per thread: " + num);
			for (int i = 0; i < threadNum; i++) {
				int indexInThread = i * num;
				int numInThread = num;
				if (i == threadNum - 1) {
					// The last chunk takes whatever remains after the full chunks.
					numInThread = traceNum - i * num;
				}
				// When traceNum is a multiple of num after the recount, the last slot is empty:
				// with 24 traces and 10 threads, num is 3 and threadNum is 9, so slot 8 gets 24-24
				// = 0 traces and the loop stops.
				if (numInThread <= 0) {
					break;
				}
				Trace[] inData = new Trace[numInThread];
				for (int j = 0; j < numInThread; j++) {
					inData[j] = data[indexInThread + j];
				}
				workers.add(new Task(i, inData, bcType, cwtFactor, lamadaFactor, isAllPositive, startIndex, endIndex));
			}
			// invokeAll blocks until every task finishes. A task that failed or returned false
			// makes this return false.
			List<Future<Boolean>> results = ES.invokeAll(workers);
			ES.shutdown();
			for (Future<Boolean> result : results) {
				// get rethrows a task's exception wrapped in an ExecutionException, which the
				// catch below turns into false.
				if (!Boolean.TRUE.equals(result.get())) {
					return false;
				}
			}
		} catch (Exception e) {
			NmrDPLog.proLogger().error("Falied to creatMultiThread: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		System.currentTimeMillis();
		NmrDPLog.proLogger().debug("creatMultiThread end " );
		return true;
	}
	
	private static void processOneTrace(IAlgorithm algorithm, Trace trace, 
			int bcType, Float cwtFactor, Integer lamadaFactor, Boolean isAllPositive) {
		// 0 runs the filter with isAllPositive. 1 runs ArPLS with lamda 10^lamadaFactor and
		// unboxes lamadaFactor, so it must be non-null. 2 runs IArPLS and passes a null lamda when
		// lamadaFactor is null. Any other value leaves the trace unchanged.
		switch(bcType){
		case 0:
			algorithm.autoBaseLineCorrByFilter(trace.getRealData(), isAllPositive);
			break;
		case 1:
			double lamda = Math.pow(10, lamadaFactor);
			algorithm.autoBaseLineCor1DByArpls(trace.getRealData(), cwtFactor, lamda);
			break;
		case 2:
			Double lamda2 = null;
			if(lamadaFactor != null){
				lamda2 = Math.pow(10, lamadaFactor);
			}
			algorithm.autoBaseLineCor1DByIArpls(trace.getRealData(), cwtFactor, lamda2);
			break;
		default:break;
		}
	}
	
}
