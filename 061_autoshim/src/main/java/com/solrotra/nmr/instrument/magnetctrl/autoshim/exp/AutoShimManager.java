/*
 * Singleton that runs the search-shim experiment on the console through the IExpCtrlInterf and
 * IExpCommand OSGi services and collects its results. startSearchShim checks the system status and
 * inputs, then fills a SearchShimParam from AutoShimParamManager's coil, iteration and step lists.
 * It ensures searchshim.nmr exists and is under the size cap, prepares the experiment as type 11
 * and then submits the control command. Console data arrives in handleHttpData: type 18 lists are
 * pushed on the SWT thread to the content provider and the first table listener, and type 21 end
 * messages set the volatile finished and responded flags. Every service call follows the same get,
 * check, use and unget sequence.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.exp;

import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.SearchShimInfoParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.Activator;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamManager;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.searchshimdata.listener.ISearchShimDequeListener;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview.ShimCoilGroupContentProvider;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * searchshim 数据管理模块。包含控制的开始和数据的获取.
 *
 */
public class AutoShimManager implements IHttpDataListener {

	private static Logger log = LoggerFactory.getLogger(AutoShimManager.class);
	
	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static AutoShimManager manager = null;
	/** bundle 上下文对象 */
	private BundleContext context = null;
	
	/**
	 * Given the latest shim table rows on each type 18 message; listeners read them back from
	 * here.
	 */
	ShimCoilGroupContentProvider contentProvider = new ShimCoilGroupContentProvider();
	
	/**
	 * Held as a list, but handleHttpData only notifies the element at index 0.
	 */
	private List<ISearchShimDequeListener> listeners = new ArrayList<ISearchShimDequeListener>();
	
	/**
	 * Written from handleHttpData on the thread that delivers console data and read elsewhere,
	 * hence volatile; it holds the boolean parsed from field 4 of a type 21 message.
	 */
	private volatile boolean searchShimFinished = false;
	
	/**
	 * Cleared by controlSearchShim before submitting and set true when a searchshim end message
	 * arrives, so true means the console answered since the last submission.
	 */
	private volatile boolean isResponsed = false;
	
	/** 
	 * 获取SearchShimManager 的唯一实例。
	 * @return searchshimmanager的实例。
	 */
	public synchronized static AutoShimManager getInstance()
	{
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if (null == manager)
		{
			manager = new AutoShimManager();
		}
	
		return manager;
	}
	
	/**
	 * 设置bundle 上下文对象。
	 * @param context bundle 上下文。
	 */
	public void setContext(BundleContext context)
	{
		this.context = context;
	}
	
	/**
	 * 停止 searchshim。
	 * @return 如果停止成功, 返回true; 否则false.
	 */
	public boolean stopSearchShim()
	{
		// setContext, which Activator.start calls, must have run first, or no service can be
		// looked up.
		if ( null == context)
		{
			log.error("context == null");
			return false;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref)
		{
			log.error("ServiceReference == null");
			return false;
		}
		IExpCtrlInterf expService =(IExpCtrlInterf)context.getService(ref);
		if (null == expService)
		{
			log.error("IExpCtrlInterf == null");
			return false;
		}
		
		// ungetService is called on both outcomes, returning the use count that getService took.
		if (!expService.stopSearShim())
		{
			log.error("failed to stop search shim");
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * 向控制台提交searchshim控制命令。
	 * @param shimParam searchshim参数。
	 * @param nmrfilepath nmr文件路径。
	 * @param infilepath nmr文件内部路径。
	 * @param solvent 溶剂。
	 * @return 如果控制成功, 返回true; 否则false.
	 */
	public boolean controlSearchShim(SearchShimParam shimParam,
			                         String nmrfilepath,
			                         String infilepath,
			                         String solvent)
	{
		// Cleared first, even when the method then fails early, so an answer from an earlier run
		// is not taken as this run's reply.
		setResponsed(false);
		
		if (null == context)
		{
			log.error("context == null");
			return false;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref)
		{
			log.error("ref == null");
			return false;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if (null == expCtrlService)
		{
			log.error("expCtrlService == null");
			return false;
		}

		if (null != shimParam)
				
		{
			// The file path and inner path are the ones startSearchShim already passed to
			// prepareExp.
			if (!expCtrlService.controlSearchShim(0,
					                              shimParam,
					                              nmrfilepath,
					                              infilepath,
					                              solvent))
			{
				log.error("submit searchshim failed");
				context.ungetService(ref);
				return false;
			}
			
		
			context.ungetService(ref);
			return true;
		}
		else
		{
			log.error("shimParam == null");
			context.ungetService(ref);
			return false;
		}
	}
	
	/**
	 * 打开工作空间。
	 * @return true, 成功；否则，失败。
	 */
	public boolean openWorkspace()
	{
		// Opens the same auto-path searchshim.nmr that startSearchShim runs against, so the editor
		// shows that run's data.
		File autoPath	= SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (null == autoPath) 
		{
			log.error("autoPath == null");
			return false;
		}
		
		String nmrfile = autoPath.getAbsolutePath() + "/searchshim.nmr";
		// Backslashes become forward slashes, e.g. C:\auto\searchshim.nmr becomes
		// C:/auto/searchshim.nmr, matching the form startSearchShim builds.
		nmrfile = nmrfile.replace("\\", "/");
		
		String infilePath = "/";

		//打开editor前清除数据.
		clearSpectrum(nmrfile,infilePath);
		// Together with clearSpectrum, this fires the clear-diagrams event and nulls the cached
		// data before the editor opens, so old spectrum and FID are not shown.
		clearFid(nmrfile,infilePath);		
		NmrDataID nmrDataId = new NmrDataID(nmrfile, infilePath);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		DiagEditorInput dei = new DiagEditorInput(nmrDataId);
		dei.setShowStyle(0);

		try
		{
			// A null page, a refused workspace count or a failed initData all skip opening without
			// a message, and exceptions are only logged, so the method returns true in every case
			// after the auto path is found.
			if (null != page)
			{
				//检查是否还能打开工作空间。
				if (new OpenEditorHandler().verifyOpenedWorkSpaceNum())
				{
					if (OpenNmrEditorHelper.initData(dei.getNmrDataId())) {
						NMREditor editor = (NMREditor)page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");
						if (null != editor)
						{
							editor.setActiveEditorPage(3);
						}
						
						NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
						//根据获取的nmrdatacenter,若无打开则直接返回
						if (dataset != null) {
							// The global spectrum-reverse flag is copied into procpara's reverse
							// parameter, but only when both the set and the parameter exist.
							WorkSpace wks = (WorkSpace)dataset;
							//谱图反转
							ParameterSet procActiveParams = wks.getParameterSet("procpara");
		
							if (null != procActiveParams) {
								Parameter reverse	= procActiveParams.getParameter("reverse");
								if (null != reverse) {
									reverse.setValue(NMRGlobal.getInstance().isSpecReverse());
								}
							}
						}
					}
				}
			}
		}
		catch(Exception except)
		{
			log.warn("failed to open workspace.");
		}
		return true;
	}
	
	public void addSearchShimDequeListener(ISearchShimDequeListener listener)
	{
		if (this.listeners.size()  > 0)
		{
			for (int i = 0; i < this.listeners.size(); i++)
			{
				this.listeners.remove(i);
			}
		}
		// Appended at the end; handleHttpData only notifies whichever listener sits at index 0.
		this.listeners.add(listener);
	}
	
	public void removeSearchShimDequeListtener(ISearchShimDequeListener listener)
	{
		// Removes only the first occurrence; a listener that is not registered is ignored.
		if (this.listeners.contains(listener))
		{
			int index = this.listeners.indexOf(listener);
			if (index >= 0)
			{
				this.listeners.remove(index);
			}
		}
	}
	
	/**
	 * 设置searchshim 数据的监听器。
	 * @param  httplistener 数据监听器.
	 */
	public void setSearchShimDataListener(IHttpDataListener httplistener)
	{
		// Both registrations below pass this manager itself, whatever listener is given, so its
		// handleHttpData receives the data.
		if (null == context)
		{
			log.error("context == null");
			return;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref)
		{
			log.error("ref == null");
			return;
		}
		
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if (null == expCtrlService)
		{
			log.error("expCtrlService == null");
			return;
		}
		
		// Kind 18 carries the shim list and kind 21 the experiment-end info, as handleHttpData
		// reads them; a failure to add one does not stop the other.
		if (!expCtrlService.addHttpDataListener(18,  this))
		{
			log.error("failed to addHttpDataListener");
		}
		
		// 添加一个http监听器
		if (!expCtrlService.addHttpDataListener(21, this)) {
			log.error("failed to addHttpDataListener");
		}
		
		context.ungetService(ref);
	}

	/**
	 * 实现http数据的接收接口。
	 */
	public void handleHttpData(final int info,final Object data, Object minor) {
		// Type 18 work is posted to the SWT display thread because it feeds table views; asyncExec
		// returns at once, so the delivering thread does not wait.
		if (info == 18) {
			log.debug("handle search shim deque data " + info);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
				
					if (null == data) {
						log.error("searchshim data is invalid");
						NMRLog.error(Messages.AutoShimManager_error_handleData_failed);
						return ;
					}
					
					// Non-list data is ignored without a log entry, and list elements that are not
					// SearchShimInfoParam are skipped, so a mixed list yields only the matching
					// rows.
					if (data instanceof List) {
						List<?> shimDeque = (List<?>)data;
						List<SearchShimInfoParam> searchShimParams = new ArrayList<SearchShimInfoParam> ();
						for (int i = 0; i < shimDeque.size(); i++)
						{
							if (shimDeque.get(i) instanceof SearchShimInfoParam)
							{
								SearchShimInfoParam searchShimParam = (SearchShimInfoParam)shimDeque.get(i);
								searchShimParams.add(searchShimParam);
							}
						}
						
						contentProvider.setWorkingSetElems(searchShimParams);
						
						// Nothing is notified when no listener is registered.
						if (null != listeners && listeners.size() > 0)
						{
							listeners.get(0).updateTableViewData(contentProvider.getWorkingSetElems());
						}
					}
				 }
			});
		}
		else if (21 == info)
		{
			// 从console对object进行类型转化。以字符串类型传递过来，按照分割符分割字符串。
			String[] expInfos = (String[]) data;

			// Exactly five fields are required, with index 2 as the experiment type and index 4 as
			// the finished flag; e.g. field 2 "11" with field 4 "true" marks a completed
			// searchshim.
			if (expInfos.length != 5)
			{
				log.error("exp info is invalid. exp info length:"
						+ expInfos.length);

				return;
			}

			// 试验类型。
			String expType = expInfos[2];

			// 如果是searchshim 实验。
			if (expType.equals(String.valueOf(11)))
			{

				log.info("hand exp finished......exptype: searchshim.");

				// Boolean.valueOf gives true only for "true", ignoring case, so any other text,
				// including "1", records false.
				searchShimFinished = Boolean.valueOf(expInfos[4]);

				// The finished flag is written before this volatile write, so a thread that reads
				// isResponsed as true also sees the new finished value.
				isResponsed = true;
			}
		}
	}
	
	/**
	 * 启动searchshim.
	 * @param solvent 当前溶剂 
	 * @return true 启动成功; 否则，失败. 
	 */
	public boolean startSearchShim(String solvent, String shimCoils, String evaluatetype, String shimtype)
	{
		// With the mock setting on, the status check is skipped; otherwise only system status 1 or
		// 11 may start a run.
		if (GlobalConf.getInstance().useMoc()) {
		} else {
			if (NmrGlobal.getInstance().getSysStatus() != 1
					&& NmrGlobal.getInstance().getSysStatus() != 11) {
				log.warn("Current system status can not start srarch shim");
				NMRLog.warn(Messages.AutoShimManager_Warn_SystemStatus_CanNot_Start_SearchShim);
				return false;
			}
		}
		
		// Arguments must be non-null; an empty coil list or evaluate type aborts with a log entry.
		if (shimCoils.isEmpty())
		{
			log.error("Shim coils is invalid, please check the configfile.");
			return false;
		}
		
		if (evaluatetype.isEmpty()) {
			log.error("evaluate type is invalid");
			return false;
		}
		
		String iterations = "";		//迭代次数
		String steps = "";			//步长
		
		SearchShimParam shimParam = new SearchShimParam();	//将各个参数打包至shimParam中
		shimParam.shimCoils = shimCoils;
		shimParam.evaluateType = evaluatetype;
		shimParam.shimType = shimtype;
		
		// 根据匀场类型填充迭代参数
		if (shimtype.equals("tuning")) {
			List<String> shimCoilList = AutoShimParamManager.getInstance().getTuningShimCoils();
			List<String> iterationList = AutoShimParamManager.getInstance().getTuningIterations();
			List<String> stepList = AutoShimParamManager.getInstance().getTuningSteps();
			
			if (shimCoilList.size() <= 0 || iterationList.size() <= 0 ||  stepList.size() <= 0) {
				log.error("failed  to get searchshim parameter, please check the configfile.");
				return false;
			}
			
			int index = shimCoilList.indexOf(shimCoils);
			if (index >= 0) {
				iterations = iterationList.get(index);
				steps = stepList.get(index);
			}
			
			shimParam.iterations = iterations;
			shimParam.tuneSteps = steps;
			
		} else if (shimtype.equals("simplex")) {
			List<String> simplexShimCoils = AutoShimParamManager.getInstance().getSimplexShimCoils();
			List<String> simplexIterations = AutoShimParamManager.getInstance().getSimplexIterations();
			
			// Simplex needs non-empty coil and iteration lists of equal length; on mismatch both
			// lists are logged at debug level before aborting.
			if (simplexShimCoils.size() <= 0 || simplexShimCoils.size() != simplexIterations.size()) {
				StringBuffer sb = new StringBuffer("shimCoils:");
				for (String shimCoil : simplexShimCoils) {
					sb.append(shimCoil + "|");
				}
				
				log.debug(sb.toString());
				sb = new StringBuffer("iterations:");
				for (String iteration : simplexIterations) {
					sb.append(iteration + "|");
				}
				
				log.debug(sb.toString());
				log.error("simplex shimcoils is invalid");
				return false;
			}
			
			// Unlike tuning, a coil missing from the simplex list aborts, and no step value is
			// set.
			int index = simplexShimCoils.indexOf(shimCoils);
			if (index <= -1) {
				log.error("failed to get iterations of shim.");
				return false;
			}
			
			iterations = simplexIterations.get(index);
			shimParam.iterations = iterations;
		}
						
		// Any other shim type is submitted with only the coils, evaluate type and shim type
		// filled.
		return startSearchShim(shimParam, solvent);
	}
	
	/**
	 * 启动searchsim。
	 */
	public boolean startSearchShim(SearchShimParam shimParam, String solvent)
	{
		
		File autoPath	= SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
		if (null == autoPath) 
		{
			log.error("autoPath == null");
			return false;
		}
		
		String nmrfile = autoPath + "/searchshim.nmr";		//获取searchshim.nmr路径
		nmrfile = nmrfile.replace("\\", "/");	
		
		String infilePath = "/";			//搜索路径
		
		//-------开始监听文件大小是否超标---------------------
		File searchShimFile = new File(nmrfile);
		boolean isCopy = false;
		if(searchShimFile.exists()){
			//若存在，则判断大小是否超过5MB
			if((searchShimFile.length()/1024) > 5000){
				searchShimFile.delete();
				isCopy = true;				
			}					
		}else{			
			isCopy = true;
		}
		if(isCopy){
			// This is the same Q1/Q2 template choice as Activator.initConfig, applied whenever the
			// file was missing or just deleted.
			String consoleType = "Q1";			//获取控制台型号，显示区分Q1、Q2
			if (NMRGlobal.getInstance().isQ2ConsoleVersion())
			{
				consoleType = "Q2";
			}
			ConfigFileManager.copyFileToSystemPath(		//copy到searchshim.nmr中
					Activator.class,
					"/resource/" + consoleType + "/" +"searchshim.nmr",
					autoPath.getAbsolutePath(),
					false);
		}		
		//-------结束监听---------------------			
		
		if (!prepareExp(nmrfile, infilePath))		//调用expCommand.prepareExp(),准备实验
		{
			log.error("failed to prepare experiment");
			return false;
		}
		
		if (!controlSearchShim(shimParam,	//执行控制命令
				               nmrfile,		//nmr文件路径
				               infilePath,	//nmr文件内部路径
				               solvent))	//溶剂
		{
			log.error("Failed to start search shim.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检查当前溶剂。如果用于searchshim的溶剂与当前溶剂不一致。
	 * @param solvent searchshim数据部分指定的溶剂。
	 * @return true 继续; 否则，中断searchsim操作 .
	 */
	public boolean checkSolvent(String solvent)
	{
		// An empty solvent aborts without asking the user.
		if(solvent.isEmpty()){
			log.error("current solvent is invalid.");
			return false;
		}
		
		//获取当前溶剂
		if(!solvent.equals(NmrGlobal.getInstance().getSolvent()))
		{
			// The dialog blocks until answered and must run on the UI thread; declining returns
			// false and changes nothing.
			boolean isOk = MessageDialog.openQuestion(null , "Question", NLS.bind(Messages.AutoShimManager_change_solvent, NmrGlobal.getInstance().getSolvent(), solvent));

			if(!isOk)			
			{
				return  false;
			}
			else
			{				
				//修改xml文件内容					
				NmrListeners.getInstance().fireSolventChange(NmrGlobal.getInstance().getSolvent(),solvent);		
				// Listeners were notified while the old solvent was still current; the global
				// value is switched only now and then written to global.xml under the solvent key.
				NmrGlobal.getInstance().setSolvent(solvent);
				File globalFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");       	
				new GlobalConfigIO().modifyXmlFile(globalFile, "solvent", solvent);
			}
		 }		
		 return true;
	}
	
	/**
	 * 清除图谱数据.
	 */
	private void clearSpectrum(String nmrFilePath, String inFilePath)
	{
		
		// The diagram id is the two-element list of file path then inner path.
		List<String> id = new LinkedList<String>();
		id.add(nmrFilePath);
		id.add(inFilePath);		
		NmrListeners.getInstance().fireClearDiagrams(id);
		
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
		if(dataset != null)
		{
			WorkSpace ws = (WorkSpace)dataset;
			// The spectrum is cleared only if the dataset is already loaded; otherwise only the
			// event is fired.
			ws.setSpectrumData(null);			
		}				
	}
	
	/**
	 * 清除fid数据.
	 */
	private void clearFid(String nmrFilePath, String inFilePath)
	{
		List<String> id = new LinkedList<String>();
		id.add(nmrFilePath);
		id.add(inFilePath);		
		NmrListeners.getInstance().fireClearDiagrams(id);
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(new NmrDataID(nmrFilePath, inFilePath));
		
		if(dataset != null)
		{
			WorkSpace ws = (WorkSpace)dataset;
			ws.setFidData(null);			
		}		
	}
	
	/**
	 * @brief 移动试验队列中的试验顺序。 
	 * @param expNo 试验队列中的编号。
	 * @param operator 操作动作。
	 * @return 如果成功，返回true; 否则 返回false.
	 */
	public boolean moveExp(long expNo, int operator)
	{
		// expNo and operator are passed through unchanged, with the same lookup and release
		// sequence as stopSearchShim.
		if (null == context)
		{
			log.error("context == null");
			return false;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref)
		{
			log.error("ServiceReference == null");
			return false;
		}
		
		IExpCtrlInterf expService = (IExpCtrlInterf)context.getService(ref);
		if (null == expService)
		{
			log.error("IExpCtrlInterf == null");
			return false;
		}
		
		if (!expService.moveExp(expNo, operator))
		{
			log.error("failed to move experiment");
			context.ungetService(ref);
			return false;
		}
		
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * 向控制台询问当前激活试验队列信息。
	 */
	public void askExpList()
	{
		if (null == context)
		{
			log.error("context == null");
			return;
		}
		
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (null == ref)
		{
			log.error("ServiceReference == null");
			return;
		}
		
		IExpCtrlInterf expService = (IExpCtrlInterf)context.getService(ref);
		if (null == expService)
		{
			log.error("IExpCtrlInterf == null");
			return;
		}
		
		// The result only says whether the request was sent; a failure is logged and the reference
		// is still released.
		if (!expService.askDequeStatus())
		{
			log.error("failed to ask experiment deque.");
		}
		
		context.ungetService(ref);
	}
	
	/**
	 * 准备searchshim试验
	 * @param nmrfilepath nmr文件路径
	 * @param infilepath nmr文件内部路径
	 * @return 如果准备成功, 返回true; 否则false.
	 */
	private boolean prepareExp(String nmrfilepath, String infilepath)
	{
		// This method uses the Activator's static context rather than this manager's field, so it
		// works only after Activator.start.
		if (null == Activator.getContext())
		{
			log.error("failed to ge osgi context");
			return false;
		}
		
		ServiceReference expCommandRef = Activator.getContext().getServiceReference(IExpCommand.class.getName());
		
		if (null == expCommandRef)
		{
			log.error("failed to get expCommandRef");
			return false;
		}
		
		IExpCommand expCommandService = (IExpCommand)Activator.getContext().getService(expCommandRef);
		
		if (null == expCommandService)
		{
			Activator.getContext().ungetService(expCommandRef);
			log.error("failed to get expCommandService");
			return false;
		}
		
		
		// 11: searchshim 试验类型
		if (!expCommandService.prepareExp(nmrfilepath, infilepath, 11, 0))
		{
			Activator.getContext().ungetService(expCommandRef);
			log.error("failed to prepare experiment ");
			return false;
		}
		
		Activator.getContext().ungetService(expCommandRef);
		return true;
	}

	public boolean isSearchShimFinished() {
		return searchShimFinished;
	}

	public void setSearchShimFinished(boolean searchShimFinished) {
		this.searchShimFinished = searchShimFinished;
	}

	public boolean isResponsed() {
		return isResponsed;
	}

	/**
	 * Public, so callers can clear the flag themselves; controlSearchShim also clears it on each
	 * submission.
	 */
	public void setResponsed(boolean isResponsed) {
		this.isResponsed = isResponsed;
	}

	public void modifyGainInfoForNMRFile(File autoshimNmrFile) {
		try {
			if (null == autoshimNmrFile || !autoshimNmrFile.exists()) {
				log.error("null == autoshimNmrFile || !autoshimNmrFile.exists()");
				return;
			}
			
			WnmrIn wnmrin = new WnmrIn();
			WnmrOut wnmrout = new WnmrOut();
			
			// Both acquisition sets are read with the shared nmr file password, and either missing
			// aborts before any write; the lock set read later is optional.
			ParameterSet acquActiveParam = wnmrin.readParamSetInNmrFile(autoshimNmrFile, "acqupara", NmrUser.nmrfilePasswd, false);
			ParameterSet acquStatusParam = wnmrin.readParamSetInNmrFile(autoshimNmrFile, "acquparas",	NmrUser.nmrfilePasswd, false);
			
			if (null == acquActiveParam || null == acquStatusParam) {
				log.error("null == acquActiveParam || null == acquStatusParam");
				return;
			}
			
			Parameter gainParam;
			Map<String, String> attrMap;
			
			// Each present gain gets max set to 94.5 and its value raised by 32, e.g. 40.0 becomes
			// 72.0. The attributes are put back as a LinkedHashMap copy, which keeps key order.
			if (acquActiveParam.contains("gain")) {
				gainParam = acquActiveParam.getParameter("gain");
				attrMap = gainParam.getAttributes();
				
				attrMap.put("max", "94.5");
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				
				gainParam.setValue(gainParam.getDoubleValue() + 32);
				// Each set is written back on its own, so a later failure leaves the earlier
				// writes on disk.
				wnmrout.writeParameterSetInNmrFile(autoshimNmrFile, "acqupara", acquActiveParam, false);
			}
			
			if (acquStatusParam.contains("gain")) {
				gainParam = acquStatusParam.getParameter("gain");
				attrMap = gainParam.getAttributes();
				
				attrMap.put("max", "94.5");
				gainParam.setAttributes(new LinkedHashMap<String, String>(attrMap));
				
				gainParam.setValue(gainParam.getDoubleValue() + 32);
				wnmrout.writeParameterSetInNmrFile(autoshimNmrFile, "acquparas", acquStatusParam, false);
			}
			
			ParameterSet lockParamSet = wnmrin.readParamSetInNmrFile(autoshimNmrFile, "lock", NmrUser.nmrfilePasswd, false);
			if (null != lockParamSet && lockParamSet.contains("lockgain")) {
				gainParam = lockParamSet.getParameter("lockgain");
				attrMap = gainParam.getAttributes();
				
				attrMap.put("max", "94");
				gainParam.setAttributes(new LinkedHashMap<String,String>(attrMap));
				
				// lockgain is read as an integer with max 94, e.g. 50 becomes 82.
				gainParam.setValue(gainParam.getIntValue() + 32);
				wnmrout.writeParameterSetInNmrFile(autoshimNmrFile, "lock", lockParamSet, false);
			}
			
		} catch (Exception e) {
			// Exceptions are only logged, and the method returns nothing, so callers cannot tell
			// success from failure.
			log.error(e.getMessage());
			log.error("Failed to modify gain parameter information!");
		}
	}
}
