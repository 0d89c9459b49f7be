package com.solrotra.nmr.process.prints.specvisual.handler;

/**
 * 打印输出编辑器：竖直方向上，谱图对齐到顶部
 * 
 * 
 */
public class PrintToTopHandler extends PrintToBoundsHandler
{
    /**
     * Vertical orientation (0) with the start side (5), meaning top alignment.
     */
    @Override
    public int getOrient()
    {
        return 0;
    }
    
    @Override
    public int getStartOrEnd()
    {
        return 5;
    }
    
}
