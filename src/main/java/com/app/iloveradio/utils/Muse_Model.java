/*
 * A plain holder of String fields, each null until its setter is called. One type serves every
 * list, so for any one row the fields no setter reached stay null. featured, alias, live, code,
 * fav_id and station_id have setters but no getters here.
 */
package com.app.iloveradio.utils;

/**
 * One row of any list: a category, a country, a station, a favourite or a recording.
 */
public class Muse_Model {
    /**
     * Setters store the given reference without checks, so null or empty values pass straight
     * through to the getters.
     */
    private String id, category_name, thumbnailImage, featured, alias, live, country_id, country_name,
            flag_pic, code, title, description, stream, type, fav_id, station_id;

    /**
     * Getters return the stored value as it is, so callers must handle null for any field that was
     * never set.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCategory_name() { return category_name; }
    public void setCategory_name(String category_name) { this.category_name = category_name; }
    public String getThumbnailImage() { return thumbnailImage; }
    public void setThumbnailImage(String thumbnailImage) { this.thumbnailImage = thumbnailImage; }
    public void setFeatured(String featured) { this.featured = featured; }
    public void setAlias(String alias) { this.alias = alias; }
    public void setLive(String live) { this.live = live; }
    public String getCountry_id() { return country_id; }
    public void setCountry_id(String country_id) { this.country_id = country_id; }
    public String getCountry_name() { return country_name; }
    public void setCountry_name(String country_name) { this.country_name = country_name; }
    public String getFlag_pic() { return flag_pic; }
    public void setFlag_pic(String flag_pic) { this.flag_pic = flag_pic; }
    public void setCode(String code) { this.code = code; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getStream() { return stream; }
    public void setStream(String stream) { this.stream = stream; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setFav_id(String fav_id) { this.fav_id = fav_id; }
    public void setStation_id(String station_id) { this.station_id = station_id; }
}
