/*
 * Turns a device status JSON string into a DeviceProperty and answers simple questions about the
 * result. fromJson first pulls DeviceName and GroupName out with regexes and blanks them in the
 * text. It then parses the rest with org.json, copying each known key into a field or a default.
 * Finally it puts the regex-extracted names back over the parsed ones. Every log line of the raw
 * or processed text goes through maskPsk. setInternetStatus is the only writer of internetStatus
 * outside parsing, and it tells MenuModel when the selected device's status changes.
 */
package com.data.model;

import android.util.Log;

import com.core.model.menu.MenuModel;
import com.h.e.support.InputBits;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteCodec;
import com.galsaza.utils.StringUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProperty implements Serializable {
  public String ssid            ="";
  public String hideSsid        ="";
  public String hardware        ="";
  public String firmware        ="";
  public String uuid            ="";
  public String eth2            ="";
  public String apcli0          ="";
  public String essid           ="";
  public String wifiChannel     ="";
  public String channelList     ="";
  /**
   * Starts at -1, and fromJson sets 0 when the key is missing. isConnected counts only 1 and 2 as
   * connected.
   */
  private int internetStatus    =-1;
  public String security        ="";
  public int netStatus          =0;
  public String language        ="";
  public String mac             ="";
  public String build           ="";
  public String release         ="";
  public String mcuVersion      ="";
  public String psk             ="";
  public String secureMode      ="0";
  public String versionUpdate   ="0";
  public String newVersion      ="0.0.0";
  public String deviceName      ="";
  public String groupName       ="";
  public String project         ="";

  public int languages = 0;
  /**
   * The -100 defaults remain only on instances not built by fromJson, which replaces them with
   * parsed values, 0, or -1 for streamsAll.
   */
  public int streams          = -100;
  public int streamsAll       = -100;
  // bits of streamsAll, lowest bit first
  public String streamsAllBinary = "";
  public int plmSupport       = -100;
  public int capability       = -100;
  public int cap1             = -100;
  public String rssi          = "";

  public int external         = 0;
  public int presetKey        = 0;

  public String upnpVersion   = "0";
  public String upnpUuid      = "";

  /**
   * Null until parsed; fromJson sets 0 when uart_pass_port is absent.
   */
  public Integer uartPassPort = null;

  public String alexaVersion = "";

  @Override
  public String toString() {
    return "DeviceProperty [ssid=" + ssid + ", hardware=" + hardware
        + ", firmware=" + firmware + ", uuid=" + uuid + ", eth2=" + eth2
        + ", apcli0=" + apcli0 + ", essid=" + essid + ", netstat="
        + netStatus + ", language=" + language + ", build=" + build
        + ",release=" + release + "]";
  }

  /**
   * The match ignores case, so a build of "Backup" or "x-BACKUP" returns true.
   */
  public boolean isBackup(){
    if(build!=null && build.toLowerCase().contains("backup"))
      return true;
    else
      return false;
  }

  public boolean isConnected(){
    if(internetStatus ==-1){
      return false;
    }else if(internetStatus ==0){
      return false;
    }else if(internetStatus ==1 || internetStatus ==2){
      return true;
    }else{
      return false;
    }
  }

  /**
   * The new value is always stored. MenuModel.notifyInternetChanged fires only if the selected
   * device in WAApplication matches this uuid, either by its own uuid or by its status.uuid, and
   * the value actually changed; setting 1 when it is already 1 stays silent.
   */
  public synchronized void setInternetStatus(int newInternetStatus){
    int oldInternetStatus = this.internetStatus;
    this.internetStatus = newInternetStatus;
    DeviceItem deviceItem = WAApplication.instance.selectedDevice;
    if(deviceItem !=null && this.uuid !=null){
      if((deviceItem.uuid.equals(this.uuid) || deviceItem.status.uuid.equals(this.uuid))){
        if(this.internetStatus != oldInternetStatus)
          MenuModel.getInstance().notifyInternetChanged();
      }
    }
  }

  /**
   * Only the exact string "1" counts. fromJson sets "" when the key is absent.
   */
  public boolean isVersionUpdate(){
    if (versionUpdate.equals("1")) {
      return true;
    } else {
      return false;
    }
  }

  public static DeviceProperty fromJson(String jsonString){
    // the names are taken out by regex and blanked before the json is parsed
    String deviceName = extractDeviceName(jsonString);
    String groupName = extractGroupName(jsonString);
    Log.i("json_device_property","deviceName:"+deviceName);
    Log.i("json_device_property","groupName:"+groupName);
    Log.i("json_device_property","json_device_property:"+maskPsk(jsonString));
    // Example: for {"DeviceName":"A"B","x":1}, the extracted name is A"B and the text becomes
    // {"DeviceName":"","x":1}, which parses. A name containing "," would be cut at that point.
    String dealWithDeviceName = removeDeviceName(jsonString);
    Log.i("json_device_property","dealWithDeviceName:"+maskPsk(dealWithDeviceName));
    String dealWithGroupName = removeGroupName(dealWithDeviceName);
    Log.i("json_device_property","dealWithGroupName:"+maskPsk(dealWithGroupName));
    // Created before the try, so a JSONException still returns it. Fields read before the failure
    // keep their parsed values, and later ones keep their declared defaults.
    DeviceProperty property = new DeviceProperty();
    try {
      JSONObject json = new JSONObject(dealWithGroupName);
      if(json.has("ssid")){
        property.ssid = json.getString("ssid");
      }else{
        property.ssid = "";
      }
      if(json.has("hideSSID")){
        property.hideSsid = json.getString("hideSSID");
      }else{
        property.hideSsid = "";
      }
      if(json.has("hardware")){
        property.hardware = json.getString("hardware");
      }else{
        property.hardware = "";
      }
      if(json.has("firmware")){
        property.firmware = json.getString("firmware");
      }else{
        property.firmware = "";
      }
      if(json.has("uuid")){
        property.uuid = json.getString("uuid");
      }else{
        property.uuid = "";
      }

      if(json.has("MAC")){
        property.mac = json.getString("MAC");
      }else{
        property.mac = "";
      }

      if(json.has("eth2")){
        property.eth2 = json.getString("eth2");
      }else{
        property.eth2 = "";
      }
      if(json.has("apcli0")){
        property.apcli0 = json.getString("apcli0");
      }else{
        property.apcli0 = "";
      }
      if(json.has("essid")){
        // essid is passed through ByteCodec.decodeHexString rather than copied as-is.
        property.essid = ByteCodec.decodeHexString(json.getString("essid"));
      }else{
        property.essid = "";
      }
      if(json.has("expired")){
        json.getInt("expired");
      }

      // A missing key gives 0 rather than the field's -1, so isConnected is false in both cases.
      if(json.has("internet")){
        property.internetStatus = json.getInt("internet");
      }else{
        property.internetStatus = 0;
      }

      if(json.has("netstat")){
        property.netStatus = json.getInt("netstat");
      }else{
        property.netStatus = 0;
      }
      // security, build and RSSI keep their "" default when the key is missing.
      if(json.has("security")){
        property.security = json.getString("security");
      }

      if(json.has("language")){
        property.language = json.getString("language");
      }else{
        property.language = "";
      }

      if(json.has("languages")){
        // Mask-style fields are parsed by InputBits.parseHexMask and then cast to int.
        property.languages = (int) InputBits.parseHexMask(json.getString("languages"));
      }else{
        property.languages = 0;
      }

      if(json.has("Release")){
        property.release = json.getString("Release");
      }else{
        property.release = "";
      }

      if(json.has("build")){
        property.build = json.getString("build");
      }

      if(json.has("WifiChannel")){
        json.getString("WifiChannel");
      }
      if(json.has("RSSI")){
        property.rssi = json.getString("RSSI");
      }

      // A missing securemode becomes "", which is not "0", so psk is still read if present. Only
      // an explicit "0" clears psk.
      if(json.has("securemode")){
        property.secureMode = json.getString("securemode");
      }else{
        property.secureMode = "";
      }
      if (property.secureMode.equals("0")) {
        property.psk = "";
      }else{
        if(json.has("psk")){
          property.psk = json.getString("psk");
        }else{
          property.psk = "";
        }
      }
      if(json.has("VersionUpdate")){
        property.versionUpdate = json.getString("VersionUpdate");
      }else{
        property.versionUpdate = "";
      }

      if(json.has("new_version")){
        property.newVersion = json.getString("new_version");
      }else{
        property.newVersion = "";
      }

      // NewVer is read after new_version, so it wins when both exist. If NewVer is absent,
      // newVersion is reset to "" even when new_version was set.
      if(json.has("NewVer")){
        property.newVersion = json.getString("NewVer");
      }else{
        property.newVersion = "";
      }

      if(json.has("streams")){
        property.streams = (int) InputBits.parseHexMask(json.getString("streams"));
      }else{
        property.streams = 0;
      }
      if(json.has("streams_all")){
        property.streamsAll = (int) InputBits.parseHexMask(json.getString("streams_all"));
        // Example: a streamsAll of 6 gives binary 110, reversed to 011, so character i is bit i. A
        // negative value is widened to long first, which gives 64 characters.
        property.streamsAllBinary = new StringBuffer(Long.toBinaryString(property.streamsAll)).reverse().toString();
      }else{
        // When absent, streamsAll is -1 and streamsAllBinary stays "".
        property.streamsAll = -1;
      }

      if(json.has("external")){
        property.external = (int) InputBits.parseHexMask(json.getString("external"));
      }else{
        property.external = 0;
      }

      // The stored value is the reported value plus one. A value of 0 or a missing key becomes 6
      // and then 7, while 4 becomes 5.
      if(json.has("preset_key")){
        property.presetKey = json.getInt("preset_key");
        if(property.presetKey==0){
          property.presetKey = 6;
        }
      }else{
        property.presetKey = 6;
      }
      property.presetKey += 1;

      if(json.has("upnp_version")){
        property.upnpVersion = json.getString("upnp_version");
      }else{
        property.upnpVersion = "0";
      }
      if(json.has("upnp_uuid")){
        property.upnpUuid = json.getString("upnp_uuid");
      }else{
        property.upnpUuid = "";
      }
      if(json.has("plm_support")){
        property.plmSupport = (int) InputBits.parseHexMask(json.getString("plm_support"));
      }else{
        property.plmSupport = 0;
      }

      if(json.has("uart_pass_port")){
        // Integer.parseInt throws NumberFormatException on non-numeric text, which the
        // JSONException catch does not handle, so the exception leaves fromJson. The same holds
        // for communication_port below.
        property.uartPassPort = Integer.parseInt(json.getString("uart_pass_port"));
      }else{
        property.uartPassPort = 0;
      }
      if(json.has("usb")){
        json.getString("usb");
      }
      if(json.has("communication_port")){
        Integer.parseInt(json.getString("communication_port"));
      }
      if(json.has("capability")){
        property.capability = (int) InputBits.parseHexMask(json.getString("capability"));
      }else{
        property.capability = 0;
      }
      if(json.has("cap1")){
        property.cap1 = (int) InputBits.parseHexMask(json.getString("cap1"));
      }else{
        property.cap1 = 0;
      }

      if(json.has("DeviceName")){
        property.deviceName = json.getString("DeviceName");
      }else{
        property.deviceName = "";
      }

      if(json.has("GroupName")){
        property.groupName = json.getString("GroupName");
      }else{
        property.groupName = "";
      }

      if(json.has("project")){
        property.project = json.getString("project");
      }else{
        property.project = "";
      }

      if(json.has("mcu_ver")){
        property.mcuVersion = json.getString("mcu_ver");
      }else{
        property.mcuVersion = "";
      }

      if(json.has("mcu_ver_new")){
        json.getString("mcu_ver_new");
      }

      if(json.has("time")){
        json.getString("time");
      }
      if(json.has("alexa_ver")){
        property.alexaVersion = json.getString("alexa_ver");
      }else{
        property.alexaVersion = "";
      }

      if(json.has("auth")){
        json.getString("auth");
      }
      if(json.has("encry")){
        json.getString("encry");
      }
      if(json.has("region")){
        json.getString("region");
      }

      // The regex-extracted names override the parsed ones only when non-empty. After blanking,
      // the parsed DeviceName is "" whenever the regex matched, so this step restores the real
      // name.
      if(!StringUtils.isEmpty(deviceName)){
        property.deviceName = deviceName;
      }
      if(!StringUtils.isEmpty(groupName)){
        property.groupName = groupName;
      }

      return property;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return property;
  }

  // hides the wifi password before the raw json is logged
  private static String maskPsk(String jsonString) {
    // Example: "psk": "x1" becomes "psk": "***". Spaces around the colon are allowed, and the
    // value ends at the next quote.
    return jsonString.replaceAll("(\"psk\"\\s*:\\s*\")[^\"]*", "$1***");
  }

  private static String removeDeviceName(String dealString) {
    // Uses the same lookaround pattern as extractDeviceName, so it blanks the text that was
    // extracted. replaceAll blanks every match, while the extractor keeps only the first.
    return dealString.replaceAll("(?<=\"DeviceName\":\").*?(?=\",\")","");
  }
  private static String extractDeviceName(String jsonString) {
      // The lazy .*? stops at the first "," after the opening quote. No space is allowed after the
      // colon, and a name followed by "} instead of "," is not matched, which yields "".
      String regex = "(?<=\"DeviceName\":\").*?(?=\",\")";

      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(jsonString);

      String result = "";
      if (matcher.find()) {
          result = matcher.group();
      }
      return result;
  }

  private static String removeGroupName(String dealString){
    // Works like removeDeviceName, but for the GroupName key.
    return dealString.replaceAll("(?<=\"GroupName\":\").*?(?=\",\")","");
  }

  private static String extractGroupName(String jsonString){
    // text between "GroupName":" and the next ","
    String regex = "(?<=\"GroupName\":\").*?(?=\",\")";

    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(jsonString);

    String result = "";
    // Only the first match is kept, and the result is "" when there is none.
    if (matcher.find()) {
        result = matcher.group();
    }

    return result;
  }


}
