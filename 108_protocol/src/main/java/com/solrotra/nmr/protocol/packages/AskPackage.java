/*
 * Builds a query package with no payload: FillAskPkg zeroes the body, sets the header and checksum
 * fields, and reports whether every step succeeded.
 */
package com.solrotra.nmr.protocol.packages;

public class AskPackage extends PackageBase {

	public AskPackage()	{
		super(20);
	}
	
	
	public boolean FillAskPkg(){
		byte[] defaultData =new byte[20] ;
		this.write(0, defaultData, defaultData.length);
		
		boolean result = true;
		result &= this.makeCH(8,0, 0);
		result &= this.setPHSum((byte)0,false);
		result &= this.setCHCRC32(0,false);
		
		
		return result;
	}

	@Override
	public String info() {
		return "[Ask]";
	}
}
