/*
 * Holds an email's sender, recipients, subject, plain-text body, reply address and attachments;
 * Gson writes each field under the capitalized key in its annotation, with the attachments as an
 * array.
 */
package com.dorrerex.carleton.network.postmark;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostmarkBody
{
    @SerializedName("From")
    public String fromEmail;
    
    @SerializedName("To")
    public String toEmail;
    
    @SerializedName("Bcc")
    public String bccEmail;
    
    @SerializedName("Subject")
    public String subject;
    
    @SerializedName("TextBody")
    public String body;
    
    @SerializedName("ReplyTo")
    public String replyToEmail;
    
    @SerializedName("Attachments")
    public List<PostmarkAttachment> attachments;
}
