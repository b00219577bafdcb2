/*
 * Gathers Wi-Fi and cellular radio state into one object that the app's screens and records read.
 * update() first refreshes the cellular fields through updateCellular. It then reads the Wi-Fi
 * connection, the configured networks and the scan results, sorts the scan by level, fills the
 * 32-row scanTable and the tab-separated scanSummary, and may switch to a stronger configured
 * network. Signal readings arrive separately through CellSignalListener callbacks, which store raw
 * values in private fields and set static MainActivity flags. The getters turn these into labels
 * by networkType, falling back to MainActivity's cellularReady and networkTypeName or to techGroup
 * when the type is unknown.
 */
package com.minevan.gnetwifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One instance holds the latest snapshot. Its fields are overwritten in place by update,
 * updateCellular and the listener callbacks, so a reader sees whatever the most recent of these
 * left behind. The Context given to the constructor is cast to MainActivity when data activity
 * changes.
 */
public class WifiCellInfo
  {
    /**
     * Used to look up the Wi-Fi and telephony services and, in onDataActivity, cast to
     * MainActivity to set the status text.
     */
    Context context;

    /**
     * Four separate instances of the same inner listener class. Whichever one receives a callback
     * writes into this object's fields, so all four share one set of signal values.
     */
    CellSignalListener signalStrengthListener, callStateListener, dataActivityListener, cellLocationListener;
    /**
     * Set once in the constructor. When it is null, a later update still refreshes cellular state,
     * then throws on the first WifiManager call and ends in its catch.
     */
    public WifiManager  wifiManager;


    /**
     * 32 rows of 10 text columns: 0 BSSID, 1 frequency, 2 SSID, 3 level, 4 "1" for the connected
     * BSSID and "0" otherwise, 5 "*" when configured and " " otherwise, 6 auth type, 7 security
     * type, 8 channel, 9 channel width. Rows are filled in sorted scan order from row 0, only for
     * results that pass the MainActivity filters. Unused rows stay null.
     */
    public String scanTable[][] = new String[32][10];
    /**
     * Holds the text from wifiStateName. update takes the connected-network branch only when this
     * equals "Enabled".
     */
    String wifiState = "";
    DhcpInfo dhcpInfo = null;
    String ssid = "";
    String bssid = "";
    String macAddress = "";
    boolean hiddenSsid = false;
    /**
     * Dotted address text built by intToIp. It is "" when the address is 0, because intToIp fails
     * on a one-byte array.
     */
    String ipAddress = "";
    int linkSpeed = -1;
    int networkId = -1;
    /**
     * Stays -200 until a connection is read. A value of -127 or lower counts as no link in update
     * and in the getters: the SSID is blanked, the frequency and channel are reset, and the
     * link-based getters return "".
     */
    int rssi = -200;
    SupplicantState supplicantState = null;
    NetworkInfo.DetailedState detailedState = null;
    String lastBssid = "";
    /**
     * True only on the update in which the connected BSSID differs from the one seen before;
     * lastBssid then takes the new value. After construction or reset, lastBssid is "", so the
     * next update reports a change unless the BSSID is also "".
     */
    Boolean bssidChanged = false;
    /**
     * Scan results in descending level order once update has sorted them. scanTable, getNoise and
     * the strongest-network choice depend on that order. null before the first enabled update and
     * after reset.
     */
    List scanResults = null;
    public WifiInfo wifiInfo;
    /**
     * Configured networks as last read from WifiManager. addOpenNetwork re-reads the list in the
     * middle of the table loop, so later rows of the same loop see the new entry.
     */
    List configuredNetworks = null;
    int connectedFrequency = -1;
    /**
     * Channel of connectedFrequency computed by frequencyToChannel. It is -1 when the connected
     * BSSID is not in the scan or there is no link.
     */
    int connectedChannel = -1;
    /**
     * Set to true when autoConnect starts a switch to another network.
     */
    boolean reconnectPending = false;
    /**
     * Level of the connected BSSID as found in the filtered scan table. It stays -200 when that
     * access point is filtered out, and this blocks autoConnect.
     */
    int connectedLevel = -200;
    /**
     * The first configured network met in the sorted scan, and therefore the strongest one.
     * strongestFound keeps later rows from replacing it. Each enabled update resets the flag, SSID
     * and level, but strongestBssid keeps its last value until a new one is found.
     */
    boolean strongestFound = false;
    int  strongestLevel = -200;
    String strongestSsid = "";
    String strongestBssid = "";
    /**
     * Enum name of the supplicant state. It is cleared at the start of each enabled update and
     * filled again only when WifiInfo is not null.
     */
    String supplicantStateName = "";

    public String operatorName = "";
    public String networkName = "";
    public String cellTypeName = "";

    /**
     * Numeric network type as text, set in updateCellular; for example, "13" for LTE.
     */
    public String networkLabel = "";

    public String getNetworkLabel()
      {
        return networkLabel;
      }

    private String cellLabel = "";

    /**
     * Creates the listeners and fetches WifiManager. With Wi-Fi available, update() reads
     * everything; otherwise only the cellular fields are read. Any exception here is swallowed, so
     * the object may be left with its default values.
     */
    public WifiCellInfo(Context ctx)
      {
        context = ctx;
        try
          {
            signalStrengthListener = new CellSignalListener();
            callStateListener = new CellSignalListener();
            dataActivityListener = new CellSignalListener();
            cellLocationListener = new CellSignalListener();
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // update calls updateCellular itself, so either branch reads the cellular state
            // exactly once.
            if (wifiManager != null) update();//if Wifi Manager Available then update
            else updateCellular();
          } catch(Exception e)
          {
          }
      }

    /**
     * Maps the current networkType to "2G", "3G" or "4G"; for example, LTE gives "4G" and HSPAP
     * gives "3G". Known types outside this table return "--", except -10, which returns "NO". Only
     * NETWORK_TYPE_UNKNOWN and the starting value 99 move on to the MainActivity fallback. The
     * fallback returns "--" until cellularReady is set, and otherwise maps
     * MainActivity.networkTypeName.
     */
    @SuppressWarnings("deprecation")
    public String getNetworkGeneration()
      {
        try
          {
            // Returned only for known types outside the table below, other than -10.
            String networkGenerationInfo = "--";

            if (
                 networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                )
              {
                return "2G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_CDMA
                )
              {
                return "2G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EDGE
                )
              {
                return "2G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_GPRS
                )
              {
                return "2G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSPA
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                )
              {
                return "3G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_IDEN
                )
              {
                return "2G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_LTE
                )
              {
                return "4G";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_UMTS
                )
              {
                return "3G";
              }
            // Types not in the table stop here. Only NETWORK_TYPE_UNKNOWN and 99 get past this
            // check to the MainActivity fallback.
            if (
                 networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN && networkType != 99
                )
              {
                return networkType == -10 ? "NO" : networkGenerationInfo;
              }

            // The fallback maps the label text that getNetworkTypeName produces, such as "HSPA+"
            // for HSPAP and "iDEN" for IDEN, to the same generations as above. "NONE" and any
            // unlisted label give "--".
            if (MainActivity.cellularReady == false) return "--";
            else
              {
                if(MainActivity.networkTypeName.equals("NONE")) return "--";
                else
                if(MainActivity.networkTypeName.equals("1xRTT")) return "2G";
                else
                if(MainActivity.networkTypeName.equals("CDMA")) return "2G";
                else
                if(MainActivity.networkTypeName.equals("EDGE")) return "2G";
                else
                if(MainActivity.networkTypeName.equals("EHRPD")) return "3G";
                else
                if(MainActivity.networkTypeName.equals("EVDO_0")) return "3G";
                else
                if(MainActivity.networkTypeName.equals("EVDO_A")) return "3G";
                else
                if(MainActivity.networkTypeName.equals("EVDO_B")) return "3G";
                else
                  if(MainActivity.networkTypeName.equals("GPRS")) return "2G";
                  else
                    if(MainActivity.networkTypeName.equals("HSDPA")) return "3G";
                    else
                      if(MainActivity.networkTypeName.equals("HSUPA")) return "3G";
                      else
                        if(MainActivity.networkTypeName.equals("HSPA")) return "3G";
                        else
                          if(MainActivity.networkTypeName.equals("HSPA+")) return "3G";
                          else
                            if(MainActivity.networkTypeName.equals("iDEN")) return "2G";
                            else
                              if(MainActivity.networkTypeName.equals("LTE")) return "4G";
                              else if(MainActivity.networkTypeName.equals("UMTS")) return "3G";
                              else
                                {
                                    return "--";
                                }
              }
          }
        catch (Exception e)
          {
          // Reached, for example, when cellularReady is true but MainActivity.networkTypeName is
          // null, so the first equals throws.
          return "--";
          }
      }

    /**
     * Gives the short label for networkType, such as "HSPA+" for HSPAP. These are the same strings
     * that getNetworkGeneration's fallback checks. Known types outside the table give "NONE", and
     * -10 gives "NOCOV". For NETWORK_TYPE_UNKNOWN or 99, the result is "--" until
     * MainActivity.cellularReady is set, and MainActivity.networkTypeName after that.
     */
    @SuppressWarnings("deprecation")
    public String getNetworkTypeName()
      {
        String networkTypeName = "NONE";
        try
          {
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                )
              {
                return "1xRTT";
              }

            if (
                  networkType == TelephonyManager.NETWORK_TYPE_CDMA
                )
              {
                return "CDMA";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EDGE
                )
              {
                return "EDGE";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                )
              {
                return "EHRPD";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                )
              {
                return "EVDO_0";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                )
              {
                return "EVDO_A";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                )
              {
                return "EVDO_B";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_GPRS
                )
              {
                return "GPRS";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                )
              {
                return "HSDPA";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                )
              {
                return "HSUPA";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSPA
                )
              {
                return "HSPA";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                )
              {
                return "HSPA+";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_IDEN
                )
              {
                return "iDEN";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_LTE
                )
              {
                return "LTE";
              }
            if (
                 networkType == TelephonyManager.NETWORK_TYPE_UMTS
                )
              {
                return "UMTS";
              }
            if (
                 networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN && networkType != 99
                )
              {
                // -10 is the only unlisted type given its own label; every other unlisted type
                // returns "NONE".
                if (networkType == -10)
                  {
                    networkTypeName = "NOCOV";
                  }
                return networkTypeName;
              }

            // Once cellular data is ready, the label is taken unchanged from MainActivity. An
            // exception before this point leaves "NONE".
            if (MainActivity.cellularReady == false) return "--";
            networkTypeName = MainActivity.networkTypeName;
          }
        catch (Exception e)
          {

          }

        return networkTypeName;
      }

    /**
     * The raw TelephonyManager value, which is 99 until updateCellular first reads it.
     */
    public int getNetworkType()
      {
        return networkType;
      }


    private String umtsLabel = "";


    public String gsmLabel = "";
    public int gsmCount = 0;
    public String gsmName = "";
    public boolean gsmActive = false;

    public boolean gsmInfoAvailable = false;
    public boolean networkErrorFound = false;


    public String dataSignal = "--";

    /**
     * Exposes networkTypeLabel only for the HSPA family, UMTS and LTE. Every other type, including
     * NETWORK_TYPE_UNKNOWN and 99, gives "", whatever the field holds.
     */
    public String getNetworkTypeLabel()
      {

                if(
                       networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || networkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || networkType == TelephonyManager.NETWORK_TYPE_LTE
                  )

                  {
                    return networkTypeLabel;
                  }
                else return "";

      }

            /**
             * Combines the static flags that CellSignalListener sets: "VD" for a call with data,
             * "V" for a call only, "D" for data only and "I" for neither. If
             * MainActivity.dataActivity is null, the first equals throws and the result is "I".
             */
            public String getCallState()
      {
        String label = "I";
        try
          {
            // The combined case is checked first, so a call with data reads "VD" rather than "V".
            if (MainActivity.inCall == true && MainActivity.dataActivity.equals("DATA"))
              {
                return "VD";
              }

            if (MainActivity.inCall == true)
              {
                return "V";
              }
            else if (MainActivity.dataActivity.equals("DATA"))
              {
                return "D";
              }
          }
        catch (Exception e)
          {
          }
        return label;
      }

    /**
     * SignalStrength.toString() without its "SignalStrength:" prefix, refreshed on every signal
     * callback.
     */
    public String signalStringRaw = "";
    private String carrierName = "";
    public String locationArea = "";
    public String registeredPlmn = "";
    public String cellCode = "";
    public String areaCode = "";

    public String  cellIdLabel = "";

    public String  getCellIdLabel()
      {
        return cellIdLabel;
      }


    /**
     * MCC followed by MNC from the network operator. It is "" until read, or when TelephonyManager
     * returns null. getCellFilePrefix and getCellFileSuffix split it.
     */
    public String mccMnc = "";

    /**
     * Generation group that the signal getters consult when networkType is NETWORK_TYPE_UNKNOWN or
     * 99 and cellularReady is set. "2G", "3G" and "4G" pick a branch. Any other value makes
     * getSignalDbm use its gsmFlag branch and getSignalText return "-".
     */
    public String techGroup = "";


    private String rawType = "";
    public String networkTypeLabel = "";

    public String providerName = "";
    /**
     * Both start at 99. The network getters treat 99 like NETWORK_TYPE_UNKNOWN, and
     * getPhoneTypeName maps it to "".
     */
    private int phoneType = 99;
    private int networkType = 99;

    /**
     * Set to true when a SignalStrength text contains "gw" and never set back to false. While
     * true, getSignalDbm returns cdmaDbm for an unknown type whose techGroup is not a known
     * generation.
     */
    private Boolean gsmFlag = false;

    public String bandLabel = "";

    private String carrierBandLabel = "";

    private String lacLabel = "";
    private String cidLabel = "";
    private String mncMccLabel = "";
    private String countryIsoLabel = "";

    private String pscLabel = "";
    private String timeZoneLabel = "";
    private String baseStationLabel = "";
    private String systemIdLabel = "";
    private String networkIdLabel = "";

    public String scanSummary = "";

    private String lteLabel = "";

    /**
     * Fetched lazily by updateCellular and reused after that. Until then, getDataConnectionState
     * and getDataActivity throw inside their try and return their fallback values.
     */
    TelephonyManager telephonyManager = null;
    /**
     * Last location read in updateCellular. It is stored even when it is not a GsmCellLocation; in
     * that case areaCode and cellCode keep their earlier values.
     */
    public CellLocation cellLocation = null;
    /**
     * All cells the phone reports, and those of them that are not the registered (serving) one.
     * moreInfoCount is the size of cellInfo.
     */
    public List cellInfo = null;
    public List neighboringCellInfo = null;
    public int moreInfoCount = 0;
    /**
     * A change of generation, as the previous label followed by the new one: "3G4G", "--4G"
     * (network found) or "4G--" (coverage lost). currentRat keeps the last change; ratChange
     * holds it only on the update where it happened and is "" otherwise.
     */
    public String currentRat = "";
    public String ratChange = "";
    /**
     * The generation from the last change. Each new read is compared with it, so ratChange and
     * currentRat are written only when the generation differs.
     */
    private String lastGeneration = "--";

    public String getCarrierName()
      {
        return carrierName;
      }

    /**
     * Reads the phone type, the network type, the operator and the serving cell from
     * TelephonyManager. Each read has its own try, so a missing permission or service leaves only
     * that value as it was.
     */
    @SuppressWarnings("deprecation")
    void updateCellular()
      {
        try
          {
            // Fetched once and reused. If the service lookup gives null, every read below throws
            // into its own catch, and the generation check still runs.
            if (telephonyManager == null) telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try
              {
                phoneType = telephonyManager.getPhoneType();
              } catch(Exception e)
              {
              }
            try
              {
                networkType = telephonyManager.getNetworkType();
                networkLabel = String.valueOf(networkType);
              } catch(Exception e)
              {
              }
            try
              {
                operatorName = telephonyManager.getNetworkOperatorName();
                // A null or empty operator name becomes "-", so the operator label is never empty.
                if (operatorName == null || operatorName.equals("")) operatorName = "-";
                // MCC followed by MNC, for example "310260".
                mccMnc = telephonyManager.getNetworkOperator();
                // Kept non-null because the file-name getters call length() on it.
                if (mccMnc == null) mccMnc = "";
                carrierName = telephonyManager.getSimOperatorName();
                if (carrierName == null) carrierName = "";
              } catch(Exception e)
              {
              }
            try
              {
                // Needs location permission. Only a GSM/UMTS/LTE location carries LAC and cell id.
                cellLocation = telephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation)
                  {
                    areaCode = String.valueOf(((GsmCellLocation) cellLocation).getLac());
                    cellCode = String.valueOf(((GsmCellLocation) cellLocation).getCid());
                  }
              } catch(Exception e)
              {
              }
            try
              {
                cellInfo = telephonyManager.getAllCellInfo();
                // getAllCellInfo may return null. The count then becomes 0, and the loop throws
                // into the catch, leaving neighboringCellInfo as it was.
                moreInfoCount = cellInfo == null ? 0 : cellInfo.size();
                List neighbours = new ArrayList();
                for (CellInfo info : (List<CellInfo>) cellInfo)
                  {
                    if (! info.isRegistered()) neighbours.add(info);
                  }
                neighboringCellInfo = neighbours;
              } catch(Exception e)
              {
              }

            // Computed after networkType has been refreshed above, so a change of type is reported
            // on the same call that reads it. A repeat of the same generation only clears
            // ratChange.
            String generation = getNetworkGeneration();
            if (generation.equals(lastGeneration)) ratChange = "";
            else
              {
                ratChange = lastGeneration + generation;
                currentRat = ratChange;
                lastGeneration = generation;
              }
          }
        catch (Exception e)
          {
          }
      }

    /**
     * TelephonyManager's data connection state as a number (0 disconnected, 2 connected), "-"
     * when it cannot be read.
     */
    public String getDataConnectionState()
      {
        try
          {
            // Before updateCellular has fetched telephonyManager, this throws and the result is
            // "-".
            return String.valueOf(telephonyManager.getDataState());
          }
        catch (Exception e)
          {
          }
        return "-";
      }

    /**
     * TelephonyManager's data activity as a number (0 none, 1 in, 2 out, 3 in and out, 4
     * dormant), "" when it cannot be read.
     */
    public String getDataActivity()
      {
        try
          {
            // Before updateCellular has fetched telephonyManager, this throws and the result is
            // "".
            return String.valueOf(telephonyManager.getDataActivity());
          }
        catch (Exception e)
          {
          }
        return "";
      }

    /**
     * The cell file name is the MCC followed by the MNC of the current network. Both parts are ""
     * without a network operator.
     */
    public String getCellFilePrefix()
      {
        // Needs at least five characters: "310260" gives "310" and "260", and "23415" gives "234"
        // and "15". Anything shorter gives "" for both parts.
        if (mccMnc.length() >= 5) return mccMnc.substring(0, 3);
        return "";
      }

    public String getCellFileSuffix()
      {
        if (mccMnc.length() >= 5) return mccMnc.substring(3);
        return "";
      }

    public String getProviderName()
      {
        return providerName;
      }

    /**
     * Classifies the capabilities text by its PSK entries only: "[WPA2-PSK-CCMP][ESS]" gives
     * "WPA2", and a text listing both WPA-PSK and WPA2-PSK gives "WPA_WPA2". The result fills
     * scanTable column 7 and the security field of scanSummary.
     */
    private static String securityType(ScanResult scanResult)
      {
        // "WPA-PSK" is not a substring of "WPA2-PSK", so both flags are true only when the
        // capabilities list both forms.
        boolean wpa = scanResult.capabilities.contains("WPA-PSK");
        boolean wpa2 = scanResult.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa)
          {
            return "WPA_WPA2";
          }
        else if (wpa2)
          {
            return "WPA2";
          }
        else if (wpa)
          {
            return "WPA";
          }
        else
          {
            // Open networks, EAP-only networks and any other key management end here.
            return "UNKNOWN";
          }
      }

    public String getCellLabel()
      {
        return cellLabel;
      }

    /**
     * The first match wins, in the order WEP, PSK, EAP, so "[WPA2-PSK-CCMP][ESS]" gives "PSK" and
     * "[ESS]" gives "NONE". The "NONE" result is what the filterOpenOnly filter and the
     * autoAddOpen step test for.
     */
    private static String authType(ScanResult scanResult)
      {
        if (scanResult.capabilities.contains("WEP"))
          {
            return "WEP";
          }
        else if (scanResult.capabilities.contains("PSK"))
          {
            return "PSK";
          }
        else if (scanResult.capabilities.contains("EAP"))
          {
            return "EAP";
          }
        else
          {
            return "NONE";
          }
      }


    /**
     * Names the four TelephonyManager phone types. Any other value, including the starting 99,
     * gives "". onSignalStrengthsChanged sends "" down the same text-parsing path as "CDMA".
     */
    public  String getPhoneTypeName()
      {
        try
          {
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
              {
                return "GSM";
              }
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
              {
                return "CDMA";
              }
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
              {
                return "NONE";
              }
            if (phoneType == TelephonyManager.PHONE_TYPE_SIP)
              {
                return "SIP";
              }
          }
        catch (Exception e)
          {
          }
        return "";
      }

    /**
     * Picks the quality figure for the current type. EDGE and GPRS show the GSM bit error rate;
     * the HSPA family and UMTS show Ec/Io; LTE shows RSRQ; CDMA and 1xRTT show cdmaEcio; EVDO and
     * EHRPD show evdoEcio. For an unknown type with cellularReady set, techGroup chooses among the
     * first three rules; without cellularReady, the bit error rate is used. Values out of range
     * give "-".
     */
    public String getSignalText()
      {
        String label = "-";
        try
          {

            if (networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS )
              {
                  // Bit error rates 99 and 255 give "-"; any other rate is shown as its number.
                  if (gsmBitError == 99 || gsmBitError == 255) return "-";
                else
                  {
                    return String.valueOf(gsmBitError);
                  }
              }

            else if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || networkType == 99)
              {
                if (MainActivity.cellularReady == true)
                  {
                    if (techGroup.equals("2G"))
                      {
                          if (gsmBitError == 99 || gsmBitError == 255) return "-";
                        else
                          {
                            return String.valueOf(gsmBitError);
                          }
                      }
                    else
                      if (techGroup.equals("3G"))
                        {


                          // The Ec/Io is shown only when cdmaDbm lies in (-120, -32]. Values in
                          // [-20, -1) are shown as they are, and values in (-200, -20) are divided
                          // by ten: -85 becomes -8, because integer division truncates. Anything
                          // else falls through to "-".
                          if (cdmaDbm <= -120 || cdmaDbm > -32)
                            {
                              return "-";
                            }
                          else
                            {
                              if (cdmaEcio >= -20 && cdmaEcio < -1)
                                {
                                  return String.valueOf(cdmaEcio);
                                }
                              else if (cdmaEcio > -200 && cdmaEcio < -20)
                                {
                                  return String.valueOf(cdmaEcio/10);
                                }

                            }
                        }
                      else if (techGroup.equals("4G"))
                        {
                          // A negative RSRQ below -1 is shown as it is. A positive value from 2 to
                          // 29 is negated, so 11 shows as "-11". Other values keep "-".
                          if (lteRsrq < -1)
                            {
                              label =  String.valueOf(lteRsrq);
                            }
                          else if (lteRsrq > 1 && lteRsrq < 30)
                            {
                              label =  String.valueOf(-lteRsrq);
                            }
                        }
                  }
                else
                  {
                    // Without cellularReady, an unknown type is shown as GSM.
                    if (gsmBitError == 99 || gsmBitError == 255) return "-";
                  else
                    {
                      return String.valueOf(gsmBitError);
                    }
                  }
              }
            else if (
                       networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || networkType == TelephonyManager.NETWORK_TYPE_UMTS
                      )
              {
                if (cdmaDbm <= -120 || cdmaDbm > -32)
                  {
                    return "-";
                  }
                else
                  {
                    if (cdmaEcio >= -20 && cdmaEcio < -1)
                      {
                        return String.valueOf(cdmaEcio);
                      }
                    else if (cdmaEcio > -200 && cdmaEcio < -20)
                      {
                        return String.valueOf(cdmaEcio/10);
                      }

                  }
              }
            else if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
              {
                if (lteRsrq < -1)
                  {
                    label =  String.valueOf(lteRsrq);
                  }
                else if (lteRsrq > 1 && lteRsrq < 30)
                  {
                    label =  String.valueOf(-lteRsrq);
                  }
              }
            else if (
                      networkType == TelephonyManager.NETWORK_TYPE_CDMA
                    || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                  )
              {
                // CDMA and 1xRTT show cdmaEcio without a range check.
                return String.valueOf(cdmaEcio);
              }
            else if (
                  networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                  )
              {
                // evdoEcio has already been divided by ten in the listener.
                return String.valueOf(evdoEcio);
              }
          }
        catch (Exception e)
          {
          }
        return label;
      }

    /**
     * Raw readings written by onSignalStrengthsChanged. The 9999 and 1111 starting values mark
     * that no reading has been stored yet; getSignalDbm treats a gsmStrength of 9999 like 99.
     */
    private int gsmStrength = 9999, gsmBitError = 9999;
    private int cdmaDbm = 9999, cdmaEcio = 9999;
    private int evdoDbm = 9999, evdoEcio = 9999, evdoSnr = 1111;
    private int lteRsrp = 1111, lteRsrq = 1111, lteCqi = 1111;

    /**
     * On the "gw" path the SNR is stored as a whole number; on the other path it is divided by
     * ten. -99.0 marks an invalid reading, which getSnrText drops.
     */
    private double lteSnr = 1111.0;
    private int lteRssi = 1111;



    /**
     * Returns the signal level in dBm for the current type, or -200 when none can be given. GSM
     * ASU values become -113 + 2·ASU, and a negative gsmStrength is taken as dBm already. 3G uses
     * cdmaDbm when it lies in (-120, -32]. LTE uses RSRP in (-200, -2), with gsmStrength - 140 as
     * the fallback. CDMA and EVDO use their own dBm unless it is -1 or -120.
     */
    public int getSignalDbm()
      {
        try
          {
            if (networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS )
              {
                if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                else if (gsmStrength < 0) return gsmStrength;
                else
                  {
                    // For example, ASU 15 gives -113 + 30 = -83 dBm.
                    return -113 + 2 * gsmStrength;
                  }
              }
            else if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN || networkType == 99)
              {
                // For an unknown type, the result is -200 until MainActivity reports cellular data
                // ready; after that, techGroup picks the rule.
                if(MainActivity.cellularReady == false) return -200;

                if (techGroup.equals("2G"))
                  {
                      if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                    else if (gsmStrength < 0) return gsmStrength;
                    else
                      {
                        return -113 + 2 * gsmStrength;
                      }
                  }
                else if (techGroup.equals("3G"))
                  {
                    if (cdmaDbm > -120 && cdmaDbm <= -32)
                      {
                        return cdmaDbm;
                      }
                    else
                      {
                          if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                        else if (gsmStrength < 0) return gsmStrength;
                        else
                          {
                            return -113 + 2 * gsmStrength;
                          }
                      }
                  }
                else if (techGroup.equals("4G"))
                  {
                    if (lteRsrp < -2 && lteRsrp > -200)
                      {
                        return lteRsrp;
                      }
                    else
                      {
                          if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                        else
                          {
                            // The LTE fallback subtracts 140 with no ASU scaling, so a gsmStrength
                            // of 50 gives -90.
                            return gsmStrength - 140;
                          }
                      }
                  }
                else
                  {
                    // When the group is not a known generation and a "gw" signal text has been
                    // seen, cdmaDbm is returned without a range check.
                    if (gsmFlag == true)
                      {
                        return cdmaDbm;
                      }
                    else
                      {
                          if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                        else if (gsmStrength < 0) return gsmStrength;
                        else
                          {
                            return -113 + 2 * gsmStrength;
                          }
                      }
                  }
              }
            else if (
                        networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                       || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                       || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                       || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                       || networkType == TelephonyManager.NETWORK_TYPE_UMTS
                      )
              {
                if (cdmaDbm > -120 && cdmaDbm <= -32)
                  {
                    return cdmaDbm;
                  }
                else
                  {
                      if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                    else if (gsmStrength < 0) return gsmStrength;
                    else
                      {
                        return -113 + 2 * gsmStrength;
                      }
                  }
              }
            else if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
              {
                if (lteRsrp < -2 && lteRsrp > -200)
                  {
                    return lteRsrp;
                  }
                else
                  {
                      if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                    else
                      {
                        return gsmStrength - 140;
                      }
                  }
              }
            else if (
                        networkType == TelephonyManager.NETWORK_TYPE_CDMA
                     || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                      )
              {
                // -1 and -120 are the two values rejected here; every other cdmaDbm is returned as
                // it is.
                if (cdmaDbm != -1 && cdmaDbm != -120)
                  {
                    return cdmaDbm;
                  }
                else
                  {
                      if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                    else
                      {
                        return -113 + 2 * gsmStrength;
                      }
                  }
              }
            else if (
                        networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                     || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                     || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                     || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                      )
              {
                if (evdoDbm != -1 && evdoDbm != -120)
                  {
                    return evdoDbm;
                  }
                else
                  {
                      if (gsmStrength == 99 || gsmStrength == 9999) return -200;
                    else
                      {
                        return -113 + 2 * gsmStrength;
                      }
                  }
              }
          }
        catch (Exception e)
          {
          }
        // Unlisted network types, and any exception, give -200.
        return -200;
      }

    /**
     * Gives a signal-to-noise figure only for EVDO/EHRPD, where evdoSnr must lie in 0 to 49, and
     * for LTE. Every other type, including 99, which matches no branch, gives "-".
     */
    public String getSnrText()
      {
        String label = "-";
        try
          {
            if (
                       networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN
                    || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkType == TelephonyManager.NETWORK_TYPE_GPRS
                    || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || networkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                    || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                  )
              {
                return label;
              }
            else if (
                  networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    )
              {
                // evdo signal to noise ratio
                if (evdoSnr > -1 && evdoSnr < 50)
                  {
                    label = String.valueOf(evdoSnr);
                  }
              }
            else if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
              {
                // Drops the -99 invalid marker and anything outside [-50, 80); a stored 10.5 is
                // shown as "10.5".
                if (lteSnr != -99 && lteSnr >= -50.0 && lteSnr < 80.0)
                  {
                    label = String.valueOf(lteSnr);
                  }
              }
          }
        catch (Exception e)
          {
          }
        return label;
      }

        /**
         * LTE only. 99 and -1 give "-". A non-negative value has 94 subtracted, so 30 gives "-64".
         * A negative value is negated first, so -30 also gives "-64".
         */
        public String getLteRssiText()
      {
        try
          {
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
              {
                if ( (lteRssi == 99) || (lteRssi == -1) )
                  return "-";
                else
                  {
                    if (lteRssi >= 0)
                      {
                        return String.valueOf(lteRssi - 94);
                      }
                    else
                      {
                        return String.valueOf(-lteRssi - 94);
                      }
                  }
              }
          }
        catch (Exception e)
          {
          }
        return "-";
      }


    /**
     * Shows the CQI only on LTE, and only for values from 0 to 99; every other type or value gives
     * "-".
     */
    public String getLteCqiText()
      {
        String label = "-";
        try
          {
            if (
                  networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN
                || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                || networkType == TelephonyManager.NETWORK_TYPE_GPRS
                || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                || networkType == TelephonyManager.NETWORK_TYPE_UMTS
                || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
              )
              return label;
            else
              if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
                {
                  if (lteCqi != -1 && lteCqi < 100 && lteCqi >= 0)
                    label =  String.valueOf(lteCqi);
                }
          }
        catch (Exception e)
          {
          }
        return label;
      }


    /**
     * Shows dataSignal unless it equals "-9", in which case it shows "--". A null dataSignal
     * throws in equals and also gives "--".
     */
    public String getDataSignalText()
      {
        String label = "--";
        try
          {
            if(!dataSignal.equals("-9")) label = dataSignal;
          }
        catch (Exception e)
          {
          }
        return label;
      }


    /**
     * Called by update when Wi-Fi is not enabled. It clears the connection fields, the scan lists
     * and every row of scanTable. wifiInfo, scanSummary, connectedLevel and the strongest-network
     * fields keep their last values.
     */
    public void reset()
      {
        dhcpInfo = null;
        ssid = "";
        bssid = "";
        macAddress = "";
        hiddenSsid = false;
        ipAddress = "";
        linkSpeed = -1;
        networkId = -1;
        rssi = -200;
        supplicantState = null;
        detailedState = null;
        lastBssid = "";
        bssidChanged = false;
        scanResults = null;
        configuredNetworks = null;
        connectedFrequency = -1;
        connectedChannel = -1;
        for (int i = 0; i < 32; i++)
          {
            try
              {
                scanTable[i][0] = null;
                scanTable[i][1] = null;
                scanTable[i][2] = null;
                scanTable[i][3] = null;
                scanTable[i][4] = null;
                scanTable[i][5] = null;
                scanTable[i][6] = null;
                scanTable[i][7] = null;
                scanTable[i][8] = null;
                scanTable[i][9] = null;
              }
            catch (Exception e)
              {
                break;

              }
          }
      }

         /**
          * Used both for the filterBySsid check and for marking configured rows with "*" while the
          * strongest configured network is chosen in update.
          */
         public boolean hasConfiguredNetwork(String ssid)
      {
        boolean found = false;
        try
          {
            // Both raw and quoted forms match, because configurations store SSIDs in double quotes
            // while scan results do not. A null list throws into the catch and gives false; an
            // entry with a null SSID is skipped.
            for (WifiConfiguration wifiConfiguration : (List<WifiConfiguration>) configuredNetworks)
              {
                if (wifiConfiguration.SSID != null && (wifiConfiguration.SSID.equals(ssid)
                  || wifiConfiguration.SSID.equals("\"" + ssid + "\"")))
                  {
                    found = true;
                    break;

                  }
              }
          }
        catch (Exception e)
          {
          }
        return found;
      }

    /**
     * Moves to the strongest configured network from the last scan when all four conditions hold.
     * That network must be stronger than the current one and have a different BSSID. The current
     * BSSID must not be the all-zero address, and the connected access point must have appeared in
     * the filtered table. For example, strongest -50 against connected -70 on another BSSID
     * triggers connectTo.
     */
    public void autoConnect()
      {
        // connectedLevel > -200 holds only when the connected BSSID passed the table filter during
        // this update.
        if(strongestLevel > connectedLevel && ! bssid.equals(strongestBssid) && ! bssid.equals("00:00:00:00:00:00") && connectedLevel > -200 )
          {
            connectTo(strongestSsid);
            reconnectPending = true;
          }
      }

    /**
     * Adds a configuration with no key management under the quoted SSID. update calls this for
     * open networks that are not yet configured when MainActivity.autoAddOpen is set.
     */
    public void addOpenNetwork(String ssid)
      {
        WifiConfiguration newWifiConfiguration = new WifiConfiguration();
        newWifiConfiguration.SSID = "\"" + ssid + "\"";
        newWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.addNetwork(newWifiConfiguration);
        // the list is read again, so later access points of the same network find it configured
        configuredNetworks = wifiManager.getConfiguredNetworks();
      }

         /**
          * Looks up the configuration whose SSID equals the quoted form, then disconnects, enables
          * that network id with attemptConnect set, and reconnects. The loop stops at the first
          * match, and a name stored in any other form is not found.
          */
         public void connectTo(String ssid)
      {
        for (WifiConfiguration wifiConfiguration : (List<WifiConfiguration>) configuredNetworks)
          {
            if (wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + ssid + "\""))
              {
                wifiManager.disconnect();
                wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                wifiManager.reconnect();
                break;
              }
          }
      }

    /**
     * Turns an int IPv4 address as WifiInfo and DhcpInfo give it into dotted text. On
     * little-endian devices the bytes are reversed, so that BigInteger.toByteArray yields the
     * octets in network order.
     */
    public String intToIp(int ip)
      {
        String label = "";
        try
          {
            byte[] ipAddress = BigInteger.valueOf(
                                           ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)
                                           ? Integer.reverseBytes(ip) : ip).toByteArray();
            try
              {
                // toByteArray gives the minimal length, so 0 yields one byte. getByAddress then
                // throws UnknownHostException and the result stays "".
                label = InetAddress.getByAddress(ipAddress).getHostAddress();
              }
            catch (UnknownHostException ex)
              {

              }
          }
        catch (Exception e)
          {
          }
        return label;
      }

     /**
      * Converts a frequency in MHz to a channel number. Frequencies below 2500 are counted from
      * 2412 as channel 1. From 5000 upwards, the channel is the offset from 5000 divided by 5.
      * Zero, negative values and the gap from 2500 to 4999 give -1, so the -1 from frequencyOf
      * stays -1.
      */
     public int frequencyToChannel(int freq)
      {
        int channel = -1;
        try
          {
            if (freq > 0 && freq < 2500)
              {
            // 2412 gives 1, and 2437 gives (25 / 5) + 1 = 6.
            channel =  ((freq - 2412) / 5) + 1;
              }
            else if(freq >= 5000)
              {
            // 5180 gives 36, and 5745 gives 149.
            channel = (freq - 5000) / 5;
              }
          }
        catch (Exception e)
          {
        return channel;
          }
        return channel;
      }

    /**
     * Returns the frequency of the first scan result with this BSSID. It is -1 when there is none,
     * or when scanResults is null and the loop throws.
     */
    public int frequencyOf(String bssid)
      {

        int frequency = -1;
        try
          {
            for (ScanResult scanResult : (List<ScanResult>) scanResults)
              {
                if (scanResult.BSSID.equals(bssid))
                  {
                    frequency = scanResult.frequency;
                    break;
                  }
              }
          }
        catch (Exception e)
          {
          }
        return frequency;

      }

    /**
     * Any state outside the five WifiManager constants gives "". update compares the result with
     * "Enabled".
     */
    public String wifiStateName(int wifiState)
      {
        String label = "";
        try
          {
            if (wifiState == WifiManager.WIFI_STATE_DISABLED)
              {
                label = "Disabled";
              }
            else if (wifiState == WifiManager.WIFI_STATE_DISABLING)
              {
                label = "Disabling";
              }
            else if (wifiState == WifiManager.WIFI_STATE_ENABLED)
              {
                label = "Enabled";
              }
            else if (wifiState == WifiManager.WIFI_STATE_ENABLING)
              {
                label = "Enabling";
              }
            else if (wifiState == WifiManager.WIFI_STATE_UNKNOWN)
              {
                label = "Unknown";
              }
          }
        catch (Exception e)
          {
          }
        return label;
      }

    /**
     * The scan result of the connected BSSID. null with no link (RSSI -127 or lower), or when the
     * BSSID is not in the scan.
     */
    ScanResult connectedScanResult()
      {
        try
          {
            if (rssi > -127)
              {
                for (ScanResult scanResult : (List<ScanResult>) scanResults)
                  {
                    if (scanResult.BSSID.equals(bssid)) return scanResult;
                  }
              }
          }
        catch (Exception e)
          {
          }
        return null;
      }

    /**
     * "2.4 GHz", "5 GHz" or "6 GHz" from the connected frequency, "" with no connection.
     */
    public String getBandName()
      {
        // 2500 and 5925 split the bands, so 2437 is "2.4 GHz", 5180 is "5 GHz" and 5955 is "6
        // GHz".
        if (connectedFrequency <= 0) return "";
        else if (connectedFrequency < 2500) return "2.4 GHz";
        else if (connectedFrequency < 5925) return "5 GHz";
        return "6 GHz";
      }

    /**
     * The connection's Wi-Fi standard, read from the connected BSSID's scan result (API 30 and
     * later), for example "802.11ac". "" when unknown.
     */
    public String getStandard()
      {
        String label = "";
        try
          {
            ScanResult scanResult = connectedScanResult();
            // getWifiStandard exists only from API 30, so the version check keeps older devices
            // away from the call. A standard not listed below leaves "".
            if (scanResult != null && MainActivity.sdkVersion >= 30)
              {
                switch (scanResult.getWifiStandard())
                  {
                    case ScanResult.WIFI_STANDARD_LEGACY:
                      // LEGACY covers both 2.4 and 5 GHz radios, so the frequency decides between
                      // b/g and a.
                      label = scanResult.frequency < 5000 ? "802.11b/g" : "802.11a";
                      break;
                    case ScanResult.WIFI_STANDARD_11N:
                      label = "802.11n";
                      break;
                    case ScanResult.WIFI_STANDARD_11AC:
                      label = "802.11ac";
                      break;
                    case ScanResult.WIFI_STANDARD_11AX:
                      label = "802.11ax";
                      break;
                    case ScanResult.WIFI_STANDARD_11AD:
                      label = "802.11ad";
                      break;
                    case ScanResult.WIFI_STANDARD_11BE:
                      label = "802.11be";
                      break;
                  }
              }
          }
        catch (Exception e)
          {
          }
        return label;
      }

    /**
     * The connected BSSID's channel width in MHz, as in scanTable column 9. "" when unknown.
     */
    public String getChannelWidth()
      {
        String label = "";
        try
          {
            ScanResult scanResult = connectedScanResult();
            // channelWidth is read only on API 23 and later; a width not listed below leaves "".
            if (scanResult != null && MainActivity.sdkVersion >= 23)
              {
                switch(scanResult.channelWidth)
                  {
                    case ScanResult.CHANNEL_WIDTH_20MHZ:
                      label = "20";
                      break;
                    case ScanResult.CHANNEL_WIDTH_40MHZ:
                      label = "40";
                      break;
                    case ScanResult.CHANNEL_WIDTH_80MHZ:
                      label = "80";
                      break;
                    case ScanResult.CHANNEL_WIDTH_160MHZ:
                      label = "160";
                      break;
                    case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                      label = "80+80";
                      break;
                    case ScanResult.CHANNEL_WIDTH_320MHZ:
                      label = "320";
                      break;
                  }
              }
          }
        catch (Exception e)
          {
          }
        return label;
      }

    /**
     * The channel at the centre of the connected BSSID's whole channel: for 40 MHz and wider it
     * comes from centerFreq0, so 5180 at 80 MHz centred on 5210 gives 42. With no centre
     * frequency (20 MHz) it is the primary channel. "" with no connection.
     */
    public String getCenterChannel()
      {
        try
          {
            ScanResult scanResult = connectedScanResult();
            if (scanResult != null)
              {
                // centerFreq0 is 0 for a 20 MHz channel, so the primary frequency is used then.
                if (MainActivity.sdkVersion >= 23 && scanResult.centerFreq0 > 0) return String.valueOf(frequencyToChannel(scanResult.centerFreq0));
                return String.valueOf(frequencyToChannel(scanResult.frequency));
              }
          }
        catch (Exception e)
          {
          }
        return "";
      }

    /**
     * Security of the connected BSSID ("WPA", "WPA2", "WPA_WPA2", "UNKNOWN"), as in scanTable
     * column 7. "" with no connection.
     */
    public String getSecurityType()
      {
        ScanResult scanResult = connectedScanResult();
        if (scanResult != null) return securityType(scanResult);
        return "";
      }

    /**
     * Gateway and first DNS server from DhcpInfo, in dotted form. "" without DHCP info, and for
     * the 0 address DhcpInfo holds without a connection.
     */
    public String getGatewayAddress()
      {
        try
          {
            // A null dhcpInfo throws here and the result is "".
            return intToIp(dhcpInfo.gateway);
          }
        catch (Exception e)
          {
          }
        return "";
      }

    public String getDnsAddress()
      {
        try
          {
            return intToIp(dhcpInfo.dns1);
          }
        catch (Exception e)
          {
          }
        return "";
      }

    /**
     * Link quality in percent from the RSSI: -100 dBm or lower is 0%, -50 dBm or higher 100%,
     * so -70 gives "60%". "" with no link.
     */
    public String getLinkQuality()
      {
        if (rssi <= -127) return "";
        // Each dB above -100 adds two percent. -110 gives -20, which is clamped to 0%, and -40
        // gives 120, which is clamped to 100%.
        int quality = 2 * (rssi + 100);
        if (quality < 0) quality = 0;
        if (quality > 100) quality = 100;
        return String.valueOf(quality) + "%";
      }

    /**
     * Receive link speed of the connection (API 29 and later), for example "144 Mbps". "" when
     * unknown or with no link.
     */
    public String getRxRate()
      {
        try
          {
            // A null wifiInfo throws into the catch and the result is "".
            if (rssi > -127 && MainActivity.sdkVersion >= 29 && wifiInfo.getRxLinkSpeedMbps() > 0) return String.valueOf(wifiInfo.getRxLinkSpeedMbps()) + " Mbps";
          }
        catch (Exception e)
          {
          }
        return "";
      }

    /**
     * Co-channel interference: the level of the strongest other access point on the connected
     * channel. scanResults is sorted strongest first, so the first match is taken. "" when there
     * is none or no connection.
     */
    public String getNoise()
      {
        try
          {
            // connectedChannel is -1 when there is no link or the BSSID is missing from the scan,
            // so no search is made then.
            if (connectedChannel != -1)
              {
                for (ScanResult scanResult : (List<ScanResult>) scanResults)
                  {
                    // Only access points on exactly the same channel number count; neighbours on
                    // overlapping channels are not considered.
                    if (! scanResult.BSSID.equals(bssid) && frequencyToChannel(scanResult.frequency) == connectedChannel) return String.valueOf(scanResult.level);
                  }
              }
          }
        catch (Exception e)
          {
          }
        return "";
      }

    /**
     * Name and level of the strongest listed access point other than the connected one (the
     * first scanTable row whose column 4 is "0"). "" when there is none.
     */
    public String getPeerName()
      {
        for (int i = 0; i < 32; i++)
          {
            if (scanTable[i][2] != null && "0".equals(scanTable[i][4])) return scanTable[i][2];
          }
        return "";
      }

    public String getPeerRssi()
      {
        for (int i = 0; i < 32; i++)
          {
            // Uses the same search as getPeerName, so the level belongs to the same row as the
            // name.
            if (scanTable[i][2] != null && "0".equals(scanTable[i][4])) return scanTable[i][3];
          }
        return "";
      }

    /**
     * The other listed access points, strongest first and at most six, as tab-terminated groups
     * of SSID, BSSID and level: "Cafe\t00:11:22:33:44:55\t-70\t". getScanInfoSuffix adds the tabs
     * that bring the text to 18 fields, so a record keeps its later columns in place.
     */
    public String getScanInfo()
      {
        String text = "";
        int count = 0;
        for (int i = 0; i < 32 && count < 6; i++)
          {
            // Table order follows the sorted scan, so the first six rows not marked as connected
            // are the six strongest listed access points.
            if (scanTable[i][0] != null && "0".equals(scanTable[i][4]))
              {
                text = text + scanTable[i][2] + "\t" + scanTable[i][0] + "\t" + scanTable[i][3] + "\t";
                count++;
              }
          }
        return text;
      }

    public String getScanInfoSuffix()
      {
        int count = 0;
        for (int i = 0; i < 32 && count < 6; i++)
          {
            if (scanTable[i][0] != null && "0".equals(scanTable[i][4])) count++;
          }
        // Each missing group adds three tabs: with two groups present, (6 - 2) · 3 = 12 tabs are
        // returned, and with six or more, "".
        return "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t".substring(0, 3 * (6 - count));
      }

    /**
     * The texts shown in full: the connection as WifiInfo describes it, one line per scan result
     * and one per configured network. "" with no connection, no scan or no configured networks.
     */
    public String getInfoText()
      {
        try
          {
            // wifiInfo is read only when the RSSI shows a link; a null wifiInfo throws into the
            // catch.
            if (rssi > -127) return wifiInfo.toString();
          }
        catch (Exception e)
          {
          }
        return "";
      }

    public String getScanText()
      {
        String text = "";
        try
          {
            for (ScanResult scanResult : (List<ScanResult>) scanResults)
              {
                // Each result adds one line, for example "\nCafe 00:11:22:33:44:55 2437 MHz -60
                // dBm [WPA2-PSK-CCMP][ESS]". The text starts with a newline whenever there is at
                // least one result.
                text = text + "\n" + scanResult.SSID + " " + scanResult.BSSID + " " + String.valueOf(scanResult.frequency) + " MHz " + String.valueOf(scanResult.level) + " dBm " + scanResult.capabilities;
              }
          }
        catch (Exception e)
          {
          }
        return text;
      }

    public String getConfigText()
      {
        String text = "";
        try
          {
            for (WifiConfiguration wifiConfiguration : (List<WifiConfiguration>) configuredNetworks)
              {
                // The SSID is printed as the configuration stores it, quotes included when
                // present.
                text = text + "\n" + wifiConfiguration.SSID + " id " + String.valueOf(wifiConfiguration.networkId);
              }
          }
        catch (Exception e)
          {
          }
        return text;
      }

    /**
     * Refreshes everything in one pass. The steps are: cellular fields; Wi-Fi state, DHCP and
     * supplicant state; then, only when Wi-Fi is enabled, the connection, configured networks and
     * scan. After that it fills scanTable and scanSummary and may auto-connect. When Wi-Fi is not
     * enabled, reset clears the Wi-Fi part. Any exception stops the rest of the pass silently.
     */
    public void update()
      {
        try
          {
            // Runs first, so cellular fields are refreshed even when Wi-Fi is off or a Wi-Fi call
            // throws.
            updateCellular();
            boolean foundFavorite = false;
            wifiState = wifiStateName(wifiManager.getWifiState());

            dhcpInfo = wifiManager.getDhcpInfo();
            // The supplicant state is read even when Wi-Fi is not enabled; a failure here is kept
            // apart so the rest of update still runs.
            try
              {
                wifiInfo = wifiManager.getConnectionInfo();
                supplicantState = wifiInfo.getSupplicantState();
                detailedState = WifiInfo.getDetailedStateOf(supplicantState);
              }
            catch (Exception ex)
              {

              }
            if (wifiState.equals("Enabled"))
              {
                supplicantStateName = "";
                // Read again, because the enabled branch fills every connection field from this
                // one WifiInfo.
                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null)
                  {

                    ssid = wifiInfo.getSSID();
                    // A null SSID becomes "0x"; with no link it is blanked just below.
                    if (ssid == null) ssid = "0x";
                    bssid = wifiInfo.getBSSID();
                    if (bssid == null) bssid = "";
                    macAddress = wifiInfo.getMacAddress();
                    hiddenSsid = wifiInfo.getHiddenSSID();
                    ipAddress = intToIp(wifiInfo.getIpAddress());
                    linkSpeed = wifiInfo.getLinkSpeed();
                    networkId = wifiInfo.getNetworkId();
                    rssi = wifiInfo.getRssi();
                    supplicantState = wifiInfo.getSupplicantState();
                    detailedState = WifiInfo.getDetailedStateOf(supplicantState);
                    supplicantStateName = supplicantState.name();
                    // With no link, the SSID is cleared but the BSSID is kept, so the BSSID
                    // comparison still runs.
                    if (rssi <= -127) ssid = "";
                    if (lastBssid != null && lastBssid.equals(bssid)) bssidChanged = false;
                    else
                      {
                        bssidChanged = true;
                        lastBssid = bssid;
                      }
                  }
                // Read before the scan loop, because hasConfiguredNetwork searches it for every
                // result.
                configuredNetworks = wifiManager.getConfiguredNetworks();
                try
                  {
                    // The results read next are those of the latest finished scan, not necessarily
                    // the one just requested.
                    wifiManager.startScan();
                  }
                catch (Exception e)
                  {
                  }
                // A null list makes the sort throw, and the rest of the Wi-Fi part ends in the
                // outer catch.
                scanResults = wifiManager.getScanResults();
                // strongest signal first
                Collections.sort(scanResults, new Comparator()
                  {

                    // Orders descending by level. Levels are small dBm values, so the subtraction
                    // cannot overflow; -50 sorts before -70.
                    int compareLevels(ScanResult lhs, ScanResult rhs)
                      {
                        return rhs.level - lhs.level;
                      }

                    @Override
                    public int compare(Object lhs, Object rhs)
                      {
                        return compareLevels((ScanResult) lhs, (ScanResult) rhs);
                      }
                  }
                                  );

                // Frequency and channel come from the sorted scan; a BSSID that is not present
                // gives -1 for both.
                connectedFrequency = frequencyOf(bssid);
                connectedChannel = frequencyToChannel(connectedFrequency);

                try
                  {
                    // With no link, a stale BSSID that still matches a scan entry must not leave a
                    // frequency behind.
                    if (rssi <= -127)
                      {
                        connectedFrequency = -1;
                        connectedChannel = -1;
                      }
                  }
                catch (Exception e)
                  {
                  }

                // Cleared before refilling, so rows from a longer earlier scan do not remain
                // beyond this scan's last row.
                for (int i = 0; i < 32; i++)
                  {
                    scanTable[i][0] = null;
                    scanTable[i][1] = null;
                    scanTable[i][2] = null;
                    scanTable[i][3] = null;
                    scanTable[i][4] = null;
                    scanTable[i][5] = null;
                    scanTable[i][6] = null;
                    scanTable[i][7] = null;
                    scanTable[i][8] = null;
                    scanTable[i][9] = null;

                  }
                // The strongest-configured search starts again for each scan.
                strongestFound = false;
                strongestSsid = "";
                strongestLevel = -200;
                int counter = 0;

                this.scanSummary = "";

                connectedLevel = -200;

                // Carries the width of the current row into its scanSummary entry.
                String channelWidth = "";
                for (ScanResult scanResult : (List<ScanResult>) scanResults)
                  {

                    // A result enters the table and summary if MainActivity.showAllNetworks is
                    // set, if filterBySsid is set and its SSID is configured, or if filterOpenOnly
                    // is set and it has no WEP, PSK or EAP entry.
                    if (MainActivity.showAllNetworks == true || (MainActivity.filterBySsid == true && hasConfiguredNetwork(scanResult.SSID)) || (MainActivity.filterOpenOnly == true && authType(scanResult).equals("NONE")) )
                      {
                        // counter numbers the included results from 1, and row counter - 1
                        // receives each one. From the 33rd onwards, the first table write in each
                        // try throws, so those results set no favourite and add no network.
                        counter++;
                        try
                          {
                            scanTable[counter - 1][0] = String.valueOf(scanResult.BSSID);
                            scanTable[counter - 1][1] = String.valueOf(scanResult.frequency);
                            scanTable[counter - 1][2] = String.valueOf(scanResult.SSID);
                            scanTable[counter - 1][3] = String.valueOf(scanResult.level);
                            // The matching row is marked "1" and its level becomes connectedLevel,
                            // which autoConnect compares with strongestLevel.
                            if (bssid.equals(scanResult.BSSID))
                              {
                                scanTable[counter - 1][4] ="1";
                                connectedLevel = scanResult.level;
                              }
                            else
                              {
                                scanTable[counter - 1][4] = "0";
                              }
                          }
                        catch (Exception e)
                          {
                          }



                        try
                          {
                            // Because the scan is sorted, the first configured row found is the
                            // strongest, and only that one sets the strongest fields.
                            foundFavorite = hasConfiguredNetwork(scanResult.SSID);
                            if (foundFavorite)
                              {
                                scanTable[counter - 1][5] = "*";
                                if (! strongestFound)
                                  {
                                    strongestLevel = scanResult.level;
                                    strongestSsid = scanResult.SSID;
                                    strongestFound = true;
                                    strongestBssid = scanResult.BSSID;
                                  }

                              }
                            else
                              {
                                scanTable[counter - 1][5] = " ";
                              }
                            scanTable[counter - 1][6] = authType(scanResult);
                            scanTable[counter - 1][7] = securityType(scanResult);
                            scanTable[counter - 1][8] = String.valueOf(frequencyToChannel(scanResult.frequency));


                            try
                              {
                                // channelWidth exists only from API 23; before that, the column
                                // and the summary field are "".
                                if( MainActivity.sdkVersion >= 23)
                                  {
                                    switch(scanResult.channelWidth)
                                      {
                                        case ScanResult.CHANNEL_WIDTH_20MHZ:
                                          scanTable[counter - 1][9] = "20";
                                          channelWidth = "20";
                                          break;
                                        case ScanResult.CHANNEL_WIDTH_40MHZ:
                                          scanTable[counter - 1][9] = "40";
                                          channelWidth = "40";
                                          break;
                                        case ScanResult.CHANNEL_WIDTH_80MHZ:
                                          scanTable[counter - 1][9] = "80";
                                          channelWidth = "80";
                                          break;
                                        case ScanResult.CHANNEL_WIDTH_160MHZ:
                                          scanTable[counter - 1][9] = "160";
                                          channelWidth = "160";
                                          break;
                                        case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ:
                                          scanTable[counter - 1][9] = "80+80";
                                          channelWidth = "80+80";
                                          break;
                                        case ScanResult.CHANNEL_WIDTH_320MHZ:
                                          scanTable[counter - 1][9] = "320";
                                          channelWidth = "320";
                                          break;
                                      }
                                  }
                                else
                                  {
                                    scanTable[counter - 1][9] = "";
                                    channelWidth = "";
                                  }
                              }
                            catch (Exception e)
                              {
                              }


                            // Adds only open rows that are not yet configured. The list is re-read
                            // after adding, so a second access point with the same SSID is marked
                            // "*" and not added again.
                            if (MainActivity.autoAddOpen == true && (scanTable[counter - 1][6]).equals("NONE") && (! scanTable[counter - 1][5].equals("*")) )
                              {
                                addOpenNetwork(scanResult.SSID);
                              }
                          }
                        catch (Exception e)
                          {
                          }

                        // Keeps the summary to the first 32 included results. Each entry is eight
                        // tab-terminated fields: SSID, BSSID, frequency, channel, auth, security,
                        // level and width.
                        if(counter <= 32)
                          {
                            scanSummary = scanSummary +  scanResult.SSID + "\t" + scanResult.BSSID + "\t" + String.valueOf(scanResult.frequency) + "\t" + String.valueOf(frequencyToChannel(scanResult.frequency)) + "\t" + authType(scanResult) + "\t"+ securityType(scanResult)+ "\t" + String.valueOf(scanResult.level) + "\t" + channelWidth + "\t" ;
                          }
                      }

                  }
                // Runs after the loop, because it needs connectedLevel and the strongest
                // configured network from this scan.
                if (MainActivity.autoConnect == true)
                  {
                    autoConnect();
                  }

              }
            else
              {
                // Reached when Wi-Fi is disabled, disabling, enabling or unknown.
                reset();
              }
          }
        catch (Exception e)
          {
          }
      }


   /**
    * Telephony callbacks that write into the enclosing object's signal fields and into
    * MainActivity's static inCall and dataActivity flags.
    */
   class CellSignalListener extends PhoneStateListener
      {

        @Override
        public void onCallForwardingIndicatorChanged(boolean cfi)
          {

          }

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
          {
            try
              {
                // Both ringing and off-hook count as in call; only idle clears the flag.
                switch (state)
                  {
                  case TelephonyManager.CALL_STATE_IDLE:
                    MainActivity.inCall = false;
                    break;
                  case TelephonyManager.CALL_STATE_OFFHOOK:
                  case TelephonyManager.CALL_STATE_RINGING:
                    MainActivity.inCall = true;
                    break;
                  }
                super.onCallStateChanged(state, incomingNumber);
              }
            catch (Exception e)
              {
              }
          }

        @Override
        public void onCellLocationChanged(CellLocation location)
          {

          }

        /**
         * Records whether data is moving and shows it as the status text. Any direction in, out or
         * both gives "DATA"; none, dormant or anything else gives "IDLE".
         */
        @Override
        public void onDataActivity(int direction)
          {
            try
              {
                /*
                1 DATA_ACTIVITY_IN
                2 DATA_ACTIVITY_OUT
                3 DATA_ACTIVITY_INOUT
                */
                switch (direction)
                  {
                  case TelephonyManager.DATA_ACTIVITY_IN:
                  case TelephonyManager.DATA_ACTIVITY_OUT:
                  case TelephonyManager.DATA_ACTIVITY_INOUT:
                    MainActivity.dataActivity = "DATA";
                    break;
                  case TelephonyManager.DATA_ACTIVITY_NONE:
                  default:
                    MainActivity.dataActivity = "IDLE";
                    break;
                  }

                ((MainActivity) context).setStatusText(MainActivity.dataActivity + "    ");
                // If context is not a MainActivity, the cast above throws before this call, but
                // dataActivity has already been updated.
                super.onDataActivity(direction);
              }
            catch (Exception e)
              {
              }
          }

        @Override
        public void onDataConnectionStateChanged(int state)
          {

          }

        @Override
        public void onMessageWaitingIndicatorChanged(boolean mwi)
          {

          }

        /**
         * Stores the raw readings that the signal getters convert. Phones with a known non-CDMA
         * type use the SignalStrength getters for GSM, CDMA and EVDO; CDMA and unknown types parse
         * these values from the text instead. The LTE values are always parsed from the
         * space-split text, at indexes 10 to 14 when it contains "gw" and from index 8 otherwise.
         * Each parse is separate, so a bad field leaves only that value unchanged.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
          {
            try
              {
                super.onSignalStrengthsChanged(signalStrength);
                // Kept for display as text, separately from the parsed numbers.
                signalStringRaw = signalStrength.toString().replace("SignalStrength:","");
                // Split on single spaces; all the indexes below refer to this array.
                String signalElements[] = signalStrength.toString().split(" ");
                // getPhoneTypeName is "" for unread or unknown types, and these take the text path
                // just as CDMA does.
                if (! getPhoneTypeName().equals("CDMA") && ! getPhoneTypeName().equals("") )
                  {
                    gsmStrength = signalStrength.getGsmSignalStrength();
                    gsmBitError = signalStrength.getGsmBitErrorRate();
                    cdmaDbm = signalStrength.getCdmaDbm();
                    cdmaEcio = signalStrength.getCdmaEcio();
                    evdoDbm = signalStrength.getEvdoDbm();
                    // getEvdoEcio is in tenths of a dB, so -85 is stored as -8. cdmaEcio is kept
                    // in tenths here; getSignalText divides it when it lies below -20.
                    evdoEcio = signalStrength.getEvdoEcio() / 10 ;
                    evdoSnr = signalStrength.getEvdoSnr();
                  }
                else
                  {

                    try
                      {
                        // The text path reads cdmaDbm, cdmaEcio, evdoDbm, evdoEcio and evdoSnr
                        // from indexes 3 to 7. The two Ec/Io values are divided by ten.
                        cdmaDbm = Integer.parseInt(signalElements[3]);
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        cdmaEcio = Integer.parseInt(signalElements[4]) / 10;
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        evdoDbm = Integer.parseInt(signalElements[5]);
                      } catch(Exception e)
                      {
                      }


                    try
                      {
                        evdoEcio = Integer.parseInt(signalElements[6]) / 10;
                      } catch(Exception e)
                      {
                      }


                    try
                      {
                        evdoSnr = Integer.parseInt(signalElements[7]);
                      } catch(Exception e)
                      {
                      }


                  }


                // The "gw" path overrides cdmaDbm and cdmaEcio again from indexes 3 and 4, this
                // time without dividing, and reads the LTE values from indexes 10 to 14.
                if (signalStrength.toString().contains("gw") )
                  {

                    gsmFlag = true;

                    try
                      {
                        cdmaDbm = Integer.parseInt(signalElements[3]);
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        cdmaEcio = Integer.parseInt(signalElements[4]) ;
                      } catch(Exception e)
                      {
                      }


                    try
                      {
                        lteRssi = Integer.parseInt(signalElements[10]);
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        lteRsrp = Integer.parseInt(signalElements[11]);
                      } catch(Exception e)
                      {
                      }


                    try
                      {
                        lteRsrq = Integer.parseInt(signalElements[12]);
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        // "INVALID_SNR" or a value of 10000 or more sets -99.0, which getSnrText
                        // filters out.
                        if (signalElements[13].equals("INVALID_SNR") || (Integer.parseInt(signalElements[13]) >= 10000) )  lteSnr = -99.0;
                        else
                          {
                            lteSnr = Integer.parseInt(signalElements[13]) ;
                          }
                      } catch(Exception e)
                      {
                      }

                    // Parsed outside its own try, so a failure reaches the outer catch; being the
                    // last step, it skips nothing else.
                    lteCqi = Integer.parseInt(signalElements[14]);


                  }
                else
                  {
                    // LTE values are shifted by one when the element at index 4 holds -120
                    byte n=0;
                    try
                      {
                        // With "-120" at index 4, n is 1, and RSSI, RSRP, RSRQ, SNR and CQI move
                        // from indexes 8 to 12 up to 9 to 13.
                        if (signalElements[4].contains("-120")) n=1;
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        lteRssi = Integer.parseInt(signalElements[8+n]);
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        lteRsrp = Integer.parseInt(signalElements[8 + 1 + n]);
                      } catch(Exception e)
                      {
                      }


                    try
                      {
                        lteRsrq = Integer.parseInt(signalElements[8 + 2 + n]);
                      } catch(Exception e)
                      {
                      }

                    try
                      {
                        if (signalElements[8 + 3 + n].equals("INVALID_SNR") || (Integer.parseInt(signalElements[8 + 3 + n]) >= 10000) )  lteSnr = -99.0;
                        else
                          {
                            // On this path the SNR is stored in tenths, so "105" becomes 10.5.
                            lteSnr = ((double)Integer.parseInt(signalElements[8 + 3 + n]))/ 10.0 ;
                          }
                      } catch(Exception e)
                      {
                      }



                    try
                      {
                        lteCqi = Integer.parseInt(signalElements[8 + 4 + n]);
                      } catch(Exception e)
                      {
                      }


                  }

              }
            catch (Exception e)
              {
              }
          }
      };
  }
