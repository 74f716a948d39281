// An answer of the gateway stand-in: the codes RequestGatewayWS reads, and the <original> part with the result tags.
package com.alnerix.ws.gateway;

class Answer {
    String errorCodeGW = "0", errorCode = "0", messageCode = "", description = "", transId, requiredOTP;
    private final StringBuilder original = new StringBuilder();

    static Answer ok() {
        return new Answer();
    }

    static Answer notDealer() {
        return error("1", "dealer_not_found", "This phone number is not registered as a dealer.");
    }

    static Answer error(String errorCode, String messageCode, String description) {
        Answer answer = new Answer();
        answer.errorCode = errorCode;
        answer.messageCode = messageCode;
        answer.description = description;
        return answer;
    }

    Answer tag(String name, Object value) {
        element(original, name, value);
        return this;
    }

    Answer xml(String xml) {
        original.append(xml);
        return this;
    }

    String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        element(xml, "errorCodeGW", errorCodeGW);
        element(xml, "errorCode", errorCode);
        element(xml, "messageCode", messageCode);
        element(xml, "description", description);
        element(xml, "transId", transId);
        element(xml, "requiredOTP", requiredOTP);
        return xml.append("<original>").append(original).append("</original></response>").toString();
    }

    static void element(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(String.valueOf(value).replace("&", "&amp;")
                    .replace("<", "&lt;").replace(">", "&gt;")).append("</").append(name).append('>');
        }
    }
}
