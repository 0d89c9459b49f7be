package com.solrotra.nmr.process.prints.specvisual.handler;

/**
 * 打印输出编辑器：水平方向上，谱图对齐到末端
 * 
 * 
 */
public class PrintToEndHandler extends PrintToBoundsHandler
{
    /**
     * Horizontal orientation (1) with the end side (6).
     */
    @Override
    public int getOrient()
    {
        return 1;
    }
    
    @Override
    public int getStartOrEnd()
    {
        return 6;
    }
    
}
