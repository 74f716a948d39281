// Services of the gateway stand-in for customer-image and commission reports, order goods, the support channel and FTTH requests.
package com.alnerix.ws.gateway;

class ReportHandlers {
    static void register(Gateway gateway) {
    }
}
