package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base: WeChat's answer, 0 for success, -2 for a cancel.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
}
