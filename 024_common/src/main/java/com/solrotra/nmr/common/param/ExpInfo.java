package com.solrotra.nmr.common.param;

/**
 * 表示实验的信息
 * 
 */
public class ExpInfo {

  // 表示实验类型
  public int expType = 0;

  // 加载的NMR文件的路径
  public String nmrFilePath = "";

  // 做实验用的输入文件路径
  public String inFilePath = "";

  // 实验参数
  public String parameters = "";

  // 预估实验时长
  public long estimateTime = -1;

  // 实验序号
  public long no = 1;

  // 实验提交时间
  public String timeSubmit = "2016-07-10 12:12:13";

  // 脉冲序列名
  public String sequenceName = "";

  // 样品名
  public String sample = "";

  // 溶剂名
  public String solvent = "";

  // 实验开始时间
  public String timeStart = "2016-07-10 12:12:13";

  // 实验计划结束时间
  public String timeEnd = "2016-07-10 12:12:13";

  // 预计剩余时间
  public long time_left = 0;

  // 当前扫描次数
  public long scan = 0;

  // 实验总次数
  public long scan_total = 0;

  // 状态
  public String status = "";

  // 实验模式
  public int expMode = 0;

  // 实验编号
  public long expNo = 1;

  
}
