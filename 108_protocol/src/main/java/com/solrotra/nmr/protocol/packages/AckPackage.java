/*
 * Builds and describes an acknowledgement package: FillAckPkg clears the body and writes an ack
 * type at offset 10 and an error type at offset 11, using the inherited header and checksum
 * helpers. info and getAckType read those bytes back.
 */
package com.solrotra.nmr.protocol.packages;

public class AckPackage  extends PackageBase{

	public AckPackage()	{
		super(20); 
	}
	
	public boolean FillAckPkg(int ackType,int errType){
		// The accepted ranges match the labels info prints, ack types 1 to 3 and error types 0 to
		// 3; anything else fails before any byte is written.
		if( !( ( ackType>=1 && ackType<=3 ) && ( errType>=0 && errType<=3 ) ) ){
			return false;
		}
		
		byte[] defaultData =new byte[20] ;
		this.write(0, defaultData, defaultData.length);
		
		boolean result = true;		
		
		// Each step is folded in with &=, which on booleans still runs every call, so later steps
		// run after an earlier failure and the method returns false.
		result &= this.makeCH(8,0, 1);
		byte[] data=new byte[1];
		data[0]=(byte)ackType;
		result &= this.write(10, data, data.length);
		
		data[0]=(byte)errType;
		result &= this.write(11, data, data.length);
		
		result &= this.setPHSum((byte)0,false);
		result &= this.setCHCRC32(0,false);
		
		return result;
	}
	
	
	public int getAckType() throws Exception{
		byte[] data = new byte[1];
		if( !read(10, data) ){
			throw new Exception("the length of ack package is shorter than 11");
		}
		// The byte comes back sign-extended, so a stored value above 127 is returned negative.
		return data[0];
	}

	@Override
	public String info() {
		String pkgInfo = "[Ack]";		
		byte[] pkgReservedInfo = new byte[2];
		
		if( !read(10,pkgReservedInfo) ){
			logger.debug("the length of ackpackage is shorter than 12");
			return "ack package error";
		}
		
		switch(pkgReservedInfo[0]){
			case 1: pkgInfo += "(ack)";break;
			case 2: pkgInfo += "(busy)";break;
			case 3: pkgInfo += "(error)";break;
			default: pkgInfo += "(" + pkgReservedInfo[0] + ")";
		}
		
		switch(pkgReservedInfo[1]){
			case 0: pkgInfo += "[ErrType](none)";break;
			case 1: pkgInfo += "[ErrType](Length Error)";break;
			case 2: pkgInfo += "[ErrType](CRC check Fail)";break;
			case 3: pkgInfo += "[ErrType](Sum Error)";break;
			default: pkgInfo += "[ErrType](" + pkgReservedInfo[1] + ")";
		}
		
		return pkgInfo;
	}
	
}
