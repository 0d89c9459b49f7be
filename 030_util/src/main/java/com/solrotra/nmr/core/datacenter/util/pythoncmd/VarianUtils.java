/*
 * Turns a spectrometer data directory into complex trace arrays. read parses the procpar text file
 * into a map from parameter name to its attribute map, derives the data shape and trace order from
 * those parameters, and hands both to read_fid. read_fid decodes the binary fid file: a 32-byte
 * file header, then blocks made of optional 28-byte block headers followed by big-endian samples.
 * The fid readers collect raw traces as Object rows, and reorder_data_spinJ splits each row's
 * interleaved values into real and imaginary float arrays. The shape and torder fields are shared
 * state that read fills only when they are null; readNUS3Dfid is a separate path for headerless
 * files described by a companion .ini file.
 */
package com.solrotra.nmr.core.datacenter.util.pythoncmd;

import com.solrotra.nmr.common.util.FileOperator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-instance read settings. read caches the derived shape and trace order in fields, so an
 * instance that has read one directory reuses those values on its next read unless shape and
 * torder are set back to null.
 */
public class VarianUtils {

    /**
     * File names resolved inside the directory passed to read.
     */
    String fid_file = "fid";
    String procpar_file = "procpar";
    /**
     * When true, read_fid and read_fid_ntraces skip the block readers and leave their data array
     * unread; read passes this field on unchanged.
     */
    boolean read_blockhead = false;
    /**
     * Dimensions of the data, outermost first, with the last entry the number of complex points
     * per trace (np / 2); null means find_shape computes it on the next read.
     */
    List<Integer> shape = null;
    /**
     * Trace order code: "f", "o" or "r" from find_torder, or a long form accepted by torder2i2t;
     * null means it is derived on the next read when shape has at least three entries.
     */
    String torder=null;
    /**
     * When true, read skips shape and order detection, and read_fid returns null after reading the
     * raw data.
     */
    boolean as_2d = false;

    /**
     * Joins the several values of one procpar parameter into a single map string; callers split on
     * it to get the list back, e.g. "1---2" splits into two phase values.
     */
    final String STRINGSEPARATOR = "---";
    /**
     * Item types for readFile: "long" is a 4-byte big-endian int, "short" a 2-byte unsigned value,
     * "float" a 4-byte IEEE float.
     */
    final String TYPE_LONG = "long";
    final String TYPE_SHORT = "short";
    final String TYPE_FLOAT = "float";

    /**
     * Sample type codes chosen by findRealDataType from the header status bits; all three are
     * decoded big-endian, and checkItemsize maps them to 4, 4 and 2 bytes.
     */
    final String DTYPE_INT32 = ">i4";
    final String DTYPE_INT16 = ">i2";
    final String DTYPE_FLOAT32 = ">f4";

    /**
     * Returns null when dir is not a directory. procpar has to be read first because find_shape
     * and find_torder both work from its parameter map. torder is derived only for shapes of three
     * or more dimensions, the only case where reorder_data_spinJ is reached. The result can be
     * non-null only when the shape has exactly three entries.
     */
    public float[][][] read(String dir) {
        File file = new File(dir);
        if (!file.isDirectory()) {
            System.out.println("directory " + dir + " does not exist");
            return null;
        }
        // read procpar
        String procparFilePath = new File(dir, procpar_file).toString();
        // A missing procpar file yields an empty map; find_shape then returns null, and read_fid
        // reads the samples but returns null.
        Map<String, Map<String, String>> paramProcMap = read_procpar(procparFilePath);

        // determine shape and torder
        if (!as_2d) {
            if (shape == null) {
                shape = find_shape(paramProcMap);
            }
            if (torder == null && shape != null && shape.size() >= 3) {
                torder = find_torder(paramProcMap, shape);
            }
        }
        //read fid file
        String fidPath = new File(dir, fid_file).toString();
        // The cached shape and torder are passed in even when as_2d skipped detection; in that
        // case read_fid returns null.
        return read_fid(fidPath, shape, torder, as_2d, read_blockhead);
    }

    /**
     * Thin alias for get_parameter.
     */
    public Map<String, Map<String, String>> read_procpar(String filePath) {
        return get_parameter(filePath);
    }

    /**
     * Parses procpar as repeated records: a line of eleven space-separated attributes, a value
     * section and an enumerable line. Each record becomes a map of string attributes plus "values"
     * and, when present, "enumerables", both joined with STRINGSEPARATOR. The outer LinkedHashMap
     * keeps file order keyed by name, and a repeated name replaces the earlier record's map. Read
     * errors are printed and the records parsed so far are returned; a missing file gives an empty
     * map.
     */
    public Map<String, Map<String, String>> get_parameter(String filePath) {
        Map<String, Map<String, String>> paramAttributeTotle = new LinkedHashMap<>();

        InputStream file = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            file = new FileInputStream(filePath);
            isr = new InputStreamReader(file);
            br = new BufferedReader(isr);

            String text = "";
            // 逐行读取
            while ((text = br.readLine()) != null) {
                Map<String, String> paramAttribute = new LinkedHashMap<>();

                // The attribute line needs at least eleven tokens separated by single spaces,
                // since split(" ") turns each extra space into an empty token.
                String[] line = text.split(" ");
                paramAttribute.put("name", line[0]);
                paramAttribute.put("subtype", line[1]);
                paramAttribute.put("basictype", line[2]);
                paramAttribute.put("maxvalue", line[3]);
                paramAttribute.put("minvalue", line[4]);
                paramAttribute.put("stepsize", line[5]);
                paramAttribute.put("Ggroup", line[6]);
                paramAttribute.put("Dgroup", line[7]);
                paramAttribute.put("protection", line[8]);
                paramAttribute.put("active", line[9]);
                paramAttribute.put("intptr", line[10]);

                // read value
                text = br.readLine();
                // The first token of the value line is the value count. For numeric parameters the
                // count is not used, because the rest of the same line holds all values; e.g. "2
                // 1.5 3" with basictype "1" gives values "1.5---3".
                int num = Integer.valueOf(text.split(" ")[0]);
                List<String> values = new ArrayList<>();
                if (paramAttribute.get("basictype").equals("1")) {
                    String[] valueTmp = text.split(" ");
                    for (int i = 0; i < valueTmp.length - 1; i++) {
                        values.add(valueTmp[i + 1]);
                    }
                } else if (paramAttribute.get("basictype").equals("2")) {
                    // String values sit between double quotes, the first on the count line and
                    // each further one on its own line. For example, count line `2 "phase"`
                    // followed by `"phase2"` gives "phase---phase2".
                    values.add(text.split("\"", -1)[1]);
                    for (int i = 0; i < num - 1; i++) {
                        values.add(br.readLine().split("\"", -1)[1]);
                    }
                }
                paramAttribute.put("values", String.join(STRINGSEPARATOR, values));

                //read enumerables
                text = br.readLine();
                // The first token of this line is the enumerable count; "0" means no enumerables
                // entry is stored.
                paramAttribute.put("enumerable", text.split(" ")[0]);

                if (!paramAttribute.get("enumerable").equals("0")) {
                    if (paramAttribute.get("basictype").equals("1")) {
                        String[] strTmp = text.split(" ");
                        List<String> enumerablesTmp = new ArrayList<>();
                        for (int i = 0; i < strTmp.length - 1; i++) {
                            enumerablesTmp.add(strTmp[i + 1]);
                        }
                        paramAttribute.put("enumerables", String.join(STRINGSEPARATOR, enumerablesTmp));
                    } else if (paramAttribute.get("basictype").equals("2")) {
                        String[] strTmp = text.split(" ");
                        List<String> enumerablesTmp = new ArrayList<>();
                        // For string parameters the loop takes only the tokens at indexes 1, 3, 5
                        // and so on while i stays below length - 1, and keeps their quotes.
                        for (int i = 0; i < strTmp.length - 1; i = i + 2) {
                            enumerablesTmp.add(strTmp[i + 1]);
                        }
                        paramAttribute.put("enumerables", String.join(STRINGSEPARATOR, enumerablesTmp));
                    }
                }
                paramAttributeTotle.put(paramAttribute.get("name"), paramAttribute);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Readers are closed outermost first; closing br already closes the wrapped reader and
            // stream, so the later closes have no further effect.
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return paramAttributeTotle;
    }

    /**
     * Builds the shape outermost first by inserting each new dimension at index 0, in front of the
     * direct dimension np / 2. Returns null only when np is absent or not an integer; a
     * non-integer nv or ni value throws. Example without seqcon: np=1024, ni=64 and a phase record
     * with two values give [128, 512]; adding ni2=32 without phase2 gives [64, 128, 512].
     */
    public List<Integer> find_shape(Map<String, Map<String, String>> paramProcMap) {
        List<Integer> shape = new ArrayList<>();
        int valuetmp;
        int maxValue;
        int multi;
        try {
            // np counts real and imaginary points together, so halving it gives complex points.
            // Any failure here, including a missing np record, is reported and returns a null
            // shape.
            shape.add(Integer.valueOf(
                    paramProcMap.get("np").get("values").split(STRINGSEPARATOR)[0])
                    / 2
            );
        } catch (Exception e) {
            System.err.print("shape cannot be determined.");
            return null;
        }

        // First check for an array
        if (paramProcMap.containsKey("array")) {
            // Only the first array value is used, and from it only the last comma-separated name.
            // If that name does not start with "phase" and has its own record, its value count
            // becomes the outermost dimension so far; e.g. array "pw" with pw values "1---2---3"
            // prepends 3.
            String[] array_name_tmp = paramProcMap.get("array").get("values").split(STRINGSEPARATOR)[0].split(",");
            String array_name = array_name_tmp[array_name_tmp.length - 1];
            if (!array_name.startsWith("phase")) {
                if (paramProcMap.containsKey(array_name)) {
                    shape.add(0, Integer.valueOf(paramProcMap.get(array_name).get("values").split(STRINGSEPARATOR).length));
                }
            }
        }

        // seqcon sequences take their dimensions from nv, nv2 and nv3
        if (paramProcMap.containsKey("seqcon")) {
            // When a seqcon record exists, nv, nv2 and nv3 each add a dimension only when greater
            // than 1, each prepended outside the previous one, and the ni parameters are never
            // consulted.
            if (paramProcMap.containsKey("nv")) {
                valuetmp = Integer.valueOf(paramProcMap.get("nv").get("values").split(STRINGSEPARATOR)[0]);
                maxValue = valuetmp > 1 ? valuetmp : 1;
                if (maxValue > 1){
                    shape.add(0,Integer.valueOf(maxValue));
                }
            }
            if (paramProcMap.containsKey("nv2")) {
                valuetmp = Integer.valueOf(paramProcMap.get("nv2").get("values").split(STRINGSEPARATOR)[0]);
                maxValue = valuetmp > 1 ? valuetmp : 1;
                if (maxValue > 1){
                    shape.add(0,Integer.valueOf(maxValue));
                }
            }
            if (paramProcMap.containsKey("nv3")) {
                valuetmp = Integer.valueOf(paramProcMap.get("nv3").get("values").split(STRINGSEPARATOR)[0]);
                maxValue = valuetmp > 1 ? valuetmp : 1;
                if (maxValue > 1){
                    shape.add(0,Integer.valueOf(maxValue));
                }
            }
            return shape;
        }

        // Everything else is ni based
        if (paramProcMap.containsKey("ni")) {
            multi = 2;
            if (paramProcMap.containsKey("phase")) {
                multi = paramProcMap.get("phase").get("values").split(STRINGSEPARATOR).length;
            }
            valuetmp = Integer.valueOf(paramProcMap.get("ni").get("values").split(STRINGSEPARATOR)[0]);
            maxValue = valuetmp > 1 ? valuetmp : 1;
            shape.add(0, Integer.valueOf(maxValue * multi));
        }
        if (paramProcMap.containsKey("ni2")) {
            multi = 2;
            if (paramProcMap.containsKey("phase2")) {
                multi = paramProcMap.get("phase2").get("values").split(STRINGSEPARATOR).length;
            }
            valuetmp = Integer.valueOf(paramProcMap.get("ni2").get("values").split(STRINGSEPARATOR)[0]);
            maxValue = valuetmp > 1 ? valuetmp : 1;
            shape.add(0, Integer.valueOf(maxValue * multi));
        }
        if (paramProcMap.containsKey("ni3")) {
            multi = 2;
            if (paramProcMap.containsKey("phase3")) {
                multi = paramProcMap.get("phase3").get("values").split(STRINGSEPARATOR).length;
            }
            valuetmp = Integer.valueOf(paramProcMap.get("ni3").get("values").split(STRINGSEPARATOR)[0]);
            maxValue = valuetmp > 1 ? valuetmp : 1;
            shape.add(0, Integer.valueOf(maxValue * multi));
        }
        return shape;
    }

    /**
     * Picks a trace order code from the order of names in the first array value. It returns "f"
     * (flat) when fewer than three dimensions remain, "o" when the phase names appear in ascending
     * order, and "r" otherwise or when information is missing. If any name in array does not start
     * with "phase", one dimension is taken to come from an arrayed parameter and is subtracted
     * before the comparison.
     */
    public String find_torder(Map<String, Map<String, String>> paramProcMap,List<Integer> shape) {
        String valueTmp;
        int ndim = shape.size();
        if (ndim < 3) {
            return "f";
        }
        if (!paramProcMap.containsKey("array")) {
            System.out.println("no array in dictionary, torder set to 'r'");
            return "r";
        }
        valueTmp = paramProcMap.get("array").get("values").split(STRINGSEPARATOR)[0];
        String[] phaseArray = valueTmp.split(",");

        boolean flag = true;
        for (String s : phaseArray) {
            if (!s.startsWith("phase")) {
                flag = false;
                break;
            }
        }
        if (!flag) {
            if (--ndim < 3) {
                return "f";
            }
        }
        // Example: array "phase2,phase" puts phase at index 1, after phase2 at index 0, so the
        // result is "r"; "phase,phase2" gives "o".
        if (ndim == 3) {
            List<String> phaseList = Arrays.asList(phaseArray);
            if (!phaseList.contains("phase") || !phaseList.contains("phase2")) {
                System.out.println("missing phase order, torder set to 'r'");
                return "r";
            }
            if (phaseList.indexOf("phase") > phaseList.indexOf("phase2")) {
                return "r";
            } else {
                return "o";
            }
        } else if (ndim == 4) {
            List<String> phaseList = Arrays.asList(phaseArray);
            if (!phaseList.contains("phase") || !phaseList.contains("phase2") || !phaseList.contains("phase3")) {
                System.out.println("missing phase order, torder set to 'r'");
                return "r";
            }
            if (phaseList.indexOf("phase") > phaseList.indexOf("phase2") && phaseList.indexOf("phase2") > phaseList.indexOf("phase3")) {
                return "r";
            } else if (phaseList.indexOf("phase") < phaseList.indexOf("phase2") && phaseList.indexOf("phase2") < phaseList.indexOf("phase3")) {
                return "o";
            } else {
                System.out.println("missing phase order, torder set to 'r'");
                return "r";
            }
        }
        // Five or more dimensions have no ordering rule and default to "r".
        System.out.println("No trace ordering for" + Integer.toString(ndim) + "dimensional data, torder set to 'r'");
        return "r";
    }

    /**
     * Reads the 32-byte file header first. Files whose header gives ntraces other than 1 are
     * passed to read_fid_ntraces, which reopens the file and reads the header again; otherwise
     * nblocks single-trace blocks are read. The size check runs before any sample array is
     * allocated, so header counts cannot ask for more samples than the file holds. Returns null on
     * I/O errors, a size mismatch, as_2d, a null shape or a shape with fewer than three entries.
     */
    public float[][][] read_fid(String filename, List<Integer> shape, String torder, boolean as_2d, boolean read_blockhead) {
        File file = new File(filename);
        Object[][] data = null;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // get_fileheader reads the header fields in file order, leaving the stream positioned
            // at the first block.
            Map<String, Integer> headerParamMap = fileheader2Map(get_fileheader(fileInputStream));
            if (headerParamMap.get("ntraces") != 1) {
                return read_fid_ntraces(filename, shape, torder, as_2d, read_blockhead);
            }
            String realType = findRealDataType(headerParamMap);
            int nblocks = headerParamMap.get("nblocks");
            int np = headerParamMap.get("np");
            int nbheaders = headerParamMap.get("nbheaders");
            if (!headerFitsFile(fileInputStream, nblocks, 1, np, nbheaders, realType)) {
                System.err.println("fid header does not match the file size");
                return null;
            }

            // Data stays null when read_blockhead is true.
            if (!read_blockhead) {
                data = get_nblocks(fileInputStream, nblocks, np, nbheaders, realType, read_blockhead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (as_2d) {
            return null;
        }
        if (shape == null) {
            System.out.println("unknown shape, returning unshaped data");
            return null;
        }

        int length = data.length;
        if (shape.size() >= 3) {
            // Four-dimensional shapes also pass this test, but reorder_data_spinJ builds output
            // only for exactly three entries.
            return reorder_data_spinJ(data, shape, torder);
        }
        return null;
    }

    /**
     * Same flow as read_fid for headers with ntraces other than 1. Each block holds ntraces
     * traces, which become consecutive rows of the data array before reordering.
     */
    private float[][][] read_fid_ntraces(String filename, List<Integer> shape, String torder, boolean as_22, boolean read_blockhead) {
        File file = new File(filename);
        Object[][] data = null;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            Map<String, Integer> headerParamMap = fileheader2Map(get_fileheader(fileInputStream));

            String realType = findRealDataType(headerParamMap);
            int nblocks = headerParamMap.get("nblocks");
            int np = headerParamMap.get("np");
            int nbheaders = headerParamMap.get("nbheaders");
            int ntraces = headerParamMap.get("ntraces");
            if (!headerFitsFile(fileInputStream, nblocks, ntraces, np, nbheaders, realType)) {
                System.err.println("fid header does not match the file size");
                return null;
            }
            if (!read_blockhead) {
                data = get_nblocks_ntraces(fileInputStream, nblocks, ntraces, np, nbheaders, realType, read_blockhead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (as_2d) {
            return null;
        }
        if (shape == null) {
            System.out.println("unknown shape, returning unshaped data");
            return null;
        }
        int length = data.length;
        if (shape.size() >= 3) {
            return reorder_data_spinJ(data, shape, torder);
        }
        return null;
    }

    /**
     * Checks that the header counts describe no more bytes than remain after the current stream
     * position, using overflow-checked long arithmetic. Each block is nbheaders 28-byte block
     * headers plus ntraces traces of np samples. Example: np=2048 float samples give 8192-byte
     * traces; with one block header and one trace a block is 8220 bytes, so 128 blocks need
     * 1,052,160 bytes. Negative counts, an unknown type, overflow or too many traces all yield
     * false.
     */
    private boolean headerFitsFile(FileInputStream fileInputStream, int nblocks, int ntraces, int np, int nbheaders, String realType) throws IOException {
        int itemsize = checkItemsize(realType);
        if (nblocks < 0 || ntraces < 0 || np < 0 || nbheaders < 0 || itemsize <= 0) {
            return false;
        }
        // The position is taken after the file header has been consumed, so the 32 header bytes
        // are not counted as available.
        long available = fileInputStream.getChannel().size() - fileInputStream.getChannel().position();
        try {
            long traceBytes = Math.multiplyExact((long) np, (long) itemsize);
            long blockBytes = Math.addExact(Math.multiplyExact((long) nbheaders, 28L), Math.multiplyExact((long) ntraces, traceBytes));
            // count is the number of rows get_nblocks_ntraces allocates with an int
            // multiplication, so it must fit in an int.
            long count = (long) nblocks * ntraces;
            return count <= Integer.MAX_VALUE && count <= available
                    && Math.multiplyExact((long) nblocks, blockBytes) <= available;
        } catch (ArithmeticException e) {
            return false;
        }
    }

    /**
     * Allocates one row per trace, nblocks * ntraces rows, and fills them block by block. Each
     * block is read as one flat list of np * ntraces values and cut into np-value slices, so trace
     * t of block i lands in row i * ntraces + t. Example: with ntraces=4 and np=6, trace 1 of
     * block 2 becomes row 9, built from list elements 6 to 11. The per-block read is guarded by
     * the instance field read_blockhead.
     */
    private Object[][] get_nblocks_ntraces(FileInputStream fileInputStream, int nblocks, int ntraces, int np, int nbheaders, String realType, boolean read_blockhead2) {
        Object[][] data = new Object[nblocks * ntraces][np];
        for (int i = 0; i < nblocks; i++) {
            if (!read_blockhead) {
                List<Object> valueList = get_block_ntraces(fileInputStream, ntraces, np, nbheaders, realType, read_blockhead);
                for (int t = 0; t < ntraces; t++) {
                    // subList gives a view into the block list, and toArray copies each slice into
                    // its own row array.
                    data[i * ntraces + t] = valueList.subList(t * np, (t + 1) * np).toArray();
                }
            }
        }
        return data;
    }

    /**
     * Skips the block's headers, then reads all traces of the block in one call. When
     * read_blockhead is set it prints an error and returns null instead.
     */
    private List<Object> get_block_ntraces(FileInputStream fileInputStream, int ntraces, int np, int nbheaders, String realType, boolean read_blockhead2) {
        if (!read_blockhead) {
            for (int i = 0; i < nbheaders; i++) {
                skip_blockheader(fileInputStream);
            }
            return get_trace(fileInputStream, np * ntraces, realType);
        } else {
            System.err.println("Currently does not support saving blockheaders");
            return null;
        }
    }

    /**
     * The file header is six 4-byte ints, two 2-byte values and one more 4-byte int, 32 bytes in
     * all. They are read in this order so that fileheader2Map can address them by position.
     */
    public List<Object> get_fileheader(FileInputStream fileInputStream) {
        List<Object> valueList = new ArrayList<>();
        valueList.addAll(readFile(fileInputStream, 6, TYPE_LONG));
        valueList.addAll(readFile(fileInputStream, 2, TYPE_SHORT));
        valueList.addAll(readFile(fileInputStream, 1, TYPE_LONG));
        return valueList;
    }

    /**
     * Names the nine header values by position and adds one 0/1 entry per status bit: masking
     * isolates the bit, and dividing by the bit's own value brings it down to 1. Example: status
     * 13 (binary 1101) gives S_DATA 1, S_SPEC 0, S_32 1, S_FLOAT 1. The 2-byte status is read
     * unsigned, so it is always between 0 and 65535.
     */
    public Map<String, Integer> fileheader2Map(List<Object> valueList) {
        Map<String, Integer> dic = new LinkedHashMap<>();
        dic.put("nblocks", (Integer) valueList.get(0));
        dic.put("ntraces", (Integer) valueList.get(1));
        dic.put("np", (Integer) valueList.get(2));
        dic.put("ebytes", (Integer) valueList.get(3));
        dic.put("tbytes", (Integer) valueList.get(4));
        dic.put("bbytes", (Integer) valueList.get(5));
        dic.put("vers_id", (Integer) valueList.get(6));
        dic.put("status", (Integer) valueList.get(7));
        dic.put("nbheaders", (Integer) valueList.get(8));

        dic.put("S_DATA", (dic.get("status") & 1) / 1);
        dic.put("S_SPEC", (dic.get("status") & 2) / 2);
        dic.put("S_32", (dic.get("status") & 4) / 4);
        dic.put("S_FLOAT", (dic.get("status") & 8) / 8);
        dic.put("S_COMPLEX", (dic.get("status") & 16) / 16);
        dic.put("S_HYPERCOMPLEX", (dic.get("status") & 32) / 32);
        dic.put("S_ACQPAR", (dic.get("status") & 128) / 128);
        dic.put("S_SECND", (dic.get("status") & 256) / 256);
        dic.put("S_TRANSF", (dic.get("status") & 512) / 512);
        dic.put("S_NP", (dic.get("status") & 2048) / 2048);
        dic.put("S_NF", (dic.get("status") & 4096) / 4096);
        dic.put("S_NI", (dic.get("status") & 8192) / 8192);
        dic.put("S_NI2", (dic.get("status") & 16384) / 16384);
        return dic;
    }

    /**
     * S_FLOAT takes precedence over S_32, so a header with both bits set is read as 32-bit float;
     * with neither bit set the samples are 16-bit ints.
     */
    private String findRealDataType(Map<String, Integer> dic) {
        String realType;
        if (dic.get("S_FLOAT") == 1) {
            realType = DTYPE_FLOAT32;
        } else if (dic.get("S_32") == 1) {
            realType = DTYPE_INT32;
        } else {
            realType = DTYPE_INT16;
        }
        return realType;
    }

    /**
     * One row per block, each holding the np samples of that block's single trace. Rows start as
     * np-length arrays and are replaced by the array built from each block.
     */
    private Object[][] get_nblocks(FileInputStream fileInputStream, int nblocks, int np, int nbheaders, String realType, boolean read_blockhead) {
        Object[][] data = new Object[nblocks][np];
        for (int i = 0; i < nblocks; i++) {
            if (!read_blockhead) {
                List<Object> valueList = get_block(fileInputStream, np, nbheaders, realType, read_blockhead);
                data[i] = valueList.toArray();
            }
        }
        return data;
    }

    /**
     * Same as get_block_ntraces with one trace per block: skip the block headers, then read np
     * samples.
     */
    private List<Object> get_block(FileInputStream fileInputStream, int np, int nbheaders, String realType, boolean read_blockhead2) {
        if (!read_blockhead) {
            for (int i = 0; i < nbheaders; i++) {
                skip_blockheader(fileInputStream);
            }
            return get_trace(fileInputStream, np, realType);
        } else {
            System.err.println("Currently does not support saving blockheaders");
            return null;
        }
    }

    /**
     * Maps the nine values from get_blockheader or get_hyperheader by position and decodes the
     * status and mode bits into 0/1 entries the same way fileheader2Map does. The status and mode
     * casts rely on the first four values being the Integer objects that byteArrayToShort
     * produces.
     */
    private Map<String, Object> blockheader2Map(List<Object> valueList) {
        Map<String, Object> dic = new LinkedHashMap<>();
        dic.put("scale", valueList.get(0));
        dic.put("status", valueList.get(1));
        dic.put("index", valueList.get(2));
        dic.put("mode", valueList.get(3));
        dic.put("ctcount", valueList.get(4));
        dic.put("lpval", valueList.get(5));
        dic.put("rpval", valueList.get(6));
        dic.put("lvl", valueList.get(7));
        dic.put("tlt", valueList.get(8));


        int status = (Integer) dic.get("status");
        dic.put("S_DATA", (status & 1) / 1);
        dic.put("S_SPEC", (status & 2) / 2);
        dic.put("S_32", (status & 4) / 4);
        dic.put("S_FLOAT", (status & 8) / 8);
        dic.put("S_COMPLEX", (status & 16) / 16);
        dic.put("S_HYPERCOMPLEX", (status & 32) / 32);
        dic.put("MORE_BLOCKS", (status & 128) / 128);
        dic.put("NP_CMPLX", (status & 256) / 256);
        dic.put("NF_CMPLX", (status & 512) / 512);
        dic.put("NI_CMPLX", (status & 1024) / 1024);
        dic.put("NI2_CMPLX", (status & 2048) / 2048);

        int mode = (Integer) dic.get("mode");
        dic.put("NP_PHMODE", (mode & 1) / 1);
        dic.put("NP_AVMODE", (mode & 2) / 2);
        dic.put("NP_PWRMODE", (mode & 4) / 4);
        dic.put("NF_PHMODE", (mode & 16) / 16);
        dic.put("NF_AVMODE", (mode & 32) / 32);
        dic.put("NF_PWRMODE", (mode & 64) / 64);
        dic.put("NI_PHMODE", (mode & 256) / 256);
        dic.put("NI_AVMODE", (mode & 512) / 512);
        dic.put("NI_PWRMODE", (mode & 1024) / 1024);
        dic.put("NI2_PHMODE", (mode & 4096) / 4096);
        dic.put("NI2_AVMODE", (mode & 8192) / 8192);
        dic.put("NI2_PWRMODE", (mode & 16384) / 16384);
        return dic;
    }

    /**
     * Advances past one block header by reading into a throwaway 28-byte buffer, the size of the
     * layout get_blockheader reads.
     */
    private void skip_blockheader(FileInputStream fileInputStream) {
        try {
            fileInputStream.read(new byte[28]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout of 28 bytes: four 2-byte values, one 4-byte int and four 4-byte floats.
     */
    private List<Object> get_blockheader(FileInputStream fileInputStream) {
        List<Object> valueList = new ArrayList<>();
        valueList.addAll(readFile(fileInputStream, 4, TYPE_SHORT));
        valueList.addAll(readFile(fileInputStream, 1, TYPE_LONG));
        valueList.addAll(readFile(fileInputStream, 4, TYPE_FLOAT));
        return valueList;
    }

    /**
     * Reads the same 28-byte layout as a block header.
     */
    private List<Object> get_hyperheader(FileInputStream fileInputStream) {
        List<Object> valueList = new ArrayList<>();
        valueList.addAll(readFile(fileInputStream, 4, TYPE_SHORT));
        valueList.addAll(readFile(fileInputStream, 1, TYPE_LONG));
        valueList.addAll(readFile(fileInputStream, 4, TYPE_FLOAT));
        return valueList;
    }

    /**
     * Reads np samples in a single read of np times the item size, then decodes them by type. An
     * I/O error is printed and yields an empty list. Example: np=1024 with ">i2" reads 2048 bytes
     * into 1024 Short values.
     */
    private List<Object> get_trace(FileInputStream fileInputStream, int np, String realType) {
        List<Object> valueList = new ArrayList<>();
        int dtItemsize = checkItemsize(realType);
        int bsize = np * dtItemsize;
        byte[] traceData = new byte[bsize];
        try {
            fileInputStream.read(traceData);
            valueList = byteToArrayByRealType(traceData, realType, valueList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return valueList;
    }

    /**
     * Splits each raw trace into interleaved real and imaginary parts and arranges the traces for
     * a three-entry shape [a, b, points]. Output row n holds the real array at [0] and the
     * imaginary array at [1], each of length shape.get(2). Other shape sizes print an error and
     * return null. Samples are converted through toString, so Integer, Short and Float values all
     * work.
     */
    private float[][][] reorder_data_spinJ(Object[][] data, List<Integer> shape, String torder) {
        // Flat order reads input trace j + i * b and stores it at row i + a * j, so consecutive
        // input traces are spread a rows apart. Example: shape [2, 3, 512] sends input trace 1
        // (i=0, j=1) to row 2 and input trace 5 (i=1, j=2) to row 5.
        if (torder.equals("flat") || torder.equals("f")) {
            if (shape.size() == 3) {
                float[][][] fidData = new float[shape.get(0) * shape.get(1)][2][shape.get(2)];
                for (int i = 0; i < shape.get(0); i++) {
                    for (int j = 0; j < shape.get(1); j++) {
                        float[] realArray = new float[shape.get(2)];
                        float[] imagArray = new float[shape.get(2)];
                        Object[] value = data[j + i * shape.get(1)];
                        // Complex point k takes element 2k as its real part and element 2k+1 as
                        // its imaginary part, so [r0, i0, r1, i1] gives real [r0, r1] and
                        // imaginary [i0, i1]. When shape.get(2) is np / 2 both arrays are filled
                        // exactly.
                        for (int k = 0; k < value.length / 2; k++) {
                            realArray[k] = Float.valueOf(value[k * 2].toString());
                            imagArray[k] = Float.valueOf(value[k * 2 + 1].toString());
                        }
                        fidData[i + shape.get(0) * j][0] = realArray;
                        fidData[i + shape.get(0) * j][1] = imagArray;
                    }
                }
                return fidData;
            }
        } else {
            if (shape.size() == 3) {
                float[][][] fidData = new float[shape.get(0) * shape.get(1)][2][shape.get(2)];
                // For "o", "r" and the long forms, the input trace for position (i, j) comes from
                // fileiobase.i2t with the function name from torder2i2t. Output rows follow plain
                // row-major order i * b + j.
                String funcName = torder2i2t(torder);
                int[] shapeTmp = new int[2];
                shapeTmp[0] = shape.get(0);
                shapeTmp[1] = shape.get(1);
                for (int i = 0; i < shape.get(0); i++) {
                    for (int j = 0; j < shape.get(1); j++) {
                        int ntrace = new fileiobase().i2t(shapeTmp, new int[]{i, j}, funcName);
                        float[] realArray = new float[shape.get(2)];
                        float[] imagArray = new float[shape.get(2)];
                        Object[] value = data[ntrace];
                        for (int k = 0; k < value.length / 2; k++) {
                            realArray[k] = Float.valueOf(value[k * 2].toString());
                            imagArray[k] = Float.valueOf(value[k * 2 + 1].toString());
                        }
                        fidData[i * shape.get(1) + j][0] = realArray;
                        fidData[i * shape.get(1) + j][1] = imagArray;
                    }
                }
                return fidData;
            }
        }
        System.err.println("Error reorganizing data");
        return null;
    }

    /**
     * Turns a trace order into the function name passed to fileiobase.i2t. The three index2trace_
     * names are returned unchanged (the _reg one is matched by suffix), the one-letter codes and
     * their long forms map to the matching index2trace_ name, and anything else prints a message
     * and returns null.
     */
    private String torder2i2t(String torder) {
        if (torder.equals("index2trace_flat") || torder.equals("index2trace_opp") || torder.endsWith("index2trace_reg")) {
            return torder;
        } else if (torder.equals("flat") || torder.equals("f")) {
            return "index2trace_flat";
        } else if (torder.equals("opposite") || torder.equals("o")) {
            return "index2trace_opp";
        } else if (torder.equals("opporegularsite") || torder.equals("r")) {
            return "index2trace_reg";
        } else {
            System.out.println("unknown torder" + torder);
            return null;
        }
    }

    /**
     * Reads num items of one type in a single read call: 4 bytes each for "long" and "float", 2
     * for "short", decoded big-endian by byteToArrayByType. An unknown type returns null; an I/O
     * error is printed and the still-empty list is returned.
     */
    public List<Object> readFile(FileInputStream fileInputStream, int num, String type) {
        List<Object> valueList = new ArrayList<>();
        try {
            if (type.equals(TYPE_LONG)) {
                byte[] longArray = new byte[4 * num];
                fileInputStream.read(longArray);
                valueList = byteToArrayByType(longArray, type, valueList);
            } else if (type.equals(TYPE_SHORT)) {
                byte[] shortArray = new byte[2 * num];
                fileInputStream.read(shortArray);
                valueList = byteToArrayByType(shortArray, type, valueList);
            } else if (type.equals(TYPE_FLOAT)) {
                byte[] floatArray = new byte[4 * num];
                fileInputStream.read(floatArray);
                valueList = byteToArrayByType(floatArray, type, valueList);
            } else {
                System.err.println("Does not support reading this type");
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return valueList;
    }

    /**
     * Appends to the given list and returns it: "long" items become Integer via byteArrayToLong,
     * "short" items Integer via byteArrayToShort, and "float" items Float. An unknown type leaves
     * the list unchanged.
     */
    public List<Object> byteToArrayByType(byte[] byteArray, String type, List<Object> valueList) {
        if (type.equals(TYPE_LONG)) {
            for (int i = 0; i < byteArray.length; i += 4) {
                byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
                Object value = byteArrayToLong(valueTmp);
                valueList.add(value);
            }
        } else if (type.equals(TYPE_SHORT)) {
            for (int i = 0; i < byteArray.length; i += 2) {
                byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 2);
                Object value = byteArrayToShort(valueTmp);
                valueList.add(value);
            }
        } else if (type.equals(TYPE_FLOAT)) {
            for (int i = 0; i < byteArray.length; i += 4) {
                byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
                Object value = byteArrayToFloat(valueTmp);
                valueList.add(value);
            }
        } else {
            System.err.println("This type is not currently supported");
        }
        return valueList;
    }

    /**
     * Appends samples decoded by byteArrayToValue, stepping 4 bytes for ">i4" (Integer) and ">f4"
     * (Float) and 2 bytes for ">i2" (Short). Unknown codes return the list unchanged. Unlike
     * byteArrayToShort, the 16-bit samples here keep their sign, so bytes FF FE give -2.
     */
    public List<Object> byteToArrayByRealType(byte[] byteArray, String realType, List<Object> valueList) {
        if (realType.equals(DTYPE_INT32)) {
            for (int i = 0; i < byteArray.length; i += 4) {
                byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
                Object value = byteArrayToValue(valueTmp, realType);
                valueList.add(value);
            }
        } else if (realType.equals(DTYPE_INT16)) {
            for (int i = 0; i < byteArray.length; i += 2) {
                byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 2);
                Object value = byteArrayToValue(valueTmp, realType);
                valueList.add(value);
            }
        }
        if (realType.equals(DTYPE_FLOAT32)) {
            for (int i = 0; i < byteArray.length; i += 4) {
                byte[] valueTmp = Arrays.copyOfRange(byteArray, i, i + 4);
                Object value = byteArrayToValue(valueTmp, realType);
                valueList.add(value);
            }
        } else {
            return valueList;
        }
        return valueList;
    }

    /**
     * Big-endian assembly: each step shifts the value left 8 bits and ORs in the next byte masked
     * to 0..255. So bytes 00 00 01 02 give 258, and a leading byte of 80 or above makes the int
     * negative.
     */
    public int byteArrayToLong(byte[] data) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = 8;
            value <<= shift;
            value |= data[i] & 0xFF;
        }
        return value;
    }

    /**
     * Same assembly over two bytes into an int, with no sign extension, so FF FE gives 65534, not
     * -2.
     */
    public int byteArrayToShort(byte[] data) {
        int value = 0;
        for (int i = 0; i < 2; i++) {
            int shift = 8;
            value <<= shift;
            value |= data[i] & 0xFF;
        }
        return value;
    }

    /**
     * Assembles four bytes big-endian into the raw bits of an IEEE 754 float; 3F 80 00 00 gives
     * 1.0f.
     */
    public float byteArrayToFloat(byte[] data) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = 8;
            value <<= shift;
            value |= data[i] & 0xFF;
        }
        return Float.intBitsToFloat(value);
    }

    /**
     * Reads one value with DataInputStream, which uses big-endian order. An unknown code, or too
     * few bytes for the type, leaves the Integer 0 default as the result.
     */
    public Object byteArrayToValue(byte[] data, String dtype) {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        Object value = 0;
        try {
            if (dtype.equals(DTYPE_INT32)) {
                value = dis.readInt();
            } else if (dtype.equals(DTYPE_INT16)) {
                value = dis.readShort();
            } else if (dtype.equals(DTYPE_FLOAT32)) {
                value = dis.readFloat();
            }
            dis.close();
        } catch (IOException e) {
            try {
                dis.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Byte width per sample code; -1 for any other string, which headerFitsFile treats as a
     * mismatch.
     */
    private int checkItemsize(String dt) {
        if (dt.equals(DTYPE_FLOAT32)) {
            return 4;
        } else if (dt.equals(DTYPE_INT32)) {
            return 4;
        } else if (dt.equals(DTYPE_INT16)) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Reads a headerless three-dimensional file pair. filePath + ".ini" gives np, np1, np2 and the
     * sample code dateType, and filePath + ".fid" holds np * np1 traces of np2 complex points,
     * with no file or block headers. Traces are laid out row-major, fid[i][j] taking trace i * np1
     * + j, and real and imaginary values stay interleaved rather than split. Example: np=4, np1=3,
     * np2=100 reads 12 traces of 200 values, and fid[2][1] comes from trace 7.
     */
    public float[][][] readNUS3Dfid(String filePath) {
        // read the dimensions and data type from the .ini file, then the traces from the .fid file
        File configureFile = new File(filePath + ".ini");
        Map<String, String> paraConfigureMap = FileOperator.readTxtFile(configureFile.getAbsolutePath());
        int np = Integer.valueOf(paraConfigureMap.get("np"));
        int np1 = Integer.valueOf(paraConfigureMap.get("np1"));
        int np2 = Integer.valueOf(paraConfigureMap.get("np2"));
        // dateType is used directly as the sample code, so it must be one of ">f4", ">i4" or ">i2"
        // for get_trace to get a positive item size.
        String dateType = paraConfigureMap.get("dateType");

        Object[][] data = null;
        File fidFile = new File(filePath + ".fid");
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(fidFile);
            // nblocks and pts take the place of header values, and nbheaders of 0 means no block
            // header is skipped before each trace.
            int nblocks = np * np1;
            int pts = np2 * 2;
            int nbheaders = 0;
            String dt = dateType;
            boolean read_blockhead = false;
            data = get_nblocks(fileInputStream, nblocks, pts, nbheaders, dt, read_blockhead);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        float[][][] fid = new float[np][np1][np2*2];
        for (int i = 0; i < np; i++) {
            for (int j = 0; j < np1; j++) {
                for (int k = 0; k < np2*2; k++) {
                    // Number.floatValue converts whichever boxed type the sample code produced.
                    fid[i][j][k] = ((Number) data[i * np1 + j][k]).floatValue();
                }
            }
        }
        return fid;
    }
}
