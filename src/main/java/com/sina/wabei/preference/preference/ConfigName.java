package com.sina.wabei.preference.preference;

/**
 * Each constant is a storage key. Preference turns it into its decimal string, so every value must
 * be unique, or two settings would overwrite each other. The numbers are not in order, so check
 * the whole list before adding one.
 */
public interface ConfigName {

    /**
     * The same int is used with the getInt, getString or getBoolean call that matches what was
     * stored under it. Reading it as a different type fails and falls back to the default.
     */
    int INVITED_DESCRIBE = 72;//已邀请好友页面说明

    int OPEN_TIME = 2;// 打开时间
    int DEVICE_ID = 3;//设备id
    int USER_INFO = 15;// 用户信息
    int IS_FIRSTOPENAPP = 9;// 是否第一次进入app

    int APP_VERSION = 66;// 应用版本
    int IS_UPDATE_APP = 67;// 是否更新应用
    int SHOW_DEBUG_INFO = 68;// 是否显示调试信息

    int ZX_DOWNLOAD_URL = 70;// 下载地址

    int SHARE_COPY_TXT = 69;// 分享复制内容文本
    int WECHAT_TOP_MSG = 118;// 微信顶部文案
    int WEChat_MSG = 116;// 微信文案

    int SPLASH_AD = 16;// 闪屏广告
    int AD_CONFIG = 10;// 开屏广告
    int TEXT_FONTSIZE = 17;// 文字字号

    int PAYMENT_MONEY = 19;// 支付费用

    int INVITE_MONEY = 20;// 邀请赚钱

    int INVITE_BONUS_RATIO = 21;// 邀请红包比例
    int ALIPAY_NUM = 22;// 提现需要支付宝账户个数
    int WITHDRAWAL_SET = 42;// 提现设置

    int PHONE_RECHARGE = 41;// 话费充值设置
    int ALIPY_MSG = 43;// 提现文案
    int ALIPAY_TOP_MSG = 46;// 提现文案

    int RECHARGE_MSG = 44;// 话费充值文案

    int WITHDRAWAL_TOP_MSG = 45;// 提现文案

    int RED_TIME = 47;// 红包时间

    int WEIXIN_APPID = 49;// 微信Appid

    int WEIXIN_SECRET = 50;// 微信秘钥

    int SHARE_WX_TXT = 52;// 微信分享文案
    int SHARE_QQ_TXT = 53;// QQ分享文案
    int INVITE_FRIEND_PLATFORM = 54;// 邀请好友分享平台

    int ARTICLE_SHARE_PLATFORM = 55;// 文章分享平台

    int QQ_ARTICLE_SHARE_NUM = 56;// QQ文章分享次数
    int WX_ARTICLE_SHARE_NUM = 57;// 微信文章分享次数
    int SHARE_NUM_ERROR_MSG = 58;// 分享次数错误提示

    int SHARE_QQ_KEY = 59;// 分享QQkey
    int SHARE_QQ_SECRET = 60;// 分享QQsecret
    int SHARE_QQ_URL = 61;// 分享QQurl

    int WX_TASK_SHARE_KEY = 62;// 微信任务分享key
    int WX_TASK_SHARE_URL = 63;// 微信任务分享url

    int WX_INVITE_SHARE_KEY = 64;// 微信邀请分享key
    int WX_INVITE_SHARE_URL = 65;// 微信邀请分享url

    int DEBUG_URL = 13;// 调试地址
    int SERVER_URL = 1;// 服务器地址
    int SHARE_SERVER_URL = 14;// 分享内容地址
    int DISPLAY_IMAGE = 7;// 图片加载行为


    int INVITE_DES = 80;// 邀请描述
    int INVITE_NO_KEY_SHARE_OPEN = 88;// 邀请免key分享开关

    int QR_URL = 23;// 二维码图片地址
    int SHOW_SPLASH_COUNT = 26;// 显示闪屏次数

    int SHARE_FRIENDS_NUM = 28;// 微信好友可分享次数
    int SHARE_FRIENDS_TXT = 29;// 分享到好友文案

    int SHARE_QQZONE_NUM = 30;// QQ空间可分享次数
    int SHARE_QQZONE_TXT = 31;// 分享到QQ空间文案
    int SHARE_TIME_MSG = 38;// 分享时间文案
    int SHARE_ARTICLE_ONE_MSG = 39;// 分享一篇文章获得的收益
    int SHARE_ARTICLE_NUM_MSG = 40;// 分享每篇文章的最多次数
    int SHARE_INVITE_TITLE = 32;// 邀请
    int SHARE_INVITE_DESC = 33;// 邀请


    int SHARE_QQZONE_BY_ARTICLE_NUM = 34;// 分享文章时QQ空间可分享次数
    int SHARE_WEIXIN_BY_ARTICLE_NUM = 35;// 分享文章时微信好友分享次数
    int SHARE_QQZONE_TIMES = 36;// 一天最多分享到QQ空间次数
    int SHARE_WEIXIN_TIMES = 37;// 一天最多分享到微信次数

    int CLEAR_SHARE_SHELL = 82;

    int GAOJIA_OPEN = 81;// 高价开关

    int ONEKEYSHARE_OPEN = 84;// 一键分享开关

    int SHARE_SINA_KEY = 89;// 分享微博key
    int SHARE_SINA_BY_ARTICLE_NUM = 98;// 分享文章时微博可分享次数
    int SHARE_SINA_NUM = 99;// 微博可分享次数

    int SHARE_SINA_TIMES = 100;// 一天最多分享到新浪次数
    int SHARE_SINA_TEXT = 101;// 微博分享文案

    int SHARE_SINA_URL = 102;// 微博分享url
    int QQ_UC_DUMP_URL = 103;// QQ、UC浏览器地址
    int BROWSER_2345_SHARE_MSG = 104;// 2345浏览器分享文案

    int BROWSER_2345_URL = 105;// 2345浏览器分享url
    int FREE_KEY_PYQ_MSG = 106;// 免费送key朋友圈图

    int AD_SHARE_ON_OFF = 107;// 微信公众号广告分享开关

    int POSTERS_SHARE_ON_OFF = 108;// 文章底部广告分享开关
    int USER_BING_WEIXIN = 109;// 用户绑定微信开关

    int NEW_ACTIVITY_URL = 112;// 新活动地址
    int NEW_ACTIVITY_OLD_URL = 113;// 新活动旧地址
    int LOG_OUT_OPEN = 114;// 退出登录开关
    int WITHDRAWAL_PLATFORM = 115;// 提现平台

    int READ_ARTICLE_SHARE_CONTROL = 122;//阅读文章每小时分享控制
    int READ_TIME_BACK = 123;

    int QQ_BROWSER_URL = 76;//QQ浏览器
    int UC_BROWSER_URL = 78;//UC浏览器
    int QQ_BROWSER_SHARE_MSG = 77;//QQ浏览器
    int UC_BROWSER_SHARE_MSG = 79;//UC浏览器

    int ARTICLE_SHARE_NUM_BROWSER = 74;//浏览器文章分享次数
    int SHARE_TIMES_BROWSER = 73;//浏览器每天分享次数限制
    int SHARE_TIME_INTERVAL_BROWSER = 75;//浏览器每天分享时间间隔
    int RECOMMEND_ARTICLE_OPEN = 90;//是否显示为你推荐板块
    int RECOMMEND_ARTICLE_DEFAULT_MSG = 92;//为你推荐板块默认文言



    int USER_CENTER_BANNER = 125;//个人中心banner开关
    int ARTICLE_BOTTOM_DESC_OPEN = 124;//文章底部文案开关

    int RECOMMEND_ARTICLE_MSG =91;//为你推荐显示的文案
    int RECOMMEND_ARTICLE_RULE_MSG = 93;//为你推荐规则文案
    int NEW_ACTIVITY = 128;//是否显示新活动说明
    int BUGLY_DEVELOP = 129;//Bugly开发模式
    int NOVICE_RED_OPEN = 126;//新手红包开关
    int CACHE_USER_ENTRANCE = 127;//缓存用户入口
    int NEW_ACTIVITY_TYPE = 120;//新活动类型
    int NEW_ACTIVITY_DISPLAY_DATE = 121;//新活动显示日期
    int RED_PACKET_URL = 132;//红包Url
    int WITHDRAWAL_BANNER = 133;//提现banner
    int WITHDRAWAL_DECLARE = 134;//提现声明
    int NEED_BIND_MOBILE = 135;//是否需要绑定手机
    int CACHE_BOTTOM_TAB_ENTRANCE = 136;//缓存底部tab入口

}
