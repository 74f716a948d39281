// Services of the gateway stand-in for scanning SIMs into stock, the scanned-SIM report and loyalty points.
package com.alnerix.ws.gateway;

class ScanSimHandlers {
    static void register(Gateway gateway) {
    }
}
