// Services of the gateway stand-in for changing a SIM (outsource and 4G) and restoring a number.
package com.alnerix.ws.gateway;

class ChangeSimHandlers {
    static void register(Gateway gateway) {
    }
}
