/*
 * Bundles four strings, a code, travelId, gpsId and coverUrl, all set by the constructor in that
 * order and held in public fields.
 */
package com.dralatro.parenjoy.bean.event;

/**
 * 创建足迹
 */
public class TravelCreateTravelEvent {
    public TravelCreateTravelEvent(String _code ,
                               String _travelId,
                               String _gpsId,
                               String _coverUrl) {
        code = _code;
        travelId = _travelId;
        gpsId = _gpsId;
        coverUrl = _coverUrl;
    }

    public String code;
    public String travelId;
    public String gpsId;
    public String coverUrl;
}
