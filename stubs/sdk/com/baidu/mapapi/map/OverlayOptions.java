// Stand-in for Baidu's OverlayOptions: builds the overlay it describes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
