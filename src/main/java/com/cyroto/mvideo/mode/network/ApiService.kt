package com.cyroto.mvideo.mode.network

import com.cyroto.mvideo.mode.ActiveParams
import com.cyroto.mvideo.mode.BaseListRes
import com.cyroto.mvideo.mode.CollectionItem
import com.cyroto.mvideo.mode.FollowStatusRes
import com.cyroto.mvideo.mode.GuideResp
import com.cyroto.mvideo.mode.HotSearch
import com.cyroto.mvideo.mode.HttpResponse
import com.cyroto.mvideo.mode.JustIDResponse
import com.cyroto.mvideo.mode.LoginParams
import com.cyroto.mvideo.mode.LoginThirdParams
import com.cyroto.mvideo.mode.PushBindParams
import com.cyroto.mvideo.mode.SearchResult
import com.cyroto.mvideo.mode.TokenRes
import com.cyroto.mvideo.mode.UserFollowParams
import com.cyroto.mvideo.mode.UserFollowedRes
import com.cyroto.mvideo.mode.UserInitParams
import com.cyroto.mvideo.mode.UserProfileUpdateParams
import com.cyroto.mvideo.mode.UserPublishVideoListRes
import com.cyroto.mvideo.mode.VerifyParams
import com.cyroto.mvideo.mode.VersionInfo
import com.cyroto.mvideo.mode.VideoClassRes
import com.cyroto.mvideo.mode.VideoComment
import com.cyroto.mvideo.mode.VideoCommentReply2UserParams
import com.cyroto.mvideo.mode.VideoCommentReplyParams
import com.cyroto.mvideo.mode.VideoItem
import com.cyroto.mvideo.mode.VideoReportParams
import com.cyroto.mvideo.mode.VideoUserInfo

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit API 接口定义
 */
interface ApiService {


    /**
     * 登录
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/session")
    fun login(@Body entity: LoginParams): Flowable<TokenRes>

    /**
     * 第三方登录
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/session/third")
    fun loginThird(@Body entity: LoginThirdParams): Flowable<TokenRes>

    /**
     * 通过longToken获取token
     */
    @GET("v1/userToken/{longToken}")
    fun getUserInfo(@Path("longToken") longToken: String): Flowable<TokenRes>

    /**
     * 获取用户信息
     */
    @GET("v1/user/self")
    fun getUserInfo(): Flowable<TokenRes>

    /**
     * 激活用户
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @PUT("v1/user/activate")
    fun activate(@Body activeParams: ActiveParams): Flowable<TokenRes>

    /**
     * 校验用户信息
     * */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @PUT("v1/user/verify")
    fun verify(@Body verifyParams: VerifyParams): Flowable<TokenRes>

    /**
     * 初始化用户信息
     * */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @PUT("v1/user/init")
    fun userInit(@Body userInitParams: UserInitParams): Flowable<HttpResponse>


    /**
     * 用户密码重置
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @PUT("v1/user/password/reset")
    fun passwordReset(@Body resetParams: VerifyParams): Flowable<HttpResponse>

    /**
     * 更新用户资料
     * */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @PUT("v1/user")
    fun userProfileUpdate(@Body params: UserProfileUpdateParams): Flowable<TokenRes>


    /**
     * 用户推送绑定
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/user/push_bindings")
    fun pushBind(@Body params: PushBindParams): Flowable<Void>

    /**
     * 用户推送解除绑定
     */
    @HTTP(method = "DELETE", path = "v1/user/push_bindings", hasBody = true)
    fun pushUnBind(@Body params: PushBindParams): Flowable<Void>

    /**
     * 获取用户关注列表
     */
    @GET("v1/userFollow/{userId}")
    fun usersFollowed(@Path("userId") userId: Long,
                      @Query("offset") offset: Int): Flowable<BaseListRes<UserFollowedRes>>


    /**
     * 获取发现页关注列表
     */
    @GET("v1/pageFragment/{fragmentKey}")
    fun getDiscoveryContent(@Path("fragmentKey") key: String = "discovery_recommend_user",
                            @Query("offset") offset: Int = 0,
                            @Query("limit") limited: Int = 15): Flowable<BaseListRes<VideoUserInfo>>

    /**
     * 获取七牛云token
     */
    @GET("v1/qiniu/upToken/image")
    fun getQiNiuToken(): Flowable<String>

    /**
     * 用户对用户关注
     * */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/userFollow")
    fun addFollow(@Body params: UserFollowParams): Flowable<HttpResponse>

    /**
     * 取关
     */
    @DELETE("v1/userFollow/{followUserId}")
    fun deleteFollow(@Path("followUserId") followUserId: Long): Flowable<HttpResponse>


    /**
     * 视频对用户点赞
     * */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/videoLike")
    fun videoLike(@Query("videoId") videoId: Long): Flowable<HttpResponse>

    /**
     * 视频对用户取消点赞
     * */
    @DELETE("v1/videoLike/{id}")
    fun videoDislike(@Path("id") id: Long): Flowable<HttpResponse>

    /**
     * 视频对用户收藏
     * */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/videoFavorite")
    fun videoFavorite(@Query("videoId") videoId: Long): Flowable<HttpResponse>

    /**
     * 视频对用户取消收藏
     * */
    @DELETE("v1/videoFavorite")
    fun videoDeleteFavorite(@Query("videoId") videoId: Long): Flowable<HttpResponse>

    /**
     * 获取视频收藏列表
     * GET /v1/videoFavorite?offset=0&limit=10:
     * */
    @GET("v1/videoFavorite")
    fun getFavoriteVideos(@Query("offset") offset: Int = 0,
                          @Query("limit") limited: Int = 10): Flowable<BaseListRes<CollectionItem>>

    /**
     * 获取视频历史列表
     * GET /v1/videoHistory?offset=0&limit=10:
     * */
    @GET("v1/videoHistory")
    fun getHistoryVideos(@Query("offset") offset: Int = 0,
                         @Query("limit") limited: Int = 10): Flowable<BaseListRes<CollectionItem>>

    /**
     * 获取首页视频列表
     * GET /v1/pageFragment/{fragmentKey}?offset=0&limit=5:
     * */
    @GET("v1/pageFragment/{fragmentKey}")
    fun getPageFragmentContent(@Path("fragmentKey") key: String,
                               @Query("offset") offset: Int = 0,
                               @Query("limit") limited: Int = 5): Flowable<BaseListRes<VideoItem>>

    /**
     * 获取首页热搜关键字列表
     * GET /v1/pageFragment/{fragmentKey}:
     * 搜索热词
     * */
    @GET("v1/pageFragment/{fragmentKey}")
    fun getHotKeywords(@Path("fragmentKey") key: String = "search_hot_words",
                       @Query("offset") offset: Int = 0,
                       @Query("limit") limited: Int = 5): Flowable<HotSearch>


    /**
     * 获取综合搜索数据
     * */
    @GET("v1/search")
    fun search(@Query("keywords") keyword: String,
               @Query("searchType") type: String = "0",
               @Query("offset") offset: Int = 0,
               @Query("limit") limited: Int = 10): Flowable<SearchResult>

    /**
     * 验证码发送
     * */
    @GET("v1/user/send/{account}/verifyCode")
    fun sendVerifyCode(@Path("account") account: String): Flowable<HttpResponse>

    /**
     * 激活码发送
     * */
    @GET("v1/user/send/{account}/activationCode")
    fun sendActivationCode(@Path("account") account: String): Flowable<HttpResponse>

    /**
     * 获取带标签的视频列表
     * GET /v1/video/list/tag/{tagId}?offset=0&limit=5:
     * */
    @GET("v1/video/list/tag/{tagId}")
    fun getVideosByTag(@Path("tagId") id: Long,
                       @Query("offset") offset: Int,
                       @Query("limit") limited: Int = 5): Flowable<BaseListRes<VideoItem>>


    /**
     * 获取新上线的视频列表
     * GET /v1/video/list:
     * */
    @GET("v1/video/list")
    fun getNewReleaseVideos(@Query("newestOrder") newestOrder: Boolean = true, //是否是最新
                            @Query("offset") offset: Int,
                            @Query("limit") limited: Int = 5): Flowable<BaseListRes<VideoItem>>


    /**
     * 获取视频分类
     * GET /v1/videoClass/firstClass?offset=0&limit=10:
     * */
    @GET("v1/videoClass/firstClass")
    fun getVideoCategory(@Query("offset") offset: Int = 0,
                         @Query("limit") limited: Int = 10): Flowable<VideoClassRes>

    /**
     * 获取个人发布的视频
     * GET /v1/video/list?userId=&offset=0&limit=10:
     * */
    @GET("v1/video/list")
    fun getUserPublishVideos(@Query("userId") userId: Long,
                             @Query("offset") offset: Int,
                             @Query("limit") limited: Int = 10): Flowable<UserPublishVideoListRes>


    /**
     * 获取视频分类列表
     * GET /v1/videoClass?classId=firstClass&offset=0&limit=10:
     * */
    @GET("v1/videoClass")
    fun getVideoClass(@Query("classId") classId: String = "firstClass",
                      @Query("offset") offset: Int = 0,
                      @Query("limit") limited: Int = 10): Flowable<VideoClassRes>




    /**
     * 获取视频的评论列表
     */
    @GET("v1/videoComment/list")
    fun videoComments(@Query("videoId") videoId: Long,
                      @Query("offset") offset: Int = 0,
                      @Query("limit") limited: Int = 10): Flowable<BaseListRes<VideoComment>>

    /**
     * v1/videoComment:
     * 添加视频评论
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/videoComment")
    fun addVideoCommentToUser(@Body params: VideoCommentReply2UserParams): Flowable<JustIDResponse>

    /**
     * 添加视频评论
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/videoComment")
    fun addVideoComment(@Body params: VideoCommentReplyParams): Flowable<JustIDResponse>

    /**
     * 删除视频评论
     */
    @DELETE("v1/videoComment/{id}")
    fun commentDelete(@Path("id") commentId: Long): Flowable<HttpResponse>


    /**
     * GET /v1/user/other/{id}
     * 获取他人信息
     * */
    @GET("v1/user/other/{id}")
    fun getFollowStatus(@Path("id") id: Long): Flowable<FollowStatusRes>


    /**
     * POST /v1/complainInfo
     * 视频举报
     * */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("v1/complainInfo")
    fun videoReport(@Body params: VideoReportParams): Flowable<HttpResponse>


    /**
     * GET /v1/appVersion
     * 获取app最新版本信息
     * */
    @GET("v1/appVersion")
    fun versionCheck(@Query("osDevice") device: String = "2",
                     @Query("versionCode") versionCode: String = "1"): Flowable<VersionInfo> // 当前版本号


    /**
     * GET /v1/videoPlay/{videoId}
     * 视频播放记录
     * */
    @GET("v1/videoPlay/{videoId}")
    fun videoPlayHistoryAdd(@Path("videoId") videoId: Long): Flowable<Void>

    /**
     * /v1/video/list?firstClassId=&offset=&limit=
     * 按分类获取视频
     * */

    @GET("v1/video/list")
    fun getVideosByClassId(@Query("firstClassId") firstClassId: Int,
                           @Query("offset") offset: Int,
                           @Query("limit") limited: Int): Flowable<BaseListRes<VideoItem>>


    /**
     * /v1/videoGuide
     * 获取首页引导信息
     * */

    @GET(value = "v1/videoGuide")
    fun getGuideInfo(@Query("videoId") videoId: Long): Flowable<GuideResp>

}
