/*
 * Groups the firmware upgrade events. OtaUpdateEvent carries the path of the file to install, and
 * OtaResult pairs a ResultCode with a ProgressInfo. ProgressInfo holds persent, speed and time
 * values that are set once in its constructor.
 */
package com.melvelia.ky.oaf.datahub.protocol;

/*
 * 固件升级事件定义
 */
public class OtaEvent {
  public static class ProgressInfo {
    int persent;
    int speed;
    int time;

    public ProgressInfo(int persent, int speed, int time) {
      this.persent = persent;
      this.speed = speed;
      this.time = time;
    }

    public int getPersent() {
      return persent;
    }

    public int getSpeed() {
      return speed;
    }

    public int getTime() {
      return time;
    }

  }

  /**
   * Outcome of an upgrade request: one success value, one RESULT_UPDATING value and four error
   * values.
   */
  public enum ResultCode {
    RESULT_SUCCESS, RESULT_UPDATING, ERR_NOT_SUPPORT_OTA, ERR_OTHER, ERR_FILE_NOT_EXIST, ERR_NOT_CONNECT
  }

  public static class OtaResult {
    ProgressInfo info;
    ResultCode resultcode;

    public OtaResult(ResultCode resultcode, ProgressInfo info) {
      this.info = info;
      this.resultcode = resultcode;
    }

    public ProgressInfo getInfo() {
      return info;
    }

    public ResultCode getResultcode() {
      return resultcode;
    }
  }
  public static class OtaUpdateEvent{
    String filePath;
    public OtaUpdateEvent( String path){
      this.filePath = path;
    }
    public String getFilePath(){
      return filePath;
    }
  }
}
