/*
 * Maps each banner category to the text the server and local storage use for it, and turns that
 * text back into a category.
 */
package com.dorrerex.carleton.banners;

public enum BannerType{
    CAMPUS("Campus"),
    ACADEMICS("Academics"),
    SAFETY("Safety");

    private final String serverValue;

    BannerType(String serverValue){
        this.serverValue = serverValue;
    }

    public String getServerValue() {
        return serverValue;
    }

    /**
     * Matching is exact and case-sensitive; text that fits no constant gives null.
     */
    public static BannerType getType(String serverValue){
        for (BannerType type : BannerType.values()) {
            if(type.serverValue.equals(serverValue)) return type;
        }
        return null;
    }
}
