/*
 * Wraps each backend call in a single object, turning plain arguments into request parameter
 * objects and returning RxJava Flowables to the caller. Most methods take the Flowable from the
 * service and pass it through wrap or wrapII, which apply a threading transformer and then
 * handleVideoResult to turn an HttpResponse subtype into the type the method declares. A few calls
 * (qiNiuToken, history and push binding) skip handleVideoResult and return the service stream with
 * only scheduling applied. Each call reads service again, so a service set up later is used by
 * every call after it. The transformer helpers and createData are public, so other code can build
 * its own chains.
 */
package com.cyroto.mvideo.mode.network

import com.cyroto.mvideo.mode.ActiveParams
import com.cyroto.mvideo.mode.BaseHttpResponse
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
import com.cyroto.mvideo.mode.network.async.UserHelper
import com.cyroto.mvideo.utils.encode.Base64
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.schedulers.Schedulers

object API {
    /**
     * Each call returns a new transformer from ioToMainTransformer; input and output type are both
     * T, so it can sit anywhere in a chain without changing the element type.
     */
    fun <T> IM(): FlowableTransformer<T, T> = ioToMainTransformer()

    fun <T> MI(): FlowableTransformer<T, T> = mainToIoTransformer()

    fun <T> II(): FlowableTransformer<T, T> = ioToIoTransformer()

    /**
     * Unlike handleVideoResult, this one is typed on BaseHttpResponse<T> and yields the inner T.
     */
    fun <T> handleResult(): FlowableTransformer<BaseHttpResponse<T>, T> =
        handleResultTransformer()

    /**
     * Emits t once and then completes; DROP discards the value if the subscriber has not yet
     * requested any item.
     */
    fun <T> createData(t: T): Flowable<T> =
        Flowable.create<T>({ subscriber ->
            subscriber.onNext(t)
            subscriber.onComplete()
        }, BackpressureStrategy.DROP)

    fun sample() {

    }

    //http 请求错误的时候，定制化CODE
    val customErrorCodes = setOf(601)

    /**
     * Read on every call, so a later KRetrofit.initServices (MainActivity's, once the phone-state
     * permission is granted) reaches API too.
     */
    private val service get() = createService()

    /**
     * T must be an HttpResponse, while R is left free; the caller's declared return type fixes R,
     * e.g. videoList makes R = List<VideoItem>.
     */
    fun <T : HttpResponse, R> handleVideoResult(): FlowableTransformer<T, R> =
        handleVideoResultTransformer()


    /**
     * The order matters: the threading transformer is applied before result handling, and
     * compose<T> keeps the element type so handleVideoResult can change T into R.
     */
    private fun <T : HttpResponse, R> wrap(f: Flowable<T>): Flowable<R> {
        return f.compose<T>(IM()).compose(handleVideoResult<T, R>())
    }

    //io线程的处理
    private fun <T : HttpResponse, R> wrapII(f: Flowable<T>): Flowable<R> {
        // Same chain as wrap, but with II instead of IM, for callers that consume the result off
        // the main thread.
        return f.compose<T>(II()).compose(handleVideoResult<T, R>())
    }

    //用账号密码登录
    fun login(userName: String, password: String, accountType: Int = 0): Flowable<TokenRes> {
        // Builds the same IM then handleVideoResult chain as wrap, inline; the password bytes go
        // through Base64.encode, and the last two LoginParams fields are empty strings.
        return service.login(LoginParams(userName, Base64.encode(password.toByteArray()), accountType, "", ""))
            .compose(IM())
            .compose(handleVideoResult())
    }

    //用第三方授权登录
    fun loginThird(accessToken: String, accountType: String, openId: String): Flowable<TokenRes> {
        return wrap(service.loginThird(LoginThirdParams(accessToken, accountType, openId)))
    }

    //根据usertoken换 longToken
    fun userLongToken(longToken: String): Flowable<TokenRes> {
        // Passes the long token to the getUserInfo overload that takes it; userInfo below calls
        // the overload with no argument.
        return wrapII(service.getUserInfo(longToken))
    }

    //根据usertoken获取userinfo
    fun userInfo(): Flowable<TokenRes> {
        return wrapII(service.getUserInfo())
    }

    //首页获取video 列表
    fun videoList(firstClassId: Int, offset: Int = 0, limit: Int = 10): Flowable<List<VideoItem>> {
        return wrap(service.getVideosByClassId(firstClassId, offset, limit))
    }

    //获取video by tag
    fun videoListByTag(tagId: Long, offset: Int = 0, limit: Int = 5): Flowable<List<VideoItem>> {
        return wrap(service.getVideosByTag(tagId, offset, limit))
    }

    //获取 新发布的video列表
    fun newReleaseVideoList(offset: Int = 0): Flowable<List<VideoItem>> {
        // Only offset is given, by name; the other request values are left to the service method.
        return wrap(service.getNewReleaseVideos(offset = offset))
    }

    //获取 视频的评论
    fun videoComments(videoId: Long, offset: Int = 0, limit: Int = 10): Flowable<List<VideoComment>> {
        return wrap(service.videoComments(videoId, offset, limit))
    }

    //发送激活码
    fun activationCode(userName: String): Flowable<HttpResponse> {
        return wrap(service.sendActivationCode(userName))
    }

    //发送忘记密码激活码
    fun verifyCode(userName: String): Flowable<HttpResponse> {
        return wrap(service.sendVerifyCode(userName))
    }

    //注册激活接口
    fun registerActivate(userName: String, code: String): Flowable<TokenRes> {
        return wrap(service.activate(ActiveParams(userName, code)))
    }

    //忘记密码激活接口
    fun verify(userName: String, code: String): Flowable<TokenRes> {
        return wrap(service.verify(VerifyParams(userName, code)))
    }

    //注册初始化
    fun userInit(userName: String, password: String): Flowable<HttpResponse> {
        // The password is encoded the same way as in login before it is sent.
        return wrap(service.userInit(UserInitParams(userName, Base64.encode(password.toByteArray()))))
    }

    //获取视频列表不同的分类
    fun videoClass(): Flowable<VideoClassRes> {
        return wrap(service.getVideoClass())
    }

    //忘记 创建新密码的接口
    fun createPassword(password: String): Flowable<HttpResponse> {
        // VerifyParams gets empty user name and code, with the encoded password as its third
        // value.
        return wrap(service.passwordReset(VerifyParams("", "", Base64.encode(password.toByteArray()))))
    }

    //首页Fragment的数据加载
    fun pageFragmentData(key: String, offset: Int): Flowable<List<VideoItem>> {
        // Same chain as wrap, written inline; the result type is fixed by the declared
        // List<VideoItem>.
        return service.getPageFragmentContent(key, offset)
            .compose(IM())
            .compose(handleVideoResult())
    }

    //获取热搜词
    fun hotKeywords(): Flowable<HotSearch> {
        return wrap(service.getHotKeywords())
    }

    //获取七牛token
    fun qiNiuToken(): Flowable<String> {
        // No handleVideoResult here, so the String from the service reaches the caller with only
        // the II transformer applied.
        return service.getQiNiuToken()
            .compose(II())
    }

    //修改头像
    fun updateAvatar(avatar: String): Flowable<HttpResponse> {
        // The current user is read at call time; if it is null, id, nickname and provinceCode are
        // sent as null.
        val user = UserHelper.user
        return service.userProfileUpdate(UserProfileUpdateParams(avatar, "", user?.id, user?.nickname, user?.provinceCode, 1, ""))
            .compose(IM())
            .compose(handleVideoResult())
    }

    //修改 用户资料
    fun updateUserInfo(params: UserProfileUpdateParams): Flowable<TokenRes> {
        // Unlike updateAvatar, the caller supplies all profile fields and the result is typed as
        // TokenRes.
        return service.userProfileUpdate(params)
            .compose(IM())
            .compose(handleVideoResult())
    }

    //视频点赞
    fun videoLike(videoId: Long): Flowable<HttpResponse> {
        return wrap(service.videoLike(videoId))
    }

    //视频反对
    fun videoDislike(videoId: Long): Flowable<HttpResponse> {
        return wrap(service.videoDislike(videoId))
    }

    //收藏
    fun videoFavorite(videoId: Long): Flowable<HttpResponse> {
        return wrap(service.videoFavorite(videoId))
    }

    //取消收藏
    fun videoDeleteFavorite(videoId: Long): Flowable<HttpResponse> {
        return wrap(service.videoDeleteFavorite(videoId))
    }

    //增加 评论
    fun addVideoComment(
        content: String,
        replyTo: Long? = null,
        videoId: Long
    ): Flowable<JustIDResponse> {
        // A non-null replyTo selects the reply-to-user request; e.g. addVideoComment("hi", 5, 9)
        // sends replyTo 5 with videoId 9, while omitting replyTo sends a plain comment on video 9.
        return if (replyTo != null) {
            wrap(
                service.addVideoCommentToUser(
                    VideoCommentReply2UserParams().apply {
                        this.replyTo = replyTo
                        this.content = content
                        this.videoId = videoId
                    }
                )
            )
        } else {
            wrap(
                service.addVideoComment(
                    VideoCommentReplyParams().apply {
                        this.content = content
                        this.videoId = videoId
                    }
                )
            )
        }
    }

    //删除评论
    fun delVideoComment(id: Long): Flowable<HttpResponse> {
        return wrap(service.commentDelete(id))
    }

    //增加历史记录
    fun addVideoPlayedHistory(id: Long): Flowable<Void> {
        // Both subscription and delivery use Schedulers.io(), and the response does not go through
        // handleVideoResult.
        return service.videoPlayHistoryAdd(id)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    //推送绑定
    fun pushBind(clientId: String): Flowable<Void> {
        // Same io-only scheduling as the history call, with no result handling; pushUnBind below
        // mirrors it with the unbind request.
        return service.pushBind(PushBindParams(clientId))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    //推送解绑
    fun pushUnBind(clientId: String): Flowable<Void> {
        return service.pushUnBind(PushBindParams(clientId))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    //获取引导信息
    fun getGuideInfo(id: Long): Flowable<GuideResp> {
        return wrap(service.getGuideInfo(id))
    }

    //视频举报
    fun videoReport(id: Long, type: String, content: String?): Flowable<HttpResponse> {
        // The report type is prefixed with "type", so type "2" is sent as "type2"; content may be
        // null.
        return wrap(service.videoReport(VideoReportParams("type$type", content, id)))
    }

    //视频收藏列表
    fun getFavoriteVideos(offset: Int, limit: Int): Flowable<List<CollectionItem>> {
        return wrap(service.getFavoriteVideos(offset, limit))
    }

    //视频历史记录列表
    fun getHistoryVideos(offset: Int, limit: Int): Flowable<List<CollectionItem>> {
        return wrap(service.getHistoryVideos(offset, limit))
    }

    //搜索视频，搜索 人
    fun search(keyword: String, offset: Int): Flowable<SearchResult> {
        // offset is passed by name, so any other search arguments come from the service method.
        return wrap(service.search(keyword, offset = offset))
    }

    //发现界面 数据获取
    fun discoveryUser(offset: Int): Flowable<List<VideoUserInfo>> {
        return wrap(service.getDiscoveryContent(offset = offset))
    }

    //版本检测接口
    fun versionCheck(versionCode: String): Flowable<VersionInfo> {
        // versionCode is sent as a String, by name.
        return wrap(service.versionCheck(versionCode = versionCode))
    }

    //用户发布的视频列表
    fun getUserPublishVideos(userId: Long, offset: Int): Flowable<UserPublishVideoListRes> {
        return wrap(service.getUserPublishVideos(userId, offset))
    }

    // 获取关注状态
    fun getFollowStatus(userId: Long): Flowable<FollowStatusRes> {
        return wrap(service.getFollowStatus(userId))
    }

    //增加关注
    fun addFollow(userId: Long): Flowable<HttpResponse> {
        return wrap(service.addFollow(UserFollowParams(userId)))
    }

    //取消关注
    fun deleteFollow(followUserId: Long): Flowable<HttpResponse> {
        // Unlike addFollow, which wraps the id in UserFollowParams, removal passes the id
        // directly.
        return wrap(service.deleteFollow(followUserId))
    }

    //获取关注列表
    fun usersFollowed(userId: Long, offset: Int): Flowable<List<UserFollowedRes>> {
        // Pages by offset only; any page size is left to the service method.
        return wrap(service.usersFollowed(userId, offset))
    }
}
