/*
 * Holds one plan configuration record with a fixed 32-byte name buffer, a time value, seven
 * cycle-time slots and thirty-two plan entries, all fields public.
 */
package com.hikvision.netsdk;

public class NET_DVR_PLAN_CFG extends NET_DVR_CONFIG {
	public int dwPlanNo;
	public byte[] byPlanName = new byte[32];
	public NET_DVR_TIME_EX struTime = new NET_DVR_TIME_EX();
	public NET_DVR_CYCLE_TIME[] struTimeCycle = new NET_DVR_CYCLE_TIME[7];
	public byte byValid;
	public byte byWallNo;
	public byte byPlanNo;
	public byte byWorkMode;
	public int dwWorkCount;
	public NET_DVR_PLAN_INFO[] strPlanEntry = new NET_DVR_PLAN_INFO[32];
	public NET_DVR_PLAN_CFG()
	{
		// Filling every array slot here means callers can set fields on any element right away
		// instead of meeting null.
		for (int i = 0; i < 7; i++)
		{
			struTimeCycle[i] = new NET_DVR_CYCLE_TIME();
		}
		for (int i = 0; i < 32; i++)
		{
			strPlanEntry[i] = new NET_DVR_PLAN_INFO();
		}
	}
}
