/*
 * Recomputes and checks the parameters of shaped pulses held in a probe parameter tree. Each pulse
 * node keeps three children in fixed order: pulse width at index 0, power at index 1 and
 * excitation bandwidth at index 2. Each entry point reads the pulse's parameter map from its XML
 * file through PulseUtil and branches on excitation_mode. Adiabatic pulses get their power from
 * rB1maxhz against the 90-degree pulse; other pulses link bandwidth and width through bandwidth =
 * bandwidthFactor / pulse_length * 1e6, and the algorithm plugin supplies their power. Results are
 * formatted and written into the children's value attribute, and highlight flags mark values that
 * are missing or differ from the computed ones. Where a new width is derived, it is put into the
 * map before calShapedPlvl, so the plugin receives it.
 */
package com.solrotra.nmr.core.probeparams.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probeparams.Activator;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Holds only static methods; the digit counts below are its only shared state.
 */
public class ShapePulseUtil{
    
    //define logger
    private static Logger log = NmrLog4j.log("");
    
    //保留小数点后位数
    private static int pwDigits = 2;
    /**
     * Decimal places used when formatting values written to the tree: two for pulse width and
     * power, none for excitation bandwidth. shapedpwTextChanged also rounds the computed bandwidth
     * to ewDigits before deriving the width from it.
     */
    private static int plvlDigits = 2;
    private static int ewDigits = 0;
    
    /**
     * 计算激发选择性脉冲的参数
     * @param pw90 90度脉冲宽度
     * @param plvl90 90度脉冲能量
     * @param shapedpulse_node 激发选择性脉冲组节点
     */
    public static void refreshShapedPulse(double pw90, double plvl90, TreeNode shapedpulse_node)
    {
        // Pulses are refreshed in turn; one whose file or parameters are missing returns early
        // without affecting the others.
        for(TreeNode shapeNode:shapedpulse_node.getChildren())
        {
        	refreshOneShapeNode(pw90,plvl90,shapeNode);
        }
    }
    
    /**
     * 计算一个激发选择性脉冲的参数
     * @param pw90
     * @param plvl90
     * @param shapeNode
     */
    public static void refreshOneShapeNode(double pw90, double plvl90, TreeNode shapeNode)
    {
    	// The pulse name and its parent group's name locate the file; only the first path returned
    	// is read.
    	String shapeName = shapeNode.getName();
        String groupName = shapeNode.getParent().getName();
    	//得到原始的文件路径
    	List<String> shapeFile = PulseUtil.getFilePath(shapeName, groupName);
        // With no file the node is left unchanged and nothing is logged.
        if(shapeFile == null || shapeFile.isEmpty())
            return;

        //获取脉冲信息
        Map<String,String> shapeParams = PulseUtil.getParamInfoFromXml(shapeFile.get(0));
        if(shapeParams == null || shapeParams.isEmpty())
        {
        	NMRLog.error("Failed to get parameters from "+shapeFile);
            return;
        }
        
        //获取脉冲类型
        String mode = "";
        if(shapeParams.containsKey("excitation_mode"))
        {
            mode = shapeParams.get("excitation_mode");   
        }
        //针对绝热脉冲做特别处理
        if(mode.equals("Adiabatic"))
        {
        	// Only an exact excitation_mode of Adiabatic takes this branch; a missing key leaves
        	// mode empty, which falls to the bandwidth-based branch. Width and bandwidth come from
        	// the file here, so their cells are made non-editable.
        	shapeNode.setEditAble(false);
        	shapeNode.getChildren().get(0).setEditAble(false);//pw
            shapeNode.getChildren().get(2).setEditAble(false);//wt
            
            Double pw = null;
            if(shapeParams.containsKey("pulse_length"))
            {
            	pw = Double.valueOf(shapeParams.get("pulse_length"));
            }
            if(pw == null)
            {
            	NMRLog.warn("No pulse_length in file:"+shapeFile);  
            }
            else
            {
            	// A literal 2 decimals is used, the same count as pwDigits.
            	String pwStr = FormatUtil.getStrForNDecimal(pw, 2);
                shapeNode.getChildren().get(0).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr);
            }
            //激发带宽没有变化
            Double excitwidth = null;
            if(shapeParams.containsKey("sweep_width"))
            {
            	excitwidth = Double.valueOf(shapeParams.get("sweep_width"));
            }
            if(excitwidth == null)
            {
            	NMRLog.warn("No sweep_width in file:"+shapeFile);  
            }
            else
            {      
                shapeNode.getChildren().get(2).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, excitwidth.toString());//绝热脉冲的激发带宽直接写入，不做格式化
            }
            
            //计算出来绝热脉冲的能量
            Double rB1 = null;
            if(shapeParams.containsKey("rB1maxhz"))
            {
                rB1 = Double.valueOf(shapeParams.get("rB1maxhz"));
            }
            if(rB1 == null)
            {
                NMRLog.warn("No rB1maxhz in file:  "+ shapeName); 
            }
            else
            {
                //直接修改绝热脉冲能量
                double pwAdiabatic = 250000./(rB1-0.05);//call it T1_p
                // pwAdiabatic is 250000 / (rB1 - 0.05); with rB1maxhz 1000.05 it is 250. With pw90
                // 10 and plvl90 50, ln 25 = 3.219, times 20 / 2.303 gives 27.95, so the power
                // written is 22.05. An rB1maxhz of exactly 0.05 divides by zero.
                double powerAdiabatic = plvl90-Math.log(pwAdiabatic/pw90)*20/2.303;//20*log(x) = Ln(x) * 20 / Ln(10)
                String plvlStr = FormatUtil.getStrForNDecimal(powerAdiabatic, 2);
                shapeNode.getChildren().get(1).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);

                // Only the power cell's highlight is cleared; the width and bandwidth highlights
                // keep their previous state.
                shapeNode.getChildren().get(1).setHighLight(false);
            }        
        }
        else
        {
            // Non-adiabatic pulses are editable, and the bandwidth already in the table drives the
            // recomputation.
            shapeNode.setEditAble(true);
            shapeNode.getChildren().get(0).setEditAble(true);
            shapeNode.getChildren().get(2).setEditAble(true);
            
            //格式化处理一下WT
            String excitwidth = shapeNode.getChildren().get(2).getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
            // The node's current bandwidth, not the file's sweep_width, is the input; it passes
            // through PulseUtil.formatExcitWidth and is written back before being parsed.
            excitwidth = PulseUtil.formatExcitWidth(excitwidth);
            shapeNode.getChildren().get(2).setAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, excitwidth);
            
            //根据带宽重新计算mix脉冲的时间
            if(shapeParams.containsKey("bandwidthFactor"))
            {

                // This parse sits outside the try below, so a non-numeric cell throws
                // NumberFormatException out of the method.
                double bandWidthHz = Double.valueOf(excitwidth);

                //计算mix脉冲的pw和power
                double pw = 0.0;
                double plvl = 0.0;
                try{
                    pw = calShapePulseLength(shapeParams, bandWidthHz);
                    // The new width goes into the map before calShapedPlvl, so the plugin receives
                    // the width matching the table's bandwidth rather than the file's value.
                    shapeParams.put("pulse_length", String.valueOf(pw));
                    plvl = calShapedPlvl(pw90, plvl90, shapeParams);
                    
                } catch (Exception e) {
                    log.error(e.getMessage());
                    NMRLog.error("Calculate shapedpw or shapedplvl for " + shapeName + " failed!");
                    // On failure nothing more is written, so the table keeps its previous width
                    // and power.
                    return ;
                }
                //格式化处理一下计算出来的pw和power
                String pwStr = FormatUtil.getStrForNDecimal(pw, pwDigits);
                String plvlStr = FormatUtil.getStrForNDecimal(plvl, plvlDigits);
                //更新树结构
                shapeNode.getChildren().get(0).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr);
                shapeNode.getChildren().get(1).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);
                shapeNode.getChildren().get(0).setHighLight(false);
                shapeNode.getChildren().get(1).setHighLight(false);
                shapeNode.getChildren().get(2).setHighLight(false);

            }
            else
            {
                // Without bandwidthFactor, width and power keep their old values; only the
                // bandwidth cell has been reformatted.
                NMRLog.warn("No bandwidthFactor in file:"+shapeFile);
            }

            
        }
        
    }

    /**
     * Takes the pulse width from the file instead of the table. Any excitation_mode containing
     * Adiabatic counts as adiabatic. Each missing value highlights its cell and leaves the old
     * value in place. When sweep_width is absent, the bandwidth is computed from bandwidthFactor
     * and pulse_length. Non-adiabatic power comes from the plugin using the file's pulse_length
     * unchanged.
     */
    public static void refreshOneShapeNode2(double pw90, double plvl90, TreeNode shapeNode)
    {
        String shapeName = shapeNode.getName();
        String groupName = shapeNode.getParent().getName();
        //得到原始的文件路径
        List<String> shapeFile = PulseUtil.getFilePath(shapeName, groupName);
        if(shapeFile == null || shapeFile.isEmpty())
            return;

        //获取脉冲信息
        Map<String,String> shapeParams = PulseUtil.getParamInfoFromXml(shapeFile.get(0));
        if(shapeParams == null || shapeParams.isEmpty())
        {
            NMRLog.error("Failed to get parameters from "+shapeFile);
            return;
        }

        //获取脉冲类型
        String mode = "";
        if(shapeParams.containsKey("excitation_mode"))
        {
            mode = shapeParams.get("excitation_mode");
        }
        //针对绝热脉冲做特别处理
        if(mode.contains("Adiabatic"))
        {
            shapeNode.setEditAble(false);
            shapeNode.getChildren().get(0).setEditAble(false);//pw
            shapeNode.getChildren().get(2).setEditAble(false);//wt

            Double pw = null;
            if(shapeParams.containsKey("pulse_length"))
            {
                pw = Double.valueOf(shapeParams.get("pulse_length"));
            }
            if(pw == null)
            {
                NMRLog.warn("No pulse_length in file:"+shapeFile);
                // The cell is flagged and its previous value kept, so a missing entry stays
                // visible in the table.
                shapeNode.getChildren().get(0).setHighLight(true);
            }
            else
            {
                String pwStr = FormatUtil.getStrForNDecimal(pw, pwDigits);
                shapeNode.getChildren().get(0).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr);
                shapeNode.getChildren().get(0).setHighLight(false);
            }

            Double excitwidth = null;
            if(shapeParams.containsKey("sweep_width"))
            {
                excitwidth = Double.valueOf(shapeParams.get("sweep_width"));
            }
            if(excitwidth == null)
            {
                NMRLog.warn("No sweep_width in file:"+shapeFile);
                shapeNode.getChildren().get(2).setHighLight(true);
            }
            else
            {
                // Unlike refreshOneShapeNode, the adiabatic bandwidth is formatted here, with no
                // decimals.
                String ewStr = FormatUtil.getStrForNDecimal(excitwidth, ewDigits);
                shapeNode.getChildren().get(2).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, ewStr);
                shapeNode.getChildren().get(2).setHighLight(false);
            }

            //计算出来绝热脉冲的能量
            Double rB1 = null;
            if(shapeParams.containsKey("rB1maxhz"))
            {
                rB1 = Double.valueOf(shapeParams.get("rB1maxhz"));
            }
            if(rB1 == null)
            {
                NMRLog.warn("No rB1maxhz in file:  "+ shapeName);
                shapeNode.getChildren().get(1).setHighLight(true);
            }
            else
            {
                //直接修改绝热脉冲能量
                double pwAdiabatic = 250000./(rB1-0.05);//call it T1_p
                // Same derivation as in refreshOneShapeNode, but formatted with plvlDigits.
                double powerAdiabatic = plvl90-Math.log(pwAdiabatic/pw90)*20/2.303;//20*log(x) = Ln(x) * 20 / Ln(10)
                String plvlStr = FormatUtil.getStrForNDecimal(powerAdiabatic, plvlDigits);
                shapeNode.getChildren().get(1).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);

                shapeNode.getChildren().get(1).setHighLight(false);
            }


        }
        else
        {
            shapeNode.setEditAble(true);
            shapeNode.getChildren().get(0).setEditAble(true);
            shapeNode.getChildren().get(2).setEditAble(true);

            Double pw = null;
            if(shapeParams.containsKey("pulse_length"))
            {
                pw = Double.valueOf(shapeParams.get("pulse_length"));
            }
            if(pw == null)
            {
                NMRLog.warn("No pulse_length in file:"+shapeFile);
                shapeNode.getChildren().get(0).setHighLight(true);
            }
            else
            {
                String pwStr = FormatUtil.getStrForNDecimal(pw, pwDigits);
                shapeNode.getChildren().get(0).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, pwStr);
                shapeNode.getChildren().get(0).setHighLight(false);
            }

            //获取激发带宽
            Double excitwidth = null;
            if(shapeParams.containsKey("sweep_width"))
            {
                excitwidth = Double.valueOf(shapeParams.get("sweep_width"));
            }
            else {
                //文件中没有sweep_width时根据bandwidthFactor和pulse_length计算
                try {
                    // Example: bandwidthFactor 2 and pulse_length 500 give 2 / 500 * 1e6 = 4000.
                    // If pulse_length is also missing, the method throws, excitwidth stays null
                    // and the cell is highlighted below.
                    excitwidth = calShapeExcitWidth(shapeParams);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    NMRLog.error("Calculate excitwidth for " + shapeName + " failed!");
                }

            }
            if(excitwidth == null)
            {
                shapeNode.getChildren().get(2).setHighLight(true);
            }
            else
            {
                String ewStr = FormatUtil.getStrForNDecimal(excitwidth, ewDigits);
                shapeNode.getChildren().get(2).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, ewStr);
                shapeNode.getChildren().get(2).setHighLight(false);
            }


            double plvl  = 0.0;
            try {
                // The map still holds the file's pulse_length, so the power is computed for the
                // same width written above.
                plvl = calShapedPlvl(pw90, plvl90, shapeParams);
            } catch (Exception e) {
                shapeNode.getChildren().get(1).setHighLight(true);
                log.error(e.getMessage());
                NMRLog.error("Calculate shapedplvl for " + shapeName + " failed!");
                return ;
            }
            String plvlStr = FormatUtil.getStrForNDecimal(plvl, plvlDigits);
            shapeNode.getChildren().get(1).getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, plvlStr);
            shapeNode.getChildren().get(1).setHighLight(false);

        }

    }
    /**
     * 修改激发带宽后自动计算平均选择性脉冲的参数
     * @param shapeNode 平均选择性脉冲树节点
     * @param bandwidthStr 激发带宽
     * @param pw90 90度脉冲宽度
     * @param plvl90 90度脉冲能量
     */
    public static boolean shapedExcitWidthChanged(TreeNode shapeNode, String bandwidthStr, double pw90, double plvl90)
    {

        //原始的xml文件路径
        String shapeName = shapeNode.getName();
        // The file is resolved directly in the shape library as the pulse name plus .rf, ignoring
        // the group, unlike the refresh methods that go through PulseUtil.getFilePath.
        String shapeFile = new File(SystemPathManager.getShapelibPath(), shapeName+".rf").getAbsolutePath();
        

        //获取脉冲信息
        Map<String,String> shapeParams = PulseUtil.getParamInfoFromXml(shapeFile);
        if(shapeParams == null || shapeParams.isEmpty())
        {
            NMRLog.error("Failed to get parameters from "+shapeFile);
            return false;
        }
        
        // Both keys are required, although calShapePulseLength reads only bandwidthFactor;
        // pulse_length is overwritten before the power is computed.
        if(shapeParams.containsKey("bandwidthFactor") && shapeParams.containsKey("pulse_length"))
        {
            //解析激发带宽
            double bandwidth = Double.valueOf(bandwidthStr);
            //计算平均选择性脉冲的pw
            double shapedpw = 0.0;
            // Example: a new bandwidth of 2500 with bandwidthFactor 5 gives a width of 5 / 2500 *
            // 1e6 = 2000. bandwidthStr was parsed before this try, so a non-numeric entry throws
            // NumberFormatException instead of returning false.
            try{
                shapedpw = calShapePulseLength(shapeParams, bandwidth);
            } catch (Exception e) {
                log.error(e.getMessage());
                NMRLog.error("Calculate shapedpw for " + shapeName + " failed!");
                return false;
            }
            // The computed width replaces the file's value so the power is computed for the new
            // width.
            shapeParams.put("pulse_length", String.valueOf(shapedpw));


            double shapedPlvl = 0.0;
            try{
                shapedPlvl = calShapedPlvl(pw90, plvl90, shapeParams);
            } catch (Exception e) {
                log.error(e.getMessage());
                NMRLog.error("Calculate shapedplvl for " + shapeName + " failed!");
                return false;
            }

            //格式化处理一下计算出来的pw和power
            String pwStr = FormatUtil.getStrForNDecimal(shapedpw, pwDigits);
            String plvlStr = FormatUtil.getStrForNDecimal(shapedPlvl, plvlDigits);
            //更新树结构
            for(TreeNode paraNode:shapeNode.getChildren())
            {
                // Children are matched by their name attribute rather than by position, and the
                // bandwidth is stored exactly as the caller passed it.
                String name = paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
                if("shapedplvl".equals(name))
                {
                    paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,plvlStr);
                }
                else if("shapedpw".equals(name))
                {
                    paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,pwStr);
                }
                else if("excitwidth".equals(name))
                {
                    paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,bandwidthStr);
                }
                // Every child's highlight is cleared, including children that matched no name.
                paraNode.setHighLight(false);
            }
            return true;
        }
        else
        {
            NMRLog.error("No bandwidthFactor or pulse_length in "+shapeFile);
            return false;
        }
        
    }
    
    /**
     * 激发选择性脉冲宽度发生变化
     * @param shapeNode
     * @param pwStr
     * @param pw90
     * @param plvl90
     * @return 计算并更新成功返回true
     */
    public static boolean shapedpwTextChanged(TreeNode shapeNode, String pwStr,double pw90, double plvl90)
    {
        //原始的xml文件路径
        String shapeName = shapeNode.getName();
        // The file is resolved the same way as in shapedExcitWidthChanged, from the shape library
        // by name.
        String shapeFile = new File(SystemPathManager.getShapelibPath(), shapeName+".rf").getAbsolutePath();
        

        //获取脉冲信息
        Map<String,String> shapeParams = PulseUtil.getParamInfoFromXml(shapeFile);
        if(shapeParams == null || shapeParams.isEmpty())
        {
            NMRLog.error("Failed to get parameters from  "+shapeFile);
            return false;
        }
        
        if(shapeParams.containsKey("bandwidthFactor") && shapeParams.containsKey("pulse_length"))
        {
            //更新文件参数
            shapeParams.put("pulse_length", pwStr);
            //计算激发带宽，然后取整作为激发带宽
            double bandwidth = 0.0;
            // The typed width goes into the map unparsed; a non-numeric pwStr makes
            // calShapeExcitWidth throw, and the method returns false.
            try{
                bandwidth = calShapeExcitWidth(shapeParams);
            } catch (Exception e) {
                log.error(e.getMessage());
                NMRLog.error("Calculate exictwidth for " + shapeName + " failed!");
                return false;
            }
            // The bandwidth is cut to ewDigits decimals and the width is then recomputed from it,
            // so the stored width, bandwidth and power agree. Example: factor 5 and a typed width
            // of 3000 give 1666.67; if this yields 1667, the width becomes 5 / 1667 * 1e6 =
            // 2999.40 and replaces the typed 3000.
            bandwidth = MathUtil.getDigitsDouble(bandwidth, ewDigits);
            //重新计算pw
            double shapedPw = 0.0;
            try{
                shapedPw = calShapePulseLength(shapeParams, bandwidth);
            } catch (Exception e) {
                log.error(e.getMessage());
                NMRLog.error("Calculate shapedpw for " + shapeName + " failed!");
                return false;
            }
            shapeParams.put("pulse_length", String.valueOf(shapedPw));
            //计算plvl
            double shapedPlvl = 0.0;
            try{
                shapedPlvl = calShapedPlvl(pw90, plvl90, shapeParams);
            } catch (Exception e) {
                log.error(e.getMessage());
                NMRLog.error("Calculate shapedplvl for " + shapeName + " failed!");
                return false;
            }
            
            //格式化处理一下计算出来的pw和power
            String shapedPwStr = FormatUtil.getStrForNDecimal(shapedPw, pwDigits);
            String plvlStr = FormatUtil.getStrForNDecimal(shapedPlvl, plvlDigits);
            // String.valueOf of a double keeps a trailing .0, for example 1667.0, unlike the
            // formatted width and power.
            String bandWidthStr = String.valueOf(bandwidth);
            //更新树结构
            for(TreeNode paraNode:shapeNode.getChildren())
            {
                String name = paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
                if("shapedpw".equals(name))
                {
                    paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,shapedPwStr);
                }
                else if("shapedplvl".equals(name))
                {
                    paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,plvlStr);
                }
                else if("excitwidth".equals(name))
                {
                    paraNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,bandWidthStr);
                }
                paraNode.setHighLight(false);
            }
            return true;
        }
        else
        {
            NMRLog.error("No bandwidthFactor or pulse_length in "+shapeFile);
            return false;
        }
    }
    
    /**
     * 比较表格当前值与计算值的差异大小，若相差大则标红
     * @param pw90
     * @param plvl90
     * @param shapedpulse_node
     */
    public static void compareShapedPulse(double pw90, double plvl90, TreeNode shapedpulse_node)
    {
        //遍历所有脉冲
        for(TreeNode shapeNode:shapedpulse_node.getChildren())
        {
            // Checks rather than recomputes: stored values are left alone and only highlight flags
            // and editability change. The tolerance is 0.1 for power and 1 for bandwidth; a stored
            // power of 22.00 against a computed 22.05 stays unmarked, while 21.90 is marked.
            String shapeName = shapeNode.getName();
            String groupName = shapeNode.getParent().getName();
            //得到原始的文件路径
            List<String> shapeFile = PulseUtil.getFilePath(shapeName,groupName);
            // A pulse without a file is skipped, like a parse failure below.
            if(shapeFile == null || shapeFile.isEmpty())
                continue;
            // When duplicates exist, only the first file is used; the first two paths are named in
            // the warning.
            if(shapeFile.size()>1)
            {
                NMRLog.warn(groupName+"--"+shapeName+" has two files with the same name: "
                            +shapeFile.get(0)+"  "+shapeFile.get(1));
            }

            //获取脉冲信息
            Map<String,String> shapeParams = PulseUtil.getParamInfoFromXml(shapeFile.get(0));
            if(shapeParams == null || shapeParams.isEmpty())
            {
                NMRLog.error("Failed to get parameters from  "+shapeFile);
                continue;
            }

            //获取脉冲类型
            String mode = "";
            if(shapeParams.containsKey("excitation_mode"))
            {
                mode = shapeParams.get("excitation_mode");   
            }
            
            // Here, as in refreshOneShapeNode2, any mode containing Adiabatic counts as adiabatic.
            if(mode.contains("Adiabatic"))
            {        
                shapeNode.setEditAble(false);
                shapeNode.getChildren().get(0).setEditAble(false);
                shapeNode.getChildren().get(2).setEditAble(false);
                Double rB1 = null;
                if(shapeParams.containsKey("rB1maxhz"))
                {
                    rB1 = Double.valueOf(shapeParams.get("rB1maxhz"));
                    // Same power formula as the refresh methods; the integer 250000 is promoted to
                    // double because rB1 is a Double.
                    double pwAdiabatic = 250000/(rB1-0.05);
                    double powerAdiabatic = plvl90-Math.log(pwAdiabatic/pw90)*20/2.303;//20*log(x) = Ln(x) * 20 / Ln(10)
                    String plvlStr = shapeNode.getChildren().get(1).getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);

                    // A missing or non-numeric stored power throws from Double.valueOf, which is
                    // outside any try.
                    shapeNode.getChildren().get(1).setHighLight(Math.abs(powerAdiabatic - Double.valueOf(plvlStr)) >= 0.1);
                }
                else
                {
                    NMRLog.warn("No rB1maxhz in file: "+shapeFile);  
                    shapeNode.getChildren().get(1).setHighLight(true);
                }
            }
            else
            {
                shapeNode.setEditAble(true);
                shapeNode.getChildren().get(0).setEditAble(true);
                shapeNode.getChildren().get(2).setEditAble(true);
                
                //获取表格中的pw
                String pwStr = "";
                // The width is found by name, as the child named PARA_SHAPE_PW; if several
                // children match, the last wins, and if none does, pwStr stays empty and the parse
                // below throws.
                for(TreeNode paraNode:shapeNode.getChildren())
                {
                    String name = paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
                    if(ProbeConstants.PARA_SHAPE_PW.equals(name))
                    {
                        pwStr = paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
                    }
                }
                if(shapeParams.containsKey("bandwidthFactor"))
                {
                    //计算平均选择性脉冲的激发带宽和power
                    double pw = Double.valueOf(pwStr);
                    double ew = 0.0;
                    double plvl = 0.0;
                    
                    try{
                        // The table's width replaces the file's, so both computed values
                        // correspond to the width the table shows.
                        shapeParams.put("pulse_length", String.valueOf(pw));
                        ew = calShapeExcitWidth(shapeParams);
                        plvl = calShapedPlvl(pw90, plvl90, shapeParams);
                        
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        NMRLog.error("Calculate shapedpw or shapedplvl for " + shapeName + " failed!");
                        continue;
                    }

                    //获取表格中的power和激发带宽
                    String plvlStr = shapeNode.getChildren().get(1).getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
                    String ewStr = shapeNode.getChildren().get(2).getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
                    
                    // Only power and bandwidth are marked; the width cell's highlight is not
                    // changed here.
                    shapeNode.getChildren().get(1).setHighLight(Math.abs(plvl - Double.valueOf(plvlStr)) >= 0.1);
                    shapeNode.getChildren().get(2).setHighLight(Math.abs(ew - Double.valueOf(ewStr)) >= 1);
                }
                else
                {
                    NMRLog.warn("No bandwidthFactor in file: "+shapeFile);
                }
            }
        }
    }
    
    /**
     * 检查是否能够编辑
     * @param groupNode
     */
    public static void checkEditAble(TreeNode groupNode)
    {
        // Sets only editability, from an exact Adiabatic match on excitation_mode. A pulse without
        // a file ends the whole loop, leaving later pulses in the group unchanged, whereas a parse
        // failure skips just that pulse.
        for(TreeNode shapeNode:groupNode.getChildren())
        {
            String shapeName = shapeNode.getName();
            String groupName = shapeNode.getParent().getName();
            //得到原始的文件路径
            List<String> shapeFile = PulseUtil.getFilePath(shapeName,groupName);
            if(shapeFile == null || shapeFile.isEmpty())
                return;

            //获取脉冲信息
            Map<String,String> shapeParams = PulseUtil.getParamInfoFromXml(shapeFile.get(0));
            if(shapeParams == null || shapeParams.isEmpty())
            {
                NMRLog.error("Failed to get parameters from  "+shapeFile);
                continue;
            }

            //获取脉冲类型
            String mode = "";
            if(shapeParams.containsKey("excitation_mode"))
            {
                mode = shapeParams.get("excitation_mode");   
            }
            
            boolean isAdi = mode.equals("Adiabatic")?true:false;

            shapeNode.setEditAble(!isAdi);
            shapeNode.getChildren().get(0).setEditAble(!isAdi);
            shapeNode.getChildren().get(2).setEditAble(!isAdi);

        }
        
    }
    //由算法插件计算选择性脉冲功率
    public static double calShapedPlvl(double pw90,double plvl90,Map<String,String> shapeParams) throws Exception
    {
        // The plugin is fetched from Activator on every call; each caller in this class catches
        // whatever it throws and reports the pulse as failed.
        IAlgorithm algorithm = Activator.getAlgorithm();
        return algorithm.calShapedPlvl(pw90, plvl90, shapeParams);
    }
    
    /** 激发带宽计算
     * <p>bandwidth = bandwidthFactor/pulse_length*1e6</p>
     * @param shapeParams
     * */
    public static double calShapeExcitWidth(Map<String,String> shapeParams) throws Exception
    {
        
        // Example: bandwidthFactor 3 and pulse_length 1500 give 3 / 1500 * 1e6 = 2000. A
        // pulse_length of 0 gives an infinite or NaN result, and non-numeric values throw
        // NumberFormatException, which callers catch like the missing-key exception.
        double bandwidthFactor = 0.0;
        double pulseLength = 0.0;
        double bandwidth = 0.0;
        
        if(shapeParams.containsKey("bandwidthFactor") && shapeParams.containsKey("pulse_length"))
        {
            bandwidthFactor = Double.valueOf(shapeParams.get("bandwidthFactor"));
            pulseLength = Double.valueOf(shapeParams.get("pulse_length"));
            bandwidth = bandwidthFactor/pulseLength*1e6;
            
            return bandwidth;
        }
        
        throw new Exception("No bandwidthFactor or pulse_length for "+shapeParams.get("shapename"));
    }
    
    /** 计算某一带宽对应的脉冲长度
     * @param shapeParams
     * @param bandwidth
     * */
    public static double calShapePulseLength(Map<String,String> shapeParams,double bandwidth)
            throws Exception
    {
        
        double bandwidthFactor = 0.0;
        double pulseLength = 0.0;
        
        if(shapeParams.containsKey("bandwidthFactor"))
        {
            bandwidthFactor = Double.valueOf(shapeParams.get("bandwidthFactor"));
            // Inverse of calShapeExcitWidth: a bandwidth of 5000 with factor 5 gives 1000.
            // pulse_length in the map is neither read nor required. A bandwidth of 0 gives
            // infinity.
            pulseLength = bandwidthFactor/bandwidth*1e6;
            
            return pulseLength;
        }
        
        throw new Exception("No bandwidthFactor for "+shapeParams.get("shapename"));
    }

}
