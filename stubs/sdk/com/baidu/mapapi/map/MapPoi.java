// Stand-in for Baidu's MapPoi: a named point of the base map (this stand-in draws none).
package com.baidu.mapapi.map;

public final class MapPoi {
}
