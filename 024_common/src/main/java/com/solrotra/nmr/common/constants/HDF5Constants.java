/*
 * Shared HDF5 names for NMR data. They include integer exception-type codes for failed reads,
 * writes, transforms, permission, MD5, encryption and password steps. They also include string
 * keys for attributes at the file, NMR, parameter, workspace, spectrum and FID/spectrum levels,
 * plus names for peaks, integrals and related entries. All are compile-time constants, so the
 * compiler inlines them into callers, and a changed value only reaches classes recompiled against
 * it.
 */
package com.solrotra.nmr.common.constants;

public class HDF5Constants {
	// default password
	public static final String HDF5_DEFAULT_PASSWORD = "CHANGE_ME_PASSWORD";
	// Hdf5 error code
	public static final int HDF5_EXCEPTIONTYPE_NOT_DATASET = 1;
	public static final int HDF5_EXCEPTIONTYPE_USERNAME_PASSWORD_ERRO = 2;
	public static final int HDF5_EXCEPTIONTYPE_W_FIDSPEC_ERRO = 3;
	public static final int HDF5_EXCEPTIONTYPE_W_PARA_ERRO = 4;
	public static final int HDF5_EXCEPTIONTYPE_TF_PARA_ERRO = 5;
	public static final int HDF5_EXCEPTIONTYPE_C_PERMISSION_ERRO = 6;
	public static final int HDF5_EXCEPTIONTYPE_ADD_NMRATTR_ERRO = 7;
	public static final int HDF5_EXCEPTIONTYPE_R_PARA_ERRO = 8;
	public static final int HDF5_EXCEPTIONTYPE_R_FIDSPEC_ERRO = 9;
	public static final int HDF5_EXCEPTIONTYPE_R_OPENFILE_ERRO = 16;
	public static final int HDF5_EXCEPTIONTYPE_MD5_ERRO = 10;
	public static final int HDF5_EXCEPTIONTYPE_SET_PERMISSION_ERRO = 11;
	public static final int HDF5_EXCEPTIONTYPE_READONLY = 12;
	public static final int HDF5_EXCEPTIONTYPE_W_PS_ERRO = 13;
	public static final int HDF5_EXCEPTIONTYPE_W_NMRDATASET_ERRO = 14;
	public static final int HDF5_EXCEPTIONTYPE_TF_NMR_H5_ERRO = 15;
	public static final int HDF5_EXCEPTIONTYPE_SAVA_H5_ERRO = 16;
	public static final int HDF5_EXCEPTIONTYPE_R_NOT_EXISTS = 17;
	public static final int HDF5_EXCEPTIONTYPE_R_PS_ERRO = 18;
	public static final int HDF5_EXCEPTIONTYPE_GET_GROUPCONTENT_ERRO = 19;
	public static final int HDF5_EXCEPTIONTYPE_R_WORKSPACE_ERRO = 20;
	public static final int HDF5_EXCEPTIONTYPE_ADD_LOG_ERRO = 21;
	public static final int HDF5_EXCEPTIONTYPE_R_NMRFILE_ERRO = 22;
	public static final int HDF5_EXCEPTIONTYPE_DATAENCRYPT_ERRO = 23;
	public static final int HDF5_EXCEPTIONTYPE_DATADECRYPT_ERRO = 24;
	public static final int HDF5_EXCEPTIONTYPE_SET_NMRFILEPASSWORD_ERRO = 25;
	public static final int HDF5_EXCEPTIONTYPE_SET_RWMETHOD_ERRO = 26;
	public static final int HDF5_EXCEPTIONTYPE_R_NMRDATASETNODE_ERRO = 27;
	public static final int HDF5_EXCEPTIONTYPE_W_FIDSPECPART_ERRO = 28;
	public static final int HDF5_EXCEPTIONTYPE_W_PEAKLIST_ERRO = 29;
	public static final int HDF5_EXCEPTIONTYPE_W_INTEGRALLIST_ERRO = 30;
	public static final int HDF5_EXCEPTIONTYPE_R_PEAKLIST_ERRO = 31;
	public static final int HDF5_EXCEPTIONTYPE_R_INTEGRALLIST_ERRO = 32;
	public static final int HDF5_EXCEPTIONTYPE_ATTRIBUTE_ERRO = 33;
	public static final int HDF5_EXCEPTIONTYPE_W_DATA_ERRO = 34;
	public static final int HDF5_EXCEPTIONTYPE_R_DATA_ERRO = 35;
	public static final int HDF5_EXCEPTIONTYPE_W_PARAUI_ERRO = 36;
	public static final int HDF5_EXCEPTIONTYPE_R_PARAUI_ERRO = 37;
	public static final int HDF5_EXCEPTIONTYPE_R_INDEX_ERRO = 38;
	public static final int HDF5_EXCEPTIONTYPE_W_ATTR_ERRO = 39;
	public static final int HDF5_EXCEPTIONTYPE_R_FN_ERRO = 40;
	public static final int HDF5_EXCEPTIONTYPE_R_SHAPE_ERRO = 41;

	// end

	// HDF5 attribute type
	public static final String HDF5_ATTR_FILETYPE = "type";
	public static final String HDF5_ATTR_MD5CHECKCODE = "checkcode";
	/**
	 * Same literal as HDF5_FIDSPEC_ATTR_DIMENSION, just as HDF5_ATTR_FILETYPE and
	 * HDF5_PARA_ATTR_TYPE both use "type"; each pair is interchangeable wherever only the string
	 * is compared.
	 */
	public static final String HDF5_ATTR_DIMENSION = "dimension";
	public static final String HDF5_ATTR_USERNAME = "username";
	public static final String HDF5_ATTR_PASSWORD = "password";
	public static final String HDF5_ATTR_LOCK = "lock";
	public static final String HDF5_ATTR_LOCK_USER = "lockuser";
	public static final String HDF5_ATTR_LOGIN_PASSWORD = "loginpassword";
	public static final String HDF5_ATTR_RW = "rw";
	// end

	// NMR lelevel attribute
	public static final String HDF5_NMR_ATTR_CREATETIME = "createTime";
	public static final String HDF5_NMR_ATTR_LOG = "log";
	public static final String HDF5_NMR_ATTR_TEMP = "template";
	public static final String HDF5_NMR_ATTR_ESIGNATURE = "esignature";
	public static final String HDF5_NMR_ATTR_MULTDISP = "multdisp";
	public static final String HDF5_NMR_ATTR_LASTMODIFIED = "lastModified";
	// end

	// parameter level attribute
	public static final String HDF5_PARA_ATTR_TYPE = "type"; // char
	public static final String HDF5_PARA_ATTR_TRIG = "trig"; // double[]
	public static final String HDF5_PARA_ATTR_RULES = "rules";
	// end

	// workspace attribute
	public static final String HDF5_WORKSPACE_ATTR_DATAVENDOR = "vendor";// char
	// end

	// spec attribute
	public static final String HDF5_SPEC_ATTR_SPECTYPE = "specType"; // char
	// end
	public static final String HDF5_PS_TYPE_ACTIVE = "activeps";
	/**
	 * The "activeps" and "statusps" type keys pair with the "shape" and "shapes" keys, and the two
	 * shape keys differ only by a trailing s.
	 */
	public static final String HDF5_PS_TYPE_STATUS = "statusps";
	public static final String HDF5_PS_SHAPE_ACTIVE = "shape";
	public static final String HDF5_PS_SHAPE_STATUS = "shapes";
	public static final String HDF5_WORKSPACE_ATTR_TITLE = "title";
	/**
	 * Keys for the point, block and trace counts of FID/spectrum data, kept beside the dimension
	 * key below.
	 */
	public static final String HDF5_FIDSPEC_ATTR_POINTNUM = "pointnum";
	public static final String HDF5_FIDSPEC_ATTR_BLOCKNUM = "blocknum";
	public static final String HDF5_FIDSPEC_ATTR_TRACENUM = "tracenum";
	/**
	 * Same literal as HDF5_ATTR_DIMENSION.
	 */
	public static final String HDF5_FIDSPEC_ATTR_DIMENSION = "dimension";// int
	/**
	 * Unlike the other fields, HDF5_projection keeps a lowercase suffix matching its value.
	 */
	public static final String HDF5_ROUTINGS = "routings";
	public static final String HDF5_PLANEINFOFOR3D = "planeInfoFor3D";
	public static final String HDF5_projection = "projection";

	/**
	 * HDF5_NAME_ values, declared apart from the ATTR_ keys above.
	 */
	public static final String HDF5_NAME_PEAKS = "peaks";
	public static final String HDF5_NAME_INTEGRALS = "integrals";
	/**
	 * The value is "quantify", not the QUANTITY spelling of the field, so stored names should be
	 * matched through this constant.
	 */
	public static final String HDF5_NAME_QUANTITY = "quantify";
	public static final String HDF5_NAME_ILLUSTRATION = "illustration";
	public static final String HDF5_NAME_TEMPERATURE = "temperature";
	public static final String HDF5_NAME_LOCKVALUE = "lockvalue";
	public static final String HDF5_NAME_SPIN = "spin";
}
