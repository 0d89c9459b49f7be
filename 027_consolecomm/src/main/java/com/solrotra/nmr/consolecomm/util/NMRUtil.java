/*
 * Derives spectrometer frequencies for NMR nuclei from a shared table whose rows hold a name, a
 * frequency ratio, a gyromagnetic ratio, a spin and a frequency offset. Each frequency method
 * reads the lock nucleus from the NMRGlobal singleton, maps "D" to the table's "H2", and scales
 * the lock frequency by the ratio of the target nucleus's table ratio to the lock nucleus's ratio.
 * getNUCLEUS replaces the whole static table with rows read from a config file, so any lookup made
 * after that call sees the file's rows instead of the built-in ones.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

public class NMRUtil {
	private static Logger log = LoggerFactory.getLogger(NMRUtil.class);

	/**
	 * Public, mutable table; ratios in column 1 are relative to H1 = 100, and row 1 must be H2
	 * because the frequency methods read NUCLEUS[1][1] as their default lock ratio.
	 */
	public static String[][] NUCLEUS = { // name, frequency ratio, gyromagnetic ratio, spin, frequency offset
			{ "H1", "100", "26.7522128", "1/2", "6" },
			{ "H2", "15.350609", "4.10662791", "1", "4" },
			{ "H3", "106.663974", "28.5349779", "1/2", "0" },
			{ "He3", "76.179437", "-20.3801587", "1/2", "0" },
			{ "Li6", "14.716086", "3.9371709", "1", "-3" }, 
			{ "Li7", "38.863797", "10.3977013", "3/2", "-3" },
			{ "Be9", "14.051813", "-3.759666","3/2", "10" },
			{ "B10", "10.743658", "2.8746786", "3", "-10" },
			{ "B11", "32.083974", "8.5847044", "3/2", "-10" },
			{ "C13", "25.14502", "6.728284", "1/2", "100" },
			{ "N14", "7.226317", "1.9337792", "1", "200" },
			{ "N15", "10.132913", "2.71077842", "1/2", "200" },
			{ "O17", "13.556457", "-3.62808","5/2", "650" },
			{ "F19", "94.094011", "25.18148", "1/2", "-100" },
			{"Ne21","7.894296", "-2.11308","3/2", "7" },
			{"Na23", "26.4519","7.0808493", "3/2", "-25" },
			{"Mg25", "6.121635", "-1.63887","5/2", "0" },
			{"Al27", "26.056859","6.9762715","5/2", "115" },
			{"Si29", "19.867187", "-5.319", "1/2", "-100" },
			{ "P31", "40.480742", "10.8394", "1/2", "-50" },
			{ "S33", "7.676", "2.055685","3/2", "750" },
			{"Cl35", "9.797909", "2.624198","3/2", "500" },
			{"Cl37", "8.155725", "2.184368","3/2", "500" },
			{"K39", "4.666373", "1.2500608", "3/2", "0" },
			{"K41", "2.561305","0.68606808", "3/2", "0" },
			{"Ca43", "6.730029", "-1.803069", "7/2", "0" },
			{ "Sc45", "24.291747", "6.5087973","7/2", "240" },
			{ "Ti47", "5.637534", "-1.5105", "5/2", "-170" },
			{ "Ti49", "5.639037", "-1.51095", "7/2", "-170" },
			{ "V50","9.970309", "2.670649", "6", "-500" },
			{ "V51","26.302948", "7.0455117", "7/2", "-1000" },
			{ "Cr53", "5.652496", "-1.5152", "3/2", "500" },
			{ "Mn55", "24.789218", "6.6452546", "5/2", "500" },
			{ "Fe57", "3.237778", "0.8680624", "1/2", "0" },
			{ "Co59", "23.727074", "6.332", "7/2", "5000" },
			{ "Ni61", "8.936051", "-2.3948", "3/2", "500" },
			{ "Cu63", "26.515473", "7.111789", "3/2", "0" },
			{"Cu65", "28.403693","7.60435", "3/2", "0" },
			{"Zn67", "6.256803", "1.676688", "5/2", "-1300" },
			{ "Ga69", "24.001354", "6.438855","3/2", "350" },
			{ "Ga71", "30.496704", "8.181171","3/2", "350" },
			{ "Ge73", "3.488315", "-0.9360303", "9/2", "0" },
			{ "As75", "17.122614", "4.596163", "3/2", "300" },
			{ "Se77", "19.071513", "5.1253857","1/2", "300" },
			{ "Se79", "19.165","-5.125", "7/2", "0" },
			{ "Br79", "25.05398", "6.725616","3/2", "1150" },
			{ "Br81", "27.006518","7.249776", "3/2", "1150" },
			{ "Kr83", "3.8476", "-1.0331", "9/2", "350" },
			{ "Rb85", "9.654943","2.592705","5/2", "100" },
			{ "Rb87", "32.720454","8.7864", "3/2", "100" },
			{ "Sr87", "4.333822", "-1.1639376", "9/2", "0" },
			{ "Y89", "4.900198","-1.3162791", "1/2", "0" },
			{ "Zr91", "9.296298","-2.49743","5/2", "0" },
			{ "Nb93", "24.47617","6.5674", "9/2", "-1000" },
			{"Mo95", "6.516926", "-1.751","5/2", "0" },
			{"Mo97", "6.653695", "-1.788","5/2", "0" },
			{ "Tc99", "22.508326", "6.046", "9/2", "0" },
			{ "Ru99", "4.605151", "-1.229", "5/2", "0" },
			{ "Ru101", "5.161369", "-1.377", "5/2", "0" },
			{ "Pd105", "4.5761", "-1.23", "5/2", "0" },
			{"Rh103", "3.186447", "-0.8468","1/2", "5000" },
			{ "Ag107", "4.047819", "-1.0889181","1/2", "650" },
			{ "Ag109","4.653533","-1.2518634","1/2", "650" },
			{ "Cd111", "21.21548", "-5.6983131", "1/2", "0" },
			{ "Cd113", "22.193175", "-5.9609155", "1/2","350" },
			{ "In113", "21.865755","5.8845", "9/2", "0" },
			{ "In115", "21.912629","5.8972", "9/2", "0" },
			{ "Sn115", "32.718749","-8.8013", "1/2", "0" },
			{ "Sn117", "35.632259","-9.58879","1/2", "0" },
			{ "Sn119", "37.290632","-10.0317", "1/2", "1000" },
			{ "Sb121", "23.930577","6.4435", "5/2", "-850" },
			{ "Sb123","12.959217", "3.4892", "7/2", "0" },
			{ "Te123", "26.169742", "-7.059098", "1/2", "1250" },
			{ "Te125", "31.549769", "-8.5108404", "1/2", "1250" },
			{ "I127", "20.007486", "5.389573", "5/2", "1750" },
			{ "Xe129", "27.810186", "-7.452103", "1/2", "-2000" },
			{ "Xe131", "8.243921","2.209076", "3/2", "0" },
			{ "Cs133", "13.116142", "3.5332539", "7/2", "50" },
			{ "Ba135", "9.934457", "2.6755",  "3/2", "100" },
			{ "Ba137", "11.112928",  "2.99295", "3/2", "100" },
			{ "La138","13.1943",  "3.557239", "5","0" },
			{ "La139", "14.125641",  "3.8083318","7/2", "450" },
			{ "Hf177", "4.007", "1.086", "7/2", "0" },
			{ "Hf179",  "2.517", "-0.6821","9/2", "0" },
			{ "Ta181", "11.9896", "3.2438", "7/2", "0" },
			{ "Re185", "22.5246", "6.1057", "5/2", "0" },
			{ "W183", "4.166387", "1.1282403","1/2", "-2000" },
			{ "Os187", "2.282331","0.6192895", "1/2", "0" }, 
			{ "Re187", "22.7516", "6.1682","5/2", "0" },
			{ "Os189", "7.7654", "2.10713", "3/2", "0" },
			{ "Ir191", "1.718","0.4812", "3/2","1500" },
			{ "Ir193", "1.871", "0.5227", "3/2", "1500" },
			{ "Pt195", "21.496784", "5.8385","1/2", "1500" },
			{ "Au197", "1.729", "0.47306", "3/2", "0" },
			{ "Hg199", "17.910822", "4.8457916", "1/2", "-1250" },
			{ "Hg201", "6.611583","-1.788769", "3/2", "0" },
			{ "Tl203", "57.1232","15.5393338", "1/2", "0" }, 
			{ "Tl205", "57.683838", "15.6921808", "1/2", "1500" },
			{ "Pb207", "20.920599","5.58046", "1/2","500" },
			{ "Bi209", "16.069288", "4.375", "9/2", "500" },
			{ "Pu239", "1.94", "7.26", "1/2","0" },
			{ "Pr141", "30.62", "8.1907", "5/2", "1000" },
			{ "Nd143", "5.45", "-1.457", "7/2", "0" },
			{ "Nd145", "3.36", "-0.898", "7/2", "0" },
			{ "Sm147", "4.17", "-1.115", "7/2", "0" },
			{ "Sm149", "3.44","-0.9192", "7/2", "0" },
			{ "Eu151", "24.86", "6.651", "5/2", "0" },
			{ "Eu153", "10.98","2.9369", "5/2", "0" },
			{ "Gd155", "3.07", "-0.82132", "3/2","0" },
			{ "Gd157", "4.03","-1.0769", "3/2", "0" },
			{ "Tb159", "24.04", "6.431", "3/2","0" },
			{ "Dy161", "3.44", "-0.9201", "5/2", "0" },
			{ "Dy163", "4.82", "1.289", "5/2", "0" },
			{ "Ho165", "21.34","5.71", "7/2", "0" },
			{ "Er167", "2.88", "-0.77157", "7/2", "0" },
			{ "Tm169","8.29", "-2.218", "1/2", "1500" },
			{ "Yb171", "17.499306","4.7288","1/2", "0" },
			{ "Yb173", "4.821", "-1.3025", "5/2", "0" },
			{ "Lu175", "11.404", "3.0552", "7/2", "0" },
			{ "Lu176", "8.131", "2.1684", "7","0" },
			{ "U235", "1.8414", "-0.52", "7/2", "0" }
	};							
	/**
	 * @param nuclear
	 *            nuclear name
	 * @param lockFrq
	 *            lock frequency
	 * @return nuclear frequency
	 */

	public static double getNuclearFrq(String nuclear, double lockFrq) {
	
		
		// Callers may pass "D" for deuterium, but the table names it "H2", so the name is
		// translated before lookup.
		if(nuclear.equals("D"))
		{
			nuclear = "H2";
		}
		String lockNuc = NMRGlobal.getInstance().getLockNucleus();
		if(lockNuc.equals("D"))					// NMRGlobal getLockNucleus uses D
												// but here it uses H2
		{
			lockNuc ="H2";
		}
		// get corresponding Ratio
		double lockNucRatio = Double.valueOf(NUCLEUS[1][1]); // set H2 ratio as
																// default
		for (int i = 0; i < NUCLEUS.length; i++) {
			for (String[] element : NUCLEUS) {
				if (lockNuc.equals(element[0])) {
					// If the lock nucleus is not in the table, the H2 ratio from row 1 stays as
					// the divisor.
					lockNucRatio = Math.abs(Double.valueOf(element[1]));
					break;
					
				}
				
			}
		}

		double nuclearFrqRatio = 0d;
		for (String[] element : NUCLEUS) {
			if (nuclear.equals(element[0])) {
				nuclearFrqRatio = Math.abs(Double.valueOf(element[1]));
				break;
			}
		}
		// A nucleus missing from the table leaves the ratio at 0, so 0 is returned as a "not
		// found" result instead of a frequency.
		if (nuclearFrqRatio < 1.e-4) {
			return 0;
		}

		// Example: H1 with an H2 lock at lockFrq 61.4 gives 100 * 61.4 / 15.350609 ≈ 399.984, in
		// the same units as lockFrq.
		double frq = nuclearFrqRatio * lockFrq / lockNucRatio;
		BigDecimal b = new BigDecimal(frq);
		// The double is converted to an exact BigDecimal and rounded half-up to 8 decimal places
		// before returning.
		return b.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
	}	
	
	/**
	 * Computes the same base frequency as getNuclearFrq(String, double), then shifts it by the
	 * offset column read as parts per million.
	 */
	public static double getNuclearFrqWithFreqOffset(String nuclear, double lockFrq) {
		
		if(nuclear.equals("D"))
		{
			nuclear = "H2";
		}
		String lockNuc = NMRGlobal.getInstance().getLockNucleus();
		if(lockNuc.equals("D"))					// NMRGlobal getLockNucleus uses D
												// but here it uses H2
		{
			lockNuc ="H2";
		}
		// get corresponding Ratio
		double lockNucRatio = Double.valueOf(NUCLEUS[1][1]); // set H2 ratio as
																// default
		for (String[] element : NUCLEUS) {
			if (lockNuc.equals(element[0])) {
				lockNucRatio = Math.abs(Double.valueOf(element[1]));
				break;
			}
		}

		double nuclearFrqRatio = 0d;
		
		double nucearFrqo = 0d;
		for (String[] element : NUCLEUS) {
			if (nuclear.equals(element[0])) {
				nuclearFrqRatio = Math.abs(Double.valueOf(element[1]));
				// Rows loaded by getNUCLEUS can have any column count, so the offset is only read
				// when all five columns exist; otherwise it stays 0 and only the base frequency is
				// returned.
				if (element.length == 5) {
					nucearFrqo = Double.valueOf(element[4]);
				} else {
					log.error("No frequency offset parameter for " + nuclear);
				}
				break;
			}
		}
		if (nuclearFrqRatio < 1.e-4) {
			return 0;
		}

		double frq = nuclearFrqRatio * lockFrq / lockNucRatio;
		// Example: C13 has offset 100, so a base of 100.576 gains 100.576 * 100 / 1e6 ≈ 0.0100576,
		// giving about 100.5861.
		if(nucearFrqo != 0.0)
		{
			double frqoHz = frq * nucearFrqo;
			frq += frqoHz / 1000000;
		}
		
		BigDecimal b = new BigDecimal(frq);
		return b.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
		
			
	}	

	/**
	 * Returns every table name, with "H2" shown as "D", reordered so the commonly used nuclei come
	 * first.
	 */
	public static String[] getNucFromSystem() {
		
		List<String> newNucs = new ArrayList<>();
		for(int i=0; i< NUCLEUS.length; i++)
		{
			if(NUCLEUS[i][0].equals("H2"))
			{
				newNucs.add("D");
			}
			else
			{
				newNucs.add(NUCLEUS[i][0]);
			}
		}
		// Any of these names absent from the table is skipped; the rest keep their table order
		// after them.
		String[] focusNucs = new String[]{"H1", "C13","N15", "P31", "F19", "O17", "D"};
		List<String> focusNucsList = Stream.of(focusNucs).collect(Collectors.toList());
		// Walking the focus list backwards while inserting at index 0 leaves the focus nuclei at
		// the front in the order listed here: H1, C13, N15, P31, F19, O17, D.
		for(int i=focusNucsList.size() -1; i>=0; i--)
		{
			if(newNucs.contains(focusNucsList.get(i)))
			{
				int index = newNucs.indexOf(focusNucsList.get(i));
				newNucs.add(0, newNucs.remove(index));
			}
		}
		
		return newNucs.toArray(new String[newNucs.size()]);
	}	
	
	/**
	 * Like getNuclearFrq(String, double), but also moves the result by the chemical shift of the
	 * given solvent for this nucleus.
	 */
	public static double getNuclearFrq(String nucleus, String solvent,
			double lockFrq) {
		
		String lockNuc = NMRGlobal.getInstance().getLockNucleus();
		if(lockNuc.equals("D"))					// NMRGlobal getLockNucleus uses D
												// but here it uses H2
		{
			lockNuc ="H2";
		}
		// The "D" to "H2" mapping happens before the chemical shift lookup, so ChemicalShiftUtil
		// receives "H2" rather than "D".
		if(nucleus.equals("D"))					// NMRGlobal getLockNucleus uses D
												// but here it uses H2
		{
			nucleus ="H2";
		}
		// get corresponding Ratio
		double lockNucRatio = Double.valueOf(NUCLEUS[1][1]); // set H2 ratio as
																// default
		for (int i = 0; i < NUCLEUS.length; i++) {
			for (String[] element : NUCLEUS) {
				if (lockNuc.equals(element[0])) {
					lockNucRatio = Math.abs(Double.valueOf(element[1]));
					break;
					
				}
				
			}
		}

		// The shift is in ppm; it is applied to the frequency below as a relative factor.
		double chemicalShift = ChemicalShiftUtil.getInstance()
				.getChemicalShift(solvent, nucleus); // ppm

		double zeroPPM_MHZ = lockFrq;

		double nuclearFrqRatio = 0d;

		for (String[] element : NUCLEUS) {
			// Unlike the other frequency methods, this match ignores case, so "c13" also finds
			// C13.
			if (nucleus.equalsIgnoreCase(element[0])) {
				nuclearFrqRatio = Math.abs(Double.valueOf(element[1]));
				break;
			}

		}
		if (nuclearFrqRatio < 1.e-4) {
			return 0;
		}

		double frq = nuclearFrqRatio * zeroPPM_MHZ / lockNucRatio;

		// Example: a shift of 77 ppm multiplies the frequency by 1.000077.
		frq *= (1.0 + chemicalShift * 1.e-6);

		BigDecimal bigFreq = new BigDecimal(frq);

		bigFreq = bigFreq.setScale(8, BigDecimal.ROUND_HALF_UP);

		double lockfreq = bigFreq.doubleValue();

		return lockfreq;

	}

	/**
	 * Returns the absolute value of column 2, so the sign is dropped (Si29 gives 5.319, not
	 * -5.319); an unknown name returns 0.
	 */
	public static double getGyromagneticRatio(String nuclear) {
		
		if(nuclear.equals("D"))					// NMRGlobal getLockNucleus uses D
		{										// but here it uses H2
			nuclear ="H2";
		}
		double nuclearFrqRatio = 0d;

		for (int i = 0; i < NUCLEUS.length; i++) {
			if (nuclear.equalsIgnoreCase(NUCLEUS[i][0])) {
				nuclearFrqRatio = Math
						.abs(Double.valueOf(NUCLEUS[i][2]));
				break;
			}

		}
		return nuclearFrqRatio;
	}
    

	/**
	 * Copies nucleus_info.txt from myClass's resources into the global config path, then loads it
	 * as the new table; if the file is still absent after the copy, the table is left unchanged.
	 */
	public static void  getNUCLEUS(Class<?> myClass)
	{
		// copy the default nucleus table to the global config path
		String fileName = "nucleus_info.txt"; 
		String relativePath = "/";
		String configPath =  SystemPathManager.getGlobalConfigPath().getAbsolutePath();
		ConfigFileManager.copyFileToSystemPath(myClass, relativePath + fileName, configPath);
		
		File file = new File(configPath, fileName); 
		if (!file.exists())
			return; 

		FileReader fr = null;
		BufferedReader br = null;
		
		List<String[]> list = new ArrayList<>();
		
		try {		
		
			fr = new FileReader(file);
			br = new BufferedReader(fr);
						
			String line = br.readLine();
			
			// reading stops at the first empty line
			while (line != null && !line.equals("")) {
				// Each line is split on commas and each field trimmed, so rows may have any number
				// of columns.
				String[] paramStr = new String[line.split(",").length];
				
				
				for(int i=0; i < line.split(",").length; i++ )
				{	
					paramStr[i] = line.split(",")[i].trim();								
				}
				
				
				
				list.add(paramStr);
				line = br.readLine();
			}

			
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		finally{
			try {
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}

		} 
		
		
		// Replaces the shared table for all later lookups; the file's row order therefore decides
		// which row the frequency methods read as the H2 default.
		NUCLEUS = list.toArray(new String[list.size()][]);
	}
	
	/**
	 * Lists the entry names in the system data folder auto/solvents, or an empty array when no
	 * path is returned.
	 */
	public static String[] getSolvents() {
		
		File file = ConfigFileManager.GetSystemDataPath("auto/solvents");
		if(file != null)
		{
			return file.list();
		}
		
		return new String[] {};
		
	}
	
	/**
	 * Returns the first nucleus, in getNucFromSystem order, whose frequency at the current lock
	 * frequency lies strictly between freq[0] and freq[1], or null if none does or fewer than two
	 * bounds are given.
	 */
	public String getNucByFreq(float[] freq)
	{
		if(freq.length < 2)
		{
			return null;
		}
		
		float min= freq[0];
		float max = freq[1];
		
		String[] nucArray = NMRUtil.getNucFromSystem();
		double lockFreq = NMRGlobal.getInstance().getLockFreq();
		for(int i=0; i<nucArray.length; i++)
		{
			String nucStr = nucArray[i];
			double nucFreq = NMRUtil.getNuclearFrq(nucStr, lockFreq);
			// Both bounds are exclusive; because focus nuclei come first, they win when several
			// nuclei fall in the range.
			if(min < nucFreq && nucFreq < max)
			{
				return  nucStr;
			}
		}

		return null;
	}
}
