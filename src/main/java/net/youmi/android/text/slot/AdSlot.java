/*
 * Holds the data of one ad slot, identified by an app name and a type fixed at construction, and
 * is cached as a JSON string through AdSlotJson. The setters fill optional sections, each of which
 * may stay null. fromCacheString refills this same instance from a cached string. The cache key is
 * a hash of app name and type, built once and then reused.
 */
package net.youmi.android.text.slot;

import java.util.Locale;

import net.youmi.android.core.util.cache.CacheableItem;
import net.youmi.android.core.util.crypto.Hasher;

/**
 * 广告位类
 */
public final class AdSlot implements CacheableItem {
	/**
	 * 广告位对应的App包名
	 */
	private String appName = "";

	/**
	 * 广告位类型
	 */
	private int type = 0;

	/**
	 * 时间戳
	 */
	private long timestamp = 0;

	private DisplayInfo display;

	private ContentInfo content;

	private TrackInfo track;

	private SettingsInfo settings;

	private RewardInfo reward;

	private LimitInfo limit;

	private ItemGroup itemGroup;

	private String cachedKey;

	/**
	 * 生成广告位的key,这个key用于标识该广告位
	 * 
	 * @param appName
	 *            App的包名
	 * @param adType
	 *            广告位的类型
	 * @return 广告位的key
	 */
	public static String buildKey(String appName, int adType) {
		String key = "";
		try {
			// %d is formatted with the default locale's digits, so the hashed text can differ
			// between devices with different locales. For app com.example and type 3 the text is
			// APP_com.example_3.
			key = Hasher.hash(String.format(Locale.getDefault(), "APP_%s_%d",
					appName, adType));
		} catch (Throwable e) {
			key = String.format(Locale.getDefault(), "", appName, adType);
		}
		return key;
	}

	/**
	 * 初始化一个广告位
	 * 
	 * @param appName
	 *            对应的App的包名
	 * @param adType
	 *            广告位的类型
	 */
	public AdSlot(String appName, int adType) {
		this.appName = appName;
		this.type = adType;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * Package-private, so only code in this package, such as AdSlotJson.fromJson, can set the
	 * timestamp.
	 */
	void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	public void setContent(ContentInfo content) {
		this.content = content;
	}

	/**
	 * 设置跟踪
	 * 
	 * @param track
	 */
	public void setTrack(TrackInfo track) {
		this.track = track;
	}

	/**
	 * 设置奖励
	 * 
	 * @param reward
	 */
	public void setReward(RewardInfo reward) {
		this.reward = reward;
	}

	/**
	 * 设置特殊设定
	 * 
	 * @param settings
	 */
	public void setSettings(SettingsInfo settings) {
		this.settings = settings;
	}

	/**
	 * 设置展示信息
	 * 
	 * @param display
	 */
	public void setDisplay(DisplayInfo display) {
		this.display = display;
	}

	/**
	 * 设置限制信息
	 * 
	 * @param limit
	 */
	public void setLimit(LimitInfo limit) {
		this.limit = limit;
	}

	/**
	 * 设置分组
	 * 
	 * @param itemGroup
	 */
	public void setItemGroup(ItemGroup itemGroup) {
		this.itemGroup = itemGroup;
	}

	/**
	 * Fills this instance in place; when it returns false, some sections may already have been
	 * set.
	 */
	@Override
	public boolean fromCacheString(String jsonString) {
		return AdSlotJson.fromJson(this, jsonString);
	}

	public int getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getKey() {
		// Computed on first use and kept. This holds because appName and type have no setters and
		// never change after construction.
		if (cachedKey == null) {
			cachedKey = buildKey(appName, type);
		}
		return cachedKey;
	}

	public SettingsInfo getSettings() {
		return settings;
	}

	public ContentInfo getContent() {
		return content;
	}

	public DisplayInfo getDisplay() {
		return display;
	}

	public RewardInfo getReward() {
		return reward;
	}

	public TrackInfo getTrack() {
		return track;
	}

	public ItemGroup getItemGroup() {
		return itemGroup;
	}

	public LimitInfo getLimit() {
		return limit;
	}

	@Override
	public String toCacheString() {
		return AdSlotJson.toJson(this);
	}

	/**
	 * 31 days is 2,678,400,000 ms, beyond the int range, so the L suffixes keep the product in
	 * long arithmetic.
	 */
	@Override
	public long getCacheDuration() {
		// 默认缓存31天
		return 24L * 60L * 60L * 1000L * 31L;
	}

	@Override
	public String getCacheKey() {
		return getKey();
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
