package com.tencent.trtc;

/** Stand-in for the TRTC SDK's TRTCStatistics (stubs/): plain data that onStatistics carries. */
public class TRTCStatistics {
    public int appCpu;
    public int systemCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
}
