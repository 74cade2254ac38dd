/* Stand-in for the vendor network SDK's data class NET_DVR_PLAN_LIST (fields as the app uses them). */
package com.hikvision.netsdk;

public class NET_DVR_PLAN_LIST extends NET_DVR_CONFIG {
	public int dwPlanNums;
	public byte byWallNo;
	public NET_DVR_PLAN_CFG[] struPlanCfg = new NET_DVR_PLAN_CFG[32];

	public NET_DVR_PLAN_LIST()
	{
		for (int i = 0; i < struPlanCfg.length; i++)
		{
			struPlanCfg[i] = new NET_DVR_PLAN_CFG();
		}
	}
}
