/*
 * Splits a three-dimensional float array into chunks, runs the IAlgorithm lpProcess call on each
 * chunk in a thread pool, and joins the chunk outputs back into one array. creatLPThread builds
 * one Task per chunk. Each Task fetches the algorithm through Activator.getAlgorithm and wraps its
 * output in a Result tagged with the chunk index, which places that output during reassembly. For
 * dim 1 the chunks are groups of whole traces, and for dim 2 they are column ranges taken across
 * every trace's two inner rows.
 */
package com.solrotra.nmr.process.linearprediction.algorithm;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.linearprection.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 
 *<code>LPMultThreadManager.java </code>(软件线程管理类)
 * <p> 
 */

public class LPMultThreadManager {

	/**
	 * Pairs a chunk's output with its chunk index, so outputs can be put back in order whatever
	 * order the tasks finish in.
	 */
	private static final class Result {

		final int index;

		float[][][] outData;

		Result(int index, float[][][] outData) {
			this.index = index;
			this.outData = outData;
		}

	}

	private static final class Task implements Callable<Result> {

		private final int index;

		private float[][][] inData;

		int lpmode;
		int dim;
		int cofficientnum;
		int effstart;
		int effend;
		int lpstart;
		int lpend;
		int sfidp;

		public Task(int index, float[][][] inData, int lpmode, int dim,
				int cofficientnum, int effstart, int effend, int lpstart,
				int lpend, int sfidp) {
			this.index = index;
			this.inData = inData;
			this.lpmode = lpmode;
			this.dim = dim;
			this.cofficientnum = cofficientnum;
			this.effstart = effstart;
			this.effend = effend;
			this.lpstart = lpstart;
			this.lpend = lpend;
			this.sfidp = sfidp;
		}

		/**
		 * Returns null when no algorithm service is found. Exceptions are logged with the chunk
		 * index and rethrown, so future.get reports them to the caller.
		 */
		public Result call() throws Exception {
			float[][][] outData = null;
			try {
				IAlgorithm algorithm = Activator.getAlgorithm();
				if(algorithm==null){return null;}
				//======LP - combine ============
				
				outData = algorithm.lpProcess(inData, lpmode, dim,
						cofficientnum, effstart, effend, lpstart, lpend, sfidp);
			} catch (Exception x) {
				NmrDPLog.proLogger().error(
						"Task.call error at : " + index + ". Rethrow");
				throw x;
			}
			return new Result(index, outData);
		}
	}

	/**
	 * 线程管理创建方法（在线性预测过程中开启线程，把输入数据拆分成小块数据，由子线程来分别处理）
	 * 
	 * @param data
	 *            线性预测输入数据
	 * @return result 线性预测结果
	 */
	public float[][][] creatLPThread(float[][][] data, int lpmode, int dim,
			int cofficientnum, int effstart, int effend, int lpstart,
			int lpend, int sfidp) {
		int threadNum = 2; // 线程个数，非Windows下为2
		// 获取操作系统版本
		Properties props = System.getProperties(); // 获得系统属性集  
		String osName = props.getProperty("os.name"); // 操作系统名称 
		if(osName.startsWith("Windows")){
			threadNum = 20; // Windows操作系统，线程个数:20
		}
		ExecutorService executor = Executors.newCachedThreadPool(); // 线程池
		int traceNum = data.length; // 总行数
		int pointNum = data[0][0].length; // 总列数
		float[][][] result = null; // 返回结果
		
		System.currentTimeMillis();
	
		try {
			Collection<Callable<Result>> workers = new ArrayList<Callable<Result>>();

			switch (dim) {
			case 1: {
				int num = 1;
				// With threadNum 20 and 45 traces, 45 % 20 = 5, so num = 45 / 19 = 2. Tasks 0 to
				// 18 take 2 traces each (38 rows), and the last task takes the remaining 7.
				if (traceNum % threadNum == 0) {
					num = traceNum / threadNum;
				} else {
					num = traceNum / (threadNum - 1);
				}
				num = Math.max(num, 1);
				for (int i = 0; i < threadNum; i++) {
					int indexInThread = i * num;
					int numInThread = num;
					if (i == threadNum - 1 || indexInThread + num > traceNum)
						numInThread = traceNum - i * num;
					// This stops the loop once earlier chunks cover every trace. With 2 threads
					// and 7 traces, num is 7, so task 0 takes all rows, task 1 would get 0, and it
					// is never created.
					if (numInThread <= 0)
						break;

					float[][][] inData = new float[numInThread][][];
					for (int j = 0; j < numInThread; j++) {
						// Chunk rows refer to the same trace arrays as data rather than copies.
						inData[j] = data[indexInThread + j];
					}

					workers.add(new Task(i, inData, lpmode, dim, cofficientnum,
							effstart, effend, lpstart, lpend, sfidp));
				}

				break;

			}
			case 2: {
				int num = pointNum / threadNum;
				if (pointNum % threadNum == 0) {
					num = pointNum / threadNum;
				} else {
					num = pointNum / (threadNum - 1);
				}
				num = Math.max(num, 1);

				for (int i = 0; i < threadNum; i++) {
					int indexInThread = i * num;
					int numInThread = num;
					if (i == threadNum - 1 || indexInThread + num > pointNum)
						numInThread = pointNum - i * num;
					if (numInThread <= 0)
						break;

					// Each chunk copies one column range of both inner rows of every trace into
					// new arrays.
					float[][][] inData = new float[traceNum][2][numInThread];
					for (int j = 0; j < traceNum; j++) {
						for (int k = 0; k < numInThread; k++) {
							inData[j][0][k] = data[j][0][indexInThread + k];
							inData[j][1][k] = data[j][1][indexInThread + k];
						}
					}

					workers.add(new Task(i, inData, lpmode, dim, cofficientnum,
							effstart, effend, lpstart, lpend, sfidp));
				}
				break;
			}
			default: {
				NmrDPLog.proLogger().error("Invalid input : dim " + dim);
				return null;
			}
			}

			// invokeAll blocks until every task has finished, and it returns the futures in the
			// order the workers were added.
			List<Future<Result>> jobs = executor.invokeAll(workers);
			executor.shutdown();
			float[][][][] outDataVector = new float[threadNum][][][];
			for (Future<Result> future : jobs) {
				Result r = future.get();
				// Storing by r.index keeps chunk order. Slots for tasks that were never created
				// stay null, and only the first jobs.size() slots are read below.
				outDataVector[r.index] = r.outData;
			}

			switch (dim) {
			case 1: {
				result = new float[traceNum][][];
				int rowIndex = 0;
				for (int i = 0; i < jobs.size(); i++) {
					float[][][] temp = outDataVector[i];
					for (int j = 0; j < temp.length; j++) {
						result[rowIndex] = temp[j];
						rowIndex++;
					}
				}
				break;

			}
			case 2: {
				// The trace count is taken from the first chunk's output rather than from
				// traceNum. Each chunk is expected to have that many traces, and columns are
				// appended chunk by chunk.
				int newTraceNum = outDataVector[0].length;
				result = new float[newTraceNum][2][pointNum];
				int colIndex = 0;
				for (int i = 0; i < jobs.size(); i++) {
					float[][][] temp = outDataVector[i];
					int colNumInThread = temp[0][0].length;
					for (int k = 0; k < colNumInThread; k++) {
						for (int j = 0; j < newTraceNum; j++) {
							result[j][0][colIndex] = temp[j][0][k];
							result[j][1][colIndex] = temp[j][1][k];
						}
						colIndex++;
					}
				}

				break;

			}
			default: {
				NmrDPLog.proLogger().error("Invalid input : dim " + dim);
				return null;
			}
			}
		} catch (Exception e) {
			// Any failure in a task or in reassembly, including one rethrown by Task.call through
			// future.get, is logged here and makes the returned result null.
			e.printStackTrace();
			NmrDPLog.proLogger().error("creatLPThread failed: " + e);
			result = null;
		}

		System.currentTimeMillis();
		return result;
	}

}
