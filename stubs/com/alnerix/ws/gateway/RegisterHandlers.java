// Services of the gateway stand-in for SIM registration (serial and number checks, existing and new customers).
package com.alnerix.ws.gateway;

class RegisterHandlers {
    static void register(Gateway gateway) {
    }
}
