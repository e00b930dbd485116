package syvevo.zxbs.utils;

/**
 * 与PriceFormatUtil相同(另一版本代码使用的名字)
 */
public class PriceFormatter extends PriceFormatUtil {
}
