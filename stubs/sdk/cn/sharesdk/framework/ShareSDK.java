package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's entry point: a social service is not rebuilt here; it lists the share
 * platforms, the same instances for the whole run.
 */
public class ShareSDK {
    private static final Platform[] PLATFORMS = {
            new Platform("Wechat"),
            new Platform("WechatMoments"),
            new Platform("QQ"),
            new Platform("SinaWeibo")
    };

    public static Platform[] getPlatformList() {
        return PLATFORMS.clone();
    }
}
