// Services of the gateway stand-in for buying, selling and registering nice numbers, and the nice-number report.
package com.alnerix.ws.gateway;

class NiceNumberHandlers {
    static void register(Gateway gateway) {
    }
}
