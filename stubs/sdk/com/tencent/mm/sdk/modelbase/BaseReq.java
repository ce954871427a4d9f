package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base: what an app sends to WeChat.
 */
public abstract class BaseReq {
}
