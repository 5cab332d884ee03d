package com.cybenia.overseas.sdk.module.advert.conts;

/**
 * 广告状态事件
 */
public enum AdvertStatusEnum {

    /**
     * app启动入口
     */
    APPLICATION_INIT,

    /**
     * sdk init
     */
    SDK_INIT,

    /**
     * 第一次启动
     */
    FIRST_OPEN,

    /**
     * app切换到前台触发
     */
    ON_RESUME,

    /**
     * app退入后台触发
     */
    ON_PAUSE,

    /**
     * 触发表明app已经从内存中移除
     */
    ON_DESTROY,

    /**
     * 用户注册sdk成功回调
     */
    SDK_REGISTER,

    /**
     * 用户登录sdk回调
     */
    SDK_LOGIN,

    /**
     * 用户完成支付功能
     */
    SDK_PAY_FINISH,

    /**
     * 创建创单
     */
    SDK_CREATE_ORDER,

    /**
     * 创建角色
     */
    GAME_CREATE_ROLE,

    /**
     * 登录角色
     */
    GAME_LOGIN_ROLE,

    /**
     * 游戏账号等级变化
     */
    GAME_UPDATE_LEVEL,

    /**
     * 当SDK用户信息回调接口被回调时触发
     */
    SDK_USER_ID,

    /**
     * 当请求用户同意相应权限时触发
     */
    ON_REQUEST_PERMISSIONS,

    /**
     * 当玩家第一次充值时触发
     */
    FIRST_PURCHASE,

    /**
     * 当玩家东西添加到购物车时触发
     */
    ADD_TO_PAYMENT,

    /**
     * 当玩家VIP等级变更时触发
     */
    VIP_LEVEL,

    /**
     * 当玩家结婚时触发
     */
    GET_MARRIED,

    /**
     * 当玩家留存的时触发
     */
    RETENTED_USER,

    /**
     * 当时间达到在线多久时触发添加
     */
    ONLINE_TIME,

    /**
     * 当玩家加入同盟时触发
     */
    JOIN_THE_ALLIANCE,

    /**
     * 当玩家城等级升级时触发
     */
    CASTLE_LEVEL,

}
