/*
 * Converts one GPS (WGS84) point into Baidu map coordinates, using a new CoordinateConverter on
 * every call.
 */
package syvevo.zxbs.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * 百度地图坐标工具
 */
public class BaiduMapTools {

	/** GPS(WGS84)坐标转换成百度坐标 */
	public static LatLng convertGpstoBaidu(LatLng sourceLatLng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(sourceLatLng);
		return converter.convert();
	}
}
