// Services of the gateway stand-in for connecting a subscriber (normal, ordered and purchased nice numbers).
package com.alnerix.ws.gateway;

class ConnectHandlers {
    static void register(Gateway gateway) {
    }
}
