/*
 * Static entry points for notification permission, settings, push token, local notifications and
 * channels, each mostly delegating to a manager class. Permission results use three codes: GRANTED
 * 0, DENIED -1, and NONE -99 when no runtime decision applies. requestNotificationPermission
 * answers through its listener, while the status getters return codes directly. String arguments
 * to setLocalNotification are replaced with empty text when null before reaching
 * LocalNotificationManager.
 */
package com.zalvovan.pushnotification;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalvovan.pushnotification.local.LocalNotificationManager;
import com.zalvovan.pushnotification.notification.NotificationChannelManager;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.permission.PermissionRequestManager;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.remote.RemoteNotificationManager;
import com.zalvovan.pushnotification.util.DLog;

@SuppressWarnings("unused")
public class PushNotification {

    public static int PERMISSION_CODE_GRANTED = 0;
    public static int PERMISSION_CODE_DENIED = -1;
    public static int PERMISSION_CODE_NONE = -99;


    // ================================================================================
    // region :: Permission
    /*
     * Notification Permission에 대한 동작을 위해서 요청하는 함수.
     * Android 13.0에서는 Notification Permission이 Dangerous Permission으로 분류되어, 사용자로부터 요청을 통해 denied 또는 granted 중 하나로 권한 처리됨.
     * Android 12.0 이하에서는 사용자의 권한 요청 없이 동작이 제한되지 않으며, 도달하면 next 콜백을 즉시 호출함.
     * Android 13.0 이상이더라도 target SDK 값을 확인하여 분기처리함.
     * target SDK가 13.0 미만이면 default notification channel 생성.
     */
    public static void requestNotificationPermission(final Context context, final NotificationPermissionResultListener listener)
    {
        DLog.d("Call requestNotificationPermission");

        // Three outcomes. With device API 33 or higher and an app target of 33 or higher, a
        // runtime POST_NOTIFICATIONS request is answered later with GRANTED or DENIED. With device
        // 33 or higher but a lower target, the default channel is created and NONE is sent at
        // once. Older devices get NONE at once with no other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // android 13.0 이상

            if(PushNotification.isTargetingMoreThanTiramisu(context)) {
                String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};

                PermissionRequestManager.getInstance().requestPermission(context, permissions, new PermissionRequestManager.PermissionsResultListener() {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean isAllGranted) {
                        int permissionCode;
                        // Only the all-granted flag decides the code. The permissions and
                        // grantResults arrays are not read.
                        if(isAllGranted) {
                            permissionCode = PushNotification.PERMISSION_CODE_GRANTED;
                        }
                        else {
                            permissionCode = PushNotification.PERMISSION_CODE_DENIED;
                        }

                        listener.onRequestPermissionResult(permissionCode);
                    }
                });
            }
            else {
                NotificationChannelManager notificationChannelManager = new NotificationChannelManager();
                notificationChannelManager.createDefaultChannel(context);

                listener.onRequestPermissionResult(PushNotification.PERMISSION_CODE_NONE);
            }
        }
        else {
            listener.onRequestPermissionResult(PushNotification.PERMISSION_CODE_NONE);
        }
    }

    /**
     * Returns true only when the app's target SDK is 33 or above.
     */
    private static boolean isTargetingMoreThanTiramisu(Context context)
    {
        boolean targetingMoreThanTiramisu = false;

        int targetSDKVersion = 0;
        // getTargetSdkVersion is available only from API 31. Below that, or when the package
        // lookup throws, the version stays 0 and the result is false. The only caller already
        // requires API 33, so this guard always passes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                targetSDKVersion = context.getPackageManager().getTargetSdkVersion(context.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (targetSDKVersion >= Build.VERSION_CODES.TIRAMISU) {
            targetingMoreThanTiramisu = true;
        }

        return targetingMoreThanTiramisu;
    }

    /*
     * Returns current notification permission code.
     */
    public static int getCurrentNotificationPermissionCode(Context context)
    {
        DLog.d("Call getCurrentNotificationPermissionCode");

        // Below API 33 the code stays NONE without any check. On 33 or higher it follows
        // areNotificationsEnabled.
        int permissionCode = PushNotification.PERMISSION_CODE_NONE;

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) { // API 33
            boolean isPermitted = PermissionRequestManager.getInstance().areNotificationsEnabled(context);
            if(isPermitted) {
                permissionCode = PushNotification.PERMISSION_CODE_GRANTED;
            }
            else {
                permissionCode = PushNotification.PERMISSION_CODE_DENIED;
            }
        }

        return permissionCode;
    }

    // endregion
    // ================================================================================




    // ================================================================================
    // region :: Notification Setting
    /*
     * 현재 Notification 설정 상태를 가져오는 함수.
     * Notification이 허용되어 있으면 2, 아니면 1을 반환함.
     */
    public static int getNotificationSetting(Context context)
    {
        DLog.d("Call getNotificationSetting");

        int currentPermissionCode;

        // Unlike the permission codes, this returns 2 for enabled and 1 for disabled, and it
        // checks on every API level.
        boolean enabled = NotificationUtils.isNotificationEnabled(context);
        if(enabled) {
            currentPermissionCode = 2;
        }
        else {
            currentPermissionCode = 1;
        }

        return currentPermissionCode;
    }

    // endregion
    // ================================================================================




    // ================================================================================
    // region :: Notification
    public static void requestRemotePushToken(Context context, final RemotePushTokenListener listener)
    {
        // context is not used. The token reaches the caller only through listener.onNewToken once
        // the manager completes.
        DLog.d("Call requestRemotePushToken");
        RemoteNotificationManager.getInstance().requestRemotePushToken(new RemoteNotificationManager.RemotePushTokenListener() {
            @Override
            public void onComplete(String token) {
                DLog.d("onNewToken : " + token);
                listener.onNewToken(token);
            }
        });
    }

    /*
     * 로컬 메시지를 발생하기 위한 함수.
     */
    public static int setLocalNotification(String title, String content, int id, int categoryId, String subText, String ticker, String largeLaunchImage,
                                           String smallLaunchImage, String sound, String user_data, Context context)
    {
        // Delegates to the full overload with empty user_info.
        return setLocalNotification(title, content, id, categoryId, subText, ticker, largeLaunchImage, smallLaunchImage, sound, user_data, "", context);
    }

    public static int setLocalNotification(String title, String content, int id, int categoryId, String subText, String ticker, String largeLaunchImage,
                                           String smallLaunchImage, String sound, String user_data, String user_info, Context context)
    {
        // Each null string becomes empty text. id and categoryId pass unchanged, and the manager's
        // int result is returned as is.
        return LocalNotificationManager.getInstance().setLocalNotification((title != null) ? title : "",
                (content != null) ? content : "",
                id,
                categoryId,
                (subText != null) ? subText : "",
                (ticker != null) ? ticker : "",
                (largeLaunchImage != null) ? largeLaunchImage : "",
                (smallLaunchImage != null) ? smallLaunchImage : "",
                (sound != null) ? sound : "",
                (user_data != null) ? user_data : "",
                (user_info != null) ? user_info : "",
                context);
    }

    /*
     * 등록된 로칼 메시지를 해제하는 함수.
     */
    public static void cancelAllLocalNotifications(Context context)
    {
        LocalNotificationManager.getInstance().cancelAllLocalNotifications(context);
    }

    /*
     * 동일한 id의 로칼 메시지를 해제하는 함수.
     */
    public static boolean cancelLocalNotification(Context context, int id)
    {
        DLog.d("Call cancelLocalNotification : " + id);
        // Returns the manager's boolean for the given id without further checks.
        return LocalNotificationManager.getInstance().cancelLocalNotification(context, id);
    }

    /*
     * Notification Settings 화면 이동.
     */
    public static void openAppNotificationSettings(Context context)
    {
        DLog.d("Call openAppNotificationSettings");
        PermissionRequestManager.getInstance().openAppNotificationSettings(context);
    }

    /*
     * NotificationSharedPref에 Remote Setting 응답 값을 저장.
     */
    public static void setRemoteSettingResponse(String settings)
    {
        DLog.d("Call setRemoteSettingResponse : " + settings);
        // Only stores the text through the preference singleton; nothing here parses it.
        NotificationSharedPref.getInstance().saveRemoteSettingResponse(settings);
    }

    // endregion
    // ================================================================================



    // ================================================================================
    // region :: NotificationChannel
    public static void updateCustomChannels(Context context)
    {
        DLog.d("Call updateCustomChannels");

        // A new manager is built on each call, as in the permission flow, so no channel state is
        // kept in this class.
        NotificationChannelManager notificationChannelManager = new NotificationChannelManager();
        notificationChannelManager.updateCustomChannels(context);
    }

    // endregion
    // ================================================================================


    public interface NotificationPermissionResultListener {
        void onRequestPermissionResult(int permissionCode);
    }

    public interface RemotePushTokenListener {
        void onNewToken(String token);
    }
}
