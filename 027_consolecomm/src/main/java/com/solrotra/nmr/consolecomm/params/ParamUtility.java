/*
 * Turns an object's non-private declared fields into a flat byte buffer and back, and can also
 * render them as '|'-delimited text or as a debug log. The first constructor sizes the buffer with
 * computLength, allocates it and fills it with object2Bytes. The second constructor wraps a
 * caller's buffer so that bytes2Object can write values back into an already-built object whose
 * lists and arrays already have the wanted lengths. Every method walks the fields in the order
 * getDeclaredFields returns them and treats each field type the same way, so sizing, encoding and
 * decoding stay aligned offset for offset. Nested objects and object arrays are handled by
 * recursing through new ParamUtility instances, and each of these encodes its own object in its
 * constructor.
 */
package com.solrotra.nmr.consolecomm.params;

import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.logging.LoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

public class ParamUtility {

	final Logger logger = LoggerFactory.getLogger(ParamUtility.class);

	/**
	 * Object whose fields are read or written. Its non-private List, array, String and class-typed
	 * fields must be non-null for the first constructor to succeed: computLength reads them with
	 * no null check and catches only IllegalArgumentException and IllegalAccessException.
	 */
	private Object obj = null;
	/**
	 * Encoded bytes. The first constructor allocates exactly length bytes; the second keeps the
	 * caller's buffer, which nested decoders then share, so all of them read from one array at
	 * advancing offsets.
	 */
	private byte[] data;
	/**
	 * Total encoded size in bytes, set only by the first constructor; an instance built from a
	 * byte buffer keeps 0 here.
	 */
	private int length = 0;

	/**
	 * Encodes at once: computLength must size the buffer before object2Bytes writes into the
	 * fixed-size array. Every nested object met while sizing, counting or encoding goes through
	 * this constructor too, so it is fully encoded on each such visit.
	 */
	@SuppressWarnings("hiding")
	public ParamUtility(Object obj) {
		this.obj = obj;
		length = computLength();
		data = new byte[length];
		object2Bytes();
	}
	
	/**
	 * Decoding form: no sizing or encoding runs, so getLength stays 0 and getData returns this
	 * same buffer; call bytes2Object with the offset where this object's bytes begin.
	 */
	public ParamUtility(byte[] data, Object obj)
	{
		this.obj = obj;
		this.data = data;
	}
	
	/*
	 * @function: get number of fields of the instance
	 */
	public int getFieldNum()
	{	
		int size = 0;
		// Type names as Class.getName reports them that count as one field each: the byte, double,
		// long, short, int and float arrays, six primitives, String and String[]. Any other
		// non-private field is counted by recursing into its value, or into every element of an
		// object array.
		List<String> fieldType=new LinkedList<String>();
		fieldType.add("[B"); 
		fieldType.add("[D");
		fieldType.add("[J");
		fieldType.add("[S");
		fieldType.add("[I");
		fieldType.add("[F"); 
		fieldType.add("int");
		fieldType.add("long");
		fieldType.add("float");		
		fieldType.add("double");
		fieldType.add("short");
		fieldType.add("byte");
		fieldType.add("java.lang.String");
		fieldType.add("[Ljava.lang.String;");
		
		Field[] flds = obj.getClass().getDeclaredFields();
		
		// Any exception, including a NullPointerException from a null field value, is logged and
		// ends the loop early, so the count reached so far is returned.
		try{
			
			for (int i = 0; i < flds.length; i++) 
			{
				int modifiers=flds[i].getModifiers();
				// Static fields pass this test too, so a non-private static field is counted,
				// sized, encoded and printed like an instance field.
				if (!Modifier.isPrivate(modifiers)) 
				{
					if (fieldType.contains(flds[i].getType().getName()))
					{
						size=size+1;
					}
					else
					{  
						if(flds[i].getType().isArray())
						{
							// Element counts are summed; two elements of a class with three
							// counted fields each add 6 to this total.
							for(int j=0;j<((Object[])flds[i].get(obj)).length;j++)
							{
								ParamUtility p = new ParamUtility(((Object[])flds[i].get(obj))[j]);
								size=size+p.getFieldNum();
							}
						}
						else
						{
							ParamUtility p = new ParamUtility(flds[i].get(obj));	
							size=size+p.getFieldNum();
						}
					}
				}
			}
		}
		catch(Exception e){
			logger.error("failed to get field size.");
		}
		
		return size;
		
	}
	
	/*
	 * return total bytes size of the class instance
	 */
	public int computLength() {

		// Adds bytes per field with the same widths object2Bytes writes. For public int a, public
		// double[] d of length 3 and public String s = "ab", the total is 4 + 3*8 + 2 = 30 with an
		// ASCII-compatible default charset.
		int length = 0;

		Field[] flds = obj.getClass().getDeclaredFields();

		for (int i = 0; i < flds.length; i++) {
			int modifiers = flds[i].getModifiers();
			if (!Modifier.isPrivate(modifiers)) 
			{
				// A List field is sized at 4 bytes per element because object2Bytes unboxes every
				// element to an int; a list of 5 adds 20.
				if (flds[i].getType().getName().equals("java.util.List")) {
					try {
						java.util.List<Integer> list = (java.util.List<Integer>) flds[i]
								.get(obj);
						length += list.size() * 4;
					} catch (IllegalArgumentException e) {
						logger.error("invalid field argument.");
					} catch (IllegalAccessException e) {
						logger.error("invalid field access.");
					}
				}
				else if (flds[i].getType().isArray()) {
					try {
						// Primitive arrays add their length times the element width: byte 1, short
						// 2, int and float 4, long and double 8.
						if (flds[i].getType().getName().equals("[B")) {
							byte[] b = (byte[]) flds[i].get(obj);
							length += b.length;
						} 
						else if (flds[i].getType().getName().equals("[D")) 
						{
							double[] d = (double[]) flds[i].get(obj);
							length += (d.length * 8);
						}
						else if (flds[i].getType().getName().equals("[J")) 
						{
							long[] l = (long[]) flds[i].get(obj);
							length += (l.length * 8);
						} 
						else if (flds[i].getType().getName().equals("[S")) {
							short[] l = (short[]) flds[i].get(obj);
							length += (l.length * 2);
						}
						else if (flds[i].getType().getName().equals("[I")) {
							int[] l = (int[]) flds[i].get(obj);
							length += (l.length * 4);
						}
						else if (flds[i].getType().getName().equals("[F")) 
						{
							float[] l = (float[]) flds[i].get(obj);
							length += (l.length * 4);
						} 
						else 
						{
							// Any other array is cast to Object[] and each element is sized by its
							// own nested instance, so elements may differ in size.
							Object[] o = (Object[]) flds[i].get(obj);
							for (int k = 0; k < o.length; k++) 
							{
								ParamUtility p = new ParamUtility(o[k]);
								length = length + p.getLength();
							}
						}
					} catch (IllegalArgumentException e) {
						logger.error("invalid field argument.");
					} catch (IllegalAccessException e) {
						logger.error("invalid field access.");
					}
				} 
				else 
				{
					
					// Class.toString gives "class " and the name for classes and the bare name for
					// primitives, so a leading "c" sends classes, String included, into the object
					// branch. Types printed otherwise, such as interfaces or boolean, match none
					// of the primitive names below and add nothing.
					String str = flds[i].getType().toString();
					String subStr = str.substring(0, 1);
					
					if(subStr.equals("c")) 
					{
						if(flds[i].getType().getName().equals("java.lang.String")) 
						{
							try 
							{
								// A String counts its bytes in the platform default charset, the
								// same getBytes call object2Bytes uses, and no length prefix is
								// added.
								length = length + flds[i].get(obj).toString().getBytes().length;
							}
							catch (IllegalArgumentException e) 
							{
								logger.error("invalid string field argument.");
							} 
							catch (IllegalAccessException e) 
							{
								logger.error("invalid string field access.");
							}
						}
						else
						{
							try 
							{
								// The nested instance sizes the value and also encodes it, and
								// only its length is used here.
								ParamUtility p = new ParamUtility(flds[i].get(obj));
								length = length + p.getLength();
							} 
							catch (IllegalArgumentException e) 
							{
								logger.error("invalid object field argument.");
							} 
							catch (IllegalAccessException e) 
							{
								logger.error("invalid object field access.");
							}
						}
					} 
					else 
					{
						if (flds[i].getType().getName().equals("int"))
							length = length + 4;
						else if (flds[i].getType().getName().equals("long"))
							length = length + 8;
						else if (flds[i].getType().getName().equals("float")) {
							length = length + 4;
						} else if (flds[i].getType().getName().equals("double")) {
							length = length + 8;
						} else if (flds[i].getType().getName().equals("short")) {
							length = length + 2;
						} else if (flds[i].getType().getName().equals("byte")) {
							++length;
						}
					}
				}
			}
		}
		
		return length;
	}

	public void object2Bytes() 
	{
		
		// start is the write offset into data. Each branch advances it by the bytes computLength
		// counted for that field, so the two methods must change together whenever a type's
		// handling changes.
		int start = 0;
		Field[] flds = obj.getClass().getDeclaredFields();

		for (int i = 0; i < flds.length; i++) 
		{
			int modifiers = flds[i].getModifiers();
			if (!Modifier.isPrivate(modifiers)) 
			{
				if (flds[i].getType().getName().equals("java.util.List")) 
				{
					try 
					{
						// The instanceof test skips a null list without writing. Elements are
						// unboxed to ints, so a null element throws NullPointerException.
						if(flds[i].get(obj) instanceof java.util.List<?>)
						{
							java.util.List<Integer> list = (java.util.List<Integer>) flds[i].get(obj);
							int[] l = new int[list.size()];
							for(int j=0;j<list.size();j++)
							{
								l[j]=list.get(j);
							}
							// Every DataAdapter conversion in this method passes false as its last
							// argument, and the readers in bytes2Object pass the same value, so
							// both directions use one byte layout.
							DataAdapter.copyBytes(data, start, DataAdapter.intArrayToBytes(l, 0, l.length, false), 0,l.length * 4);
							start += l.length * 4;
						}
					} 
					catch (IllegalArgumentException e) 
					{
						logger.error("invalid field argument.");
					} 
					catch (IllegalAccessException e) 
					{
						logger.error("invalid field access.");
					}
				}
				else if (flds[i].getType().isArray()) 
				{
					try 
					{
						if (flds[i].getType().getName().equals("[B")) 
						{
							byte[] b = (byte[]) flds[i].get(obj);
							DataAdapter.copyBytes(data, start, b, 0, b.length);
							start += b.length;
						} 
						else if (flds[i].getType().getName().equals("[D")) 
						{
							double[] d = (double[]) flds[i].get(obj);
							DataAdapter.copyBytes(data, start,DataAdapter.doubleArrayToBytes(d, 0, d.length, false),0, d.length * 8);
							start += d.length * 8;
						}
						else if (flds[i].getType().getName().equals("[J")) 
						{
							long[] l = (long[]) flds[i].get(obj);
							DataAdapter.copyBytes(data, start,DataAdapter.longArrayToBytes(l, 0, l.length, false), 0,l.length * 8);
							start += l.length * 8;
						}
						else if (flds[i].getType().getName().equals("[S")) 
						{
							short[] l = (short[]) flds[i].get(obj);
							DataAdapter.copyBytes(data, start,DataAdapter.shortArrayToBytes(l, 0, l.length, false), 0,l.length * 2);
							start += l.length * 2;
						}
						else if (flds[i].getType().getName().equals("[I")) 
						{
							int[] l = (int[]) flds[i].get(obj);
							DataAdapter.copyBytes(data, start,DataAdapter.intArrayToBytes(l, 0, l.length, false), 0,l.length * 4);
							start += l.length * 4;
						}
						else if (flds[i].getType().getName().equals("[F")) 
						{
							float[] l = (float[]) flds[i].get(obj);
							DataAdapter.copyBytes(data, start,DataAdapter.floatArrayToBytes(l, 0, l.length, false), 0,l.length * 4);
							start += l.length * 4;
						}
						else 
						{
							// Each element is encoded by its own nested instance and its bytes are
							// copied in one after another, with no count or separator between
							// elements.
							Object[] o = (Object[]) flds[i].get(obj);
							for (int k = 0; k < o.length; k++) {
								ParamUtility p = new ParamUtility(o[k]);
								DataAdapter.copyBytes(data, start, p.getData(), 0,p.getLength());
								start += p.getLength();
							}
						}
					} 
					catch (IllegalArgumentException e) 
					{
						logger.error("invalid field argument.");
					} 
					catch (IllegalAccessException e) 
					{
						logger.error("invalid field access.");
					}
				}
				else
				{
					
					String str = flds[i].getType().toString();
					String subStr = str.substring(0, 1);

					if (subStr.equals("c")) {

						if (flds[i].getType().getName().equals("java.lang.String")) {
							try {
								// String bytes are written bare, with no length or terminator in
								// the buffer.
								byte[] bTemp = flds[i].get(obj).toString()
										.getBytes();
								DataAdapter.copyBytes(data, start, bTemp, 0,
										bTemp.length);
								start += bTemp.length;
							} catch (IllegalArgumentException e) {
								logger.error("invalid string field argument.");
							} catch (IllegalAccessException e) {
								logger.error("invalid string field access.");
							}
						} else {
							try {
								// The nested instance encodes the value in its constructor, and
								// its getLength bytes are copied at start.
								ParamUtility p = new ParamUtility(flds[i].get(obj));
								DataAdapter.copyBytes(data, start, p.getData(),
										0, p.getLength());
								start += p.getLength();
							} catch (IllegalArgumentException e) {
								logger.error("invalid object field argument.");
							} catch (IllegalAccessException e) {
								logger.error("invalid object field access.");
							}
						}
					} 
					else 
					{
						try 
						{
							if (flds[i].getType().getName().equals("int")) 
							{
								DataAdapter.copyBytes(data, start,DataAdapter.intToBytes(flds[i].getInt(obj), false), 0, 4);
								start += 4;
							} 
							else if (flds[i].getType().getName().equals("long")) 
							{
								DataAdapter.copyBytes(data, start,DataAdapter.longToBytes(flds[i].getLong(obj), false),  0,8);
								start += 8;
							} 
							else if (flds[i].getType().getName().equals("float")) 
							{
								DataAdapter.copyBytes(data, start,DataAdapter.floatToBytes(flds[i].getFloat(obj), false),  0,4);
								start += 4;
							} 
							else if (flds[i].getType().getName().equals("double")) 
							{
								DataAdapter.copyBytes(data, start,DataAdapter.doubleToBytes(flds[i].getDouble(obj), false),  0,8);
								start += 8;
							} 
							else if (flds[i].getType().getName().equals("short")) 
							{
								DataAdapter.copyBytes(data, start,DataAdapter.shortToBytes(flds[i].getShort(obj), false),  0,2);
								start += 2;
							} 
							else if (flds[i].getType().getName().equals("byte")) 
							{
								// byte needs no conversion and goes straight into the buffer; the
								// other five primitives go through DataAdapter at their fixed
								// widths.
								data[start] = flds[i].getByte(obj);
								++start;
							}
						} 
						catch (IllegalArgumentException e) 
						{
							logger.error("invalid field argument.");
						} 
						catch (IllegalAccessException e) 
						{
							logger.error("invalid field access.");
						}
					}
				}
			}
		}
	}
	
	/*
	 * return the bytes index which was not converted to object
	 */
	public int bytes2Object(int start)
	{
		// Reads fields in the same walk as object2Bytes, starting at start, and returns the offset
		// just past this object's bytes, so callers and nested decoders chain the offset from one
		// object to the next. How much is read comes from the target's current values, a List's
		// size and each array's length, so the target must be built with the same sizes as the
		// encoded object.
		Field[] flds = obj.getClass().getDeclaredFields();
		for (int i = 0; i < flds.length; i++) 
		{
			// Private fields are never encoded, as in computLength and object2Bytes.
			if (Modifier.isPrivate(flds[i].getModifiers())) continue;
			if (flds[i].getType().getName().equals("java.util.List")) 
			{
				try 
				{
					// The old list serves only for its size; the field is then replaced by a new
					// list of the decoded Integers.
					java.util.List<Integer> list = (java.util.List<Integer>) flds[i].get(obj);
					int[] l=DataAdapter.bytesToIntArray(data, start, list.size(), false);
					flds[i].set(obj, Arrays.stream(l).boxed().collect(java.util.stream.Collectors.toList()));
					start+=l.length*4;
				} 
				catch (IllegalArgumentException e) 
				{
					logger.error("invalid field argument.");
				} 
				catch (IllegalAccessException e) 
				{
					logger.error("invalid field access.");
				}		
			}
			else if (flds[i].getType().isArray())
			{
				try
				{
					// byte arrays are filled in place in the existing array. The other primitive
					// arrays are replaced by new arrays that DataAdapter builds at the old length.
					if (flds[i].getType().getName().equals("[B")) 
					{
						byte[] b = (byte[]) flds[i].get(obj);
						DataAdapter.copyBytes(b, 0, data, start, b.length);
						flds[i].set(obj, b);
						start+=b.length;
					} 
					else if (flds[i].getType().getName().equals("[D")) 
					{
						double[] d = (double[]) flds[i].get(obj);
						d=DataAdapter.bytesToDoubleArray(data, start, d.length, false);
						flds[i].set(obj, d);
						start+=(d.length*8);
					}
					else if (flds[i].getType().getName().equals("[J")) 
					{
						long[] l = (long[]) flds[i].get(obj);
						l=DataAdapter.bytesToLongArray(data, start, l.length, false);
						flds[i].set(obj, l);
						start+=(l.length * 8);
					}
					else if (flds[i].getType().getName().equals("[S")) 
					{
						short[] l = (short[]) flds[i].get(obj);
						l=DataAdapter.bytesToShortArray(data, start, l.length, false);
						flds[i].set(obj, l);
						start+=(l.length * 2);
					}
					else if (flds[i].getType().getName().equals("[I")) 
					{
						int[] l = (int[]) flds[i].get(obj);
						l=DataAdapter.bytesToIntArray(data, start, l.length, false);
						flds[i].set(obj, l);
						start+=(l.length * 4);
					}
					else if (flds[i].getType().getName().equals("[F")) 
					{
						float[] l = (float[]) flds[i].get(obj);
						l=DataAdapter.bytesToFloatArray(data, start, l.length, false);
						flds[i].set(obj, l);
						start+=(l.length * 4);
					}
					else 
					{
						// Each element object is updated in place by a decoder that shares this
						// buffer, and start is threaded through so the elements are read one after
						// another.
						Object[] o = (Object[]) flds[i].get(obj);
						for (int k = 0; k < o.length; k++) 
						{
							ParamUtility p = new ParamUtility(data,o[k]);
							start=p.bytes2Object(start);
						}
					}
				}
				catch (IllegalArgumentException e) 
				{
					logger.error("invalid field argument.");
				} 
				catch (IllegalAccessException e) 
				{
					logger.error("invalid field access.");
				}
			}
			else
			{
				
				String str = flds[i].getType().toString();
				String subStr = str.substring(0, 1);

				if (subStr.equals("c")) {
					// String fields are not decoded; only the field type is logged.
					if(flds[i].getType().getName().equals("java.lang.String"))
					{
						logger.error("ParamUtility.java "+flds[i].getType(), 3);
						logger.error("ParamUtility.java "+flds[i].getType().getName(), 3);
					}
					else
					{
						try 
						{
							// The nested object is filled in place from the shared buffer, and
							// decoding resumes at the offset it returns.
							ParamUtility p = new ParamUtility(data,flds[i].get(obj));
							start=p.bytes2Object(start);
						} 
						catch (IllegalArgumentException e) 
						{
							logger.error("invalid field argument.");
						} 
						catch (IllegalAccessException e) 
						{
							logger.error("invalid field access.");
						}
					}
				} else 
				{
   	 				try{
						// Final fields are not written, but their bytes are still skipped so later
						// fields keep the right offsets; a public static final int still moves
						// start by 4.
						boolean settable = !Modifier.isFinal(flds[i].getModifiers());
						if (flds[i].getType().getName().equals("int")) 
						{
							if (settable) flds[i].setInt(obj, DataAdapter.bytesToInt(data, start,false));
							start+=4;
						} 
						else if (flds[i].getType().getName().equals("long")) 
						{
							if (settable) flds[i].setLong(obj, DataAdapter.byteToLong(data, start,false));
							start+=8;
						} 
						else if (flds[i].getType().getName().equals("float")) 
						{
							if (settable) flds[i].setFloat(obj, DataAdapter.bytesToFloat(data, start,false));
							start += 4;
						} 
						else if (flds[i].getType().getName().equals("double")) 
						{
							if (settable) flds[i].setDouble(obj, DataAdapter.bytesToDouble(data, start, false));
							start += 8;
						} 
						else if (flds[i].getType().getName().equals("short")) 
						{
							if (settable) flds[i].setShort(obj, DataAdapter.bytesToShort(data, start, false));
							start += 2;
						} 
						else if (flds[i].getType().getName().equals("byte")) 
						{
							if (settable) flds[i].setByte(obj, data[start]);
							start++;
						}
					} 
					catch (IllegalArgumentException e) 
					{
						logger.error("invalid field argument.");
					} 
					catch (IllegalAccessException e) 
					{
						logger.error("invalid field access.");
					}
				}
			}
		}
		
		return start;
	}
	
	/*
	 * return delimiter string of the class instance
	 */
	public String object2String()
	{
		// Floats and doubles print with exactly ten decimals and a '.' separator whatever the
		// default locale; 1.5 becomes "1.5000000000".
		DecimalFormat format = new DecimalFormat("0.0000000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Appends each field's text followed by '|'. Lists print as Arrays.toString, for example
		// "[1, 2]", array elements are joined with '*', and String fields are skipped with an
		// error log. An int 3 followed by a double 1.5 gives "3|1.5000000000".
		String output="";
		Field[] flds = obj.getClass().getDeclaredFields();

		for (int i = 0; i < flds.length; i++) 
		{
			int modifiers=flds[i].getModifiers();
			if (!Modifier.isPrivate(modifiers)) 
			{ 		
				if (flds[i].getType().getName().equals("java.util.List")) 
				{
					try 
					{
						java.util.List<Integer> list = (java.util.List<Integer>) flds[i].get(obj);
						output += Arrays.toString(list.toArray())+"|";
					} 
					catch (IllegalArgumentException e) 
					{
						logger.error("invalid field argument.");
					} 
					catch (IllegalAccessException e) 
					{
						logger.error("invalid field access.");
					}
				}
				else if (flds[i].getType().isArray()) 
				{
					try 
					{
						if (flds[i].getType().getName().equals("[B")) 
						{
							byte[] b = (byte[]) flds[i].get(obj);
							// byte arrays become text through the platform default charset, not a
							// list of numbers.
							String bytString=new String(b);
							output += bytString+"|";
						} 
						else if (flds[i].getType().getName().equals("[D")) 
						{
							double[] d = (double[]) flds[i].get(obj);
							String arrString = "";
							for (int k = 0; k < d.length; k++) 
							{
								String doubleString = new String(format.format(d[k]));
								arrString=arrString + "*" + doubleString;
							} 
							// Every element is prefixed with '*' and the first character is then
							// cut, so {1, 2} gives "1*2" and an empty array gives an empty
							// segment; the other array branches do the same.
							if(!arrString.isEmpty())
								arrString = arrString.substring(1);
							output += arrString+"|";
						}
						else if (flds[i].getType().getName().equals("[J")) 
						{
							long[] l = (long[]) flds[i].get(obj);
							String  arrString="";
							for (int k = 0; k < l.length; k++) 
							{
								String longString=Long.toString(l[k]);
								arrString=arrString + "*" + longString;
							} 
							if(!arrString.isEmpty())
								arrString = arrString.substring(1);
							output += arrString+"|";
						}
						else if (flds[i].getType().getName().equals("[S")) 
						{
							short[] l = (short[]) flds[i].get(obj);
							String  arrString="";
							for (int k = 0; k < l.length; k++) 
							{
								String longString=Short.toString(l[k]);
								arrString=arrString + "*" + longString;
							} 
							if(!arrString.isEmpty())
								arrString = arrString.substring(1);
							output += arrString+"|";
						}
						else if (flds[i].getType().getName().equals("[I")) 
						{
							int[] l = (int[]) flds[i].get(obj);
							String  arrString="";
							for (int k = 0; k < l.length; k++) 
							{
								String longString=Integer.toString(l[k]);
								arrString=arrString + "*" + longString;
							} 
							if(!arrString.isEmpty())
								arrString = arrString.substring(1);
							output += arrString+"|";
						}
						else if (flds[i].getType().getName().equals("[F")) 
						{
							float[] l = (float[]) flds[i].get(obj);
							String arrString = "";
							for (int k = 0; k < l.length; k++) 
							{
								String doubleString = new String(format.format(l[k]));
								arrString=arrString + "*" + doubleString;
							} 
							if(!arrString.isEmpty())
								arrString = arrString.substring(1);
							output += arrString+"|";
						} 
						else
						{		
							Object[] o = (Object[]) flds[i].get(obj);
							String arrString="";
							for (int k = 0; k < o.length; k++) 
							{
								// Each element renders through its own instance, with '|' between
								// its own fields. Two elements of a class holding 1 and 2 give
								// "1|2*1|2".
								ParamUtility p = new ParamUtility(o[k]);
								String objString=p.object2String();
								arrString = arrString + "*" + objString;
							}
							if(!arrString.isEmpty())
								arrString = arrString.substring(1);
							output +=arrString+"|";
						}
					} 
					catch (IllegalArgumentException e) 
					{
						logger.error("invalid field argument.");
					} 
					catch (IllegalAccessException e) 
					{
						logger.error("invalid field access.");
					}
				}
				else 
				{
					String str = flds[i].getType().toString();
					String subStr = str.substring(0, 1);
					if(subStr.equals("c")) 
					{
						if (flds[i].getType().getName().equals("java.lang.String"))
						{
							logger.error("type String is not valid");
						}
						else
						{
							try 
							{
								ParamUtility p = new ParamUtility(flds[i].get(obj));
								// A nested object's fields join this object's with '|' between
								// them, so the nesting is not marked in the text.
								output += p.object2String()+"|";
							}
							catch (IllegalArgumentException e) 
							{
								logger.error("invalid object field argument.");
							} 
							catch (IllegalAccessException e) 
							{
								logger.error("invalid object field access.");
							}
						}
					} 
					else 
					{
						try 
						{
							if (flds[i].getType().getName().equals("int")) 
							{
								output += flds[i].getInt(obj)+"|";
							} 
							else if (flds[i].getType().getName().equals("long")) 
							{
								output += flds[i].getLong(obj)+"|";
							} 
							else if (flds[i].getType().getName().equals("float")) 
							{
								output += format.format(flds[i].getFloat(obj))+"|";
							} 
							else if (flds[i].getType().getName().equals("double")) 
							{
								output += format.format(flds[i].getDouble(obj))+"|";
							} 
							else if (flds[i].getType().getName().equals("short")) 
							{
								output += flds[i].getShort(obj)+"|";
							} 
							else if (flds[i].getType().getName().equals("byte")) 
							{
								output += flds[i].getByte(obj)+"|";
							}
						} 
						catch (IllegalArgumentException e) 
						{
							logger.error("invalid field argument.");
						} 
						catch (IllegalAccessException e) 
						{
							logger.error("invalid field access.");
						}
					}
				}
			}
		}

		// Every field's text ends with '|', so dropping the last character removes the final
		// separator. An output that is a lone '|', from a single empty field, is left as it is.
		if(output.length()>1)
			output=output.substring(0,output.length()-1);
		
		return output;
		
	}
	
	/*
	 * log a dump of the field names and values of the class instance
	 */
	public void dump()
	{
		// Logs each field at debug level as its name and value, between begin and end marker
		// lines. Nested objects and object array elements are dumped recursively, each with its
		// own markers. Unlike object2String, String fields are logged with their value.
		logger.debug("////////////////////dump begin////////////////////");
		Field[] flds = obj.getClass().getDeclaredFields();
		for (int i = 0; i < flds.length; i++) 
		{
			int modifiers = flds[i].getModifiers();
			if (!Modifier.isPrivate(modifiers)) 
			{ 
				if (flds[i].getType().getName().equals("java.util.List")) 
				{
					try 
					{
						java.util.List<Integer> list = (java.util.List<Integer>) flds[i].get(obj);
						logger.debug(flds[i].getName() + " " + Arrays.toString(list.toArray()));
					} 
					catch (IllegalArgumentException e) 
					{
						logger.error("invalid field argument.");
					} 
					catch (IllegalAccessException e) 
					{
						logger.error("invalid field access.");
					}
				}
				else if (flds[i].getType().isArray()) 
				{
					try 
					{
						if (flds[i].getType().getName().equals("[B")) 
						{
							byte[] b = (byte[]) flds[i].get(obj);
							String str="";
							for(int j=0;j<b.length;j++)
							{
								// byte and short values print as numbers separated by spaces, with
								// a trailing space; the other arrays use the same spacing.
								str+=(int) b[j]+" ";
							}
							logger.debug(flds[i].getName() + " " + str);
						}
						else if (flds[i].getType().getName().equals("[D")) 
						{
							double[] d = (double[]) flds[i].get(obj);
							String str="";
							for(int j=0;j<d.length;j++)
							{
								str+=d[j]+" ";
							}
							logger.debug(flds[i].getName() + " " + str);
						}
						else if (flds[i].getType().getName().equals("[J")) 
						{
							long[] l = (long[]) flds[i].get(obj);
							String str="";
							for(int j=0;j<l.length;j++)
							{
								str+=l[j]+" ";
							}
							logger.debug(flds[i].getName() + " " + str);
						}
						else if (flds[i].getType().getName().equals("[S")) 
						{
							short[] l = (short[]) flds[i].get(obj);
							String str="";
							for(int j=0;j<l.length;j++)
							{
								str+=(int) l[j]+" ";
							}
							logger.debug(flds[i].getName() + " " + str);
						}
						else if (flds[i].getType().getName().equals("[I")) 
						{
							int[] l = (int[]) flds[i].get(obj);
							String str="";
							for(int j=0;j<l.length;j++)
							{
								str+=l[j]+" ";
							}
							logger.debug(flds[i].getName() + " " + str);
						}
						else if (flds[i].getType().getName().equals("[F")) 
						{
							float[] l = (float[]) flds[i].get(obj);
							String str="";
							for(int j=0;j<l.length;j++)
							{
								str+=l[j]+" ";
							}
							logger.debug(flds[i].getName() + " " + str);
						}
						else 
						{
							Object[] o = (Object[]) flds[i].get(obj);
							for (int k = 0; k < o.length; k++) 
							{
								ParamUtility p = new ParamUtility(o[k]);
								p.dump();
							}
						}
					} 
					catch (IllegalArgumentException e) 
					{
						logger.error("invalid field argument.");
					} 
					catch (IllegalAccessException e) 
					{
						logger.error("invalid field access.");
					}
				} 
				else 
				{
					
					try 
					{
						String str=flds[i].getType().toString();
						if(flds[i].getType().getName().equals("java.lang.String"))
						{
							logger.debug(flds[i].getName() + " " + flds[i].get(obj));
						}
						else if(str.startsWith("class")) //not ParamUtility class can cause the same consequence
						{
							ParamUtility p=new ParamUtility(flds[i].get(obj));
							p.dump();
						}
						else
						{
							if (flds[i].getType().getName().equals("int")) 
							{
								logger.debug(flds[i].getName() + " " + flds[i].getInt(obj));
							} 
							else if (flds[i].getType().getName().equals("long")) 
							{
								logger.debug(flds[i].getName() + " " + flds[i].getLong(obj));
							} 
							else if (flds[i].getType().getName().equals("float")) 
							{
								logger.debug(flds[i].getName() + " " + flds[i].getFloat(obj));
							} 
							else if (flds[i].getType().getName().equals("double")) 
							{
								logger.debug(flds[i].getName() + " " + flds[i].getDouble(obj));
							} 
							else if (flds[i].getType().getName().equals("short")) 
							{
								logger.debug(flds[i].getName() + " " + flds[i].getShort(obj));
							} 
							else if (flds[i].getType().getName().equals("byte")) 
							{
								logger.debug(flds[i].getName() + " " + flds[i].getByte(obj));
							}
						}
					} catch (IllegalArgumentException e) {
						// Access failures here print a stack trace instead of going to the logger
						// as in the other methods.
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}

				}
			}
		}
		
		logger.debug("////////////////////dump end////////////////////");
	}
	
	/**
	 * Returns the internal buffer itself: the encoded object for the first constructor, or the
	 * buffer the caller supplied for the second.
	 */
	public byte[] getData()
	{
		return data;
	}
	
	/**
	 * Nested encoders use this to know how many bytes of getData to copy into the parent's buffer.
	 */
	public int getLength()
	{
		return length;		
	}

}
