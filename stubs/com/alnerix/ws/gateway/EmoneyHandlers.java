// Services of the gateway stand-in for cash-in, the sell-service menu, the exchange package and top-up for a subscriber.
package com.alnerix.ws.gateway;

class EmoneyHandlers {
    static void register(Gateway gateway) {
    }
}
