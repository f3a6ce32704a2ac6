package com.vk.sdk.api;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int com_vk_sdk_init_provider_enabled = 2131034114;

        private bool() {
        }
    }

    public static final class id {
        public static final int progress = 2131363199;
        public static final int webView = 2131363480;

        private id() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 2131558873;

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint = 2131952331;
        public static final int vk_confirm = 2131952332;
        public static final int vk_message_login_error = 2131952333;
        public static final int vk_retry = 2131952334;

        private string() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 2132018068;

        private style() {
        }
    }
}
