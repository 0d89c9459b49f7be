package com.solrotra.nmr.sequence.core.request;

import com.solrotra.nmr.sequence.Sequence;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

/**
 * 
 * 创建片断请求
 */
public class CreateFragmentRequest extends Request {
    /**
     * 创建片断请求成员变量
     */
    public static final String CREATE_FRAGMENT_REQ = "create fragment"; //$NON-NLS-1$
    /**
     * 序列片断
     */
    private Sequence sequenceFragment;
    /**
     * where to put this fragment
     */
    private Point location;

    /**
     * 构造函数
     */
    public CreateFragmentRequest() {
        super();
        // GEF edit policies identify this request by its type, so every instance carries
        // CREATE_FRAGMENT_REQ.
        this.setType(CREATE_FRAGMENT_REQ);
    }

    /**
     * 函数名	: getSequenceFragment<br/>
     * 函数描述	: 获取xml片段<br/>
     * 参		: 无<br/>
     * 返回值	: xml片段
     */
    public Sequence getSequenceFragment() {
        return sequenceFragment;
    }

    /**
     * 函数名	: setSequenceFragment<br/>
     * 函数描述	: 设置xml片段<br/>
     * 参		: sequenceFragment
     * 返回值	: 无
     */
    public void setSequenceFragment(Sequence sequenceFragment) {
        this.sequenceFragment = sequenceFragment;
    }

    /**
     * 函数名	: getLocation<br/>
     * 函数描述	: 获取创建片段的位置<br/>
     * 参		: 无<br/>
     * 返回值	: 创建片段的位置<br/>
     */
    public Point getLocation() {
        // Null until setLocation is called.
        return this.location;
    }

    /**
     * 函数名	: setLocation<br/>
     * 函数描述	: 设置创建片段的位置<br/>
     * 参		: location
     * 返回值	: 无
     */
    public void setLocation(Point location) {
        this.location = location;
    }
}
