/*
 * Parses charter-bus JSON strings into CharterBusInfoBean and MerchantsOfferModel objects. Each
 * method reads the stored string and fills some public fields: a request, an offer, a list of
 * offers or a list of buses. Some methods also return the main object, while parseOfferList
 * returns nothing and leaves its results in busInfoBean and offerList. Several replies use a state
 * value of "0" to mean there is no payload, and in that case only the state is copied. Numeric
 * codes for charter type and vehicle age are turned into display labels in some methods and kept
 * raw in others.
 */
package syvevo.zxbs.controller.parseData;

import syvevo.zxbs.beans.CharterBusInfoBean;
import syvevo.zxbs.beans.CharterCityBean;
import syvevo.zxbs.beans.MerchantsOfferModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析包车信息
 *
 */
public class GetCharteredBusInfoJson {

	private String jsonString;
	/**
	 * Set by parseCharterBusInfoJson and parseOfferList; each call replaces the previous object.
	 */
	public CharterBusInfoBean busInfoBean;
	public MerchantsOfferModel offerModel;
	/**报价单列表*/
	public List<MerchantsOfferModel> offerList;
	/**后台返回的bus_info(车辆信息)列表数据*/
	public List<CharterBusInfoBean> busInfoList;

	/**
	 * 解析包车信息数据
	 * @param jsonString json字符串
	 */
	public GetCharteredBusInfoJson(String jsonString){
		this.jsonString = jsonString;
	}

	/**
	 * 解析包车车辆信息
	 * @return 如果解析为空，返回null，解析不为空，返回CharterBusInfoBean实体类对象
	 */
	public CharterBusInfoBean parseCharterBusInfoJson(){
		if(jsonString != null){
			busInfoBean = new CharterBusInfoBean();
			try {
				JSONObject obj = new JSONObject(jsonString);
				String state = obj.getString("a1");
				// Key a1 serves two purposes: "0" marks an empty reply and only the state is
				// stored, while any other value is taken as the line id, with the remaining fields
				// read from a2 to a17.
				if("0".equals(state)){
					busInfoBean.setState(obj.getString("a1"));
				}else{
					busInfoBean.setLineId(obj.getString("a1"));
					busInfoBean.setStartStation(obj.getString("a2"));
					busInfoBean.setEndStation(obj.getString("a3"));
					busInfoBean.setTravelArrangements(obj.getString("a4"));
					String travelType = obj.getString("a5");
					busInfoBean.setCharterType(travelType);
					busInfoBean.setDepartureTime(obj.getString("a6"));
					busInfoBean.setReturnTime(obj.getString("a7"));
					String bus_age = obj.getString("a8");
					// Vehicle-age codes 0 to 3 become display labels. Any other code leaves busAge
					// unset.
					if("0".equals(bus_age)){
						busInfoBean.setBusAge("不限");
					}else if("1".equals(bus_age)){
						busInfoBean.setBusAge("1年以内");
					}else if("2".equals(bus_age)){
						busInfoBean.setBusAge("3年以内");
					}else if("3".equals(bus_age)){
						busInfoBean.setBusAge("5年以内");
					}
					busInfoBean.setTotalPeople(obj.getString("a9"));
					busInfoBean.setTotalBus(obj.getString("a10"));
					String need_bill = obj.getString("a11");
					busInfoBean.setIsBill(need_bill);
					busInfoBean.setContactName(obj.getString("a12"));
					busInfoBean.setContactTel(obj.getString("a13"));

					// Keys a14 to a16 are grouped into a nested CharterCityBean rather than stored
					// as flat fields.
					String departureCity = obj.getString("a14");
					String provinceCode = obj.getString("a15");
					String areaCode = obj.getString("a16");
					CharterCityBean cityBean = new CharterCityBean();
					cityBean.setDepartureCity(departureCity);
					cityBean.setProvinceCode(provinceCode);
					cityBean.setAreaCode(areaCode);
					busInfoBean.setCharterCityBean(cityBean);

					busInfoBean.setInvoiceTitle(obj.getString("a17"));
				}
				return busInfoBean;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			return null;
		}
	}


	/**
	 * 解析报价单列表
	 */
	public void parseOfferList(){
		// A null string leaves busInfoBean and offerList as they were. On a JSONException the
		// trace is printed and both fields keep whatever was filled before the failure.
		if(jsonString != null){
			busInfoBean = new CharterBusInfoBean();
			offerList = new ArrayList<MerchantsOfferModel>();
			try {
				JSONObject obj = new JSONObject(jsonString);
				busInfoBean.setStartStation(obj.getString("a1"));
				busInfoBean.setEndStation(obj.getString("a2"));
				String charterType = obj.getString("a3");
				// Codes 1, 2 and 3 become one-way, round-trip and full-day labels. Any other code
				// leaves charterType unset.
				if("1".equals(charterType)){
					busInfoBean.setCharterType("单程");
				}else if("2".equals(charterType)){
					busInfoBean.setCharterType("往返");
				}else if("3".equals(charterType)){
					busInfoBean.setCharterType("包天");
				}
				busInfoBean.setDepartureTime(obj.getString("a4"));
				busInfoBean.setReturnTime(obj.getString("a5"));
				// Here the vehicle age is stored as received, without the label mapping used in
				// parseCharterBusInfoJson.
				busInfoBean.setBusAge(obj.getString("a6"));
				busInfoBean.setTotalPeople(obj.getString("a7"));
				busInfoBean.setLineId(obj.getString("a8"));
				busInfoBean.setState(obj.getString("a9"));

				CharterCityBean cityBean = new CharterCityBean();
				cityBean.setDepartureCity(obj.getString("a10"));
				busInfoBean.setCharterCityBean(cityBean);

				busInfoBean.setRejectionReason(obj.getString("a11"));

				// Each entry in "list" becomes one offer holding an id, merchant name and total.
				JSONArray list = obj.getJSONArray("list");
				for(int i = 0; i < list.length(); i++){
					JSONObject jsonObject = list.getJSONObject(i);
					MerchantsOfferModel offerModel = new MerchantsOfferModel();
					offerModel.setOffer_id(jsonObject.getString("a1"));
					offerModel.setMerchant_name(jsonObject.getString("a2"));
					offerModel.setOffer_total(jsonObject.getString("a3"));
					offerList.add(offerModel);
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析报价单详情
	 */
	public MerchantsOfferModel parseOfferDetail(){
		if(jsonString != null){
			try {
				offerModel = new MerchantsOfferModel();
				JSONObject obj = new JSONObject(jsonString);
				// The state comes from a15, not a1. A "0" state yields a model with only the state
				// set, and any other state fills all the price and merchant fields as well.
				String state = obj.getString("a15");
				if("0".equals(state)){
					offerModel.setState(obj.getString("a15"));
				}else {
					offerModel.setState(obj.getString("a15"));
					offerModel.setBasic_pay(obj.getString("a1"));
					offerModel.setFuel_bills(obj.getString("a2"));
					offerModel.setDriver_food_costs(obj.getString("a3"));
					offerModel.setParking_fees(obj.getString("a4"));
					offerModel.setTolls(obj.getString("a5"));
					offerModel.setDriver_accommodation(obj.getString("a6"));
					offerModel.setPassenger_notice(obj.getString("a7"));
					offerModel.setBus_information(obj.getString("a8"));
					offerModel.setRefund_rule(obj.getString("a9"));
					offerModel.setAdditional_service(obj.getString("a10"));
					offerModel.setBusiness_notes(obj.getString("a11"));
					offerModel.setOffer_total(obj.getString("a12"));
					offerModel.setLine_id(obj.getString("a13"));
					offerModel.setMerchant_id(obj.getString("a14"));
					offerModel.setMerchant_name(obj.getString("a16"));
					offerModel.setMerchant_phone(obj.getString("a17"));
					offerModel.setUseCouponMinPrice(obj.getString("a18"));
				}
				return offerModel;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}

	/**
	 * 解析已支付包车订单详情
	 */
	public MerchantsOfferModel parseHasPayOrderDetail(){
		if(jsonString != null){
			try {
				offerModel = new MerchantsOfferModel();
				// busInfoList is reset on every call but filled only when the state is not "0".
				// The caller gets the order from the return value and reads the vehicles from this
				// field.
				busInfoList = new ArrayList<CharterBusInfoBean>();
				JSONObject obj = new JSONObject(jsonString);
				String state = obj.getString("a1");
				// As in parseCharterBusInfoJson, a1 is both the empty marker "0" and, otherwise,
				// the start station.
				if("0".equals(state)){
					offerModel.setState(obj.getString("a1"));
				}else {
					offerModel.setStartStation(obj.getString("a1"));
					offerModel.setEndStation(obj.getString("a2"));
					String charterType = obj.getString("a3");
					if("1".equals(charterType)){
						offerModel.setCharterType("单程");
					}else if("2".equals(charterType)){
						offerModel.setCharterType("往返");
					}else if("3".equals(charterType)){
						offerModel.setCharterType("包天");
					}
					offerModel.setDepartureTime(obj.getString("a4"));
					offerModel.setMerchant_name(obj.getString("a5"));
					offerModel.setOffer_total(obj.getString("a6"));
					offerModel.setBasic_pay(obj.getString("a7"));
					offerModel.setFuel_bills(obj.getString("a8"));
					offerModel.setParking_fees(obj.getString("a9"));
					offerModel.setTolls(obj.getString("a10"));
					offerModel.setDriver_food_costs(obj.getString("a11"));
					offerModel.setDriver_accommodation(obj.getString("a12"));
					offerModel.setAdditional_service(obj.getString("a13"));
					offerModel.setOffer_id(obj.getString("a14"));
					offerModel.setLine_id(obj.getString("a15"));
					offerModel.setMerchant_phone(obj.getString("a16"));
					offerModel.setReturnTime(obj.getString("a17"));
					offerModel.setDeparture_city(obj.getString("a18"));
					JSONArray list = obj.getJSONArray("list");
					// Each vehicle entry supplies seat count, bus type, bus count and age, stored
					// raw.
					for(int i = 0; i < list.length(); i++){
						JSONObject jsObject = list.getJSONObject(i);
						CharterBusInfoBean ciBean = new CharterBusInfoBean();
						ciBean.setTotalSeat(jsObject.getString("a1"));
						ciBean.setBusType(jsObject.getString("a2"));
						ciBean.setTotalBus(jsObject.getString("a3"));
						ciBean.setBusAge(jsObject.getString("a4"));
						busInfoList.add(ciBean);
					}
				}
				return offerModel;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}
}
