/*
 * Holds city and county lists together with a result status, each reached through a getter and
 * setter pair; CityResponse wraps this type as its Result.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.CityTownItem;
import com.bralenia.panikbutton.network.model.Result;

import java.util.List;

public class AllCityResponse {

    /**
     * City and county entries share the CityTownItem type.
     */
    private List<CityTownItem> CityList;
    private List<CityTownItem> CountyList;
    private Result Response;


    public List<CityTownItem> getCityList() {
        return CityList;
    }

    public void setCityList(List<CityTownItem> cityList) {
        CityList = cityList;
    }

    public List<CityTownItem> getCountyList() {
        return CountyList;
    }

    public void setCountyList(List<CityTownItem> countyList) {
        CountyList = countyList;
    }

    public Result getResponse() {
        return Response;
    }

    public void setResponse(Result response) {
        Response = response;
    }
}
