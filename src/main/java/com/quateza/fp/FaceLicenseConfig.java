/*
 * Holds static, publicly mutable face SDK settings; the liveness activities pass licenseId and
 * licenseFileName to FaceSDKManager.initialize.
 */
package com.quateza.fp;

// 该类配置APP在百度人脸识别云平台上的apikey和secerectkey参数和离线授权文件名
public class FaceLicenseConfig {
	
	public static String apiKey = "YOUR_API_KEY";
	public static String secretKey="YOUR_SECRET_KEY";
	public static String licenseId="YOUR_LICENSE_ID"; 
	public static String licenseFileName="idl-license.face-android"; 
	
}
