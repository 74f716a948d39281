// One request to the gateway stand-in, read from RequestGatewayWS's XML: wsCode, token, params in call order,
// objects, and the dealer the token belongs to (null when none).
package com.alnerix.ws.gateway;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Call {
    final State state;
    final String wsCode;
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Element> objects = new ArrayList<>();
    final Map<String, String> dealer;

    Call(State state, Element request) {
        this.state = state;
        String wsCode = "", token = "";
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            switch (element.getTagName()) {
                case "wsCode": wsCode = element.getTextContent(); break;
                case "token": token = element.getTextContent(); break;
                case "param": params.put(element.getAttribute("name"), element.getTextContent()); break;
                case "object": objects.add(element); break;
            }
        }
        this.wsCode = wsCode;
        this.dealer = state.session(token.isEmpty() ? params.get("token") : token);
    }

    String param(String name) {
        return params.get(name);
    }

    /** The text of the first child element with this tag, "" when there is none. */
    static String text(Element parent, String tag) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                return node.getTextContent();
            }
        }
        return "";
    }
}
