/*
 * Parses print-layout XML from a file, stream or string into page-part models and a page setup,
 * and converts parameter lists to and from the sectioned text shown in the print page's parameter
 * box. Each public reader builds a parser through createReader, parses, then passes the dom4j
 * Document to readLayout(Document) or getPageSetup(Document); both accept only a root whose name
 * attribute is "printLayout". getParamInfo2 writes "=== section ===" blocks of "name: value"
 * lines, and getParamModels reads text of that shape back into typed models. The workspace methods
 * read colours and visibility flags off the live print figures, and getAcqParams/getProcParams
 * depend on getPrintParams finding the active print editor.
 */
package com.solrotra.nmr.process.prints.paramedit;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.model.helper.ProjectionFigRender;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.layoutmodel.PrintParamModel;
import com.solrotra.nmr.process.prints.layoutmodel.PrintWSLayoutModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.ParamsModel;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintHorizontalAxis;
import com.solrotra.nmr.process.prints.models.PrintHorizontalProjection;
import com.solrotra.nmr.process.prints.models.PrintIntegration;
import com.solrotra.nmr.process.prints.models.PrintMultiplet;
import com.solrotra.nmr.process.prints.models.PrintPeak;
import com.solrotra.nmr.process.prints.models.PrintProjection;
import com.solrotra.nmr.process.prints.models.PrintStruct;
import com.solrotra.nmr.process.prints.models.PrintStruct.ParamType;
import com.solrotra.nmr.process.prints.models.PrintVerticalAxis;
import com.solrotra.nmr.process.prints.models.PrintVerticalProjection;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.Paper;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Color;
import org.xml.sax.SAXException;

/**
 * 解析XML参数
 *
 */
public class ParamsReader {

	/**
	 * 创建不解析外部实体的XML读取器
	 */
	private SAXReader createReader(){
		// The three features turn off external general entities, external parameter entities and
		// loading of an external DTD; setFeature throws on the first unsupported feature, so any
		// features after it stay unset, the error is logged and the reader is still returned.
		SAXReader saxReader=new SAXReader();
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		return saxReader;
	}

	/**
	 * 从特定File读取页面布局启动参数
	 * @param file  页面布局启动参数存储文件
	 * @return
	 */
	public List<PrintLayoutModel> readLayout(File file){
		// A null or missing file returns null rather than an empty list, and a parse failure is
		// logged and also returns null, so callers must check for null.
		if(file==null||!file.exists()){
			return null;
		}
		SAXReader saxReader=createReader();
		try {
			Document document=saxReader.read(file);
			return readLayout(document);
		} catch (DocumentException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		return null;
	}

	/**
	 * 从输入流中读取页面布局启动参数
	 *
	 * @param  file  页面布局启动参数存储文件
	 * @return
	 */
	public List<PrintLayoutModel> readLayout(InputStream file) {
		// A null stream returns null; a parse failure is logged and gives null, the same contract
		// as the File overload.
		if (file == null) {
			return null;
		}
		SAXReader saxReader = createReader();
		try {
			Document document = saxReader.read(file);
			return readLayout(document);
		} catch (DocumentException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}

		return null;
	}
	
	/**
	 * 加载指定的xml字符串
	 */
	public List<PrintLayoutModel> readLayoutFromString(String layout){
		// A null or empty string returns null without invoking the parser.
		if(layout == null || layout.isEmpty())
			return null;
		
		Document document;
		try {
			document = createReader().read(new StringReader(layout));
			return readLayout(document);
		} catch (DocumentException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * 读取指定文档中的页面布局启动参数
	 *
	 * @param document   启动参数文档
	 * @return
	 */
	public List<PrintLayoutModel> readLayout(Document document){
		// The root must carry a name attribute equal to "printLayout"; any other name returns
		// null, while an empty list means the root had no part children.
		Element root=document.getRootElement();
		if(!root.attributeValue("name").equals("printLayout")){
			return null;
		}
		
		List<PrintLayoutModel> result=new ArrayList<PrintLayoutModel>();
		// Each <part> child becomes one PrintLayoutModel, added to the result in document order.
		Iterator iter = root.elementIterator("part");
        while(iter.hasNext())
        {
        	Element partElement=(Element)iter.next();	
        	
        	String partName=partElement.attributeValue("name");
        	PrintLayoutModel model=new PrintLayoutModel();
        	model.setName(partName);
        	// x, y, width and height are required: a missing or non-numeric value makes
        	// Double.parseDouble throw, and nothing here catches it.
        	model.setX(Double.parseDouble(partElement.attributeValue("x")));
        	model.setY(Double.parseDouble(partElement.attributeValue("y")));
        	model.setWidth(Double.parseDouble(partElement.attributeValue("width")));
        	model.setHeight(Double.parseDouble(partElement.attributeValue("height")));
        	// An absent isShow defaults to "t" (shown) and an absent text defaults to the empty
        	// string, so these two fields are never null.
        	String isShow = partElement.attributeValue("isShow")==null?"t":partElement.attributeValue("isShow");
        	model.setIsShow(isShow);
        	String text =partElement.attributeValue("text")==null?"":partElement.attributeValue("text");
        	model.setText(text);
        	// Title, params and parts whose names start with text, esign or pagination get a font
        	// and colour; the font value "boldface" is stored as "Arial/14/0", any other value is
        	// stored as given (null if absent), and the colour defaults to gray's RGB string.
        	if("title".equals(partName)||"params".equals(partName)||partName.startsWith("text") ||partName.startsWith("esign")||partName.startsWith("pagination")){
        		model.setFont("boldface".equals(partElement.attributeValue("font"))?"Arial/14/0":partElement.attributeValue("font"));
        		model.setColor(partElement.attributeValue("color")==null?ColorConstants.gray.getRGB().toString():partElement.attributeValue("color"));
        		
        		if(partName.startsWith("text")){//解析文本
        			// The text-format copy is the raw attribute, so unlike the text field it stays
        			// null when the attribute is absent.
        			model.setTextFormat(partElement.attributeValue("text"));            	
                }else if("params".equals(partName)){//解析参数
                	// The params part replaces the gray default with black when no colour is
                	// given; then every <param> inside a <type name=...> group takes that group's
                	// type, e.g. a group with params "a" and "b" yields two models sharing one
                	// ParamType.
                	model.setColor(partElement.attributeValue("color")==null?ColorConstants.black.getRGB().toString():partElement.attributeValue("color"));
                	Iterator iterParams = partElement.elementIterator("type");
		            List<PrintParamModel> paramsList=new ArrayList<PrintParamModel>();
		            while(iterParams.hasNext()){
		            	Element paramsElement=(Element)iterParams.next();
		            	String type = paramsElement.attributeValue("name");
		            	
		            	Iterator iterParam = paramsElement.elementIterator("param");
		            	while(iterParam.hasNext()){
		            		Element paramElement = (Element)iterParam.next();
		            		PrintParamModel params=new PrintParamModel();

		            		params.setType(ParamType.nameFileToEnum(type));
		            		params.setName(paramElement.attributeValue("name"));
		            		params.setValue(paramElement.attributeValue("value"));
		                	
		                	paramsList.add(params);
		            	}
		            }
		            model.setParams(paramsList);
            	}   			    			
        	}else if("workspace".equals(partName)){
        		// A workspace part defaults to a white background and isSquare "f"; each nested
        		// <type> becomes a PrintWSLayoutModel with attributes copied verbatim (null when
        		// absent), except isShow, which defaults to "t".
        		model.setColor(partElement.attributeValue("color")==null?ColorConstants.white.getRGB().toString():partElement.attributeValue("color"));	
        		model.setIsSquare(partElement.attributeValue("isSquare") == null ? "f" : partElement.attributeValue("isSquare"));
        		Iterator iterWorkspace = partElement.elementIterator("type");
        		List<PrintWSLayoutModel> printWSLayoutModels=new ArrayList<PrintWSLayoutModel>();
        		while(iterWorkspace.hasNext()){
        			Element workspaceElement=(Element)iterWorkspace.next();
        			
        			PrintWSLayoutModel printWSLayoutModel = new PrintWSLayoutModel();
                	printWSLayoutModel.setName(workspaceElement.attributeValue("name"));
                	printWSLayoutModel.setColor(workspaceElement.attributeValue("color"));
                	printWSLayoutModel.setColor2(workspaceElement.attributeValue("color2"));
                	printWSLayoutModel.setLineWidth(workspaceElement.attributeValue("lineWidth"));
                	printWSLayoutModel.setXUnit(workspaceElement.attributeValue("xUnit"));
                	printWSLayoutModel.setYUnit(workspaceElement.attributeValue("yUnit"));
                	isShow = workspaceElement.attributeValue("isShow")==null?"t":workspaceElement.attributeValue("isShow");
                	printWSLayoutModel.setIsShow(isShow);
                	printWSLayoutModels.add(printWSLayoutModel);
            	}
        		model.setWorkspace(printWSLayoutModels);
        	}        	            	
        	// Parts whose names match neither branch are still added, carrying only the common
        	// geometry, isShow and text fields.
        	result.add(model);        	
        }
        
		return result;
	}


	/**
	 * 从File中读取页面设置(页面规格、页面方向、页边距)
	 * @param  file   存储页面设置信息的文件
	 * @return
	 */
	public PageSetup getPageSetup(File file){
		// Same contract as readLayout(File): a null or missing file and parse errors both give
		// null.
		if(file==null||!file.exists()){
			return null;
		}
		SAXReader saxReader=createReader();
		try {
			Document document = saxReader.read(file);
			return getPageSetup(document);
		} catch (DocumentException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * 从字符串中读取页面设置(页面规格、页面方向、页边距)
	 */
	public PageSetup getPageSetup(String layout){
		// A null or empty string returns null; otherwise the parsed document goes through the same
		// private reader as the File overload.
		if(layout == null || layout.isEmpty())
			return null;
		Document document = null;
		try {
			document = createReader().read(new StringReader(layout));
			return getPageSetup(document);
		} catch (DocumentException e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		return null;
	}

	/**
	 * 从指定的document中读取页面设置(页面规格、页面方向、页边距)
	 *
	 * @param document   启动参数文档
	 * @return
	 */
	private PageSetup getPageSetup(Document document) {

		if(document == null)
			return null;
        // All of the body runs inside one try, so any exception below is logged and results in
        // null rather than a partial setup.
        PageSetup pageSetup = null;
        try {
			Element root=document.getRootElement();
	        if(!root.attributeValue("name").equals("printLayout")){
	            return null;
	        }
	        //纸张格式
	        String paperName=root.attributeValue("paper");
	        //页面方向
	        int orientation = stringToNumber(root.attributeValue("orientation"));
	        //左边距
	        int left=15;
	        //右边距
	        int right=15;
	        //顶部边距
	        int top=15;
	        //底部边距
	        int bottom=15;
	        // Each margin keeps its default of 15 unless its attribute is present; a non-integer
	        // value makes Integer.valueOf throw, and the catch below then discards the whole
	        // setup.
	        if(root.attribute("left")!=null)
	        	left=Integer.valueOf(root.attributeValue("left"));
	        if(root.attribute("right")!=null)
	        	right=Integer.valueOf(root.attributeValue("right"));
	        if(root.attribute("top")!=null)
	        	top=Integer.valueOf(root.attributeValue("top"));
	        if(root.attribute("bottom")!=null)
	        	bottom=Integer.valueOf(root.attributeValue("bottom"));  
	        
	        pageSetup = new PageSetup();
	        pageSetup.setPaper(Paper.getPaper(paperName));
	        pageSetup.setOrientation(orientation);
	        pageSetup.setMargin(left, right, top, bottom);
	        
	       return pageSetup;
		} catch (Exception e) {
			// This also catches a root without a name attribute, whose null value would fail the
			// equals check above.
			NmrDPLog.proLogger().error(e.toString());
		}
		
		return null;
	}


	/**
	 * 获取参数信息
	 *
	 * @param layoutModel  参数布局模型
	 * @param dimension  维度
	 * @return
	 */
	public String getParamInfo(PrintLayoutModel layoutModel,CommonStruct.Dimension dimension){
		// A layout model with no parameter list yields the empty string rather than null.
		List<PrintParamModel> paramModel=layoutModel.getParams();
        if(paramModel!=null){
            return getParamInfo2(paramModel,dimension);
        }
        return "";
    }
	
	/**
	 * 获取参数信息(只是参数模型集合转成字符串)
	 */
	public String getParamInfo2(List<PrintParamModel> paramModel,CommonStruct.Dimension dimension){
		// The one-dimensional branch emits four sections in the fixed order basic, pulse sequence,
		// acquisition, processing; any other dimension emits six. Each section is a "=== name ==="
		// header followed by "\n" plus "name: value" for each matching model in input order, and
		// sections are joined by a blank line. Empty sections keep their header. For example,
		// BASIC a=1 and PROC b=2 give the basic header, "a: 1", two empty headers, then the
		// processing header and "b: 2".
		List<String> basicparams=new ArrayList<String>();
		List<String> pulseparams=new ArrayList<String>();
		List<String> procparams=new ArrayList<String>();
		List<String> acquparams=new ArrayList<String>();
		
        if (CommonStruct.Dimension.DIM_1==dimension) {
            StringBuffer basic=new StringBuffer("=== "+PrintStruct.ParamType.BASIC.getNameShow()+" ===");
            StringBuffer pulse=new StringBuffer("=== "+PrintStruct.ParamType.PULSESEQUENCE.getNameShow()+" ===");
            StringBuffer acquistion=new StringBuffer("=== "+PrintStruct.ParamType.ACQU.getNameShow()+" ===");
            StringBuffer processing=new StringBuffer("=== "+PrintStruct.ParamType.PROC.getNameShow()+" ===");
            
            // Models whose type is not one of the four one-dimensional types, such as the F1/F2
            // types, are dropped from the 1D text.
            for(PrintParamModel model:paramModel){
                if(model.getType()==PrintStruct.ParamType.BASIC){
                    basicparams.add(model.getName()+": "+model.getValue());
                
                }else if (model.getType()==PrintStruct.ParamType.PULSESEQUENCE) {
                    pulseparams.add(model.getName()+": "+model.getValue());
                   
                }else if (model.getType()==PrintStruct.ParamType.ACQU) {
                    acquparams.add(model.getName()+": "+model.getValue());
                    
                }else if (model.getType()==PrintStruct.ParamType.PROC) {
                    procparams.add(model.getName()+": "+model.getValue());
                    
                }              
            }
            
            for(String b:basicparams){
                basic.append("\n");
                basic.append(b);
            }
            for(String p:pulseparams){
                pulse.append("\n");
                pulse.append(p);
            }
            for(String acqu:acquparams){
                acquistion.append("\n");
                acquistion.append(acqu);
            }
            for(String proc:procparams){
                processing.append("\n");
                processing.append(proc);
            }
            
            return basic.toString()+"\n\n"+pulse.toString()+"\n\n"+acquistion.toString()+"\n\n"+processing.toString();
        }else {
			// In the multi-dimensional branch the plain ACQU and PROC types are ignored; only
			// F1/F2 acquisition and processing are kept, each in its own list.
			List<String> procparams_f2 = new ArrayList<String>();
			List<String> acquparams_f2 = new ArrayList<String>();
            
            StringBuffer basic=new StringBuffer("=== "+PrintStruct.ParamType.BASIC.getNameShow()+" ===");
            StringBuffer pulse=new StringBuffer("=== "+PrintStruct.ParamType.PULSESEQUENCE.getNameShow()+" ===");
            
            StringBuffer acquistion=new StringBuffer("=== "+PrintStruct.ParamType.F1ACQU.getNameShow()+" ===");
            StringBuffer processing=new StringBuffer("=== "+PrintStruct.ParamType.F1PROC.getNameShow()+" ===");
			StringBuffer acquistion_f2 = new StringBuffer("=== "+PrintStruct.ParamType.F2ACQU.getNameShow()+" ===");
			StringBuffer processing_f2 = new StringBuffer("=== "+PrintStruct.ParamType.F2PROC.getNameShow()+" ===");
            
            for(PrintParamModel model:paramModel){
                if(model.getType()==PrintStruct.ParamType.BASIC){
                    basicparams.add(model.getName()+": "+model.getValue());
                
                }else if (model.getType()==PrintStruct.ParamType.PULSESEQUENCE) {
                    pulseparams.add(model.getName()+": "+model.getValue());                   
			}else if (model.getType()==PrintStruct.ParamType.F2ACQU) {
				acquparams_f2.add(model.getName()+": "+model.getValue());
            }else if(model.getType()==PrintStruct.ParamType.F1ACQU) {
                acquparams.add(model.getName()+": "+model.getValue());
			}else if (model.getType()==PrintStruct.ParamType.F2PROC) {
				procparams_f2.add(model.getName()+": "+model.getValue());
                }else if (model.getType()==PrintStruct.ParamType.F1PROC) {
                    procparams.add(model.getName()+": "+model.getValue());
                }              
            }
            
            for(String b:basicparams){
                basic.append("\n");
                basic.append(b);
            }
            for(String p:pulseparams){
                pulse.append("\n");
                pulse.append(p);
            }
            for(String acqu:acquparams){
                acquistion.append("\n");
                acquistion.append(acqu);
            }
            for(String proc:procparams){
                processing.append("\n");
                processing.append(proc);
            }
			for(String acqu:acquparams_f2){
				acquistion_f2.append("\n");
				acquistion_f2.append(acqu);
            }
			for(String proc:procparams_f2){
				processing_f2.append("\n");
				processing_f2.append(proc);
            }
            
			// F2 sections are placed before their F1 counterparts, so the order is basic, pulse,
			// F2 acquisition, F1 acquisition, F2 processing, F1 processing.
			return basic.toString()+"\n\n"+pulse.toString()+"\n\n"+acquistion_f2.toString()+"\n\n"+acquistion.toString()+"\n\n"+processing_f2.toString()+"\n\n"+processing.toString();
        }       
    }
	
	
	/**
	 * 将参数字符串解析为参数模型集合
	 */
	public List<PrintParamModel> getParamModels(String[] params) {
		// Never returns null: null or empty input gives an empty list.
		List<PrintParamModel> paramModelList = new ArrayList<PrintParamModel>();        
        if(params==null||params.length==0){
            return paramModelList;
        }

        // The current type starts as ACQU, so "name: value" lines that appear before any section
        // header are typed as acquisition.
        ParamType type=PrintStruct.ParamType.ACQU;
        for(String para:params){
            // Header detection uses contains and the first match wins, so the F1/F2 names are
            // tested before the plain ACQU and PROC names. A parameter line whose text contains
            // any section name is taken as a header and produces no model. Lines that match no
            // header and have no colon are skipped.
            if(para.contains(PrintStruct.ParamType.BASIC.getNameShow()))
                type=PrintStruct.ParamType.BASIC;
            else if(para.contains(PrintStruct.ParamType.PULSESEQUENCE.getNameShow()))
                type=PrintStruct.ParamType.PULSESEQUENCE;
            else if(para.contains(PrintStruct.ParamType.F1ACQU.getNameShow()))
                type=PrintStruct.ParamType.F1ACQU;
            else if(para.contains(PrintStruct.ParamType.F2ACQU.getNameShow()))
                type=PrintStruct.ParamType.F2ACQU;
            else if(para.contains(PrintStruct.ParamType.F1PROC.getNameShow()))
                type=PrintStruct.ParamType.F1PROC;
            else if(para.contains(PrintStruct.ParamType.F2PROC.getNameShow()))
                type=PrintStruct.ParamType.F2PROC;
            else if(para.contains(PrintStruct.ParamType.ACQU.getNameShow()))
                type=PrintStruct.ParamType.ACQU;
            else if(para.contains(PrintStruct.ParamType.PROC.getNameShow()))
                type=PrintStruct.ParamType.PROC;
            else if(para.contains(":")){
                // The split happens at the first colon, so values may contain colons: "time:
                // 12:30" gives name "time" and value "12:30"; a trailing colon gives an empty
                // value, and both parts are trimmed.
                int index=para.indexOf(":");
                String paraName=para.substring(0,index);
                String paraValue = "";
                if(index!=para.length()-1)
                	paraValue = para.substring(index+1);               
                
                PrintParamModel model = new PrintParamModel(paraName.trim(), paraValue.trim(), type);
                paramModelList.add(model);	 
            }
        }
        
        return paramModelList;
	}

	
	/**
	 * 获取工作区参数 t:代表显示
	 */
	public List<PrintWSLayoutModel> getWorkSpaceModels(PWorkspaceContainer pWorkspaceContainer) {
		// Only the first PrintDiagData child is used, and with none the list comes back empty.
		// Otherwise the output order is line, integral line, peak line, multiplet line, structure,
		// axis, grid, border.
		List<PrintDiagData> diagDatas = DPPrintUtils.getChildren(pWorkspaceContainer, PrintDiagData.class);
		List<PrintWSLayoutModel> pList = new ArrayList<PrintWSLayoutModel>();
		if(diagDatas.size() > 0){
			PrintDiagData diagData = diagDatas.get(0);
			DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
			
			List<PrintVerticalAxis> printVerticalAxis = DPPrintUtils.getChildren(pWorkspaceContainer, PrintVerticalAxis.class);
			List<PrintHorizontalAxis> printHorizontalAxis = DPPrintUtils.getChildren(pWorkspaceContainer, PrintHorizontalAxis.class);
			List<PrintAxis> printAxiss = new ArrayList<PrintAxis>();
			// This loop needs at least two vertical and two horizontal axes, added alternately as
			// vertical 0, horizontal 0, vertical 1, horizontal 1; fewer makes get(i) throw.
			for (int i = 0; i < 2; i++) {
				printAxiss.add(printVerticalAxis.get(i));
				printAxiss.add(printHorizontalAxis.get(i));
			}
			
			Color c = dfr.getForegroundColor();
			// The line entry carries the diagram foreground colour, a "t"/"f" flag taken from
			// isShowTitle, and the line width converted to a string.
			pList.add(new PrintWSLayoutModel("line", c.getRGB().toString(),dfr.isShowTitle()?"t":"f", diagData.getLineWidthF()+"",null));
			
			List<PrintIntegration> labels = DPPrintUtils.getChildren(diagData, PrintIntegration.class);
			if(labels.size() > 0){
				// The colour comes from the first integration child when one exists, otherwise the
				// buffered red; the shown flag always comes from the diagram renderer. Peaks and
				// multiplets follow the same pattern.
				pList.add(new PrintWSLayoutModel("integral line", labels.get(0).getLineColor().getRGB().toString(), dfr.isShowIntegralLines()?"t":"f"));
			}else{
				pList.add(new PrintWSLayoutModel("integral line", ResourcesBuffer.getRedColor().getRGB().toString(), dfr.isShowIntegralLines()?"t":"f"));
			}
			

			List<PrintPeak> peaks = DPPrintUtils.getChildren(diagData, PrintPeak.class);
			if(peaks.size() > 0){
				pList.add(new PrintWSLayoutModel("peak line", peaks.get(0).getLinecolor().getRGB().toString(),dfr.isShowPeaks()?"t":"f"));
			}else{//红色
				pList.add(new PrintWSLayoutModel("peak line", ResourcesBuffer.getRedColor().getRGB().toString(),dfr.isShowPeaks()?"t":"f"));
			}
			
			List<PrintMultiplet> multiplets = DPPrintUtils.getChildren(diagData, PrintMultiplet.class);
			if(multiplets.size() > 0){
				pList.add(new PrintWSLayoutModel("multiplet line", multiplets.get(0).getLineColor().getRGB().toString(),dfr.isShowMultiplets()?"t":"f"));
			}else{
				pList.add(new PrintWSLayoutModel("multiplet line", ResourcesBuffer.getRedColor().getRGB().toString(),dfr.isShowMultiplets()?"t":"f"));
			}
			
			PrintWSLayoutModel structureModel = new PrintWSLayoutModel();
			WsFigRender wsFr = (WsFigRender) pWorkspaceContainer.getFigureRender(); 
			structureModel.setName("structure");
			// The structure entry has only a name and the workspace renderer's structure flag; it
			// carries no colour.
			structureModel.setIsShow(wsFr.isShowStructure() ? "t" : "f");
			pList.add(structureModel);
						
			// The four axes are always added above, so this check always passes here. In "lrob"
			// the letters stand for left, right, top (o) and bottom, and each is replaced by t or
			// f according to its axis's visibility; since t and f are not in "lrob", a later
			// replacement can never overwrite an earlier one. For example, left and bottom visible
			// with right and top hidden gives "tfft".
			if(printAxiss.size()>0){
				String s = "lrob";
				String xUnit ="ppm";
				for(PrintAxis axis:printAxiss){
					if(axis.getFigureRender().isVisible()){//属性为显示
						// The unit is taken from the last visible axis in list order, and stays
						// "ppm" when no axis is visible.
						xUnit = axis.getUnit();
					}
					switch(axis.getOrient()){
					case LEFT:
						s = s.replace('l', axis.getFigureRender().isVisible()?'t':'f');
						break;
					case RIGHT:
						s = s.replace('r', axis.getFigureRender().isVisible()?'t':'f');
						break;
					case TOP:
						s = s.replace('o', axis.getFigureRender().isVisible()?'t':'f');
						break;
					case BOTTOM:
						s = s.replace('b', axis.getFigureRender().isVisible()?'t':'f');
						break;
					default:
						break;
					}
				}
				// The axis colour is that of the first list entry, i.e. the first vertical axis.
				pList.add(new PrintWSLayoutModel("axis", printAxiss.get(0).getColor().getRGB().toString(), s,null,xUnit));
			}
			
			pList.add(new PrintWSLayoutModel("grid", dfr.getGridColor().getRGB().toString(), dfr.isShowGird()?"t":"f"));
			pList.add(new PrintWSLayoutModel("border", dfr.getBorderColor().getRGB().toString(), dfr.isShowBorder()?"t":"f"));
			return pList;
		}
		return pList;
	}
	
	
	/**
	 * 获取 二维 工作区参数 t:代表显示
	 */
	public List<PrintWSLayoutModel> getWorkSpaceModels2D(PWorkspaceContainer pWorkspaceContainer) {
		List<PrintWSLayoutModel> pList = new ArrayList<PrintWSLayoutModel>();
		// Only the first PrintDiagData2D child is used, and with none the list comes back empty.
		// At least one horizontal and one vertical axis must exist, while projections are
		// optional.
		List<PrintDiagData2D> diagData2Ds = DPPrintUtils.getChildren(pWorkspaceContainer,PrintDiagData2D.class);
		if (diagData2Ds.size() > 0) {
			PrintDiagData2D diagData2D = diagData2Ds.get(0);
			DiagFigRender2D dfr = (DiagFigRender2D)diagData2D.getFigureRender();
			
			List<PrintVerticalAxis> printVerticalAxis = DPPrintUtils.getChildren(pWorkspaceContainer, PrintVerticalAxis.class);
			List<PrintHorizontalAxis> printHorizontalAxis = DPPrintUtils.getChildren(pWorkspaceContainer, PrintHorizontalAxis.class);
			List<PrintVerticalProjection> printVerticalProjections = DPPrintUtils.getChildren(pWorkspaceContainer, PrintVerticalProjection.class);
			List<PrintHorizontalProjection> printHorizontalProjections = DPPrintUtils.getChildren(pWorkspaceContainer, PrintHorizontalProjection.class);
			
			List<PrintAxis> printAxis = new ArrayList<PrintAxis>();			
			printAxis.add(printHorizontalAxis.get(0));
			printAxis.add(printVerticalAxis.get(0));			
			List<PrintProjection> printProjections = new ArrayList<PrintProjection>();			
			if(printVerticalProjections!=null&&!printVerticalProjections.isEmpty()){
				printProjections.add(printVerticalProjections.get(0));
			}			
			if(printHorizontalProjections!=null&&!printHorizontalProjections.isEmpty()){				
				printProjections.add(printHorizontalProjections.get(0));			
			}			
			
			//正线、负线
			pList.add(new PrintWSLayoutModel("line", dfr.getPositiveColor().getRGB().toString(), dfr.getNegativeColor().getRGB().toString(), null, null, null));
		
			//积分线
			List<PrintIntegration> labels = DPPrintUtils.getChildren(diagData2D, PrintIntegration.class);
			if (labels.size() > 0) {
				pList.add(new PrintWSLayoutModel("integral line", labels.get(0).getLineColor().getRGB().toString(), dfr.isShowIntegralLabels() ? "t" : "f"));
			} else {				
				pList.add(new PrintWSLayoutModel("integral line", ResourcesBuffer.getRedColor().getRGB().toString(), dfr.isShowIntegralLabels() ? "t" : "f"));
			}
						
			//峰线
			List<PrintPeak> peaks = DPPrintUtils.getChildren(diagData2D, PrintPeak.class);
			if (peaks.size() > 0) {
				pList.add(new PrintWSLayoutModel("peak line", peaks.get(0).getLinecolor().getRGB().toString(), dfr.isShowPeaks() ? "t" : "f"));
			} else {
				pList.add(new PrintWSLayoutModel("peak line", ResourcesBuffer.getRedColor().getRGB().toString(), dfr.isShowPeaks() ? "t" : "f"));
			}
			
			String color1 = "";
			String color2 = "";
			String s = "lrob";
			String xUnit = "";
			String yUnit = "";
			
			// Only RIGHT and BOTTOM axes are handled. A hidden axis sets its unit to "ppm", and an
			// orientation with no axis leaves the unit as "". color1 ends up as the colour of the
			// last axis in the list, the vertical one.
			for (PrintAxis axis : printAxis) {
				color1 = axis.getColor().getRGB().toString();
				switch (axis.getOrient()) {
				case RIGHT:
					s = s.replace('r', axis.getFigureRender().isVisible() ? 't' : 'f');
					yUnit = axis.getFigureRender().isVisible() ? axis.getUnit() : "ppm";
					break;
				case BOTTOM:
					s = s.replace('b', axis.getFigureRender().isVisible() ? 't' : 'f');
					xUnit = axis.getFigureRender().isVisible() ? axis.getUnit() : "ppm";
					break;
				default:
					break;
				}
			}
			
			// The left and top letters come from the projections rather than from axes, and color2
			// is the last projection's foreground, "" if there are none. Example: bottom visible,
			// right hidden, left projection visible and no top projection turns "lrob" into
			// "tfot".
			for (PrintProjection projection : printProjections) {
				ProjectionFigRender pfr = (ProjectionFigRender) projection.getFigureRender();
				color2 = pfr.getForegroundColor().getRGB().toString();
				switch (projection.getOrient()) {
				case LEFT:
					s = s.replace('l', pfr.isVisible() ? 't' : 'f');
					break;			
				case TOP:				
					s = s.replace('o', pfr.isVisible() ? 't' : 'f');				
					break;
				default:
					break;
				}
			}
			pList.add(new PrintWSLayoutModel("axis", color1, color2, s, xUnit, yUnit));		
			pList.add(new PrintWSLayoutModel("border", dfr.getBorderColor().getRGB().toString(), dfr.isShowBorder()?"t":"f"));
			return pList;
		}
		return pList;	
	}
	
	/**
	 * 获取参数中的所有 采集 部分参数
	 */
	public List<String> getAcqParams() {
		// Collecting starts after a line that contains the acquisition, basic or pulse-sequence
		// section name (the header itself is skipped) and stops at a line containing the
		// processing name. Each kept entry is the trimmed text before the first colon; blank lines
		// give an empty first part and are dropped, while a line with no colon is kept whole.
		String[] params = getPrintParams();
		
		List<String> paramList = new ArrayList<String>();
        // Null params, meaning no active print editor or no parameter box, give an empty list.
        if(params==null||params.length==0) return paramList;
		boolean isStart = false;
		for(int i = 0; i < params.length; i++){
			String para = params[i];
			if(para.contains(ParamType.ACQU.getNameShow()) || para.contains(ParamType.BASIC.getNameShow()) || 
					para.contains(ParamType.PULSESEQUENCE.getNameShow())){
				isStart = true;
				continue;
			}
			
			if(para.contains(ParamType.PROC.getNameShow())){//进入过程部分，停止收集
				isStart = false;
			}
			
			//过程前，保留参数名称
			if(isStart){
				String[] currParams = para.trim().split(":");								
				if(currParams.length>0&&!currParams[0].isEmpty()){
					paramList.add(currParams[0]);
				}
			}						
		}
		return paramList;
	}
	
	/**
	 * 获取参数中的所有 过程 部分参数
	 */
	public List<String> getProcParams() {
		String[] params = getPrintParams();
		
		List<String> paramList = new ArrayList<String>();
        if(params==null||params.length==0) return paramList;
		boolean isStart = false;
		for(int i = 0; i < params.length; i++){
			String para = params[i];
			// This method matches the literal words "PROCESSING" and "ACQUISITION" rather than the
			// ParamType display names; it collects from a processing header up to the next
			// acquisition header, using the same name extraction as getAcqParams.
			if(para.contains("PROCESSING")){//进入过程部分，开始收集
				isStart = true;
				continue;
			}
			
			if(para.contains("ACQUISITION")){//进入采集部分，停止收集
				isStart = false;
			}
			
			//过程部分内，保留参数名称
			if(isStart){
				String[] currParams = para.trim().split(":");								
				if(currParams.length>0&&!currParams[0].isEmpty()){
					paramList.add(currParams[0]);
				}
			}						
		}
		return paramList;
	}
	
	/**
	 * 获取当前打印界面参数 
	 */
	public String[] getPrintParams(){
		String[] params = null;
		// The active editor is cast to PrintGraphicalEditor, so this must only be called while a
		// print editor is active; with no active editor the result is null.
		PrintGraphicalEditor editor = (PrintGraphicalEditor) WorkbenchController.
				PrintUI.getActivePage().getActiveEditor();
		if(editor != null){
			List<DPElement> children = editor.getPrintContainer().getChildren();
			for (DPElement element : children) {
				// The first ParamsModel among the print container's children supplies the lines,
				// and null is returned if there is none.
				if(element instanceof ParamsModel){
					params = ((ParamsModel)element).getParamsInfo(); 
					break;
				}
			}
		}
		return params;
	}
	
	/**
	 * 将字符串转换为数字
	 *
	 * @param string  字符串标识
	 * @return
	 */
	private int stringToNumber(String string){
		// Mapping used for the page orientation: "portrait" gives 1, "landscape" gives 2, and null
		// or any other text gives 0.
		if("portrait".equals(string)){
			return 1;
		}else if("landscape".equals(string)){
			return 2;
		}
		return 0;
	}
}
