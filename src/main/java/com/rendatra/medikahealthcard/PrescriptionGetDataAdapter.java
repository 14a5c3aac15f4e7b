package com.rendatra.medikahealthcard;

/**
 * One report: the URL of its image and the text shown under it.
 */
public class PrescriptionGetDataAdapter {
    /**
     * Both fields stay null until their setters run, and the adapter shows them unchanged.
     */
    String ImageServerUrl;
    String Mname;

    public String getImageServerUrl() {
        return ImageServerUrl;
    }

    public void setImageServerUrl(String imageServerUrl) {
        ImageServerUrl = imageServerUrl;
    }

    public String getMname() {
        return Mname;
    }

    public void setMname(String mname) {
        Mname = mname;
    }
}
