package syvevo.zxbs.utils;

/**
 * 与ViewUtil相同(另一版本代码使用的名字)
 */
public class ViewUtils extends ViewUtil {
}
