/*
 * Maps an RSS document onto public fields: the rss root holds one channel, and the channel's item
 * elements are gathered into a list. Because strict is false, elements and attributes without a
 * matching field are skipped rather than failing the parse.
 */
package com.dorrerex.carleton.network.responses;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The students site's RSS feed, read by the Simple XML converter.
 */
@Root(name = "rss", strict = false)
public class NewsResponse
{
    @Element(name = "channel")
    public Channel channel;

    @Root(name = "channel", strict = false)
    public static class Channel
    {
        /**
         * With inline set, item elements sit directly inside channel, with no wrapping list
         * element.
         */
        @ElementList(entry = "item", inline = true)
        public List<Item> items;
    }

    @Root(name = "item", strict = false)
    public static class Item
    {
        @Element(required = false)
        public String title;

        @Element(required = false)
        public String link;

        @Element(required = false)
        public String description;

        /**
         * Initialised so that an item without an enclosure element can keep a non-null object
         * whose url and type are null.
         */
        @Element(required = false)
        public Enclosure enclosure = new Enclosure();
    }

    @Root(name = "enclosure", strict = false)
    public static class Enclosure
    {
        @Attribute(required = false)
        public String url;

        @Attribute(required = false)
        public String type;
    }
}
