/*
 * Loads binary data files into float arrays and turns parameter files into a ParameterSet. Each
 * read method loads the whole file into a ByteBuffer in the caller's byte order and decodes 32-bit
 * ints, or 64-bit doubles in readFidFile when fidForm is 2. The three methods with an nc argument
 * multiply each value by a power-of-two scale taken from nc. Values fill the arrays in file order,
 * and a file that is too short or has bytes left over is logged to both the logger and IoLog and
 * gives null. GetValidFid then splits interleaved rows into real/imaginary Trace objects, and
 * getByteOrder turns a flag string into the ByteOrder these readers take.
 */
package com.solrotra.nmr.io.bsdatain.bscommonread;

import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.bsdatain.common.Messages;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

/**
 * 读取通用数据
 */
public class BSReadDataCommon
{

    /**
     * Messages go to the "DataIO" logger, the same name BSReadParamCommon logs under.
     */
    private Logger log = LoggerFactory.getLogger("DataIO");

    public BSReadDataCommon()
    {

    }

    /**
     * 以int型数组的形式读取文件中的fid数据
     * 
     * @param filePathName
     *            文件路径名
     * @param pointNum
     *            fid包含的点数
     * @param traceNum
     *            fid文件包含的trace数目
     * @param byteOrder
     *            字节顺序
     * @param nc
     *            标尺因子
     * @return float二维数组数组
     */
    public float[][] readFidSpecFile(String filePathName, int pointNum, int traceNum, ByteOrder byteOrder, String nc)
    {
        ByteBuffer data = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(filePathName);

            // The buffer is sized from available() and filled by a single read call, so the whole
            // file is held in memory and decoding starts at position zero.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            data = ByteBuffer.wrap(buffer);
            // Byte order must be set before any getInt, since it decides how each 4 bytes combine:
            // bytes 00 00 01 00 decode to 256 big-endian but 65536 little-endian.
            data.order(byteOrder);
        } catch (IOException e)
        {
            log.error(NLS.bind(Messages.In_readFileFailed, filePathName));
            return null;
        } finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // nc为空时，scale 为1.0
        float scale = 1.0f;
        // Only the magnitude of nc counts, so "-3" and "3" both give scale 2^3 = 8; nc must be
        // non-null and hold an integer, or parsing throws.
        if (!nc.isEmpty())
        {
            scale = (float) Math.pow(2.0, Math.abs(Integer.valueOf(nc)));
        }
        // Rows are filled in order: the first pointNum ints make trace 0, the next pointNum make
        // trace 1. For example, pointNum 4 and traceNum 2 consume 8 ints, which is 32 bytes.
        float[][] outData = new float[traceNum][pointNum];
        for (int i = 0; i < traceNum; i++)
        {
            for (int j = 0; j < pointNum; j++)
            {
                try
                {
                    // Underflow means the file holds fewer than traceNum*pointNum values, and the
                    // method returns null instead of a partly filled array.
                    outData[i][j] = data.getInt() * scale;
                } catch (java.nio.BufferUnderflowException e)
                {
                    String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
                    log.error(message);
                    IoLog.getInstance().append(message);
                    return null;
                }
            }
        }

        // Leftover bytes also count as a mismatch, so the file must be exactly traceNum*pointNum*4
        // bytes.
        if (data.hasRemaining())
        {
            String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
            log.error(message);
            IoLog.getInstance().append(message);
            return null;
        }

        return outData;
    }

    /**
     * 以double或int型数组的形式读取文件中的fid数据
     * 
     * @param filePathName
     *            文件路径名
     * @param pointNum
     *            fid包含的点数
     * @param traceNum
     *            fid文件包含的trace数目
     * @param byteOrder
     *            字节顺序
     * @param nc
     *            标尺因子
     * @param fidForm
     *            存储格式 ，2为double型，其他为int型
     * @return float二维数组数组
     */
    public float[][] readFidFile(String filePathName, int pointNum, int traceNum, ByteOrder byteOrder, String nc, int fidForm)
    {
        ByteBuffer data = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(filePathName);

            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            data = ByteBuffer.wrap(buffer);
            data.order(byteOrder);
        } catch (IOException e)
        {
            log.error(NLS.bind(Messages.In_readFileFailed, filePathName));
            return null;
        } finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // nc为空时，scale 为1.0
        float scale = 1.0f;
        if (!nc.isEmpty())
        {
            scale = (float) Math.pow(2.0, Math.abs(Integer.valueOf(nc)));
        }
        float[][] outData = new float[traceNum][pointNum];
        for (int i = 0; i < traceNum; i++)
        {
            for (int j = 0; j < pointNum; j++)
            {
                try
                {
                    // With fidForm 2 each value is an 8-byte double narrowed to float before
                    // scaling, so the file must be traceNum*pointNum*8 bytes. Any other fidForm
                    // reads 4-byte ints.
                    if (fidForm == 2)
                    {
                        outData[i][j] = (float) data.getDouble() * scale;
                    }
                    else
                    {
                        outData[i][j] = data.getInt() * scale;
                    }

                } catch (java.nio.BufferUnderflowException e)
                {
                    String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
                    log.error(message);
                    IoLog.getInstance().append(message);
                    return null;
                }

            }
        }

        // The size check uses the element width chosen above, so 4 or 8 bytes per value must
        // account for the whole file.
        if (data.hasRemaining())
        {
            String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
            log.error(message);
            IoLog.getInstance().append(message);
            return null;
        }

        return outData;
    }

    /**
     * 读2D频谱文件，读进来的是fid3D数据，四维数组segF1,segF2,xdim_f1,xdim_f2
     * 循环顺序从后向前：segF2--->segF1,xdim_f2--->xdim_f1
     * 第一个F1读完xdimF2，再读第二个F2，读完segF2个F2后，再读xdimF1，同时第一个F1重复xdimF1次
     * 
     * @param filePathName
     *            文件路径名
     * @param byteOrder
     *            字节顺序
     * @param xdims
     *            一维数组，维度F1,F2
     * @param sis
     *            数据大小si一维数组
     * @param nc
     *            标尺因子
     * @return float四维数组
     */
    public float[][][][] read2DSpecFile(String filePathName, ByteOrder byteOrder, int[] xdims, int[] sis, String nc)
    {
        // sis[0] is the F1 size (rows) and sis[1] the F2 size (points per row); xdims gives the
        // tile size in the same F1, F2 order and its entries must be non-zero.
        int pointNum = sis[1];
        int traceNum = sis[0];
        int xdim_f1 = xdims[0];
        int xdim_f2 = xdims[1];
        // SI与xdimF1,xdimF2必须满足整数倍关系，否则不能求出segF1,segF2
        if (pointNum % xdim_f2 != 0 || traceNum % xdim_f1 != 0)
        {
            log.error("XDIM value is  illegal or SI value is error!");
            return null;
        }
        // Example: sis {256, 1024} and xdims {64, 128} give segmentsInF2 1024/128 = 8 and
        // segmentsInF1 256/64 = 4.
        int segmentsInF2 = pointNum / xdim_f2;
        int segmentsInF1 = traceNum / xdim_f1;
        ByteBuffer data = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(filePathName);

            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            data = ByteBuffer.wrap(buffer);
            data.order(byteOrder);
        } catch (IOException e)
        {
            log.error(NLS.bind(Messages.In_readFileFailed, filePathName));
            return null;
        } finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // nc为空时，scale 为1.0
        float scale = 1.0f;
        if (!nc.isEmpty())
        {
            scale = (float) Math.pow(2.0, Math.abs(Integer.valueOf(nc)));
        }
        // The file is read as tiles of xdim_f1 × xdim_f2 values stored row by row, with F2
        // segments advancing before F1 segments, so outData[n][m] is the tile at F1 segment n, F2
        // segment m. With the example above that is 32 tiles of 8192 ints.
        float[][][][] outData = new float[segmentsInF1][segmentsInF2][xdim_f1][xdim_f2];
        for (int n = 0; n < segmentsInF1; n++)
        {
            for (int m = 0; m < segmentsInF2; m++)
            {
                for (int i = 0; i < xdim_f1; i++)
                {
                    for (int j = 0; j < xdim_f2; j++)
                    {
                        try
                        {
                            outData[n][m][i][j] = data.getInt() * scale;
                        } catch (java.nio.BufferUnderflowException e)
                        {
                            String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
                            log.error(message);
                            IoLog.getInstance().append(message);
                            return null;
                        }

                    }
                }
            }
        }

        if (data.hasRemaining())
        {
            String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
            log.error(message);
            IoLog.getInstance().append(message);
            return null;
        }

        return outData;
    }

    /**
     * 读3D频谱文件，读进来的是fid4D数据，六维数组segF1,segF2,segF3,xdim_f1,xdim_f2,xdim_f3
     * 循环顺序从后向前：segF3--->segF2--->segF1,xdim_f3--->xdim_f2--->xdim_f1
     * 
     * @param filePathName
     *            文件路径名
     * @param byteOrder
     *            字节顺序
     * @param xdims
     *            一维数组，维度F1,F2,F3
     * @param sis
     *            数据大小si一维数组
     * @return float六维数组
     */
    public float[][][][][][] read3DSpecFile(String filePathName, ByteOrder byteOrder, int[] xdims, int[] sis)
    {
        // sis and xdims are indexed F1, F2, F3 with F3 the innermost (point) axis; every xdims
        // entry must divide its sis entry.
        int pointNum = sis[2];
        int traceNum = sis[1];
        int blockNum = sis[0];
        int xdim_f1 = xdims[0];
        int xdim_f2 = xdims[1];
        int xdim_f3 = xdims[2];

        // SI与xdimF1,xdimF2,xdimF3必须满足整数倍关系，否则不能求出segF1,segF2,segF3
        if ((pointNum % xdim_f3 != 0) || (traceNum % xdim_f2 != 0) || (blockNum % xdim_f1 != 0))
        {
            log.error("XDIM value is  illegal or SI value is error!");
            return null;
        }
        int segmentsInF3 = pointNum / xdim_f3;
        int segmentsInF2 = traceNum / xdim_f2;
        int segmentsInF1 = blockNum / xdim_f1;
        ByteBuffer data = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(filePathName);

            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            data = ByteBuffer.wrap(buffer);
            data.order(byteOrder);
        } catch (IOException e)
        {
            log.error(NLS.bind(Messages.In_readFileFailed, filePathName));
            return null;
        } finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The same tiling extends to three axes: cubes of xdim_f1*xdim_f2*xdim_f3 ints follow one
        // another with the F3 segment changing fastest, then F2, then F1. This method takes no nc,
        // so values are stored as read.
        float[][][][][][] outData = new float[segmentsInF1][segmentsInF2][segmentsInF3][xdim_f1][xdim_f2][xdim_f3];
        // 循环读取，索引：segF1,segF2,segF3,xdimF1,xdimF2,xdimF3
        for (int n = 0; n < segmentsInF1; n++)
        {
            for (int m = 0; m < segmentsInF2; m++)
            {
                for (int l = 0; l < segmentsInF3; l++)
                {
                    for (int k = 0; k < xdim_f1; k++)
                    {
                        for (int j = 0; j < xdim_f2; j++)
                        {
                            for (int i = 0; i < xdim_f3; i++)
                            {
                                try
                                {
                                    // k walks F1, j walks F2 and i walks F3 innermost, matching
                                    // the order the ints sit in the file.
                                    outData[n][m][l][k][j][i] = data.getInt();
                                } catch (java.nio.BufferUnderflowException e)
                                {
                                    String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
                                    log.error(message);
                                    IoLog.getInstance().append(message);
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (data.hasRemaining())
        {
            String message = NLS.bind(Messages.In_inconsistentWithParams, filePathName);
            log.error(message);
            IoLog.getInstance().append(message);
            return null;
        }

        return outData;
    }

    /**
     * 计算3D数据在文件中的存储位置，在xdim大小数据，segN个xdim大小数据顺序存储，即每隔(xdimF1*xdimF2*xdimF3)*4字节出现。
     * @param f1pos
     *            F1上的位置（点）
     * @param f2pos
     *            F2上的位置（点）
     * @param f3pos
     *            F3上的位置（点）
     * @param xdims
     *            XDIM数组
     * @param sis
     *            SI数组
     * @return 返回相对于文件首的偏移字节数
     */
    protected int calcPositionInfile(int f1pos, int f2pos, int f3pos, int[] xdims, int[] sis)
    {
        // Gives the byte offset of one point in the cube layout that read3DSpecFile decodes;
        // positions are global point indices along each axis.
        int pointNum = sis[2];
        int traceNum = sis[1];
        int blockNum = sis[0];
        int xdim_f1 = xdims[0];
        int xdim_f2 = xdims[1];
        int xdim_f3 = xdims[2];
        if (pointNum % xdim_f3 != 0 || traceNum % xdim_f2 != 0 || blockNum % xdim_f1 != 0)
        {
            log.error("XDIM value is  illegal or SI value is error!");
            // On a size mismatch it logs and returns 0, the same value as the offset of point
            // (0,0,0).
            return 0;
        }
        int segmentsInF3 = pointNum / xdim_f3;
        int segmentsInF2 = traceNum / xdim_f2;
        int segPosInF3 = f3pos / xdim_f3;
        int segPosInF2 = f2pos / xdim_f2;
        int segPosInF1 = f1pos / xdim_f1;
        int posInF3 = f3pos % xdim_f3;
        int posInF2 = f2pos % xdim_f2;
        int posInF1 = f1pos % xdim_f1;

        int cubesize = xdim_f1 * xdim_f2 * xdim_f3;
        // Example: xdims {2,4,8}, sis {4,8,16}, point (3,5,9) gives cube indices (1,1,1) and
        // in-cube (1,1,1). offsetcubes is 1*2*2+1*2+1 = 7, and offsetpointsInlastCube is
        // 1*32+1*8+1 = 41. The byte offset is (64*7+41)*4 = 1956.
        int offsetcubes = segPosInF1 * segmentsInF2 * segmentsInF3 + segPosInF2 * segmentsInF3 + segPosInF3;
        int offsetpointsInlastCube = posInF1 * xdim_f2 * xdim_f3 + posInF2 * xdim_f3 + posInF3;
        // The factor 4 is the byte width of each stored int.
        int offsetbytes = (cubesize * offsetcubes + offsetpointsInlastCube) * 4;
        return offsetbytes;
    }

    /**
     * 获得字节顺序
     * 
     * @param byteOrder
     *            字节顺序
     */
    public ByteOrder getByteOrder(String byteOrder)
    {
        // Only the exact string "1" selects big-endian; any other value gives little-endian, and a
        // null argument throws.
        if (byteOrder.equals("1"))
        {
            return ByteOrder.BIG_ENDIAN;
        } else
        {
            return ByteOrder.LITTLE_ENDIAN;
        }
    }

    /**
     * 读取参数文件，返回其中的参数集合
     * 
     * @param paraPathName
     *            参数文件的绝对路径
     * @return 返回读取到的ParameterSet，读取失败时返回null
     */
    public ParameterSet getParaSet(String paraPathName)
    {
        // readParaFile must run before getParamSet because the set is filled only while reading;
        // an IO failure gives null.
        BSReadParamCommon paramReader = new BSReadParamCommon(paraPathName);
        if (!paramReader.readParaFile())
        {
            return null;
        }
        return paramReader.getParamSet();
    }

    /**
     * 按照trace数、点数(大小)返回所有有效数据
     * 
     * @param fids
     *            从文件中读取的float二维数组数据
     * @param traceNum
     *            fid包含的trace数
     * @param pointNum
     *            trace包含的点数
     * @return traceModel集合数据
     */
    public List<Trace> GetValidFid(float[][] fids, int traceNum, int pointNum)
    {
        // A null or empty array gives null, so callers see the same result whether reading failed
        // or no data exists.
        if (fids == null)
        {
            return null;
        }
        if (fids.length == 0)
        {
            return null;
        }

        int traceNumInFile = fids.length;
        // Each row interleaves real and imaginary values, so a row of 2N floats holds N complex
        // points; for example, rows of 2048 floats give 1024 points.
        int pointNumInFile = fids[0].length / 2;
        // If fewer traces or points exist than requested, the method returns null rather than
        // padding.
        if (traceNumInFile < traceNum || pointNumInFile < pointNum)
        {
            return null;
        }

        List<Trace> traces = new ArrayList<Trace>();

        // Every stored trace is walked, but only the first traceNum are added and only the first
        // pointNum pairs of each are copied. For example, asking for 1000 points from 1024-point
        // rows drops the last 24 pairs.
        for (int i = 0; i < traceNumInFile; i++)
        {
            float[] realFid = new float[pointNum];
            float[] imagFid = new float[pointNum];
            for (int j = 0; j < pointNumInFile; j++)
            {
                if (j < pointNum)
                {
                    realFid[j] = fids[i][j * 2];
                    imagFid[j] = fids[i][j * 2 + 1];
                }
            }
            if (i < traceNum)
            {
                traces.add(new Trace(realFid, imagFid));
            }
        }

        return traces;

    }

}
