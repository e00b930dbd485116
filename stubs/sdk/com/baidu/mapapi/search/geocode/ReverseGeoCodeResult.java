// Stand-in for Baidu's ReverseGeoCodeResult: the address at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	/**
	 * Unlike Baidu's AddressComponent, this one has no province or streetNumber fields.
	 */
	public static class AddressComponent {
		public String city;
		public String district;
		public String street;
	}

	LatLng location;
	String address;
	AddressComponent addressDetail;

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
