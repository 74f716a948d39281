// Stand-in for the maker's gateway client com.alnerix.ws.RequestGatewayWS (not served): posts the call as XML
// over HTTP and reads the answer. The system property mdealer.gateway (e.g. http://127.0.0.1:18080) replaces
// the scheme, host and port of the URL the code passes.
package com.alnerix.ws;

import android.content.Context;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class RequestGatewayWS {
    private final StringBuilder params = new StringBuilder();
    private final List<String> objects = new ArrayList<>();
    private String resultXML;
    private Document answer;

    public RequestGatewayWS(Context context) {
    }

    public void addParam(String name, Object value) {
        params.append("<param name=\"").append(escape(name)).append("\">")
                .append(escape(value == null ? "" : String.valueOf(value))).append("</param>");
    }

    public void addObject(String xml) {
        objects.add(xml);
    }

    public void clearParams() {
        params.setLength(0);
        objects.clear();
    }

    public int sendRequestWSLog(Context context, String url, String wsCode, String className, String token,
                                String methodName, String logText) {
        int result = send(url, wsCode, token);
        Logger.getLogger("RequestGatewayWS").info(className + "." + methodName + " " + wsCode + " [" + logText + "] -> "
                + (result == 1 ? getErrorCodeGW() + "/" + getErrorCode() + " " + getMessageCode() : "no answer"));
        return result;
    }

    public int sendRequestWSNoLog(String url, String wsCode) {
        return send(url, wsCode, "");
    }

    private int send(String url, String wsCode, String token) {
        resultXML = null;
        answer = null;
        try {
            String gateway = System.getProperty("mdealer.gateway");
            URL target = gateway == null ? new URL(url) : new URL(gateway + new URL(url).getFile());
            StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><wsCode>")
                    .append(escape(wsCode)).append("</wsCode><token>").append(escape(token == null ? "" : token))
                    .append("</token>").append(params);
            for (String object : objects) {
                body.append("<object>").append(object).append("</object>");
            }
            body.append("</request>");
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                resultXML = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            answer = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(resultXML)));
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getErrorCodeGW() {
        return getTagVal("errorCodeGW");
    }

    public String getErrorCode() {
        return getTagVal("errorCode");
    }

    public String getMessageCode() {
        return getTagVal("messageCode");
    }

    public String getErrorDecription() {
        return getTagVal("description");
    }

    public String getDescription() {
        return getTagVal("description");
    }

    public String getTransId() {
        return getTagVal("transId");
    }

    public String getTransactionId() {
        return getTagVal("transId");
    }

    public String getRequiredOTP() {
        return getTagVal("requiredOTP");
    }

    public String getTagVal(String tag) {
        if (answer == null || answer.getElementsByTagName(tag).getLength() == 0) {
            return null;
        }
        return answer.getElementsByTagName(tag).item(0).getTextContent();
    }

    public String getValue(String tag) {
        return getTagVal(tag);
    }

    public String getResultXML() {
        return resultXML;
    }

    public String getOriginal() {
        return parseXMLToOriginal(resultXML);
    }

    public <T> ArrayList<T> parseXMLToListObject(String tag, Class<T> type) throws Exception {
        ArrayList<T> list = new ArrayList<>();
        if (answer == null) {
            return list;
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        NodeList nodes = answer.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(nodes.item(i)), new StreamResult(xml));
            list.add(new Persister().read(type, xml.toString(), false));
        }
        return list;
    }

    public <T> ArrayList<T> parseXMLToListObjectImage(String tag, Class<T> type) throws Exception {
        return parseXMLToListObject(tag, type);
    }

    public static String parseXMLToVal(String xml, String tag) {
        int start = xml == null ? -1 : xml.indexOf("<" + tag + ">");
        int end = start < 0 ? -1 : xml.indexOf("</" + tag + ">", start);
        if (end < 0) {
            return "";
        }
        String value = xml.substring(start + tag.length() + 2, end);
        if (value.contains("<")) {
            return value;
        }
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    public static String parseXMLToOriginal(String xml) {
        return parseXMLToVal(xml, "original");
    }

    public static String parseObjectToXML(Object object) {
        StringWriter xml = new StringWriter();
        try {
            new Persister(new Format(0)).write(object, xml);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
