package com.ibm.usmi.services.monitor;

import java.util.List;

/**
 * This class defines recorded data.
 * <p>
 * <b><i>Note:  Currently, the recording request must initiate the sampling and a recording ballon is
 *              passed back indicating that future recording statuses (either error, completed, etc)
 *              will be initiated on the client.</i></b>
 */
public interface IRecordedData
{
	/**
	 * Returns the recording summary that the sampled points belong to.
	 */
	public IRecordedInfo getRecInfo();
	
	public List<IMonData> getAllObjectsAsList();
	
	public List<Long> getAllKeysAsList();
	
	public int getDataType();
	
	/**
	 * Points are looked up by their timestamp key, the same keys that getAllKeysAsList returns.
	 */
	public IMonData getPoint(long ts);
	
	public int getPointCount();
	
	public long getTimeStamp();
	
	public String toString();
	
	public String toStringPoints();
}
