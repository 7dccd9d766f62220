/*
 * Gson reads and writes each field under the capitalized key named in its annotation.
 */
package com.dorrerex.carleton.network.postmark;

import com.google.gson.annotations.SerializedName;

public class PostmarkAttachment
{
    @SerializedName("Name")
    public String name;
    
    @SerializedName("Content")
    public String content;
    
    @SerializedName("ContentType")
    public String contentType;
}
