// Stand-in for JPush's JPushLocalNotification: what a local notification shows.
package cn.jpush.android.data;

/**
 * JPush's class also has a broadcast time and builder id, which this stub omits.
 */
public class JPushLocalNotification {

	private long notificationId;
	private String title;
	private String content;
	private String extras;

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}
}
