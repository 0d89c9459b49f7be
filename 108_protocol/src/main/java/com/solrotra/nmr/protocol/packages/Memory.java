/*
 * Grows a byte store on demand as a list of equal-sized zero-filled blocks, mapping each absolute
 * position to a block index and offset by division and remainder. write allocates whatever blocks
 * a range needs and raises the used size. read accepts only ranges below that used size, and
 * dumpMemory logs used bytes as hex rows.
 */
package com.solrotra.nmr.protocol.packages;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Vector;

import org.slf4j.Logger;

public class Memory {
	final Logger logger = LoggerFactory.getLogger(Memory.class);
	//内存单元的大小，通过构造函数传入
	int	memUnit=4096;
	//实际使用的内存大小
	int memActualSize = 0;
	public int getMemActualSize(){
		return memActualSize;
	}
	
	//当前分配的内存大小
	public int getMemAllocSize(){
		return memUnit*memArray.size();
	}
	//内存的容器
	Vector<byte[]> memArray = new Vector<byte[]>();
	
	//内存单元大小默认为4K
	public Memory(){
		memUnit = 4096;
	}
	
	//使用指定大小的内存单元
	public Memory(int memoryUnit){
		// A zero or negative unit size falls back to 4096, which keeps the block divisions below
		// from dividing by zero.
		memUnit = 4096;//若没有指定，就设置默认值
		if( memoryUnit>0 ){
			memUnit = memoryUnit;
		}
	}
	
	//追加内存单元
	public void appendMemUnits(int num){
		if(num <= 0){
			return;
		}
		for(int i=0;i<num;i++){
			byte[] byteUnit = new byte[memUnit];
			for( int j=0;j<memUnit;j++ ){
				byteUnit[j] = 0;
			}
			memArray.add(byteUnit);
		}
	}
	
	public void clear(){
		memArray.clear();
		memActualSize = 0;
	}
	
	//写入数据
	public boolean write( int pos,byte[] data, int size ){
		if(pos < 0 || size<0 || size > data.length ){
			return false;
		}
		
		//获取已经分配的内存空间大小
		int memSize = getAllocMemorySize();
	
		//若已分配的内存空间不够
		if(pos+size > memSize){
			// Appends the ceiling of the shortfall in units. Example with 4096-byte units and
			// nothing allocated: pos 5000 and size 100 leave a shortfall of 5100, which is 1 unit
			// plus 1 for the remainder of 1004, so 8192 bytes, and byte 5000 lands in unit 1 at
			// offset 904. Skipped bytes before pos stay zero and become readable once the used
			// size passes them.
			int resMem = pos + size - memSize;
			int unitNo = resMem/memUnit;
			if(resMem%memUnit > 0){
				unitNo++;
			}
			//追加内存单元
			appendMemUnits(unitNo);
		}
		
		try{
			for(int i=0;i<size;i++){
				//计算向哪个内存单元里写数据
				int unitIndex = (pos+i)/memUnit;
				//计算内存单元写数据的位置
				int posInUnit = (pos+i)%memUnit;
				
				byte[] byteUnit = memArray.get(unitIndex);
				byteUnit[posInUnit] = data[i];
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		// memActualSize is a high-water mark: it only grows until clear, and rewriting earlier bytes never
		// shrinks it.
		if(pos+size > memActualSize){
			memActualSize = pos+size;
		}
		
		return true;
	}
	
	//读取数据
	public boolean read(int pos, byte[] data){
		// The bound is the used size, not the allocated size, so bytes in allocated but unreached
		// space are refused here even though get returns them.
		if(pos < 0||pos+data.length>memActualSize){
			return false;
		}
		
		try{
			for(int i=0;i<data.length;i++){
				int unitIndex = (pos+i)/memUnit;
				
				//计算内存单元读数据的位置
				int posInUnit = (pos+i)%memUnit;
				
				byte[] byteUnit = memArray.get(unitIndex);
				data[i] = byteUnit[posInUnit];
			}

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	//读取指定位置的数据
	public byte get(int pos) throws Exception{
		// This checks only the allocated capacity, so a position past the used size but inside a
		// block returns 0 instead of failing.
		if(pos >= getAllocMemorySize()){
			throw new Exception(String.format("Memory index %d is invalid.", pos));
		}
		
		int unitIndex = pos/memUnit;
		//计算内存单元读数据的位置
		int posInUnit = pos%memUnit;
		
		byte[] byteUnit = memArray.get(unitIndex);
		return byteUnit[posInUnit];
	}
	
	//获取分配的内存空间大小
	private int getAllocMemorySize(){
		int memSize = 0;
		for(int i=0;i<memArray.size();i++){
			memSize += memArray.get(i).length;
		}
		return memSize;
	}
	
	//导出指定量的内存内容到日志中
	public void dumpMemory(int num){
		if(num <1 || num>getMemActualSize()){
			logger.error("dump size "+num+ "is greater than memory size "+ getMemActualSize());
			return;
		}
		
		logger.debug("============Memory=============");
		logger.debug("Memory memUnit: " + memUnit);
		logger.debug("Memory memActualSize: " + memActualSize);
		
		//每行显示数目
		int colnum = 20;
		// Bytes are logged in rows of 20 with a shorter last row: num 45 gives 3 rows of 20, 20
		// and 5.
		int looptimes = num/colnum;
		if(num%colnum > 0){
			looptimes++;
		}
		
		for(int i=0;i<looptimes;i++){
			//要显示的数字
			int printnum = colnum;
			//未显示的数目
			int resnum = num-i*colnum;
			//表中字节数组的位置
			int pos = i * colnum;
			//剩余的不足一行的数目
			if( resnum < colnum ){
				printnum = resnum;	
			}
			
			byte[] bytesData = new byte[printnum];
			if(read(pos,bytesData)){
				String strHex = bytes2HexString(bytesData);
				logger.debug("hexdata:" + strHex);
			}
		}
		
		logger.debug("============End Memory=============");
	}
	
	//translate byte array to hex string
	private String bytes2HexString(byte[] bytes) {
		String hexString = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte into 0 to 255, and single digits get a
			// leading zero, so -1 prints as FF and 10 as 0A.
			String hex = Integer.toHexString(bytes[i] & 0xFF);

			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexString = hexString + hex.toUpperCase() + " ";
		}
		return hexString;
	}
}
