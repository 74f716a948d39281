package com.alnerix.mdealer.BO;

import org.simpleframework.xml.Element;

/**
 * Read-only record that Simple XML fills with an optional reasonId and name. Both stay null when
 * their elements are absent.
 */
public class ReasonRestore {
    @Element(required = false)
    private String reasonId;
    @Element(required = false)
    private String name;

    public String getReasonId() {
        return reasonId;
    }

    public String getName() {
        return name;
    }
}
