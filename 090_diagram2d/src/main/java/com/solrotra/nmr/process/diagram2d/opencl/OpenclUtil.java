/*
 * Sets up OpenCL through JOCL on the first device of the first platform, then builds one program
 * and one kernel from source. The context, queue, program, kernel and device are static fields, so
 * every instance shares them, and each new instance or init call replaces them. Calls must go in
 * order: the constructor, then initProgram, then initKernel. Callers fetch the handles through the
 * static getters and pass them back to runKernel and readRuelst. shutdown frees the shared
 * handles, while the release methods free handles the caller created.
 */
package com.solrotra.nmr.process.diagram2d.opencl;

import static org.jocl.CL.*;

import org.jocl.CL;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_command_queue;
import org.jocl.cl_context;
import org.jocl.cl_context_properties;
import org.jocl.cl_device_id;
import org.jocl.cl_kernel;
import org.jocl.cl_mem;
import org.jocl.cl_platform_id;
import org.jocl.cl_program;

public class OpenclUtil {

	/**
	 * Static and shared by every instance. Filled by initPlatform, initProgram and initKernel, and
	 * read by the getters, getDevice_Max_Work_ItemSize and shutdown.
	 */
	private static  cl_context context;
	private static  cl_command_queue commandQueue;
	private static  cl_program program;
	private static  cl_kernel kernel;
	private static cl_device_id device;
	
    public OpenclUtil() {
    	 initPlatform();
	}

    
    /**
     * Each query is made twice: the first call, with a null array, reports the count, and the
     * second fills an array of that size.
     */
    private void initPlatform() {
    	
        // Enable exceptions
        CL.setExceptionsEnabled(true);

        // Obtain the number of platforms
        int stateCode = 0;
		// A one-element array acts as the out-parameter that receives the platform count.
		int numPlatformsArray[] = new int[1];
        stateCode = clGetPlatformIDs(0, null, numPlatformsArray);
        int numPlatforms = numPlatformsArray[0];
        if(stateCode!=0){
        	return ;
        }
        // Obtain a platform ID
        cl_platform_id platforms[] = new cl_platform_id[numPlatforms];
        stateCode = clGetPlatformIDs(platforms.length, platforms, null);
        // Only the first platform is used; if none are reported, the array is empty and indexing
        // it throws ArrayIndexOutOfBoundsException.
        cl_platform_id platform = platforms[0];
        if(stateCode!=0){
        	return ;
        }
        // The property ties the context to the platform chosen above.
        cl_context_properties contextProperties = new cl_context_properties();
        contextProperties.addProperty(CL_CONTEXT_PLATFORM, platform);
        
        int[] numDevicesArray = new int[1];
        // CL_DEVICE_TYPE_ALL counts CPUs, GPUs and accelerators alike, so the device picked below
        // is whatever the platform lists first.
        stateCode = clGetDeviceIDs(platform, CL_DEVICE_TYPE_ALL, 0, null, numDevicesArray);
        int numDevices = numDevicesArray[0];
        if(stateCode!=0){
        	return ;
        }
        // Obtain a device ID 
        cl_device_id devices[] = new cl_device_id[numDevices];
        stateCode = clGetDeviceIDs(platform, CL_DEVICE_TYPE_ALL, numDevices, devices, null);
        device = devices[0];
        if(stateCode!=0){
        	return ;
        }
        // Create a context for the selected device
        context = clCreateContext(
        		contextProperties, 1, 
                new cl_device_id[]{device}, 
                null, null, null);

        // Create a command-queue for the selected device
        commandQueue = clCreateCommandQueue(context, device, 0, null);
    }
    
    /**
     * Needs the context from the constructor; with no device list it builds for every device in
     * that context. With exceptions enabled, a compile error surfaces as a CLException from
     * clBuildProgram.
     */
    public void initProgram(String programSource){
        // Create the program from the source code
        program = clCreateProgramWithSource(context,
                1, new String[]{ programSource }, null, null);
        
        clBuildProgram(program, 0, null, null, null, null);
    }
    
    /**
     * methodName must match a __kernel function in the source built by initProgram; the new kernel
     * replaces the shared one.
     */
    public void initKernel(String methodName){
    	kernel = clCreateKernel(program, methodName, null);
    }
    
    /**
     * Enqueues with no global offset and no wait events, so it returns once queued; a null
     * local_work_size lets the OpenCL runtime pick the group size. A blocking read afterwards
     * waits for the result.
     */
    public void runKernel(cl_command_queue commandQueue, cl_kernel kernel,int work_dim,long global_work_size[],long local_work_size[]){
    	   clEnqueueNDRangeKernel(commandQueue, kernel, work_dim, null, global_work_size, local_work_size, 0, null, null);
    }
    
    /**
     * size is in bytes, not floats, and is read from offset 0 of outputMem. For 256 floats pass
     * 256 * Sizeof.cl_float = 1024. With blocking_read false the method may return before output
     * is filled.
     */
    public void readRuelst(cl_command_queue commandQueue, cl_mem outputMem,boolean blocking_read,long size,float[] output){
    	 clEnqueueReadBuffer(commandQueue, outputMem, blocking_read, 0, size,Pointer.to(output), 0, null, null);
    }
    
    /**
     * Releases in the reverse of creation order, kernel first and context last, and skips any
     * handle never created.
     */
    public static  void shutdown() {
        // Release kernel, program, command queue and context
        if(kernel!=null)
            clReleaseKernel(kernel);
        if(program!=null)
            clReleaseProgram(program);
        if(commandQueue!=null)
            clReleaseCommandQueue(commandQueue);
        if(context!=null)
            clReleaseContext(context);
    }
    
	/**
	 * Reads the number of work-item dimensions, then one size_t per dimension, and returns only
	 * the first. For example, dims 3 with sizes {1024, 1024, 64} returns 1024. Uses the shared
	 * device, so the constructor must have run.
	 */
	public int getDevice_Max_Work_ItemSize(){
		int dims[] = new int[1];
		clGetDeviceInfo(device, CL_DEVICE_MAX_WORK_ITEM_DIMENSIONS, Sizeof.cl_uint, Pointer.to(dims), null);
		long size[] = new long[dims[0]];
		clGetDeviceInfo(device, CL_DEVICE_MAX_WORK_ITEM_SIZES, (long) Sizeof.size_t * dims[0], Pointer.to(size), null);
		return (int) size[0];
	}
    
    /**
     * Null entries are skipped, so arrays with unset slots can be passed as they are.
     */
    public void releaseKernel(cl_kernel ... kernels){
		for (cl_kernel kernel : kernels) {
			if(kernel!=null)
				clReleaseKernel(kernel);	
		}
	}
    
    public void releaseProgram(cl_program ... programs){
		for (cl_program program : programs) {
			if(program!=null)
				clReleaseProgram(program); 
		}
	}
    
    public void releaseCommandQueue(cl_command_queue ... command_queues){
		for (cl_command_queue command_queue : command_queues) {
			if(command_queue!=null)
				clReleaseCommandQueue(command_queue); 
		}
	}
    
    public void releaseContext(cl_context ... contexts){
		for (cl_context context : contexts) {
			if(context!=null)
				 clReleaseContext(context);
		}
	}
    
    public void releaseMemObject(cl_mem ... cl_mems){
    	for (cl_mem memObj : cl_mems) {
    		if(memObj!=null)
    			 clReleaseMemObject(memObj);
		}
	}
    
    public static cl_context getContext() {
		return context;
	}

	public static cl_command_queue getCommandQueue() {
		return commandQueue;
	}

	public static cl_program getProgram() {
		return program;
	}

	public static cl_kernel getKernel() {
		return kernel;
	}
	
}
