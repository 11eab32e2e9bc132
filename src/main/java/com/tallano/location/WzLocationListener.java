package com.tallano.location;

/**
 * 定位监听者，用以接收定位结果回调。
 */
public interface WzLocationListener {

	/**
	 * 定位回调
	 * @param location 定位信息，包含经纬度、场景等
	 */
	public void onLocationReceived(WzLocation location);
	
	/**
	 * 定位失败回调
	 * @param error 失败信息，包含错误类型和错误信息
	 */
	public void onLocationError(WzException error);
}
