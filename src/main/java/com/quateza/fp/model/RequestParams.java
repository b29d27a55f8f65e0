/*
 * Declares the request parameters as string, file and JSON values.
 */
package com.quateza.fp.model;

import java.io.File;
import java.util.Map;

/**
 * 类说明:   请求参数接口
 */

public interface RequestParams {

    Map<String, String> getStringParams();

    Map<String, File> getFileParams();

    String getJsonParams();
}
