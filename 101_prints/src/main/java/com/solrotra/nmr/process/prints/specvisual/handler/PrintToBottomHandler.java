/*
 * Fixes the alignment as vertical (orient 0) toward the end (6), which the bounds command treats
 * as bottom alignment.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

/**
 * 打印输出编辑器：竖直方向上，谱图对齐到底部
 * 
 * 
 */
public class PrintToBottomHandler extends PrintToBoundsHandler
{
    @Override
    public int getOrient()
    {
        return 0;
    }
    
    @Override
    public int getStartOrEnd()
    {
        return 6;
    }
    
}
