/*
 * Aligns a data matrix by shifting each column along the row axis. coshift_2 is run over chosen
 * row segments against a reference from Defref, and the aligned copy and per-segment shift vectors
 * are kept in fields for the getters. Callers pick an icoshift2 overload by the shape of inter,
 * then read getCdata and the indicators field for the mode used. Fields keep the results of the
 * last call that got past its input checks. option[0] selects how segments are chosen, option[1]
 * and option[2] must each be 0 or 1, and target 4 adds a second pass against the mean of the first
 * pass.
 */
package com.solrotra.nmr.core.datacenter.util.pythoncmd;

import com.solrotra.nmr.algorithm.icoshift.coshift_2;

import Others.Defref;
import Others.Functions;
import Others.PeakPick;

public class MetaboUtils {
  /**
   * Aligned copy of data, same shape; it is set only after input checks pass, so it is null before
   * the first valid call.
   */
  double[][] cdata;
  int[] indicators;
  /**
   * One shift vector per equal-size segment, filled when option[0] is 2.
   */
  int[][] indicators_2;
  /**
   * Filled when option[0] is 3: one row for an int[] interval, one row per interval for int[][]
   * input.
   */
  int[][] indicators_3;
  /**
   * Filled when option[0] is 4, one row per interval built around picked peaks.
   */
  int[][] indicators_4;

  /**
   * Reads inter as {start, end}, {n} or {gap, noise factor} depending on option[0].
   */
  public void icoshift2(int[] option, double[][] data, int target, int[] inter) {
    this.icoshiftKeep(option, data, target, inter);
  }

  /**
   * Reads inter as a list of {start, end} rows, at least two, and works only with option[0] equal
   * to 3.
   */
  public void icoshift2(int[] option, double[][] data, int target, int[][] inter) {
    this.icoshiftKeep(option, data, target, inter);
  }

  public double[][] getCdata() {
    return this.cdata;
  }

  public int[] getIndicators() {
    return this.indicators;
  }

  public int[][] getIndicators_2() {
    return this.indicators_2;
  }

  public int[][] getIndicators_3() {
    return this.indicators_3;
  }

  public int[][] getIndicators_4() {
    return this.indicators_4;
  }

  // save the aligned data to a file
  public void saveCdata(String pathName) {
    Functions.saveArray(this.cdata, pathName);
  }

  private void icoshiftKeep(int[] option, double[][] data, int target, int[] inter) {
    int i, count, segsize;
    int[] ind;
    double[] ref;
    double[][] tdata, cseg;
    if (option[0] == 1 || option[0] == 2 || option[0] == 3 || option[0] == 4) {
      if (option[1] != 0 && option[1] != 1) {
        System.out.println("illegal input : the value of option(3) must be 0 or 1");
        return;
      } else if (option[2] != 0 && option[2] != 1) {
        System.out.println("illegal input : the value of option(3) must be 0 or 1");
        return;
      }
      // Rows must be at least as many as columns: a 1000 x 12 matrix passes, a 12 x 1000 one is
      // rejected.
      if (data.length < data[0].length) {
        System.out.println("illegal input : the row of data must be greater than the column");
        return;
      }
      if (inter.length == 1) {
        if (Math.abs((double) inter[0] - (double) Math.round(inter[0])) > 0) {
          System.out.println("not an integer");
          return;
        }
        // A single value n is capped at data.length / 25 in integer arithmetic, so 1000 or 1024
        // rows both allow at most 40 segments.
        if (inter[0] > data.length / 25) {
          System.out.println("the number of intervals is too large !");
          return;
        }
      } else if (inter.length != 2) {
        System.out.println("illegal input: the data format much be {st, ed} or {n, nlv} or {n} ]");
        return;
      }
      // Starting from a row-by-row copy means rows outside every aligned segment keep their input
      // values.
      cdata = new double[data.length][data[0].length];
      for (i = 0; i < data.length; i++) {
        cdata[i] = data[i].clone();
      }
      int nv = data.length;
      int ns = data[0].length;
      Defref def = new Defref();
      coshift_2 co2 = new coshift_2();
      PeakPick pick = new PeakPick();
      if (option[0] == 0) {
        /* classical icoshift */
        ref = def.defref(target, data);
        co2.coshift2(data, ref, option);
        cdata = co2.getCseg();
        indicators = co2.getInd();
        // target 4: align again against the mean of the aligned data
        if (target == 4) {
          ref = Functions.getRowMean(cdata);
          co2.coshift2(cdata, ref, option);
          cdata = co2.getCseg();
          indicators = co2.getInd();
        }
      } else {
        if (option[0] == 1) {
          /* case 1 : align pre-defined segment(s) */
          if (inter.length == 1) {
            System.out.println("the data format much be {st, ed} in this case");
            return;
          }
          // inter is 1-based and inclusive: {5, 8} gives four rows, data[4] to data[7].
          tdata = new double[inter[1] - inter[0] + 1][data[0].length];
          if (option[1] == 0) {
            count = 0;
            for (i = inter[0] - 1; i < inter[1]; i++) {
              tdata[count] = data[i].clone();
              count++;
            }
          } else {
            // With option[1] = 1 the segment holds first differences instead: row i is data[i +
            // st] minus data[i + st - 1], so {5, 8} reads data[4] to data[8].
            for (i = 0; i < inter[1] - inter[0] + 1; i++) {
              for (int j = 0; j < data[0].length; j++) {
                tdata[i][j] = data[i + inter[0]][j] - data[i + inter[0] - 1][j];
              }
            }
          }
          ref = def.defref(target, tdata);
          co2.coshift2(tdata, ref, option);
          cseg = co2.getCseg();
          ind = co2.getInd();
          if (target == 4) {
            ref = Functions.getRowMean(cseg);
            co2.coshift2(cseg, ref, option);
            // Only the shift vector is kept from this second pass, added to the first-pass shift.
            int[] first = ind.clone();
            ind = co2.getInd();
            for (int col = 0; col < ns; col++) {
              ind[col] += first[col];
            }
          }
          // shift each column of the whole data by the indicator found for the segment
          for (int col = 0; col < ns; col++) {
            // A positive shift moves column values down: with ind = 3 and nv = 10, cdata rows 3 to
            // 9 take data rows 0 to 6 while rows 0 to 2 keep their copied values. A shift of -2
            // moves them up, so rows 0 to 7 take data rows 2 to 9 and rows 8 and 9 stay as copied.
            if (ind[col] > 0) {
              for (i = 0; i < nv - ind[col]; i++) {
                cdata[ind[col] + i][col] = data[i][col];
              }
            } else if (ind[col] < 0) {
              for (i = 0; i < nv + ind[col]; i++) {
                cdata[i][col] = data[i - ind[col]][col];
              }
            }
          }
          return;
        }
        if (option[0] == 2) {
          /* case 2 : align into n equi-spaced segments */
          if (inter.length != 1) {
            System.out.println("the data format much be {n} in this case");
            return;
          }
          indicators_2 = new int[inter[0]][ns];
          // Segment size is floor(nv / n): 1003 rows in 10 segments gives 100 rows each, covering
          // rows 0 to 999, and rows 1000 to 1002 stay as copied.
          segsize = (int) Math.floor((double) data.length / (double) inter[0]);
          tdata = new double[segsize][data[0].length];
          for (int ii = 0; ii < inter[0]; ii++) {
            count = 0;
            for (i = (ii * segsize + 1) - 1; i < (ii + 1) * segsize; i++) {
              tdata[count] = data[i].clone();
              count++;
            }
            ref = def.defref(target, tdata);
            // Each segment is aligned on its own against its own reference, so segments can
            // receive different shifts for the same column.
            co2.coshift2(tdata, ref, option);
            cseg = co2.getCseg();
            ind = co2.getInd();
            if (target == 4) {
              ref = Functions.getRowMean(cseg);
              co2.coshift2(cseg, ref, option);
              cseg = co2.getCseg();
              ind = co2.getInd();
            }
            count = 0;
            for (i = (ii * segsize + 1) - 1; i < (ii + 1) * segsize; i++) {
              // Aligned rows replace the segment's rows in cdata, and its shift vector is stored
              // in indicators_2 at the segment's index.
              cdata[i] = cseg[count];
              count++;
            }
            indicators_2[ii] = ind;
          }
          return;
        }
        if (option[0] == 3) {
          /* case 3 : align the rows between inter[0] and inter[1] */
          count = 0;
          // The loop runs once, so indicators_3 gets a single shift vector for the interval
          // inter[0] to inter[1], 1-based and inclusive.
          indicators_3 = new int[1][ns];
          for (int ii = 0; ii < 1; ii++) {
            tdata = new double[inter[1] - inter[0] + 1][data[0].length];
            for (int j = inter[0] - 1; j < inter[1]; j++) {
              tdata[count] = data[j].clone();
              count++;
            }
            ref = def.defref(target, tdata);
            co2.coshift2(tdata, ref, option);
            cseg = co2.getCseg();
            ind = co2.getInd();
            if (target == 4) {
              ref = Functions.getRowMean(cseg);
              co2.coshift2(cseg, ref, option);
              cseg = co2.getCseg();
              ind = co2.getInd();
            }
            count = 0;
            for (int j = inter[0] - 1; j < inter[1]; j++) {
              cdata[j] = cseg[count];
              count++;
            }
            indicators_3[ii] = ind;
          }
          return;
        }
        if (option[0] == 4) {
          /* case 4 : align segments defined around the detected peaks */
          if (Math.abs((double) inter[0] - (double) Math.round(inter[0])) > 0 || inter[0] < 20 || inter[1] < 3) {
            System.out.println("inter(1), inter (2) must be a integer no less than 20 and 3, respectively");
            return;
          }
          double nvl;
          double nol;
          double[][] pl;
          double[][] inter2;
          /* Side regions minimum noise estimation */
          nvl = Math.round(nv / 16.0);
          double[] dataNvlOne = new double[(int)nvl];
          count = 0;
          for (i = 0; i < nvl; i++) {
            dataNvlOne[i] = data[i][0];
          }
          double[] dataNvlTwo = new double[(int)nvl];
          for (i = (int) nvl; i < 2 * nvl; i++) {
            dataNvlTwo[count] = data[i][0];
            count++;
          }

          nol = Math.min(Functions.getVectorStd(dataNvlOne), Functions.getVectorStd(dataNvlTwo));
          // Peaks are picked on Functions.getRowMean(data) with a threshold of inter[1] times that
          // noise.
          pl = pick.peakPick(Functions.getRowMean(data), inter[1] * nol);
          // increase interval borders, to avoid peaks to be at the borders
          if (pl[0][0] - 10.0 > 0.0) {
            pl[0][0] = pl[0][0] - 10.0;
          }
          if (pl[pl.length-1][0] + 10.0 < nv) {
            pl[pl.length-1][0] = pl[pl.length-1][0] + 10.0;
          }

          /* Intervals starting and ending definition based on peak position */
          inter2 = new double[(int) Math.round(pl.length / 3.0)][2]; /* The size depends on the number of peaks */
          int acm = 0;
          int wz = 0;
          // wz holds the position of the previous row with pl[j][2] == 2. When another such row is
          // at least inter[0] rows past it, an interval closes at their rounded midpoint, and the
          // next interval starts there. With inter[0] = 50 and marked rows at 100, 130 and 200,
          // only 200 closes one, at 165, starting from pl[0][0]. The final pl row, unless itself
          // marked, closes a last interval at its own position.
          for (int j = 0; j < pl.length; j++) {
            if (pl[j][2] == 2) {
              if (wz > 0 && pl[j][0] - wz >= inter[0]) {
                acm++;
                if (acm - 1 == 0) {
                  inter2[acm - 1][0] = pl[0][0];
                } else {
                  inter2[acm - 1][0] = inter2[acm - 2][1];
                }
                inter2[acm - 1][1] = Math.round((pl[j][0] + wz) * 0.5);
              }
              wz = (int) pl[j][0];
            } else if (j == pl.length - 1) {
              acm++;
              if (acm - 1 == 0) {
                inter2[acm-1][0] = pl[0][0];
              } else {
                inter2[acm-1][0] = inter2[acm-2][1];
              }
              inter2[acm-1][1] = pl[pl.length-1][0];
            }
          }
          double[][] inter2New = new double[acm][inter2[0].length];
          // Copies acm row references, so inter2New and inter2 share rows and the write-back below
          // can read bounds from either.
          System.arraycopy(inter2, 0, inter2New, 0, acm);
          indicators_4 = new int[inter2New.length][ns];
          for (int ii = 0; ii < inter2New.length; ii++) {
            // Interval bounds are 1-based and inclusive, like inter in the other modes.
            tdata = new double[(int) (inter2New[ii][1] - inter2New[ii][0]) + 1][data[0].length];
            count = 0;
            for (int j = (int) inter2New[ii][0] - 1; j < inter2New[ii][1]; j++) {
              tdata[count] = data[j];
              count++;
            }
            ref = def.defref(target, tdata);
            co2.coshift2(tdata, ref, option);
            cseg = co2.getCseg();
            ind = co2.getInd();
            if (target == 4) {
              ref = Functions.getRowMean(cseg);
              co2.coshift2(cseg, ref, option);
              cseg = co2.getCseg();
              ind = co2.getInd();
            }
            count = 0;
            for (int j = (int) inter2[ii][0] - 1; j < inter2[ii][1]; j++) {
              cdata[j] = cseg[count];
              count++;
            }
            indicators_4[ii] = ind;
          }
          return;
        }
      }
    } else {
      System.out.println("illegal input : the value of option(1) must be  1 2 3 or 4");
    }
  }

  private void icoshiftKeep(int[] option, double[][] data, int target, int[][] inter) {
    int i, count;
    int[] ind;
    double[] ref;
    double[][] tdata, cseg;
    if (option[1] != 0 && option[1] != 1) {
      System.out.println("illegal input : the value of option(3) must be 0 or 1");
      return;
    }
    if (option[2] != 0 && option[2] != 1) {
      System.out.println("illegal input : the value of option(3) must be 0 or 1");
      return;
    }
    if (data.length < data[0].length) {
      System.out.println("illegal input : the row of data must be greater than the column");
      return;
    }
    // At least two intervals are required, each given as {start, end}; a single interval goes
    // through the int[] overload with option[0] = 3.
    if (inter.length < 2 || inter[0].length != 2) {
      System.out.println("illegal input: the data format much be [1start 1end; 2start 2end;\u2026\u2026]");
      return;
    }
    cdata = new double[data.length][data[0].length];
    for (i = 0; i < data.length; i++) {
      cdata[i] = data[i].clone();
    }
    int ns = data[0].length;
    Defref def = new Defref();
    coshift_2 co2 = new coshift_2();
    if (option[0] == 3) {
      /* align the whole spectra according to the manually defined intervals */
      indicators_3 = new int[inter.length][ns];
      for (int ii = 0; ii < inter.length; ii++) {
        count = 0;
        // Bounds are 1-based and inclusive: {10, 20} takes rows 9 to 19 into an 11-row segment.
        tdata = new double[inter[ii][1] - inter[ii][0] + 1][data[0].length];
        for (int j = inter[ii][0] - 1; j < inter[ii][1]; j++) {
          tdata[count] = data[j].clone();
          count++;
        }
        ref = def.defref(target, tdata);
        co2.coshift2(tdata, ref, option);
        cseg = co2.getCseg();
        ind = co2.getInd();
        if (target == 4) {
          ref = Functions.getRowMean(cseg);
          co2.coshift2(cseg, ref, option);
          cseg = co2.getCseg();
          ind = co2.getInd();
        }
        count = 0;
        for (int j = inter[ii][0] - 1; j < inter[ii][1]; j++) {
          // Rows are written back as clones, and intervals run in order, so where two overlap the
          // later interval's rows win.
          cdata[j] = cseg[count].clone();
          count++;
        }
        indicators_3[ii] = ind;
      }
    } else {
      System.out.println("when option(1)=3,align the whole spectra according to the manually defined intervals");
    }
  }
}
