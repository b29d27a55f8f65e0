/*
 * Stand-in for the Baidu face liveness SDK's result status.
 */
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout,
    /** the SDK licence was not accepted */
    Error_License
}
