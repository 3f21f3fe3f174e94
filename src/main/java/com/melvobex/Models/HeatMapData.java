/*
 * Models a heat-map reply as a tree of plain objects. An outer holder keeps one ResponseBean with
 * the code, status and message. Its Data payload lists booster regions and a flat list of heat-map
 * coordinates. Each BoosterRegionData describes one polygon with a title, a booster type and
 * percentage, and its own coordinate strings. Nothing here parses anything: the classes only hold
 * values, and every coordinate and percentage stays a String, so the code that reads them must
 * convert them to numbers.
 */
package com.melvobex.Models;

import java.util.ArrayList;

public class HeatMapData {

    private com.melvobex.Models.HeatMapData.ResponseBean response;

    public com.melvobex.Models.HeatMapData.ResponseBean getResponse() {
        return response;
    }

    public void setResponse(com.melvobex.Models.HeatMapData.ResponseBean response) {
        this.response = response;
    }

    public static class ResponseBean {

        private String msg,status;
        private int code;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Data heatmap_data;

        public Data getHeatmap_data() {
            return heatmap_data;
        }

        public void setHeatmap_data(Data heatmap_data) {
            this.heatmap_data = heatmap_data;
        }


    }
    public static class Data{

        public ArrayList<BoosterRegionData> getBooster_region_data() {
            return booster_region_data;
        }

        public void setBooster_region_data(ArrayList<BoosterRegionData> booster_region_data) {
            this.booster_region_data = booster_region_data;
        }

        /**
         * Null until set. The getter hands back this same list rather than a copy, so changes made
         * through it are seen by every holder of the Data object.
         */
        public ArrayList<BoosterRegionData> booster_region_data;

        public ArrayList<String> getHeatmap_coordinate() {
            return heatmap_coordinate;
        }

        public void setHeatmap_coordinate(ArrayList<String> heatmap_coordinate) {
            this.heatmap_coordinate = heatmap_coordinate;
        }

        public ArrayList<String> heatmap_coordinate;
    }
    public static class BoosterRegionData{

        public String getPolygon_title() {
            return polygon_title;
        }

        public void setPolygon_title(String polygon_title) {
            this.polygon_title = polygon_title;
        }

        public String polygon_title;

        /**
         * The percentage comes back exactly as stored, as text; nothing here parses it as a number
         * or checks its range.
         */
        public String getBooster_percentage() {
            return booster_percentage;
        }

        public void setBooster_percentage(String booster_percentage) {
            this.booster_percentage = booster_percentage;
        }

        public String booster_percentage;

        public String getBooster_type() {
            return booster_type;
        }

        public void setBooster_type(String booster_type) {
            this.booster_type = booster_type;
        }

        public String booster_type;

        /**
         * Each entry is one point kept as a String; nothing in this class checks the format of a
         * point.
         */
        public ArrayList<String> getPolygon_coordinates() {
            return polygon_coordinates;
        }

        public void setPolygon_coordinates(ArrayList<String> polygon_coordinates) {
            this.polygon_coordinates = polygon_coordinates;
        }

        public ArrayList<String> polygon_coordinates;
    }

}
