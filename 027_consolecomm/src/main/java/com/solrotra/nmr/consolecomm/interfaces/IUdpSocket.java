package com.solrotra.nmr.consolecomm.interfaces;

/**
 * UDP/UDP服务器业务接口
 * @ClassName      IUdpSocket 
 * @Description    
 */
public interface IUdpSocket {
	
	/**
	 * 判断是否能添加成功
	 * @Title          addPkgDeque 
	 * @param pkg		数据包<br> 
	 * @return             缓冲队列已经满了，接受失败，返回false <br>
	 * 		    缓冲队列没有满，接受成功，返回true<br>
	 */
	public boolean addPkgDeque(String pkg);
	
	/**
	 * 添加数据监听器
	 * @Title          addUdpDataListener 
	 * @param type				数据包类型<br>
	 * 		21：FID<br>
	 * 		22：SER<br>
	 * 		23：COMM<br>
	 * 	    24：XFID<br>
	 * 	    25：XSER<br>
	 * @param listener			数据监听器			
	 * @return				添加成功，返回true
	 */
	public boolean addUdpDataListener(int type,IUdpDataListener listener);
	/**
	 * 删除数据监听器
	 * @Title          removeUdpDataListener 
	 * @param listener 监听器		
	 * @return             删除成功返回true
	 */
	public boolean removeUdpDataListener(IUdpDataListener listener);
	
}
