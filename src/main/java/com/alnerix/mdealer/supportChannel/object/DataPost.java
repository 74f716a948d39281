/*
 * Holds one post as read from XML by the Simple XML framework, which fills the private fields by
 * reflection; the class offers only getters, so values are fixed once parsed.
 */
package com.alnerix.mdealer.supportChannel.object;

import org.simpleframework.xml.Element;

public class DataPost {
    /**
     * required = false lets an element be absent; the field then stays null instead of failing the
     * parse. Each element name is the field name.
     */
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String documentTitle;
    @Element(required = false)
    private String content;
    @Element(required = false)
    private String contentHtml;
    @Element(required = false)
    private String createTime;
    @Element(required = false)
    private String fileThumbnailType;
    @Element(required = false)
    private String fileThumbnailUrl;
    @Element(required = false)
    private String lstFileAttachId;
    @Element(required = false)
    private String lstFileAttachName;

    public String getId() {
        return id;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public String getContent() {
        return content;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFileThumbnailType() {
        return fileThumbnailType;
    }

    public String getFileThumbnailUrl() {
        return fileThumbnailUrl;
    }

    /**
     * A single string as received; no splitting happens here.
     */
    public String getLstFileAttachId() {
        return lstFileAttachId;
    }

    public String getLstFileAttachName() {
        return lstFileAttachName;
    }
}
