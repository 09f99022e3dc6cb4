/*
 * Picks a token file name, base URL and channel directory by switching on a fixed package-name
 * literal in each method. That literal matches neither case, so every method returns its
 * default-branch value.
 */
package com.sina.wabei;

/**
 * 应用配置
 */

public class AppConfig {

    public static String getTokenFileName() {
        String localFileName;
        // 根据应用包名区分
        switch ("com.ldzs.LiveWallpapers") {
            case "com.uc.wabei":
                localFileName = "object.dat";
                break;
            case "com.ldzs.zhangxin":
                localFileName = "zsalary_token.dat";
                break;
            // Default gives zsalary_token.dat, the same value as the second case.
            default:
                localFileName = "zsalary_token.dat";

        }
        return localFileName;
    }

    public static String getBaseUrl() {
        String baseUrl;
        // 根据应用包名区分
        switch ("com.ldzs.LiveWallpapers") {
            case "com.uc.wabei":
                baseUrl = "http://www.primary.example";
                break;
            case "com.ldzs.zhangxin":
                baseUrl = "http://www.secondary.example";
                break;
            // Default gives the same URL as the first case.
            default:
                baseUrl = "http://www.primary.example";

        }
        return baseUrl;
    }

    public static String getChannelDir() {
        String channelDir;
        // 根据应用包名区分
        switch ("com.ldzs.LiveWallpapers") {
            case "com.uc.wabei":
                channelDir = "feng_zhuan";
                break;
            case "com.ldzs.zhangxin":
                channelDir = "zhang_xin";
                break;
            // Default gives feng_zhuan, the same as the first case.
            default:
                channelDir = "feng_zhuan";

        }
        return channelDir;
    }

}
