/*
 * Fetches a remote popup configuration for the app's package and, when it is enabled, refreshes
 * the account info and sorts the user into one of four branches (new user, SVIP, VIP, everyone
 * else) to decide which promotional popup, if any, to show. The OkHttp callback parses the JSON on
 * a worker thread and then posts to the main looper, where an Rx account request bound to the
 * activity's lifecycle runs the branch selection. Per-audience daily counts and "not today" flags
 * share one private SharedPreferences file whose keys end with the local date as yyyy-MM-dd, so
 * limits start fresh each day with no cleanup. A popup raises its audience's count through
 * recordPopup only when it is actually shown, and checkPopupCount compares that count with the
 * configured daily maximum.
 */
package com.lanlevio.inclusive.vip.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import com.lxj.xpopup.XPopup
import com.sausage.download.user.helper.UserHelper
import com.sausage.download.user.http.HttpClient
import com.sausage.download.user.ui.dialog.SvipBuyTintPopup
import com.sausage.download.user.ui.dialog.VipPushPopup
import com.sausage.download.user.utils.SettingUtils
import com.sausage.download.utils.RxPlugin
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * VIP Push 弹窗辅助类
 * 拉取弹窗配置，并按用户类型展示弹窗
 */
object VipPushDialogHelper {

    /**
     * Built on the first init call and reused by every later request, so one client serves all
     * calls.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient()
    }

    /**
     * Main-looper handler used both to leave OkHttp's callback thread before touching the activity
     * and to schedule delayed popups.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts one asynchronous GET and returns at once; all decisions happen later in callbacks.
     * Each call is a fresh request and a fresh decision pass, so repeated calls can show repeated
     * popups while the daily limit allows. The activity is held by the callbacks and later used
     * for lifecycle binding, preferences and showing the popup.
     */
    fun init(activity: FragmentActivity) {
        val packageName = activity.packageName
        // The package name is the only query parameter, so the server can return a different
        // configuration per app.
        val url = "https://api.service.example/vip_push/index.php/?package=$packageName"
        Log.d("VipPushDialogHelper", "request url: $url")

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // enqueue invokes onFailure or onResponse on an OkHttp worker thread, not on the main
        // thread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            // A network failure only logs: there is no retry and no popup for this pass.
            override fun onFailure(call: Call, e: IOException) {
                Log.d("VipPushDialogHelper", "request failed: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                Log.d("VipPushDialogHelper", "request onResponse: ${response.body}")
                // Any parse or runtime error below is caught and printed, so malformed JSON simply
                // means no popup.
                try {
                    if (response.isSuccessful && response.body != null) {
                        // string() consumes the body; it can be read only once per response.
                        val body = response.body!!.string()
                        val json = JSONObject(body)

                        // Top-level switch: when false or missing, the per-audience blocks are
                        // ignored and the account request is never made.
                        val enabled = json.optBoolean("enabled", false)
                        val msg = json.optString("msg", "")

                        // 新结构：dialog_content 分为 new_user, normal_user, vip_user 三类
                        val dialogContent = json.optJSONObject("dialog_content") ?: JSONObject()

                        // 新用户配置
                        val newUser = dialogContent.optJSONObject("new_user") ?: JSONObject()
                        // Every audience block falls back to the same defaults: disabled, type
                        // "image", empty url and event, one popup per day, no delay. A missing
                        // block therefore means that audience never gets a popup.
                        val newUserEnabled = newUser.optBoolean("enabled", false)
                        val newUserType = newUser.optString("type", "image")
                        val newUserUrl = newUser.optString("url", "")
                        val newUserEvent = newUser.optString("event", "")
                        val newUserMaxPerDay = newUser.optInt("everyday_popup_count", 1)
                        val newUserDelayed = newUser.optLong("delayed", 0L)

                        // 普通用户配置（含未登录）
                        val normalUser = dialogContent.optJSONObject("normal_user") ?: JSONObject()
                        val normalUserEnabled = normalUser.optBoolean("enabled", false)
                        val normalUserType = normalUser.optString("type", "image")
                        val normalUserUrl = normalUser.optString("url", "")
                        val normalUserEvent = normalUser.optString("event", "")
                        val normalUserMaxPerDay = normalUser.optInt("everyday_popup_count", 1)
                        val normalUserDelayed = normalUser.optLong("delayed", 0L)

                        // VIP用户配置
                        val vipUser = dialogContent.optJSONObject("vip_user") ?: JSONObject()
                        val vipUserEnabled = vipUser.optBoolean("enabled", false)
                        val vipUserType = vipUser.optString("type", "image")
                        val vipUserUrl = vipUser.optString("url", "")
                        val vipUserEvent = vipUser.optString("event", "")
                        val vipUserMaxPerDay = vipUser.optInt("everyday_popup_count", 1)
                        val vipUserDelayed = vipUser.optLong("delayed", 0L)

                        if (enabled) {
                            // Posting here moves the account request and everything after it off
                            // the OkHttp worker thread, so the subscription and the branch logic
                            // run from the main thread where the activity lives.
                            mainHandler.post {
                                HttpClient.getApi()
                                    .info()
                                    .compose(RxPlugin.fromNewToMainThread())
                                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                                    .subscribe({ resp ->
                                        try {
                                            // resp!! throws on a null response; the catch below
                                            // swallows it and no popup is shown. Storing the
                                            // refreshed data first means isVip and isSVip below
                                            // read the current account state.
                                            UserHelper.setUserInfo(resp!!.data)

                                            // Defaults to true, so a user with no stored flag is
                                            // handled as new on the first pass that gets this far.
                                            val isNewUser = SettingUtils.getBooleanSetting("is_new_user", true)
                                            val isVip = UserHelper.isVip()

                                            // Checked before isVip, so a user for whom both hold
                                            // takes the SVIP branch and sees nothing.
                                            val isVipForever = UserHelper.isSVip()

                                            Log.d("VipPushDialogHelper", "isVip=$isVip")

                                            // 判断是否需要展示弹窗
                                            var shouldShowPopup = false
                                            // These only matter when shouldShowPopup becomes true;
                                            // each branch that sets it also fills all four targets
                                            // together.
                                            var targetType = "image"
                                            var targetUrl = ""
                                            var targetEvent = ""
                                            var targetDelayed = 0L

                                            // 用于记录的用户类型标识
                                            var userTypeKey = ""

                                            // 按新用户、SVIP、VIP、普通用户/未登录依次分支，
                                            // 各分支需对应配置 enabled=true 且今日弹窗次数未达上限
                                            if (isNewUser) {
                                                Log.d("VipPushDialogHelper", "isNewUser分支")
                                                // The flag is cleared on the first pass, popup or not, so
                                                // later passes reach the VIP or normal branches.
                                                SettingUtils.putBooleanSetting("is_new_user", false)
                                                // The flag has already been cleared above, so even
                                                // when the new-user config is disabled the next pass
                                                // goes to another branch.
                                                if (!newUserEnabled) {
                                                    Log.d("VipPushDialogHelper", "新用户配置 enabled=false, skip popup")
                                                    return@subscribe
                                                }
                                                userTypeKey = "new_user"
                                                // Example: maximum 2, today's count 1 and no
                                                // not-today flag gives 1 < 2, so the popup is
                                                // allowed; the count grows only when showPopup
                                                // actually shows it.
                                                if (checkPopupCount(activity, userTypeKey, newUserMaxPerDay)) {
                                                    shouldShowPopup = true
                                                    targetType = newUserType
                                                    targetUrl = newUserUrl
                                                    targetEvent = newUserEvent
                                                    targetDelayed = newUserDelayed
                                                } else {
                                                    Log.d("VipPushDialogHelper", "新用户今日弹窗次数已达上限")
                                                }
                                            } else if (isVipForever) {
                                                // Users reported as SVIP get no popup and no count
                                                // is recorded.
                                                Log.d("VipPushDialogHelper", "永久VIP，skip popup")
                                            } else if (isVip) {
                                                Log.d("VipPushDialogHelper", "isVip分支")

                                                // This branch shows SvipBuyTintPopup directly; from
                                                // the vip_user block only enabled and
                                                // everyday_popup_count are used, while its type,
                                                // url, event and delay are read but not applied.
                                                if (!vipUserEnabled) {
                                                    Log.d("VipPushDialogHelper", "VIP配置 enabled=false, skip popup")
                                                    return@subscribe
                                                }
                                                // 检查是否买普通会员满15天，不足则跳过
                                                if (!canShowSvipPopup()) {
                                                    Log.d("VipPushDialogHelper", "购买普通会员未满15天，跳过SVIP弹窗")
                                                    return@subscribe
                                                }
                                                userTypeKey = "vip_user"
                                                if (checkPopupCount(activity, userTypeKey, vipUserMaxPerDay)) {
                                                    // Recorded before showing, and shouldShowPopup stays
                                                    // false, so the shared showPopup call below is
                                                    // skipped for this branch.
                                                    recordPopup(activity, userTypeKey)
                                                    val popup = SvipBuyTintPopup(activity)
                                                    popup.showPopup()
                                                } else {
                                                    Log.d("VipPushDialogHelper", "VIP用户今日弹窗次数已达上限")
                                                }
                                            } else {
                                                Log.d("VipPushDialogHelper", "普通用户 / 未登录分支")

                                                // Anyone who is not new and for whom UserHelper
                                                // reports neither SVIP nor VIP ends up in this
                                                // branch.
                                                if (!normalUserEnabled) {
                                                    Log.d("VipPushDialogHelper", "普通用户配置 enabled=false, skip popup")
                                                    return@subscribe
                                                }
                                                userTypeKey = "normal_user"
                                                if (checkPopupCount(activity, userTypeKey, normalUserMaxPerDay)) {
                                                    shouldShowPopup = true
                                                    targetType = normalUserType
                                                    targetUrl = normalUserUrl
                                                    targetEvent = normalUserEvent
                                                    targetDelayed = normalUserDelayed
                                                } else {
                                                    Log.d("VipPushDialogHelper", "普通用户今日弹窗次数已达上限")
                                                }
                                            }

                                            // Only the new-user and normal branches can arrive
                                            // here with true.
                                            if (shouldShowPopup) {
                                                showPopup(activity, targetType, targetUrl, targetEvent, targetDelayed, userTypeKey)
                                            }
                                        } catch (e: Exception) {
                                            // Errors while deciding are printed and dropped; the
                                            // is_new_user flag may already be cleared by then.
                                            e.printStackTrace()
                                        }
                                    }, { error ->
                                        error.printStackTrace()
                                        // When the account refresh fails no branch runs, so the
                                        // new-user flag is left untouched for the next pass.
                                        Log.d("VipPushDialogHelper", "刷新用户信息失败: ${error.message}")
                                    })
                            }
                        } else {
                            Log.d("VipPushDialogHelper", "enabled=false, skip popup")
                        }
                    } else {
                        Log.d("VipPushDialogHelper", "request onResponse: ${response.message}")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Closing in finally releases the connection whether parsing succeeded, failed
                    // or was skipped.
                    response.close()
                }
            }
        })
    }

    /**
     * 检查用户类型今日弹窗次数是否已达上限
     * @param activity Activity
     * @param userType 用户类型
     * @param maxCount 上限次数
     * @return true-可以弹窗，false-已达上限
     */
    private fun checkPopupCount(activity: FragmentActivity, userType: String, maxCount: Int): Boolean {
        // A configured count of 0 or below disables that audience on every day.
        if (maxCount <= 0) {
            return false
        }
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        // Uses the device's local clock and default locale; every method here builds dates with
        // this same pattern so their keys match.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = dateFormat.format(Date())
        // 先检查是否设置了今日不再弹出
        // The key holds the day it was set, so "not today" ends with that day.
        val notShowKey = "not_show_${userType}_$today"
        // The flag key must be built exactly like the one in setNotShowToday, or a flag set there
        // is never seen here.
        val notShow = sp.getBoolean(notShowKey, false)
        if (notShow) {
            Log.d("VipPushDialogHelper", "$userType 已设置今日不再弹出")
            return false
        }
        // The key is the userType, an underscore and today's date string, so once the date changes
        // a new key is read and the count starts again at 0.
        val countKey = "${userType}_${today}"
        val currentCount = sp.getInt(countKey, 0)
        // Example: count 3 with maximum 3 gives false, so no popup until the date changes.
        return currentCount < maxCount
    }

    /**
     * 记录用户类型弹窗次数+1
     * @param activity Activity
     * @param userType 用户类型
     */
    private fun recordPopup(activity: FragmentActivity, userType: String) {
        // Increments the same key checkPopupCount reads; apply writes to disk in the background
        // but updates the in-memory map at once, so a check right afterwards sees the new count.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = dateFormat.format(Date())
        val countKey = "${userType}_${today}"
        val currentCount = sp.getInt(countKey, 0)
        sp.edit().putInt(countKey, currentCount + 1).apply()
        Log.d("VipPushDialogHelper", "已记录 ${currentCount + 1} 次弹窗")
    }

    /**
     * 设置用户类型为今日不再弹出
     * @param activity Activity
     * @param userType 用户类型
     */
    fun setNotShowToday(activity: FragmentActivity, userType: String) {
        // Only today's key is set, so the flag stops having any effect once the local date
        // changes.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        val notShowKey = "not_show_${userType}_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}"
        sp.edit().putBoolean(notShowKey, true).apply()
        Log.d("VipPushDialogHelper", "已设置 $userType 今日不再弹出")
    }

    /**
     * 检查用户类型是否设置为今日不再弹出
     * @param activity Activity
     * @param userType 用户类型
     * @return true-今日不再弹出，false-可以弹出
     */
    fun isNotShowToday(activity: FragmentActivity, userType: String): Boolean {
        // Reads the same key setNotShowToday writes; a flag stored on an earlier date is not
        // found.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        val notShowKey = "not_show_${userType}_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}"
        return sp.getBoolean(notShowKey, false)
    }

    /**
     * 重置用户类型今日不再弹出状态
     * @param activity Activity
     */
    fun resetNotShowToday(activity: FragmentActivity) {
        // Only the three audience names used by init are cleared; flags stored under any other
        // userType stay.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // 清除所有用户类型的今日不再弹出状态
        sp.edit()
            .remove("not_show_new_user_$today")
            .remove("not_show_normal_user_$today")
            .remove("not_show_vip_user_$today")
            .apply()
        Log.d("VipPushDialogHelper", "已重置今日不弹出状态")
    }

    /**
     * 重置指定用户类型今日不再弹出状态
     * @param activity Activity
     * @param userType 用户类型
     */
    fun resetNotShowTodayByType(activity: FragmentActivity, userType: String) {
        // Removes only today's flag for the given type; counts are untouched.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        val notShowKey = "not_show_${userType}_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}"
        sp.edit().remove(notShowKey).apply()
        Log.d("VipPushDialogHelper", "已重置 $userType 的今日不弹出状态")
    }

    /**
     * 重置用户类型弹窗次数（清除次数限制）
     * @param activity Activity
     */
    fun resetPopupCount(activity: FragmentActivity) {
        // Clears only today's counts; keys from earlier dates remain in the file, and not-today
        // flags stay in place.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = dateFormat.format(Date())
        // 清除所有用户类型的当日弹窗计数
        sp.edit()
            .remove("new_user_$today")
            .remove("normal_user_$today")
            .remove("vip_user_$today")
            .apply()
        Log.d("VipPushDialogHelper", "已重置今日弹窗次数")
    }

    /**
     * 重置指定用户类型弹窗次数（清除次数限制）
     * @param activity Activity
     * @param userType 用户类型
     */
    fun resetPopupCountByType(activity: FragmentActivity, userType: String) {
        // The userType must match the key used by init, such as "vip_user", or nothing is removed.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = dateFormat.format(Date())
        sp.edit().remove("${userType}_${today}").apply()
        Log.d("VipPushDialogHelper", "已重置 $userType 的今日弹窗次数")
    }

    /**
     * 重置所有弹窗状态（弹出次数 + 今日不再弹出）
     * @param activity Activity
     */
    fun resetAll(activity: FragmentActivity) {
        // clear wipes every key in this preferences file, counts and flags for all dates alike.
        val sp = activity.getSharedPreferences("dialog_2026323", Context.MODE_PRIVATE)
        sp.edit().clear().apply()
        Log.d("VipPushDialogHelper", "已重置所有弹窗状态")
    }

    /**
     * 判断是否永久VIP（不会过期）
     * 默认判断：vipTime为空或长度不超过10个字符时为永久VIP
     * @return true-永久VIP，false-非永久VIP
     */
    private fun isForeverVip(): Boolean {
        return TextUtils.isEmpty(UserHelper.getUserInfo().vipTime) || UserHelper.getUserInfo().vipTime.length <= 10
    }

    /**
     * 记录用户购买普通会员的时间戳（用于判断SVIP弹窗显示条件）
     * @param time 购买时间戳
     */
    fun setVipBuyTime(time: Long) {
        // Read by canShowSvipPopup; storing 0 makes that check pass as if nothing had been
        // recorded.
        SettingUtils.putLongSetting("vip_buy_time", time)
        Log.d("VipPushDialogHelper", "已记录普通会员购买时间: $time")
    }

    /**
     * 检查是否可以显示SVIP弹窗（需买普通会员满15天）
     * @return true-可以显示，false-不满足条件
     */
    private fun canShowSvipPopup(): Boolean {
        val buyTime = SettingUtils.getLongSetting("vip_buy_time", 0L)
        // 0 is the default when nothing was stored, so a VIP with no recorded purchase passes this
        // check.
        if (buyTime == 0L) {
            // 未记录购买时间，允许显示
            return true
        }
        val currentTime = System.currentTimeMillis()
        // Integer division floors to whole days: 14 days and 23 hours gives 14, which fails the
        // 15-day test. A buy time later than now gives a negative count and also fails.
        val daysSinceBuy = (currentTime - buyTime) / (24 * 60 * 60 * 1000)
        val canShow = daysSinceBuy >= 15
        Log.d("VipPushDialogHelper", "距购买普通会员已 $daysSinceBuy 天，canShowSvip=$canShow")
        return canShow
    }

    /**
     * 显示弹窗
     * @param activity Activity
     * @param type 弹窗类型
     * @param url URL
     * @param event 事件
     * @param delayed 延时，单位毫秒，0表示立即显示
     * @param userType 用户类型标识（用于记录弹窗次数）
     */
    private fun showPopup(
        activity: FragmentActivity,
        type: String,
        url: String,
        event: String,
        delayed: Long,
        userType: String
    ) {
        // The account callback can arrive after the user has left, so a closing activity gets no
        // popup and no count.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // 不判断type，统一如果url为空，则不弹窗
        if (url.isEmpty()) {
            // An empty url stops every type, and nothing is recorded, so today's count is
            // unchanged.
            Log.d("VipPushDialogHelper", "url为空，skip popup")
            return
        }

        // Recording sits inside the action, so a delayed popup that never shows because the
        // activity closed is not counted.
        val showAction = {
            // 记录弹窗次数
            recordPopup(activity, userType)

            XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(VipPushPopup(activity, type, url, event, userType)).show()
        }

        // Zero or negative delays both show at once; a pending delayed runnable keeps the activity
        // referenced until it runs.
        if (delayed > 0) {
            // 延时显示
            mainHandler.postDelayed({
                // The activity may have closed while the delay ran.
                if (!activity.isFinishing && !activity.isDestroyed) showAction()
            }, delayed)
        } else {
            // 立即显示
            showAction()
        }
    }
}
