package com.solrotra.nmr.process.prints.pycommand;

import com.solrotra.nmr.common.interfaces.py.IPyPrintCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.prints.auto.AutoPrintHandler;
import com.solrotra.nmr.process.prints.auto.AutoPrintModelCreator;

/**
 * Print command implementation for python data engine.
 */
public class PyPrintCmd extends PyCommand implements IPyPrintCmd {
    
    /**
     * Add text for experiment by coordinates.
     * @param text
     *           the text to be added.
     * @param x, the specified x-coordinate for text placement.
     * @param y, the specified y-coordinate for text placement.
     * @param color, the color to draw the text.
     * @param font, the font used  to draw the text.
     * @throws Exception 
     */
    @Override
    public void addPrintText(String text, Double x, Double y, String font,String color) throws Exception{
        // The lock and permission checks come first, before the template of the current experiment
        // is touched.
        this.verifyFileLock();
		this.verifyPermission("Print");
        // Acts on whichever data set is current in the Python data center, not on a path passed
        // in.
        String inPath = PythonDataCenter.getInstance().getCurrID().filePath;
        boolean isOk = new AutoPrintModelCreator().addTextToTemplate(inPath, text, x, y, font, color);
        // A false result is logged and turned into an exception so the Python caller sees the
        // failure.
        if (!isOk) {
        	NmrDPLog.proLogger().error("Failed to add text to experiment(" + inPath + ")!");
        	throw new Exception("Failed to add text to experiment(" + inPath + ")!");
        }
    }
    
    /**
     * Clear text of experiment.
     * @throws Exception 
     */
    @Override
    public void clearPrintText() throws Exception {
        this.verifyFileLock();
		this.verifyPermission("Print");
        String inPath = PythonDataCenter.getInstance().getCurrID().filePath;
        boolean isOk = new AutoPrintModelCreator().clearTextToTemplate(inPath);
        if (!isOk) {
        	NmrDPLog.proLogger().error("Failed to clear text from experiment(" + inPath + ")!");
        	throw new Exception("Failed to clear text from experiment(" + inPath + ")!");
        }
    }

    /**
     * Auto print
     * @param outFilePath, the directory of out put file. Full path.
     * @param type, the type of out put file.
     * @param resStyle, resolution style.
     * @param lineWidthMultiper1D, line width for one dimensional spectra.
     * @param lineWidthMultiper2D, line width for two dimensional spectra.
     * @param dpi, dot per inch.
     * @param isGray, is gray. 
     * @throws Exception
     */
	@Override
	public void autoPrint(String outFilePath, int type, double resStyle,
			double lineWidthMultiper1D, double lineWidthMultiper2D, double dpi, boolean isGray)
			throws Exception {
		
		this.verifyFileLock();
		this.verifyPermission("Print");
		// Guards the ordinal lookup below. The type indexes PrintType.values() directly, so
		// reordering that enum changes which format each number means.
		if (type < 0 || type > 4) {
			throw new Exception("Input type must be in [0,4]!");
		}

        String inFilePath = PythonDataCenter.getInstance().getCurrID().filePath;
        // A null or empty output path comes back as an empty string; otherwise the format's
        // extension may be appended.
        String outFilePathNew = checkFileName(outFilePath, CommonStruct.PrintType.values()[type]);
        // The line widths are narrowed to float here; resStyle and dpi pass through as doubles.
        boolean isOk = new AutoPrintHandler().execute(inFilePath, outFilePathNew, CommonStruct.PrintType.values()[type], 
        		resStyle, (float)lineWidthMultiper1D, (float)lineWidthMultiper2D, dpi, isGray);
        if (!isOk) {
        	NmrDPLog.proLogger().error("Failed to print experiment(" + inFilePath + ")!");
        	throw new Exception("Failed to print experiment(" + inFilePath + ")!");
        }
	}
	
	/**
	 * Appends the extension for the chosen format unless the path already ends with it. The check
	 * is case-sensitive: "out" with PDF becomes "out.pdf", and "out.PDF" becomes "out.PDF.pdf".
	 * Formats without a case here are returned unchanged.
	 */
	private String checkFileName(String inPath, CommonStruct.PrintType printType) {
		if(inPath==null || inPath.isEmpty()){
			return "";
		}
		switch (printType) {
		case PDF:
			if (!inPath.endsWith(".pdf")) {
				inPath = inPath + ".pdf";
			}
			break;
		case SVG:
			if (!inPath.endsWith(".svg")) {
				inPath = inPath + ".svg";
			}
			break;
		case PNG:
			if (!inPath.endsWith(".png")) {
				inPath = inPath + ".png";
			}
			break;
		case JPEG:
			if (!inPath.endsWith(".jpeg")) {
				inPath = inPath + ".jpeg";
			}
			break;
		case BMP:
			if (!inPath.endsWith(".bmp")) {
				inPath = inPath + ".bmp";
			}
			break;
		default:
			break;
		}
		return inPath;
    }

    /**
     * Add text for experiment by coordinates.
     * @param workspace4Python,  the workspace info.
     * @param text
     *           the text to be added.
     * @param x, the specified x-coordinate for text placement.
     * @param y, the specified y-coordinate for text placement.
     * @param color, the color to draw the text.
     * @param font, the font used  to draw the text.
     * @throws Exception 
     */
	@Override
	public void addPrintText(Object workspace4Python, String text, Double x,
			Double y, String font, String color) throws Exception {
		// The workspace variants act on the data set of the given workspace instead of the current
		// one, and check the lock on that same data ID.
		WorkSpace4Python workSpace4Python1 = null;
        if (workspace4Python!=null && workspace4Python instanceof WorkSpace4Python) {
        	workSpace4Python1 = (WorkSpace4Python) workspace4Python;
        }
        NmrDataID workSpaceId = workSpace4Python1.getNmrDataID();
        this.verifyFileLock(workSpaceId);
		this.verifyPermission("Print");
        String inPath = workSpaceId.filePath;
        boolean isOk = new AutoPrintModelCreator().addTextToTemplate(inPath, text, x, y, font, color);
        if (!isOk) {
        	NmrDPLog.proLogger().error("Failed to add text to experiment(" + inPath + ")!");
        	throw new Exception("Failed to add text to experiment(" + inPath + ")!");
        }
	}

    /**
     * Clear text of experiment.
     * @param workspace4Python,  the workspace info.
     * @throws Exception 
     */
	@Override
	public void clearPrintText(Object workspace4Python) throws Exception {
		// Same flow as clearPrintText(), but on the workspace's data set.
		WorkSpace4Python workSpace4Python1 = null;
        if (workspace4Python!=null && workspace4Python instanceof WorkSpace4Python) {
        	workSpace4Python1 = (WorkSpace4Python) workspace4Python;
        }
        NmrDataID workSpaceId = workSpace4Python1.getNmrDataID();
        this.verifyFileLock(workSpaceId);
		this.verifyPermission("Print");
        String inPath = workSpaceId.filePath;
        boolean isOk = new AutoPrintModelCreator().clearTextToTemplate(inPath);
        if (!isOk) {
        	NmrDPLog.proLogger().error("Failed to clear text from experiment(" + inPath + ")!");
        	throw new Exception("Failed to clear text from experiment(" + inPath + ")!");
        }
	}

    /**
     * Auto print
     * @param workspace4Python,  the workspace info.
     * @param outFilePath, the directory of out put file. Full path.
     * @param type, the type of out put file.
     * @param resStyle, resolution style.
     * @param lineWidthMultiper1D, line width for one dimensional spectra.
     * @param lineWidthMultiper2D, line width for two dimensional spectra.
     * @param dpi, dot per inch.
     * @param isGray, is gray. 
     * @throws Exception
     */
	@Override
	public void autoPrint(Object workspace4Python, String outFilePath,
			int type, double resStyle, double lineWidthMultiper1D,
			double lineWidthMultiper2D, double dpi, boolean isGray)
			throws Exception {
		// Same flow as autoPrint() above, except that the lock check and the input path come from
		// the given workspace. The type check runs after the lock and permission checks.
		WorkSpace4Python workSpace4Python1 = null;
        if (workspace4Python!=null && workspace4Python instanceof WorkSpace4Python) {
        	workSpace4Python1 = (WorkSpace4Python) workspace4Python;
        }
        NmrDataID workSpaceId = workSpace4Python1.getNmrDataID();
        this.verifyFileLock(workSpaceId);
		this.verifyPermission("Print");
		if (type < 0 || type > 4) {
			throw new Exception("Input type must be in [0,4]!");
		}
        String inFilePath = workSpaceId.filePath;
        String outFilePathNew = checkFileName(outFilePath, CommonStruct.PrintType.values()[type]);
        boolean isOk = new AutoPrintHandler().execute(inFilePath, outFilePathNew, CommonStruct.PrintType.values()[type], 
        		resStyle, (float)lineWidthMultiper1D, (float)lineWidthMultiper2D, dpi, isGray);
        if (!isOk) {
        	NmrDPLog.proLogger().error("Failed to print experiment(" + inFilePath + ")!");
        	throw new Exception("Failed to print experiment(" + inFilePath + ")!");
        }
	}
}
