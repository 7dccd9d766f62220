/*
 * Parses a banners object whose Campus, Academics and Safety entries each carry a medium_src list
 * of URL strings, read into one nested Banner per entry.
 */
package com.dorrerex.carleton.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannersResponse
{
    public BannerList banners;
    
    public class BannerList 
    {   
        @SerializedName("Campus")
        public Banner campusBanner;
        
        @SerializedName("Academics")
        public Banner academicsBanner;
        
        @SerializedName("Safety")
        public Banner safetyBanner;
    }

    public class Banner
    {
        @SerializedName("medium_src")
        public List<String> urls;
    }
}
