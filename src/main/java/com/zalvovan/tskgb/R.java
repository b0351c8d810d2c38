package com.zalvovan.tskgb;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int noaction = 2130771993;

        private anim() {
        }
    }

    public static final class drawable {
        public static int downloadimageh = 2131165320;
        public static int icon = 2131165330;
        public static int notify_panel_notification_icon_bg = 2131165351;
        public static int push_icon = 2131165352;
        public static int vr_icon = 2131165355;
        public static int vr_icon_background = 2131165356;

        private drawable() {
        }
    }

    public static final class id {
        public static int appIcon = 2131230785;
        public static int approveCellular = 2131230786;
        public static int buttonRow = 2131230801;
        public static int cancelButton = 2131230802;
        public static int description = 2131230832;
        public static int downloaderDashboard = 2131230836;
        public static int notificationLayout = 2131230874;
        public static int pauseButton = 2131230883;
        public static int progressAsFraction = 2131230884;
        public static int progressAsPercentage = 2131230885;
        public static int progressAverageSpeed = 2131230886;
        public static int progressBar = 2131230887;
        public static int progressTimeRemaining = 2131230888;
        public static int progress_bar = 2131230889;
        public static int progress_bar_frame = 2131230890;
        public static int progress_text = 2131230893;
        public static int resumeOverCellular = 2131230895;
        public static int statusText = 2131230927;
        public static int textPausedParagraph1 = 2131230947;
        public static int textPausedParagraph2 = 2131230948;
        public static int time_remaining = 2131230952;
        public static int title = 2131230953;
        public static int wifiSettingsButton = 2131230969;

        private id() {
        }
    }

    public static final class layout {
        public static int downloader_progress = 2131427365;
        public static int status_bar_ongoing_event_progress_bar = 2131427390;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int icon = 2131492864;
        public static int icon_background = 2131492865;
        public static int icon_foreground = 2131492866;

        private mipmap() {
        }
    }

    public static final class string {
        public static int PERM_Caption_PermRequired = 2131623936;
        public static int PERM_Info_ApproveSettings = 2131623937;
        public static int PERM_Info_android_permission_GET_ACCOUNTS = 2131623938;
        public static int PERM_Info_android_permission_READ_EXTERNAL_STORAGE = 2131623939;
        public static int PERM_Info_android_permission_WRITE_EXTERNAL_STORAGE = 2131623940;
        public static int PERM_OK = 2131623941;
        public static int PERM_Quit = 2131623942;
        public static int PERM_Settings = 2131623943;
        public static int PERM_SettingsName_android_permission_GET_ACCOUNTS = 2131623944;
        public static int PERM_SettingsName_android_permission_READ_EXTERNAL_STORAGE = 2131623945;
        public static int PERM_SettingsName_android_permission_WRITE_EXTERNAL_STORAGE = 2131623946;
        public static int app_id = 2131623977;
        public static int app_name = 2131623978;
        public static int default_web_client_id = 2131624020;
        public static int gcm_defaultSenderId = 2131624022;
        public static int google_api_key = 2131624023;
        public static int google_app_id = 2131624024;
        public static int google_crash_reporting_api_key = 2131624025;
        public static int google_storage_bucket = 2131624026;
        public static int kilobytes_per_second = 2131624027;
        public static int notification_download_complete = 2131624029;
        public static int notification_download_failed = 2131624030;
        public static int project_id = 2131624032;
        public static int state_completed = 2131624034;
        public static int state_connecting = 2131624035;
        public static int state_downloading = 2131624036;
        public static int state_failed = 2131624037;
        public static int state_failed_cancelled = 2131624038;
        public static int state_failed_fetching_url = 2131624039;
        public static int state_failed_sdcard_full = 2131624040;
        public static int state_failed_unlicensed = 2131624041;
        public static int state_fetching_url = 2131624042;
        public static int state_idle = 2131624043;
        public static int state_paused_by_request = 2131624044;
        public static int state_paused_network_setup_failure = 2131624045;
        public static int state_paused_network_unavailable = 2131624046;
        public static int state_paused_roaming = 2131624047;
        public static int state_paused_sdcard_unavailable = 2131624048;
        public static int state_paused_wifi_disabled = 2131624049;
        public static int state_paused_wifi_unavailable = 2131624050;
        public static int state_unknown = 2131624051;
        public static int text_button_cancel = 2131624053;
        public static int text_button_cancel_verify = 2131624054;
        public static int text_button_pause = 2131624055;
        public static int text_button_resume = 2131624056;
        public static int text_button_resume_cellular = 2131624057;
        public static int text_button_wifi_settings = 2131624058;
        public static int text_paused_cellular = 2131624059;
        public static int text_paused_cellular_2 = 2131624060;
        public static int text_validation_complete = 2131624061;
        public static int text_validation_failed = 2131624062;
        public static int text_verifying_download = 2131624063;
        public static int time_remaining = 2131624064;
        public static int time_remaining_notification = 2131624065;

        private string() {
        }
    }

    public static final class style {
        public static int ButtonBackground = 2131689634;
        public static int NotificationText = 2131689652;
        public static int NotificationTextSecondary = 2131689653;
        public static int NotificationTextShadow = 2131689654;
        public static int NotificationTitle = 2131689655;
        public static int UnrealBaseTheme = 2131689779;
        public static int UnrealSplashTheme = 2131689780;

        private style() {
        }
    }
}
