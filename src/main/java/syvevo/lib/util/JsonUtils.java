package syvevo.lib.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * json工具类
 * 
 */
public class JsonUtils
{
	/**
	 * 将json数据解析成list对象
	 * @param res
	 * @param token 泛型类型
	 * @return
	 */
	public static <T> List<T> jsonToArray(String res,Type token){
		List<T> result = null;
		try {
			Gson gs = new Gson();
			result=gs.fromJson(res, token);
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 将字符串解析成对象
	 * @param res
	 * @param token
	 * @return
	 */
	public static <T> T jsonToEntity(String res,Class<T> token){
		T result = null;
		try {
			Gson gs = new Gson();
			result=gs.fromJson(res, token);
		} catch (Exception e) {
		}
		return result;
	}
}
