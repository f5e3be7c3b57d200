package com.talletia.moa.model;

/**
 * A place sent in a chat: the ext element of ImgMessage (the map picture is the original url),
 * with the place's coordinates and description.
 */
public class MapMessage extends ImgMessage {

    private double longitude;
    private double latitude;
    private String description;

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setFile(int fileType, byte[] file, String time, String isNeedHint, String hintText) {
        super.setFile(fileType, file == null ? new byte[0] : file, time, isNeedHint, hintText);
    }

    @Override
    public String toXML() {
        return ExtXml.insert(super.toXML(), ExtXml.element("longitude", String.valueOf(longitude))
                + ExtXml.element("latitude", String.valueOf(latitude))
                + ExtXml.element("description", description));
    }
}
