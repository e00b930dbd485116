package syvevo.zxbs.utils;

/**
 * 与ScreenUtil相同(另一版本代码使用的名字)
 */
public class ScreenUtils extends ScreenUtil {
}
