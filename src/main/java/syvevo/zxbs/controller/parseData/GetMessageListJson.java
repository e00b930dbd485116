/*
 * Turns a server JSON reply into MessageModel objects: either a list of messages or one message's
 * details. Both methods read the status key "a1" into the public state field and build models only
 * when it equals "1". Null input, any other status or a JSONException all give null.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.zxbs.beans.CarPoolStationModel;
import syvevo.zxbs.beans.MessageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListJson {
	private String jsonString;
	/**
	 * Status of the last parse. Text that is not a JSON object leaves the earlier value in place.
	 */
	public String state;
	public List<MessageModel> msgs;
	public MessageModel model;

	public GetMessageListJson(String jsonString) {
		this.jsonString = jsonString;
	}

	public List<MessageModel> parseMessageListJson() {
		if (jsonString == null) {
			return null;
		}
		try {
			// Reset before parsing. If a JSONException stops the loop part-way, this field keeps
			// the messages added so far while the method returns null.
			msgs = new ArrayList<MessageModel>();
			JSONObject jsonObject = new JSONObject(jsonString);
			state = jsonObject.getString("a1");
			if ("1".equals(state)) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					// This local shadows the model field, which the list parse never changes.
					MessageModel model = new MessageModel();
					JSONObject json = jsonArray.getJSONObject(i);
					// The value is discarded, but a missing "a1" still throws, so such an entry
					// makes the whole list parse return null.
					json.getString("a1");
					model.setUserId(json.getString("a2"));
					model.setMsgId(json.getString("a3"));
					model.setState(json.getString("a4"));
					model.setDate(json.getString("a5"));
					model.setTitle(json.getString("a6"));
					model.setContent(json.getString("a7"));
					model.setMsgType(json.getString("a8"));
					String msgType = json.getString("a8");
					// 消息类型为3时，内容以"@"分隔：线路id、起点、终点、线路编号、发布者
					if ("3".equals(msgType)) {
						String[] infos = json.getString("a7").split("@");
						// Example: "12@S,C1,113.1#23.2@E,C2,113.3#23.4@L5@P" gives line id 12,
						// start S in C1 at lng 113.1 and lat 23.2, end E in C2, line number L5 and
						// publisher tag P. Fewer than five parts, or a station with fewer than
						// three comma pieces, leaves only the plain fields set. Coordinates are
						// set only when the third piece splits into exactly two.
						if (infos != null && infos.length >= 5
								&& infos[1].split(",").length >= 3
								&& infos[2].split(",").length >= 3) {
							String[] departure = infos[1].split(",");
							String[] departureLatLng = departure[2].split("#");
							String[] destination = infos[2].split(",");
							String[] destinationLatLng = destination[2]
									.split("#");
							model.setLine_id(infos[0]);

							CarPoolStationModel start = new CarPoolStationModel();
							CarPoolStationModel end = new CarPoolStationModel();

							start.setName(departure[0]);
							start.setCityName(departure[1]);
							if (departureLatLng != null
									&& departureLatLng.length == 2) {
								start.setLng(departureLatLng[0]);
								start.setLat(departureLatLng[1]);
							}
							end.setName(destination[0]);
							end.setCityName(destination[1]);
							if (destinationLatLng != null
									&& destinationLatLng.length == 2) {
								end.setLng(destinationLatLng[0]);
								end.setLat(destinationLatLng[1]);
							}

							model.setStartStation(start);
							model.setEndStation(end);
							model.setLine_num(infos[3]);
							model.setPublisherTag(infos[4]);
						}

					}
					msgs.add(model);
				}
				return msgs;
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	public MessageModel parseMessageInfoJson() {
		if (jsonString != null) {
			try {
				JSONObject jsonobj = new JSONObject(jsonString);
				// The field gets a fresh model even when the status is not "1", though null is
				// returned then.
				model = new MessageModel();
				state = jsonobj.getString("a1");
				if ("1".equals(state)) {
					model.setDate(jsonobj.getString("a2"));
					model.setTitle(jsonobj.getString("a3"));
					model.setContent(jsonobj.getString("a4"));
					model.setImg_url(jsonobj.getString("a5"));
					return model;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

}
