/*
 * Declares the server calls as a Retrofit 1 interface; HttpUtils turns it into proxies bound to
 * three base URLs, so a method reaches whichever server its instance came from, with paths such as
 * /api/cart appended to that base. Almost every call posts a form body built from a TreeMap, one
 * field per entry in the map's key order, and returns an RxJava Observable. getKey instead takes
 * nine named form fields, and upload sends a multipart body with the file in the part named
 * upFile. The shared Gson decodes each JSON response into the declared bean.
 */
package com.bralemex.canteen.canteenuser.network;

import com.bralemex.canteen.canteenuser.bean.AliPayBean;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.CodeBean;
import com.bralemex.canteen.canteenuser.bean.ConmmitOrderInfo;
import com.bralemex.canteen.canteenuser.bean.GoodsDetailbean;
import com.bralemex.canteen.canteenuser.bean.HotCityBean;
import com.bralemex.canteen.canteenuser.bean.KeyBean;
import com.bralemex.canteen.canteenuser.bean.MainShopBean;
import com.bralemex.canteen.canteenuser.bean.MainTypeBean;
import com.bralemex.canteen.canteenuser.bean.NearShopBean;
import com.bralemex.canteen.canteenuser.bean.OpenCityBean;
import com.bralemex.canteen.canteenuser.bean.PictureBean;
import com.bralemex.canteen.canteenuser.bean.SearchResultBean;
import com.bralemex.canteen.canteenuser.bean.ShopActivityTitleBean;
import com.bralemex.canteen.canteenuser.bean.ShopCateInfo;
import com.bralemex.canteen.canteenuser.bean.ShopGoodsBean;
import com.bralemex.canteen.canteenuser.bean.ShopInfoBean;
import com.bralemex.canteen.canteenuser.bean.ShopStateImage;
import com.bralemex.canteen.canteenuser.bean.ShoppingCartBean;
import com.bralemex.canteen.canteenuser.bean.SubmitOrderInfo;
import com.bralemex.canteen.canteenuser.bean.UserAddressListBean;
import com.bralemex.canteen.canteenuser.bean.UserBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderDetailBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderStateBean;
import com.bralemex.canteen.canteenuser.bean.VersionBean;
import com.bralemex.canteen.canteenuser.bean.WxPayBean;

import java.util.TreeMap;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * Each call is cold: calling a method only builds the Observable, and Retrofit makes the HTTP
 * request when it is subscribed, once per subscription, so subscribing twice posts twice. A
 * non-2xx status or a network failure arrives as onError rather than as a bean. Methods typed
 * Observable<Object> get whatever Gson builds for a plain Object, namely maps, lists, strings,
 * doubles and booleans, so a JSON id of 5 comes back as 5.0. The raw TreeMap parameter accepts any
 * key and value types, and each value is sent as its toString text.
 */
public interface RetrofitHttpClient {

    //注册用户账号
    @FormUrlEncoded
    @POST("/api/userRegister")
    Observable<BaseBean> register(@FieldMap TreeMap parameter);

    //用户登录
    @FormUrlEncoded
    @POST("/api/checkLogin")
    Observable<UserBean> login(@FieldMap TreeMap parameter);

    //退出登录
    @FormUrlEncoded
    @POST("/api/layout")
    Observable<BaseBean> logout(@FieldMap TreeMap parameter);

    //获取验证码
    @FormUrlEncoded
    @POST("/api/sendMessage")
    Observable<CodeBean> sendCode(@FieldMap TreeMap parameter);

    //忘记密码
    @FormUrlEncoded
    @POST("/api/find_pwd")
    Observable<BaseBean> getpwd(@FieldMap TreeMap parameter);

    //修改密码
    @FormUrlEncoded
    @POST("/api/reset_password")
    Observable<BaseBean> modifyPwd(@FieldMap TreeMap parameter);

    //设置用户信息
    @FormUrlEncoded
    @POST("/api/set_user_info")
    Observable<BaseBean> setUserInfo(@FieldMap TreeMap parameter);

    //更换手机号码效验验证码
    @FormUrlEncoded
    @POST("/api/checkCode")
    Observable<BaseBean> checkCode(@FieldMap TreeMap parameter);

    //更换手机号码之前校验用户是否存在
    @FormUrlEncoded
    @POST("/api/checkUser_isset")
    Observable<BaseBean> validateUser(@FieldMap TreeMap parameter);

    //首页食堂列表
    @FormUrlEncoded
    @POST("/api/show")
    Observable<MainShopBean> getMainShopList(@FieldMap TreeMap parameter);

    //获取app头部分类
    @FormUrlEncoded
    @POST("/api/indexlabel")
    Observable<MainTypeBean> getMainType(@FieldMap TreeMap parameter);

    //获取菜品分类
    @FormUrlEncoded
    @POST("/api/showCate")
    Observable<ShopCateInfo> getShopCate(@FieldMap TreeMap parameter);

    //获取菜品列表
    @FormUrlEncoded
    @POST("/api/showGoods")
    Observable<ShopGoodsBean> getCateGoods(@FieldMap TreeMap parameter);

    //获取食堂信息
    @FormUrlEncoded
    @POST("/api/showCanteen")
    Observable<ShopInfoBean> getShopInfo(@FieldMap TreeMap parameter);

    //食堂大图
    @FormUrlEncoded
    @POST("/api/showLogo")
    Observable<ShopStateImage> getShopStateImage(@FieldMap TreeMap parameter);

    //添加修改购物车
    @FormUrlEncoded
    @POST("/api/cart")
    Observable<ShoppingCartBean> getUserCart(@FieldMap TreeMap parameter);

    //添加收货地址
    @FormUrlEncoded
    @POST("/api/setAddress")
    Observable<Object> createUserAddress(@FieldMap TreeMap parameter);

    //首页-搜索所有食堂
    @FormUrlEncoded
    @POST("/api/searchShop")
    Observable<SearchResultBean> getSearchList(@FieldMap TreeMap parameter);

    //首页-搜索全部菜品
    @FormUrlEncoded
    @POST("/api/searchGoods")
    Observable<SearchResultBean> getSearchGoods(@FieldMap TreeMap parameter);

    //获取用户收货地址列表
    @FormUrlEncoded
    @POST("/api/addressList")
    Observable<UserAddressListBean> getUserAddressList(@FieldMap TreeMap parameter);

    //删除购物车
    @FormUrlEncoded
    @POST("/api/delCart")
    Observable<Object> deleteCart(@FieldMap TreeMap parameter);

    //食堂活动列表
    @FormUrlEncoded
    @POST("/api/showActivy")
    Observable<ShopActivityTitleBean> getShopActivityTitle(@FieldMap TreeMap parameter);

    //结算
    @FormUrlEncoded
    @POST("/api/settlement")
    Observable<SubmitOrderInfo> submitOrderInfo(@FieldMap TreeMap parameter);

    //提交订单
    @FormUrlEncoded
    @POST("/api/commitOrder")
    Observable<ConmmitOrderInfo> commitOrder(@FieldMap TreeMap parameter);

    //用户订单查看
    @FormUrlEncoded
    @POST("/api/selectOrderUser")
    Observable<UserOrderBean> getUserOrder(@FieldMap TreeMap parameter);

    //附近的食堂
    @FormUrlEncoded
    @POST("/api/showNearby")
    Observable<NearShopBean> getNearShops(@FieldMap TreeMap parameter);

    //城市热门推荐
    @FormUrlEncoded
    @POST("/api/cityHot")
    Observable<HotCityBean> getHotCity(@FieldMap TreeMap parameter);

    //获取开通的城市
    @FormUrlEncoded
    @POST("/api/openCity")
    Observable<OpenCityBean> getOpenCity(@FieldMap TreeMap parameter);

    //获取订单状态
    @FormUrlEncoded
    @POST("/api/selectUserStatus")
    Observable<UserOrderStateBean> getOrderState(@FieldMap TreeMap parameter);

    //获取订单详情
    @FormUrlEncoded
    @POST("/api/selectOrderFirst")
    Observable<UserOrderDetailBean> getOrderDetail(@FieldMap TreeMap parameter);

    //修改订单状态
    @FormUrlEncoded
    @POST("/api/updateOrderRefused")
    Observable<BaseBean> updateOrderStatus(@FieldMap TreeMap parameter);

    //获取具体菜品部分的信息
    @FormUrlEncoded
    @POST("/api/getOneGoods")
    Observable<GoodsDetailbean> getGoodsDetails(@FieldMap TreeMap parameter);

    //阿里支付
    @FormUrlEncoded
    @POST("/alipay")
    Observable<AliPayBean> getAliPayInfo(@FieldMap TreeMap parameter);

    //微信支付
    @FormUrlEncoded
    @POST("/wechat")
    Observable<WxPayBean> getWXPayInfo(@FieldMap TreeMap parameter);

    //阿里支付结果回传
    @FormUrlEncoded
    @POST("/alipayreturn")
    Observable<Object> setAliPayInfo(@FieldMap TreeMap parameter);

    //获取更新状态
    @FormUrlEncoded
    @POST("/getSystemVersion")
    Observable<VersionBean> getSystemUpdate(@FieldMap TreeMap parameter);

    //获取key
    @FormUrlEncoded
    @POST("/api/key")
    Observable<KeyBean> getKey(@Field("meid") String meid, @Field("mobile-type") String mobiletype, @Field("app-version") String version,
                               @Field("app-version-no") String versionno, @Field("os-version") String osversion, @Field("mobile-number") String phonenumber,
                               @Field("mobile-model") String phonemodel, @Field("app-channel-id") String appchannelid, @Field("app-type") String apptype);


    //图片上传
    @Multipart
    @POST("/api/upload")
    Observable<PictureBean> upload(@Part("upFile") TypedFile file);

    //付款金额为0
    @FormUrlEncoded
    @POST("/payfornullpayfee")
    Observable<BaseBean> payZeroPrice(@FieldMap TreeMap parameter);

}
