/*
 * Status and description read from XML with Simple XML; either element may be missing, leaving its
 * field null.
 */
package com.alnerix.mdealer.ftth;

import org.simpleframework.xml.Element;

public class ListProgress {
    @Element(required = false)
    private String status;
    @Element(required = false)
    private String description;

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }
}
