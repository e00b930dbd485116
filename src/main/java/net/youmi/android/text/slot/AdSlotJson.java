/*
 * Converts an AdSlot to and from one flat JSON object. The fields of the display, content, track,
 * settings, reward and limit sections sit side by side at the top level, with tags and group items
 * as nested arrays. toJson writes only the sections present and skips null strings. fromJson reads
 * every field with a default, builds most sections only when their fields show they were present,
 * and always rebuilds settings and limit. Errors are swallowed: toJson returns null on a failure
 * outside its tag and group blocks, and fromJson returns false.
 */
package net.youmi.android.text.slot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.youmi.android.core.util.json.JsonReader;

public class AdSlotJson {

	/**
	 * 将对象转换为json字符串
	 */
	public static String toJson(AdSlot slotInfo) {
		System.currentTimeMillis();

		// Stays null if anything outside the inner try blocks throws, and callers receive that
		// null.
		String rls = null;
		try {
			JSONObject retJO = new JSONObject();
			retJO.put("", slotInfo.getAppName());
			// App name, type and timestamp are always written, so a slot with no sections still
			// serializes to a small object.
			retJO.put("", slotInfo.getType());
			retJO.put("", slotInfo.getTimestamp());

			// 展示
			DisplayInfo display = slotInfo.getDisplay();
			if (display != null) {

				if (display.getAdName() != null) {
					retJO.put("", display.getAdName());
				}
				if (display.getPackageName() != null) {
					retJO.put("", display.getPackageName());
				}
				if (display.getVersion() != null) {
					retJO.put("", display.getVersion());
				}
				if (display.getIcon() != null) {
					retJO.put("", display.getIcon());
				}
				if (display.getCoverPic() != null) {
					retJO.put("", display.getCoverPic());
				}
				retJO.put("", display.getInterval());
				// A negative percent is left out entirely; on reading, a missing percent comes
				// back as 0.
				if (display.getPercent() >= 0) {
					retJO.put("", display.getPercent());
				}
			}

			// 内容
			ContentInfo content = slotInfo.getContent();
			if (content != null) {
				if (content.getTitle() != null) {
					retJO.put("", content.getTitle());
				}

				if (content.getDesc() != null) {
					retJO.put("", content.getDesc());
				}

				if (content.getKnifeType() != null) {
					retJO.put("", content.getKnifeType());
				}

				if (content.getLink() != null) {
					retJO.put("", content.getLink());
				}
				if (content.getHtmlContent() != null) {
					retJO.put("", content.getHtmlContent());
				}
				if (content.getLocal() != null) {
					retJO.put("", content.getLocal());
				}
				if (content.getImgUrl() != null) {
					retJO.put("", content.getImgUrl());
				}

				if (content.getIconUrl() != null) {
					retJO.put("", content.getIconUrl());
				}
				retJO.put("", content.getDelay());
				// 标签
				try {
					// This has its own try block, so a failure while writing tags drops only the
					// tags and the rest of the object is still written. Null tags are skipped, and
					// an empty list writes no array at all.
					ArrayList<String> tags = content.getTags();
					if (tags != null && tags.size() > 0) {
						JSONArray tagsArray = new JSONArray();
						for (int i = 0; i < tags.size(); ++i) {
							String tag = tags.get(i);
							if (tag != null) {
								tagsArray.put(tag);
							}
						}
						retJO.put("", tagsArray);
					}
				} catch (Throwable e) {
				}
			}

			// 跟踪
			TrackInfo track = slotInfo.getTrack();
			if (track != null) {
				if (track.getLinkForClick() != null) {
					retJO.put("", track.getLinkForClick());
				}
				// Counts, priorities and flags are written even when zero, unlike strings, which
				// are left out when null.
				retJO.put("", track.getMaxClick());
				if (track.getLinkForSuc() != null) {
					retJO.put("", track.getLinkForSuc());
				}
				retJO.put("", track.getUrlPrior());
				retJO.put("", track.getNoticePolicy());
			}

			// 特殊设定
			SettingsInfo settings = slotInfo.getSettings();
			if (settings != null) {
				retJO.put("", settings.isRefreshEnabled());
				retJO.put("", settings.isSplashEnabled());
				retJO.put("", settings.isFloatIconEnabled());
				retJO.put("", settings.isBannerEnabled());
				retJO.put("", settings.getInstallTime());
			}

			// 奖励
			RewardInfo reward = slotInfo.getReward();
			if (reward != null) {

				if (reward.getRewardName() != null) {
					retJO.put("", reward.getRewardName());
				}
				retJO.put("", reward.getUserAmount());
				retJO.put("", reward.getUserLimit());

			}

			// 限制
			LimitInfo limit = slotInfo.getLimit();
			if (limit != null) {
				retJO.put("", limit.getMaxShow());
				retJO.put("", limit.getMaxButtonClick());
			}

			// Like the tags, the item group has its own try block, so a failure here loses only
			// the group.
			try {
				// 分组展示/内容数组
				ItemGroup itemGroup = slotInfo.getItemGroup();
				if (itemGroup != null) {

					// 组大小
					retJO.put("", itemGroup.getSize());

					// 组内容
					List<GroupItem> items = itemGroup.getItems();
					if (items != null && items.size() > 0) {
						JSONArray itemGroupArray = new JSONArray();
						for (int i = 0; i < items.size(); ++i) {
							GroupItem item = items.get(i);
							if (item != null) {
								JSONObject itemJO = new JSONObject();
								itemJO.put("", item.getAppName());
								itemJO.put("", item.getAppId());
								itemJO.put("", item.getAdCount());

								itemGroupArray.put(itemJO);
							}
						}
						// Checked again because null items are skipped: a list holding only nulls
						// writes the size but no array.
						if (itemGroupArray.length() > 0) {
							retJO.put("", itemGroupArray);
						}
					}
				}
			} catch (Throwable e) {
			}
			rls = retJO.toString();
		} catch (Throwable e) {
		}

		return rls;
	}

	/**
	 * json字符串转换为AdSlot
	 */
	public static boolean fromJson(AdSlot slotInfo, String jsonString) {
		System.currentTimeMillis();

		// Stays false for a null string, an unparseable one, a missing or negative slot type or
		// data version, or any exception. It becomes true only after every section has been read.
		boolean ret = false;
		if (jsonString != null) {
			try {
				JSONObject jo = JsonReader.parse(jsonString);
				if (jo == null) {
					ret = false;
				} else {
					// The -1 defaults make an absent field fail the check below, so a record
					// without type or version is rejected before anything is written to slotInfo.
					int slotType = JsonReader.getInt(jo, "", -1);
					int dataVersion = JsonReader.getInt(jo, "", -1);
					if (slotType < 0 || dataVersion < 0) {
						ret = false;
					} else {
						// A separate try, so a bad timestamp leaves the previous value and parsing
						// continues.
						try {
							long timestamp = JsonReader.getLong(jo, "", 0L);
							slotInfo.setTimestamp(timestamp);
						} catch (Throwable e) {
						}
						// 展示
						String adName;
						String packageName;
						String version;
						String icon;
						String coverPic;
						int interval;
						long percent;

						adName = JsonReader.getString(jo, "", null);
						packageName = JsonReader.getString(jo, "", null);
						version = JsonReader.getString(jo, "", null);
						icon = JsonReader.getString(jo, "", null);
						coverPic = JsonReader.getString(jo, "",
								null);
						interval = JsonReader.getInt(jo, "", 0);
						percent = JsonReader.getLong(jo, "", 0L);
						// The display section is built only if a string is present or interval is
						// positive; a percent on its own does not create it. When nothing matches,
						// slotInfo keeps whatever display it already had.
						if (adName != null || packageName != null
								|| version != null || icon != null
								|| coverPic != null || interval > 0) {
							DisplayInfo display = new DisplayInfo();
							display.setAdName(adName);
							display.setPackageName(packageName);
							display.setVersion(version);
							display.setIcon(icon);
							display.setCoverPic(coverPic);
							display.setPercent(percent);
							display.setInterval(interval);
							slotInfo.setDisplay(display);
						}

						// 内容
						String title;
						String desc;
						String knifeType;
						String link;
						String htmlContent;
						String local;
						String imgUrl;
						String iconUrl;
						long delay;
					
						title = JsonReader.getString(jo, "", null);
						desc = JsonReader.getString(jo, "", null);
						knifeType = JsonReader.getString(jo, "", null);
						link = JsonReader.getString(jo, "", null);
						htmlContent = JsonReader.getString(jo, "", null);
						local = JsonReader.getString(jo, "", null);
						imgUrl = JsonReader.getString(
								jo, "", null);
						delay = JsonReader.getLong(jo, "", 0L);
						
						iconUrl = JsonReader.getString(jo, "", null);
								
						JSONArray tagArray = JsonReader.getJsonArray(jo, "",
								(JSONArray) null);
						// Likewise, a delay alone does not create a content section. A non-empty
						// tag array does, even if every string is missing.
						if (title != null || desc != null || knifeType != null
								|| link != null || htmlContent != null
								|| local != null || imgUrl != null
								|| iconUrl != null
								|| (tagArray != null && tagArray.length() > 0)) {
							ContentInfo content = new ContentInfo();
							content.setTitle(title);
							content.setDesc(desc);
							content.setKnifeType(knifeType);
							content.setLink(link);
							content.setHtmlContent(htmlContent);
							content.setLocal(local);
							content.setImgUrl(imgUrl);
							content.setDelay(delay);
							content.setIconUrl(iconUrl);
							
							// Entries read back as null are skipped, so the content can end up
							// with fewer tags than the array holds.
							if (tagArray != null && tagArray.length() > 0) {
								for (int i = 0; i < tagArray.length(); ++i) {
									String tag = JsonReader.getStringAt(tagArray, i,
											(String) null);
									if (tag != null) {
										content.addTag(tag);
									}
								}
							}
							slotInfo.setContent(content);
						}

						// 跟踪
						String linkForSuc;
						String linkForClick;
						int maxClick;
						long urlPrior;
						int noticePolicy;
						
						linkForClick = JsonReader
								.getString(jo, "", null);
						linkForSuc = JsonReader.getString(jo, "", null);
						maxClick = JsonReader.getInt(jo, "", 0);
						urlPrior = JsonReader.getLong(jo, "", 0L);
						noticePolicy = JsonReader.getInt(jo, "", 0);
						// Track needs at least one of the two links; maxClick, urlPrior and
						// noticePolicy on their own are dropped.
						if (linkForClick != null || linkForSuc != null) {
							TrackInfo track = new TrackInfo();
							track.setLinkForClick(linkForClick);
							track.setLinkForSuc(linkForSuc);
							track.setMaxClick(maxClick);
							track.setUrlPrior(urlPrior);
							track.setNoticePolicy(noticePolicy);
							slotInfo.setTrack(track);
						}

						// 特殊设定
						SettingsInfo settings = new SettingsInfo();
						// Unlike the sections above, settings and limit are always created and
						// replace the slot's previous ones, with false and 0 for absent fields.
						boolean enableRefresh;
						boolean enableSplash;
						boolean enableBanner;
						boolean enableFloatIcon;
						long installTime;
						enableFloatIcon = JsonReader.getBoolean(jo, "", false);
						enableBanner = JsonReader.getBoolean(jo, "", false);
						enableRefresh = JsonReader.getBoolean(jo, "", false);
						enableSplash = JsonReader.getBoolean(jo, "", false);
						installTime = JsonReader.getLong(jo, "", 0L);
						settings.setFloatIconEnabled(enableFloatIcon);
						settings.setBannerEnabled(enableBanner);
						settings.setRefreshEnabled(enableRefresh);
						settings.setSplashEnabled(enableSplash);
						settings.setInstallTime(installTime);
						slotInfo.setSettings(settings);
						// 奖励
						String rewardName;
						long userAmount;
						long userLimit;
						rewardName = JsonReader.getString(jo, "", null);
						userAmount = JsonReader.getLong(jo, "", 0L);
						userLimit = JsonReader.getLong(jo, "", 0L);
						// A reward needs a name or a positive user amount; userLimit alone does
						// not create one.
						if (rewardName != null || userAmount > 0) {
							RewardInfo reward = new RewardInfo();
							reward.setRewardName(rewardName);
							reward.setUserAmount(userAmount);
							reward.setUserLimit(userLimit);
							slotInfo.setReward(reward);
						}

						// 限制
						int maxShow;
						long maxButtonClick;
						maxShow = JsonReader.getInt(jo, "", 0);
						maxButtonClick = JsonReader.getLong(jo, "", 0L);
						LimitInfo limit = new LimitInfo();
						limit.setMaxShow(maxShow);
						limit.setMaxButtonClick(maxButtonClick);
						slotInfo.setLimit(limit);

						long itemGroupSize = JsonReader.getLong(jo, "", 0L);
						JSONArray itemGroupArray = JsonReader.getJsonArray(jo, "",
								(JSONArray) null);

						// The group is attached to the slot before its items are read. If reading
						// an item throws, the slot keeps a partly filled group while the method
						// returns false.
						if (itemGroupArray != null && itemGroupArray.length() > 0) {
							ItemGroup itemGroup = new ItemGroup();
							itemGroup.setSize(itemGroupSize);
							slotInfo.setItemGroup(itemGroup);
							for (int i = 0; i < itemGroupArray.length(); ++i) {
								JSONObject joo = JsonReader.getJsonObjectAt(
										itemGroupArray, i, (JSONObject) null);
								if (joo != null) {
									String itemAppName; 
									int appId;
									int adCount;
									itemAppName = JsonReader.getString(joo, "", null);
									// The -1 defaults keep absent numbers from counting as
									// present. appId 0 does count, so an entry holding only appId
									// 0 is still added, while adCount must be above 0.
									appId = JsonReader.getInt(joo, "", -1);
									adCount = JsonReader.getInt(joo, "", -1);
									if (itemAppName != null || appId >= 0
											|| adCount > 0) {
										GroupItem groupItem = new GroupItem();
										groupItem.setAppName(itemAppName);
										groupItem.setAppId(appId);
										groupItem.setAdCount(adCount);
										itemGroup.addItem(groupItem);
									}

								}
							}
						}

						ret = true;
					}
				}
			} catch (Throwable e) {
			}
		}

		return ret;
	}
}
