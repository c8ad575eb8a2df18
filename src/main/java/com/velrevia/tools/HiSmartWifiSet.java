package com.velrevia.tools;

public class HiSmartWifiSet {
    public static final byte AuthModeOpen = 0; ///< Open system. */
    public static final byte AuthModeWEPOPEN = 1; ///< Wired Equivalent Privacy (WEP) OPEN. */
    public static final byte AuthModeWEPSHARE = 2; ///< WEP SHARED. */
    public static final byte AuthModeWPA1EAPWPA2EAP = 5; //< WPA1EAP or WPA2EAP. */
    public static final byte AuthModeWPA1PSKWPA2PSKAES = 12; //< WPA1PSK or WPA2PSK(AES). */
    public static final byte AuthModeWPA1PSKWPA2PSKTKIP = 13; //< WPA1PSK or WPA2PSK(TKIP). */
    public static final byte AuthModeWPA1PSKWPA2PSKTKIPAES = 14; //< WPA1PSK or WPA2PSK(TKIP-AES). */
    public static final byte AuthModeWPA2PSKAES = 9; //< WPA2PSK(AES). */
    public static final byte AuthModeWPA2EAP = 4; //< WPA2EAP. */
    public static final byte AuthModeWPA2PSKTKIP = 10; //< WPA2PSK(TKIP). */
    public static final byte AuthModeWPA2PSKTKIPAES = 11; //< WPA2PSK(TKIP-AES). */
    public static final byte AuthModeWPAEAP = 3; //< WPAEAP. */
    public static final byte AuthModeWPAPSKAES = 6; //< WPAPSK(AES). */
    public static final byte AuthModeWPAPSKTKIP = 7; //< WPAPSK(TKIP). */
    public static final byte AuthModeWPAPSKTKIPAES = 8; //< WPAPSK(TKIP-AES). */

    public native static int HiStartSmartConnection(String Ssid, String Passwd, byte AuthMode);
    public native static int HiStopSmartConnection();
}
